/*
 * Covers the order list, the shop result screen, the order query web page and the payment page
 * reached through the app's URL scheme. Orders are put directly into the test server's private
 * orders list by reflection, keyed to this device, so the list loads them as if they had been
 * placed earlier. The order list uses a pull-to-refresh list, so the helpers skip its header and
 * footer views when they count or build rows. Pull gestures are simulated by calling the list's
 * registered listener.
 */
package io.influx.emall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.emall.activity.IndexActivity;
import io.influx.emall.activity.OrderListActivity;
import io.influx.emall.activity.OrderQueryActivity;
import io.influx.emall.activity.PaymentActivity;
import io.influx.emall.activity.ShopResultActivity;
import io.influx.emall.server.ShopServer;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.swap.SwapHandle;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderListTest extends ShopTestBase {

    /** 服务器上这台设备的订单（和 orders/confirm 存的一样） */
    @SuppressWarnings("unchecked")
    private void order(String name, String tips) throws Exception {
        // Each order is added at index 0, so later calls end up first. After eleven calls, 商品11 is
        // at the front.
        Field f = ShopServer.class.getDeclaredField("orders");
        f.setAccessible(true);
        ((List<JsonObject>) f.get(server)).add(0, JsonParser.parseString("{status:0,status_label:待发货,tips:'" + tips + "',device_id:'"
                + Objects.toString(BasicAppInfo.getInstance().getDeviceId(), "") + "',units:[{name:" + name + ",description:说明,price:'59.00',amount:2,list_price:'99.00'}]}")
                .getAsJsonObject());
    }

    /** 下拉/上拉：调用列表登记的 OnRefreshListener2，就像手势松开时库做的那样 */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView lv, boolean down) throws Exception {
        // The listener is read from PullToRefreshBase's private field because the refresh gesture
        // itself is not simulated. Calling the listener triggers the same load as a real pull.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(lv);
        if (down) {
            l.onPullDownToRefresh(lv);
        } else {
            l.onPullUpToRefresh(lv);
        }
    }

    private OrderListActivity openFromMenu() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.tv_drawer_order).performClick();
        return next(home, OrderListActivity.class);
    }

    private static View row(ListView lv, int position) {
        // Position 0 is the first data row; the header count is added so that adapter positions
        // line up.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + position, null, lv);
    }

    private static int rows(ListView lv) {
        // For example, with 10 orders, one header and one footer, getCount() is 12 and this
        // returns 10.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static String text(View v, int id) {
        // An id of 0 means v is itself the TextView.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    @Test
    public void resultChecksOrdersOrGoesOn() {
        ShopResultActivity check = Robolectric.buildActivity(ShopResultActivity.class).setup().get();
        // The check button finishes the result screen and opens the order list.
        check.findViewById(R.id.bt_check_shop_result).performClick();
        assertTrue(check.isFinishing());
        next(check, OrderListActivity.class);
        ShopResultActivity goOn = Robolectric.buildActivity(ShopResultActivity.class).setup().get();
        goOn.findViewById(R.id.bt_go_on_shop_result).performClick();
        assertTrue(goOn.isFinishing());
        // The go-on button only finishes the screen and starts nothing.
        assertNull(shadowOf(goOn).getNextStartedActivity());
    }

    @Test
    public void orderListShowsUnitsStatusAndPages() throws Exception {
        for (int i = 1; i <= 11; i++) {
            order("商品" + i, "");
        }
        // The front order (商品11) is marked complete, so the first row shows the completed label
        // while the second row shows the pending status.
        server.getOrders().get(0).addProperty("status", "1");
        server.getOrders().get(0).addProperty("status_label", "已完成");
        PullToRefreshListView pull = (PullToRefreshListView) openFromMenu().findViewById(R.id.lv_orderlist_info);
        ListView lv = pull.getRefreshableView();
        waitFor("orders", () -> lv.getAdapter() != null);
        // Eleven orders exist but the first page shows only ten.
        assertEquals(10, rows(lv));
        View done = row(lv, 0), open = row(lv, 1);
        assertEquals("已完成 " + View.GONE + " 待发货 " + View.GONE, text(done, R.id.tv_item_ordercomplete) + " "
                + done.findViewById(R.id.tv_item_orderstatus).getVisibility() + " " + text(open, R.id.tv_item_orderstatus)
                + " " + open.findViewById(R.id.tv_item_ordercomplete).getVisibility());
        View unit = ((ViewGroup) done.findViewById(R.id.ll_item_orderlayout)).getChildAt(0);
        assertEquals("商品11 说明 X2 ￥59.00 ￥99.00", text(unit, R.id.tv_title) + " " + text(unit, R.id.tv_des)
                + " " + text(unit, R.id.tv_num) + " " + text(unit, R.id.tv_total_money) + " " + text(unit, R.id.tv_list_money));
        // The list price carries a strikethrough span from its first character.
        assertEquals(1, ((Spanned) ((TextView) unit.findViewById(R.id.tv_list_money)).getText()).getSpans(0, 1, StrikethroughSpan.class).length);

        pull(pull, false);
        // Pulling up loads the next page and appends the eleventh order.
        waitFor("page 2", () -> rows(lv) == 11);
        order("新商品", "");
        pull(pull, true);
        // Pulling down reloads from the first page. The order added just before is now on top and
        // the list is back to ten rows.
        waitFor("reload", () -> text(((ViewGroup) row(lv, 0).findViewById(R.id.ll_item_orderlayout)).getChildAt(0), R.id.tv_title).equals("新商品"));
        assertEquals(10, rows(lv));
    }

    @Test
    public void noOrdersShowsEmptyViewWhoseButtonGoesBack() {
        OrderListActivity list = openFromMenu();
        // With no orders on the server, the empty view becomes visible once the load has finished.
        waitFor("empty view", () -> list.findViewById(R.id.ly_orderlist_empty_view).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.bt_orderlist_emtry_go).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void tipsOpenOrderQueryPage() throws Exception {
        order("商品", "物流单号 SF123");
        OrderListActivity list = openFromMenu();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_orderlist_info)).getRefreshableView();
        waitFor("orders", () -> lv.getAdapter() != null);
        View tips = row(lv, 0).findViewById(R.id.tv_item_ordernum);
        // The tips text is shown in the order-number view, and clicking it opens the query page.
        assertEquals("物流单号 SF123", text(tips, 0));
        tips.performClick();
        OrderQueryActivity query = next(list, OrderQueryActivity.class);
        assertEquals("订单查询", text(query.getWindow().getDecorView(), R.id.tv_in_centertitle));
        WebView web = (WebView) query.findViewById(R.id.webView);
        assertEquals("http://shop.example/mall/query", shadowOf(web).getLastLoadedUrl());
        web.loadUrl("http://shop.example/mall/query?no=SF123"); // 在页面里查询后按键：留在当前页
        // A key press after an in-page query must not reload the page: the last loaded URL stays
        // the query URL with no=SF123.
        shadowOf(web).getWebViewClient().shouldOverrideKeyEvent(web, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        assertEquals("http://shop.example/mall/query?no=SF123", shadowOf(web).getLastLoadedUrl());
        query.findViewById(R.id.ibtn_in_leftmenu).performClick();
        assertTrue(query.isFinishing());
    }

    @Test
    public void paymentOpensThroughAppSchemeAndBackCloses() {
        // The URI fragment is a JSON object whose "class" names the activity to open.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("influxemall://open#{\"class\":\"" + PaymentActivity.class.getName() + "\"}"));
        SwapHandle swap = Robolectric.buildActivity(SwapHandle.class, view).setup().get();
        // The scheme handler finishes itself after starting the target screen.
        assertTrue(swap.isFinishing());
        PaymentActivity payment = next(swap, PaymentActivity.class);
        payment.findViewById(R.id.ibtn_in_leftmenu).performClick();
        assertTrue(payment.isFinishing());
    }
}
