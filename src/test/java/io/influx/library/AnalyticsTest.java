/*
 * Checks that a BasicActivity screen reports its lifecycle to Flurry. Opening the cart starts one
 * session and logs one event named after the activity, and pause then stop ends the session. With
 * an empty api key, nothing is started or logged. Counters are read before and compared after,
 * because FlurryAgent's totals carry over from earlier tests.
 */
package io.influx.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.flurry.android.FlurryAgent;

import io.influx.emall.R;
import io.influx.emall.ShopTestBase;
import io.influx.emall.activity.CartActivity;
import io.influx.emall.activity.IndexActivity;
import io.influx.library.basic.BasicAppConfig;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AnalyticsTest extends ShopTestBase {

    /** 从首页点购物车打开 CartActivity（一个 BasicActivity）的控制器 */
    private ActivityController<CartActivity> openCart() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The cart is reached by a click on the home screen, so its intent is the one the app
        // itself builds.
        home.findViewById(R.id.tv_in_rightcart).performClick();
        return Robolectric.buildActivity(CartActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    @Test
    public void screenStartResumeStopReachFlurry() {
        while (FlurryAgent.isSessionOpen()) { // 别的测试留下未结束的会话
            FlurryAgent.onEndSession(null);
        }
        int sessions = FlurryAgent.getSessionsStarted();
        int events = FlurryAgent.getEvents().size();
        ActivityController<CartActivity> cart = openCart();
        assertEquals("EMALLFLURRYKEY", FlurryAgent.getApiKey());
        assertEquals(sessions + 1, FlurryAgent.getSessionsStarted());
        assertTrue(FlurryAgent.isSessionOpen());
        // Only the events added since the counter was read are compared, so events from earlier
        // tests don't matter.
        assertEquals(Arrays.asList("flurry_CartActivity"), FlurryAgent.getEvents().subList(events, FlurryAgent.getEvents().size()));

        cart.pause().stop();
        assertFalse(FlurryAgent.isSessionOpen());
    }

    @Test
    public void nothingWithoutApiKey() {
        // The config singleton is emptied before each test by the base class, so this empty key
        // only affects this test.
        BasicAppConfig.getInstance().getProperties().setProperty("flurry_api_key", "");
        int sessions = FlurryAgent.getSessionsStarted();
        int events = FlurryAgent.getEvents().size();
        openCart().pause().stop();
        assertEquals(sessions, FlurryAgent.getSessionsStarted());
        assertEquals(events, FlurryAgent.getEvents().size());
    }
}
