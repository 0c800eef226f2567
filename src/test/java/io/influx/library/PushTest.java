/*
 * Delivers push messages as broadcasts with the SDK's action and checks what the receiver shows: a
 * notification, a heads-up window, or both, depending on the action type. Both open the message's
 * app link as a VIEW intent. The helpers read notifications from the shadow NotificationManager
 * and search the windows held by the shadow WindowManager. When app_icon_name is missing from the
 * config, nothing is shown.
 */
package io.influx.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import io.influx.emall.ShopTestBase;
import io.influx.library.basic.BasicAppConfig;
import io.influx.library.view.headsup.HeadsUp;
import io.influx.library.view.headsup.HeadsUpManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PushTest extends ShopTestBase {

    private static final String URL = "influxemall://open#{\"class\":\"io.influx.emall.activity.CartActivity\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** 推送替身按 SDK 的方式把透传消息广播给 XingePushBaseReceiver */
    private void push(String content, String type) {
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("content",
                "{\"content\":\"" + content + "\",\"action\":{\"type\":\"" + type + "\",\"action\":\"" + URL.replace("\"", "\\\"") + "\"}}"));
        // Idling delivers the broadcast to the receiver before any assertion.
        idle();
    }

    /** 显示着这段文字的浮窗，没有则 null */
    private View headsUp(String text) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            ArrayList<View> found = new ArrayList<>();
            // Searches each window's view tree for views whose text contains the given text.
            view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return view;
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void assertOpensUrl() {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
    }

    @Test
    public void messageShowsNotificationAndWindowThatOpenItsUrl() throws Exception {
        push("新品上架", "0");
        Notification n = notifications().get(0);
        assertEquals("新品上架", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the notification's PendingIntent must start the link.
        n.contentIntent.send();
        assertOpensUrl();

        // Type "0" also showed a window; clicking it opens the same link and removes it.
        headsUp("新品上架").performClick();
        assertOpensUrl();
        assertNull(headsUp("新品上架"));

        // A heads-up with no link, posted straight to the manager under id 9, still closes on
        // click.
        HeadsUpManager.getInstant(app).notify(9, new HeadsUp.Builder(app).setContentText("没有链接").buildHeadUp());
        headsUp("没有链接").performClick();
        assertNull(headsUp("没有链接"));
    }

    @Test
    public void actionTypeChoosesNotificationOrWindow() {
        // Type "1" gives a notification only, and type "2" a window only, so the first
        // notification is still the earlier one.
        push("只进通知栏", "1");
        assertEquals(1, notifications().size());
        assertNull(headsUp("只进通知栏"));

        push("只弹浮窗", "2");
        assertNotNull(headsUp("只弹浮窗"));
        assertEquals("只进通知栏", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nothingShowsWithoutAppIconName() {
        // The property is removed from the config that was freshly reset for this test.
        BasicAppConfig.getInstance().getProperties().remove("app_icon_name");
        push("无图标", "0");
        assertTrue(notifications().isEmpty());
        assertNull(headsUp("无图标"));
    }
}
