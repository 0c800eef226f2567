/*
 * Checks that ShareTarget turns a mode and ShareParams into a share on the ShareSDK platform for
 * that mode. Each test goes through share(), which relies on the listener's onComplete having run
 * before target.share returns. It then compares the platform that answered with
 * ShareSDK.getPlatform and inspects the map that platform last shared. JUnit gives each test a new
 * instance, so the answered field starts out null in every test.
 */
package io.influx.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import io.influx.emall.ShopTestBase;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareTest extends ShopTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written only by onComplete, so it stays null unless a share completes;
     * refusesWithoutModeOrParams relies on that at its end.
     */
    private Platform answered;

    private final PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            answered = platform;
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    /**
     * Sets every field that any mode might use, so each mode can pick its own. The assertSame
     * makes a wrong platform, or a missing callback (answered still null), fail here rather than
     * as a null pointer on the next line.
     */
    private HashMap<String, Object> share(String mode) {
        ShareParams params = new ShareParams();
        params.setTitle("好物推荐");
        params.setText("快来看看");
        params.setUrl("http://127.0.0.1:8765/page/help");
        params.setAddress("friend@example.com");
        ShareTarget target = new ShareTarget(context);
        target.setMode(mode);
        target.setParams(params);
        target.share(listener);
        assertSame(ShareSDK.getPlatform(context, mode), answered);
        return answered.getLastShared();
    }

    @Test
    public void sharesThroughWechatAndAnswersListener() {
        HashMap<String, Object> shared = share(ShareParams.ShareMode.SHARETOWX);
        assertEquals("好物推荐", shared.get("title"));
        assertEquals("快来看看", shared.get("text"));
        assertEquals("http://127.0.0.1:8765/page/help", shared.get("url"));
    }

    @Test
    public void eachModeFillsItsPlatformsFields() {
        // For QQ the link is expected under titleUrl, and url must stay unset.
        HashMap<String, Object> qq = share(ShareParams.ShareMode.SHARETOQQ);
        assertEquals("http://127.0.0.1:8765/page/help", qq.get("titleUrl"));
        assertNull(qq.get("url"));
        for (String mode : new String[] {ShareParams.ShareMode.SHARETOEMAIL, ShareParams.ShareMode.SHARETOMESSAGE}) {
            HashMap<String, Object> shared = share(mode);
            assertEquals("friend@example.com", shared.get("address"));
            // Email and SMS expect the text and the link joined by a tab in the text field, with
            // the address passed through unchanged.
            assertEquals("快来看看\thttp://127.0.0.1:8765/page/help", shared.get("text"));
        }
    }

    @Test
    public void refusesWithoutModeOrParams() {
        ShareTarget noMode = new ShareTarget(context);
        noMode.setParams(new ShareParams());
        ShareTarget noParams = new ShareTarget(context);
        noParams.setMode(ShareParams.ShareMode.SHARETOQQ);
        for (ShareTarget target : new ShareTarget[] {noMode, noParams}) {
            try {
                target.share(listener);
                fail("shared without mode or params");
            } catch (RuntimeException e) {
                // A missing mode and missing params must both give this same message.
                assertEquals("mode & params 不能为空！", e.getMessage());
            }
        }
        // Neither refused call may have reached the listener.
        assertNull(answered);
    }
}
