/*
 * Covers SwapHandle, which turns links into screen starts. An app link names an activity class and
 * JSON parameters, and that activity is opened once with its extras. Special classes show a toast
 * or go home, and a link missing a required parameter is refused. An http link on the shop is
 * checked with the server and then opened in the browser, even when offline. parseAppUrl and
 * startActivity apply the declared-parameter rules, with Counter as a minimal declaring target.
 */
package io.influx.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.emall.ShopTestBase;
import io.influx.emall.activity.EditAddressActivity;
import io.influx.emall.activity.HelpActivity;
import io.influx.emall.activity.IndexActivity;
import io.influx.emall.activity.ProductsActivity;
import io.influx.emall.model.AddressBean;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.swap.SwapDeclare;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SwapHandleTest extends ShopTestBase {

    /**
     * The prefix is left open: each use appends its params and the closing brace.
     */
    private static final String PRODUCTS = "influxemall://open#{\"class\":\"io.influx.emall.activity.ProductsActivity\"";

    /** 声明一个 int 参数的目标 */
    public static class Counter extends Activity implements SwapDeclare {
        public List<SwapDeclareBean> getDeclares() {
            // One required parameter, "count", of type int; getIntercept returns no filters.
            return Collections.singletonList(new SwapDeclareBean("count", int.class, true));
        }

        public List<SwapFilter> getIntercept() {
            return null;
        }
    }

    private static SwapHandle open(String url) {
        // Built from a VIEW intent, as the system would start it for a link.
        return Robolectric.buildActivity(SwapHandle.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
    }

    @Test
    public void appLinkOpensItsScreenOnceWithItsParameters() {
        // PIC is percent-encoded in the link and must arrive decoded, as "img/p3.png".
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(PRODUCTS + ",\"params\":{\"ID\":\"3\",\"PIC\":\"img%2Fp3.png\"}}"));
        Application app = RuntimeEnvironment.getApplication();
        // The manifest resolves this VIEW intent to SwapHandle.
        assertEquals(SwapHandle.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SwapHandle swap = Robolectric.buildActivity(SwapHandle.class, view).setup().get();
        ProductsActivity products = next(swap, ProductsActivity.class);
        assertNull("started twice", shadowOf(swap).getNextStartedActivity());
        assertTrue(swap.isFinishing());
        assertEquals("img/p3.png", products.getIntent().getStringExtra("PIC"));
        TextView name = (TextView) products.findViewById(R.id.tv_products_name);
        // The product name is filled in later from the server's answer, so the test waits for it.
        waitFor("product 3", () -> name.getText().toString().startsWith("陶瓷餐具套装"));
    }

    @Test
    public void toastHomeAndMissingRequiredParameter() {
        // The "toast_class" class shows the text instead of starting a screen. A duration of 1
        // must come out equal to Toast.LENGTH_LONG.
        SwapHandle toast = open("influxemall://t#{\"class\":\"toast_class\",\"params\":{\"text\":\"hello\",\"duration\":1}}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(toast.isFinishing());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        SwapHandle home = open("influxemall://h#{\"class\":\"io.influx.emall.activity.IndexActivity\"}");
        // Opening IndexActivity by link is expected to finish the already open HelpActivity as
        // well as SwapHandle, and to start home exactly once.
        assertTrue(help.isFinishing() && home.isFinishing());
        assertEquals(IndexActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull("started twice", shadowOf(home).getNextStartedActivity());

        // ProductsActivity's link without PIC throws during setup with that message.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> open(PRODUCTS + ",\"params\":{\"ID\":\"3\"}}"));
        assertEquals("缺少必要参数", refused.getMessage());
    }

    @Test
    public void httpLinkIsCheckedWithTheServerThenOpenedInBrowser() {
        String page = BasicAppInfo.getInstance().getAppServerUrl().replace("/app", "/page/help");
        SwapHandle swap = open(page);
        // The check with the server is asynchronous, so the test waits until SwapHandle finishes.
        waitFor("the server's answer", swap::isFinishing);
        Intent browser = shadowOf(swap).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(page, ((BrowserParams) browser.getSerializableExtra(BrowserParams.BROWSER_PARAM_NAME)).getUrl());

        server.stop(); // 检查不了映射（离线）：照样在浏览器里打开
        SwapHandle offline = open(page);
        waitFor("the failed check", offline::isFinishing);
        browser = shadowOf(offline).getNextStartedActivity();
        assertEquals(page, ((BrowserParams) browser.getSerializableExtra(BrowserParams.BROWSER_PARAM_NAME)).getUrl());
    }

    @Test
    public void parseAppUrlAndCommonStartRules() {
        // null is returned for null, for a link with no '#' part, for a missing class, and for an
        // unknown or non-activity class. The toast link yields a four-entry result.
        assertNull(SwapHandle.parseAppUrl(null));
        assertNull(SwapHandle.parseAppUrl("influxemall://open"));
        assertNull(SwapHandle.parseAppUrl("influxemall://open#{\"params\":{}}"));
        assertNull(SwapHandle.parseAppUrl("influxemall://open#{\"class\":\"io.influx.NoSuchActivity\"}"));
        assertNull(SwapHandle.parseAppUrl("influxemall://open#{\"class\":\"java.lang.String\"}"));
        assertEquals(4, SwapHandle.parseAppUrl("influxemall://t#{\"class\":\"toast_class\"}").size());
        // 只打开 app_url_activities 里的 Activity
        assertNull(SwapHandle.parseAppUrl("influxemall://b#{\"class\":\"io.influx.library.custom.browser.BrowserActivity\"}"));
        // Even with valid params, an activity not listed in app_url_activities gives null.
        assertNull(SwapHandle.parseAppUrl("influxemall://a#{\"class\":"
                + "\"io.influx.emall.activity.EditAddressActivity\",\"params\":{\"KEY_ADDRESS\":{\"name\":\"%E5%BC%A0%E4%B8%89\"}}}"));

        Application app = RuntimeEnvironment.getApplication();
        // The JSON string value is turned into the AddressBean extra that the target expects.
        SwapHandle.startActivity(app, EditAddressActivity.class, new SwapParamBean("KEY_ADDRESS", "{\"name\":\"张三\"}", true));
        AddressBean address = shadowOf(app).getNextStartedActivity().getParcelableExtra("KEY_ADDRESS");
        assertEquals("张三", address.getName());
        // Because Counter declares an int, the Double 3.0 is delivered as the int 3.
        SwapHandle.startActivity(app, Counter.class, new SwapParamBean("count", 3.0)); // 链接里的数字由 JSON 解析为 Double
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("count", 0));

        SwapHandle.startActivity(app, ProductsActivity.class, new SwapParamBean("ID", "3"),
                new SwapParamBean("PIC", "p.png"), new SwapParamBean("OTHER", "x"));
        // Extras the target does not declare are dropped: OTHER for ProductsActivity, and ID for
        // IndexActivity below.
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("OTHER"));
        SwapHandle.startActivity(app, IndexActivity.class, new SwapParamBean("ID", "3"));
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("ID"));
    }
}
