/*
 * Clicks each of three drawer entries on the home screen and checks the started web screen's
 * title. It then fetches the URL its WebView loaded straight from the shop server and looks for
 * expected text, and presses the top-left button to check that the screen finishes.
 */
package io.influx.emall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import io.influx.emall.activity.AboutActivity;
import io.influx.emall.activity.HelpActivity;
import io.influx.emall.activity.IMActivity;
import io.influx.emall.activity.IndexActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPagesTest extends ShopTestBase {

    @Test
    public void drawerOpensHelpAboutAndServicePages() throws Exception {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Each row: the drawer view id, the activity it must start, that screen's title, and text
        // the served page must contain.
        Object[][] pages = {
                {R.id.tv_drawer_help, HelpActivity.class, "帮助中心", "购物帮助"},
                {R.id.tv_drawer_about, AboutActivity.class, "关于我们", "关于emall"},
                {R.id.tv_drawer_service, IMActivity.class, "在线客服", "客服在线时间"},
        };
        for (Object[] page : pages) {
            home.findViewById((Integer) page[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity web = next(home, (Class<Activity>) page[1]);
            assertEquals(page[2], ((TextView) web.findViewById(R.id.tv_in_centertitle)).getText().toString());
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            // The shadow WebView does not fetch anything, so the URL is opened with java.net.URL
            // to show that the server really serves that page.
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(url + " serves " + html, html.contains((String) page[3]));
            }
            web.findViewById(R.id.ibtn_in_leftmenu).performClick();
            assertTrue(web.isFinishing());
        }
    }
}
