/*
 * Opens BrowserActivity through SwapHandle.startActivity with a promo page URL and checks that the
 * WebView loaded it. It then calls the WebView's client directly: an ordinary link loads in the
 * same WebView, while an app link starts the named activity with its parameters. The back button
 * must finish the screen.
 */
package io.influx.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.influx.emall.ShopTestBase;
import io.influx.emall.activity.ProductsActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BrowserTest extends ShopTestBase {

    @Test
    public void browserShowsItsPageOpensAppLinksAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The page lives under the shop root: "/app" in the server URL is swapped for
        // "/page/promo".
        String page = BasicAppInfo.getInstance().getAppServerUrl().replace("/app", "/page/promo");
        SwapHandle.startActivity(app, BrowserActivity.class,
                new SwapParamBean(BrowserParams.BROWSER_PARAM_NAME, new BrowserParams(page)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.library_browser_web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the client handled the URL itself; the last loaded URL shows it was loaded in
        // place.
        assertTrue(client.shouldOverrideUrlLoading(web, page + "?next"));
        assertEquals(page + "?next", shadowOf(web).getLastLoadedUrl());
        // The app link carries a JSON object after '#' with the activity class and its params;
        // only the resulting start is checked, not the return value.
        client.shouldOverrideUrlLoading(web, "influxemall://open#{\"class\":\"io.influx.emall.activity.ProductsActivity\","
                + "\"params\":{\"ID\":\"5\",\"PIC\":\"p5.png\"}}");
        assertEquals("5", next(browser, ProductsActivity.class).getIntent().getStringExtra("ID"));

        browser.findViewById(R.id.library_browser_top_bar_back).performClick();
        assertTrue(browser.isFinishing());
    }
}
