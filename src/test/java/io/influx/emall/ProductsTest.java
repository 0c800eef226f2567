/*
 * Tests the product detail screen, opened from the home list or from the banner, together with its
 * cart and buy-now actions. Each test first opens home and waits for both its list and its banner
 * to load, then opens a detail page and waits until the product name is filled. Cart rows are
 * checked through CartDBManager, and the buy and add-to-cart actions are checked through the
 * events the test server recorded and the intent passed to order confirmation.
 */
package io.influx.emall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.emall.activity.IndexActivity;
import io.influx.emall.activity.OrderConfirmActivity;
import io.influx.emall.activity.ProductsActivity;
import io.influx.emall.db.CartDBManager;
import io.influx.emall.model.IndexProducts;
import io.influx.library.view.autoscollviewpager.AutoScrollViewPager;
import io.influx.library.view.autoscollviewpager.RecyclingPagerAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProductsTest extends ShopTestBase {

    /**
     * Set by home() and read by openFromList, which needs the same IndexActivity to find the
     * product screen it started. home() must therefore run first.
     */
    private IndexActivity home;

    private IndexActivity home() {
        home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_index_info)).getRefreshableView();
        // More than one entry is needed because the list's count includes a header. The banner
        // adapter must also be set before banner tests can build a page.
        waitFor("home", () -> list.getCount() > 1 && ((AutoScrollViewPager) home.findViewById(R.id.vp_index_ad)).getAdapter() != null);
        return home;
    }

    /** 首页列表第一个商品（保温杯，id 1）的详细页，等详细信息加载完 */
    private ProductsActivity openFromList() {
        ListView list = ((PullToRefreshListView) home().findViewById(R.id.lv_index_info)).getRefreshableView();
        // Builds the first data row, just past the header, and clicks its first product button;
        // the doc comment above identifies that product as the cup with id 1.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.rl_item_btn1).performClick();
        return loaded(next(home, ProductsActivity.class));
    }

    private static ProductsActivity loaded(ProductsActivity products) {
        // The name is filled only when the detail reply has arrived. Until then, the add-to-cart
        // and buy actions do nothing (see the failure test).
        waitFor("detail", () -> text(products, R.id.tv_products_name).length() > 0);
        return products;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsProductAndBackCloses() throws Exception {
        // A cart row for product 2 is inserted first. The cart count view reads "1" even though
        // this product has not been added.
        CartDBManager.getMy().insertCart(new IndexProducts(new JSONObject("{id:'2',price:'29.90'}")));
        ProductsActivity products = openFromList();
        assertEquals("商品详情", text(products, R.id.tv_in_centertitle));
        assertEquals("不锈钢保温杯  500ml 12小时保温", text(products, R.id.tv_products_name));
        assertEquals("￥59.00", text(products, R.id.tv_products_price1));
        Spanned listPrice = (Spanned) ((TextView) products.findViewById(R.id.tv_products_price2)).getText();
        assertEquals(" ￥99.00 ", listPrice.toString());
        // The strikethrough runs to the very end of the list price, including the trailing space.
        assertEquals(listPrice.length(), listPrice.getSpanEnd(listPrice.getSpans(0, 1, StrikethroughSpan.class)[0]));
        String html = shadowOf((WebView) products.findViewById(R.id.wv_products_info)).getLastLoadData().data;
        assertTrue(html, html.contains("<p>304不锈钢内胆，12小时保温，一键开盖。</p>"));
        ImageView pic = (ImageView) products.findViewById(R.id.iv_products_pic);
        waitFor("picture", () -> pic.getDrawable() != null);
        assertEquals("1", text(products, R.id.tv_products_num));

        products.findViewById(R.id.ibtn_in_leftmenu).performClick();
        assertTrue(products.isFinishing());
    }

    @Test
    public void bannerOpensDetailWithItsPicture() {
        AutoScrollViewPager banner = (AutoScrollViewPager) home().findViewById(R.id.vp_index_ad);
        ((RecyclingPagerAdapter) banner.getAdapter()).getView(1, null, banner).performClick();
        ProductsActivity products = loaded(next(home, ProductsActivity.class));
        assertEquals("纯棉四件套  1.8米床 全棉斜纹", text(products, R.id.tv_products_name));
        ImageView pic = (ImageView) products.findViewById(R.id.iv_products_pic);
        // This page has no picture extra, so the image must come from the detail reply.
        waitFor("picture from detail", () -> pic.getDrawable() != null);
    }

    @Test
    public void addToCartInsertsThenIncrements() {
        ProductsActivity products = openFromList();
        products.findViewById(R.id.tv_products_addcart).performClick();
        IndexProducts row = CartDBManager.getMy().queryAllCart().get(0);
        // The first add inserts a row with amount 1 that is marked as chosen.
        assertEquals("1 1 1", row.getId() + " " + row.getAmount() + " " + row.getChoose());
        assertEquals("1", text(products, R.id.tv_products_num));

        products.findViewById(R.id.tv_products_addcart).performClick();
        // The second add updates the same row instead of inserting another, raising its amount to
        // 2.
        assertEquals(1, CartDBManager.getMy().queryAllCart().size());
        assertEquals("2", CartDBManager.getMy().queryCart("1").get(0).getAmount());
        assertEquals("2", text(products, R.id.tv_products_num));
        waitFor("events", () -> server.getEvents().size() == 2);
        assertEquals("ADDTOCART", server.getEvents().get(1).get("event"));
        assertEquals("1", server.getEvents().get(1).get("id"));
    }

    @Test
    public void buyNowChecksOutThisProduct() throws Exception {
        ProductsActivity products = openFromList();
        products.findViewById(R.id.tv_products_buy).performClick();
        waitFor("order confirm", () -> shadowOf(products).peekNextStartedActivity() != null);
        Intent intent = shadowOf(products).peekNextStartedActivity();
        // Buy-now sends only this product, with amount 1 at the sale price, not the contents of
        // the cart.
        assertEquals("[{\"pid\":\"1\",\"amount\":\"1\",\"price\":\"59.00\"}]",
                new JSONObject(intent.getStringExtra("cartjson")).getJSONArray("cart").toString());
        // The session cookie is passed on, so the confirm screen can reuse the same server
        // session.
        assertTrue(intent.getStringExtra("sessionId").startsWith("EMALLSESSID="));
        assertEquals("1", ((IndexProducts) intent.getSerializableExtra("product")).getId());
        waitFor("CHECKOUT", () -> server.getEvents().size() == 1);
        assertEquals("CHECKOUT", server.getEvents().get(0).get("event"));
        next(products, OrderConfirmActivity.class);
    }

    @Test
    public void buyNowServerFailureShowsToast() {
        ProductsActivity products = openFromList();
        // With the server stopped, the buy request fails; the app shows a network-error toast and
        // does not move on.
        server.stop();
        products.findViewById(R.id.tv_products_buy).performClick();
        waitFor("toast", () -> "网络异常，请重新请求".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(products).getNextStartedActivity());

        // 详情还没有加载出来（或加载失败）：加购物车和购买都不动
        ProductsActivity empty = Robolectric.buildActivity(ProductsActivity.class, products.getIntent()).setup().get();
        empty.findViewById(R.id.tv_products_addcart).performClick();
        empty.findViewById(R.id.tv_products_buy).performClick();
        assertTrue(CartDBManager.getMy().queryAllCart().isEmpty());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
