/*
 * Follows the pop-up ad from a controller call to a shown dialog, and checks its window type, its
 * decoded image and the cached image file. A click on the image is followed through SwapHandle to
 * the server's click record and the browser URL. A second call must show a new dialog, which the
 * outer layout's click closes.
 */
package io.influx.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;

import io.influx.emall.ShopTestBase;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.custom.adpush.AdPushDialog;
import io.influx.library.custom.adpush.AdPushPopupController;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.MD5Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AdPushTest extends ShopTestBase {

    @Test
    public void popupShowsTheCachedAdAndFollowsItsClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdPushPopupController.popupAdController();
        // 缓存目录一建好就下载图片：拿住服务器的锁，图片就停在路上
        File cache = new File(app.getCacheDir(), "adpush");
        // Busy-waits up to 5 s for the cache directory, the point at which the download begins.
        for (long end = System.currentTimeMillis() + 5000; !cache.exists() && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        // While the lock is held, the looper is pumped for about 500 ms (20 × 25 ms), so
        // main-thread work queued before the image arrives runs first. The dialog is awaited only
        // after release.
        synchronized (server) {
            for (int i = 0; i < 20; i++) {
                idle();
                Thread.sleep(25);
            }
        }
        waitFor("the ad", () -> ShadowDialog.getLatestDialog() instanceof AdPushDialog);
        AdPushDialog dialog = (AdPushDialog) ShadowDialog.getLatestDialog();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        // The shop root is the app server URL without "/app"; the image and promo URLs are built
        // from it.
        String shop = BasicAppInfo.getInstance().getAppServerUrl().replace("/app", "");
        String image = shop + "/img/ad1.png";
        BitmapDrawable shown = (BitmapDrawable) dialog.findViewById(R.id.ad_push_popup_content_image).getBackground();
        assertEquals(480, shown.getBitmap().getWidth());
        // The cached file is named by the MD5 of the image URL and must be non-empty.
        assertTrue(FileUtils.getPrivateFile("adpush", MD5Utils.enCode(image), true, false).length() > 0);

        dialog.findViewById(R.id.ad_push_popup_content_image).performClick();
        assertFalse(dialog.isShowing());
        // The click starts SwapHandle from the application context; it is built from that intent,
        // and it finishes once the click's redirect is done.
        SwapHandle swap = Robolectric.buildActivity(SwapHandle.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor("the click's redirect", swap::isFinishing);
        // The first click the server recorded carries ad id "1".
        assertEquals("1", server.getClicks().get(0).get("ad_id"));
        BrowserParams page = (BrowserParams) shadowOf(swap).getNextStartedActivity()
                .getSerializableExtra(BrowserParams.BROWSER_PARAM_NAME);
        assertEquals(shop + "/page/promo", page.getUrl());

        AdPushPopupController.popupAdController();
        // The comparison is by identity with the first dialog, so it passes only once a new dialog
        // exists.
        waitFor("the ad again", () -> ShadowDialog.getLatestDialog() != dialog);
        AdPushDialog again = (AdPushDialog) ShadowDialog.getLatestDialog();
        again.findViewById(R.id.ad_push_popup_content_layout).performClick();
        assertFalse(again.isShowing());
    }
}
