/*
 * Drives the order confirmation screen end to end against the test shop server, reaching it the
 * way a user does: through a product's buy button or through the cart. Each test opens a confirm
 * screen via checkout, reads views through the show, text and vis helpers, and fills the
 * new-address form with fillNewAddress. It then submits with submit and checks the orders the
 * server recorded. Some tests reach into ShopServer's private data or addresses fields by
 * reflection, which changes what later screens load from the server.
 */
package io.influx.emall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.influx.emall.activity.AddressListActivity;
import io.influx.emall.activity.CartActivity;
import io.influx.emall.activity.IndexActivity;
import io.influx.emall.activity.OrderConfirmActivity;
import io.influx.emall.activity.ProductsActivity;
import io.influx.emall.activity.ShopResultActivity;
import io.influx.emall.db.CartDBManager;
import io.influx.emall.model.AddressManager;
import io.influx.emall.model.CityModel;
import io.influx.emall.server.ShopServer;
import io.influx.library.basic.BasicAppInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrderConfirmTest extends ShopTestBase {

    /**
     * Opens a product page for id pid, with a picture URL on the local test server, and returns
     * once the name view has text, meaning the detail reply has arrived. Callers can therefore
     * press buy or add-to-cart knowing the product data is in place.
     */
    private ProductsActivity product(String pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class)
                .putExtra("ID", pid).putExtra("PIC", "http://127.0.0.1:8765/img/p" + pid + ".png");
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
        waitFor("product", () -> text(products, R.id.tv_products_name).length() > 0);
        return products;
    }

    /**
     * Clicks button on from and returns the OrderConfirmActivity it starts. It first waits until
     * an activity has been queued, because the buy and pay buttons start the next screen only
     * after a server reply.
     */
    private OrderConfirmActivity checkout(Activity from, int button) {
        from.findViewById(button).performClick();
        waitFor("checkout", () -> shadowOf(from).peekNextStartedActivity() != null);
        OrderConfirmActivity confirm = next(from, OrderConfirmActivity.class);
        // The screen counts as ready once either pay layout stops being GONE, that is, once the
        // payment methods have loaded. If the server returns no methods, both stay "8 8" and this
        // wait never ends.
        waitFor("pay methods", () -> !vis(confirm, R.id.ll_other_pay, R.id.rl_single_pay).equals("8 8"));
        return confirm;
    }

    /** 各 view 的文字，或可见性（0 可见、8 GONE），空格分开 */
    private static String show(View v, boolean visibility, int... ids) {
        // For ids {a, b}, this yields e.g. "0 8" with visibility set, or "title price" without it;
        // the separator is added only after the first item, so there is no leading space.
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            View view = v.findViewById(id);
            s.append(s.length() > 0 ? " " : "").append(visibility ? view.getVisibility() : ((TextView) view).getText());
        }
        return s.toString();
    }

    private static String text(Object v, int... ids) {
        // Accepts either an Activity, searched through its decor view, or a plain View such as a
        // list row built by row().
        return show(v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v, false, ids);
    }

    private static String vis(Activity a, int... ids) {
        return show(a.getWindow().getDecorView(), true, ids);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static View row(Activity a, int list, int position) {
        ListView lv = (ListView) a.findViewById(list);
        // Builds the row straight from the adapter with no convertView. The result reflects the
        // adapter's current data even when the ListView has not laid out any children.
        return lv.getAdapter().getView(position, null, lv);
    }

    private void submit(OrderConfirmActivity confirm) {
        // The order count is taken before the click so the wait can tell a new order apart from
        // orders that already exist.
        int orders = server.getOrders().size();
        // The toast is reset so that an earlier test step's toast cannot satisfy the wait.
        ShadowToast.reset();
        confirm.findViewById(R.id.tv_confirm_buy).performClick();
        // Returns on either outcome: the server stored an order, or the app showed a toast (for
        // example a rejected code). Callers assert which one happened.
        waitFor("reply", () -> server.getOrders().size() > orders || ShadowToast.getTextOfLatestToast() != null);
    }

    private void fillNewAddress(OrderConfirmActivity confirm) {
        confirm.findViewById(R.id.tv_address_edit).performClick();
        // The picker must be grabbed straight after the click, while it is still the latest popup
        // window.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The region data loads asynchronously. Confirming the picker before the district list is
        // filled would leave the address region empty.
        waitFor("regions", () -> CityModel.getMy().getDistrictList().size() > 0);
        // Confirms the picker's default choice. The newAddress test shows this yields the region
        // text "江苏省南京市玄武区".
        picker.getContentView().findViewWithTag("confirm").performClick();
        type(confirm, R.id.et_name_edit, "张三");
        type(confirm, R.id.et_phone_edit, "13800000000");
        type(confirm, R.id.et_zipcode_edit, "210000");
        type(confirm, R.id.et_details_address_edit, "中山路1号");
    }

    @Test
    public void buyNowShowsItemTotalAndPayMethods() throws Exception {
        OrderConfirmActivity confirm = checkout(product("1"), R.id.tv_products_buy);
        int lv = R.id.lv_confirm_info, pays = R.id.lv_confirm_paymethod;
        // Buying one product directly gives exactly one line item.
        assertEquals(1, ((ListView) confirm.findViewById(lv)).getCount());
        assertEquals("不锈钢保温杯 X1 ￥59.00 ￥99.00", show(row(confirm, lv, 0), false, R.id.tv_title, R.id.tv_num, R.id.tv_total_money, R.id.tv_list_money));
        assertEquals("总计：￥59.00", text(confirm, R.id.tv_confirm_price));
        // 不要验证码时：新地址表单，没有验证码；几种支付方式时是列表，点一下选中
        assertEquals("0 8 8 8 0 8", vis(confirm, R.id.ll_editadd_layout, R.id.ll_hasadd_layout, R.id.et_phone_code_edit,
                R.id.tv_phone_code_get, R.id.ll_other_pay, R.id.rl_single_pay));
        assertEquals("货到付款 支付宝", text(row(confirm, pays, 0), R.id.tv_pay_title) + " " + text(row(confirm, pays, 1), R.id.tv_pay_title));
        // Selecting the second method (index 1) should switch the selected icon from row 0 to row
        // 1.
        shadowOf((ListView) confirm.findViewById(pays)).performItemClick(1);
        assertEquals(R.drawable.icon_not_selected, shadowOf(row(confirm, pays, 0).findViewById(R.id.tv_pay_select).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_selected, shadowOf(row(confirm, pays, 1).findViewById(R.id.tv_pay_select).getBackground()).getCreatedFromResId());
        // 选了支付宝：下单成功，但不打开货到付款的结果页
        fillNewAddress(confirm);
        submit(confirm);
        assertEquals(1, server.getOrders().size());
        // With the second method chosen, the order is stored but no result screen is queued.
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // 只有货到付款：单独一行
        Field data = ShopServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JsonObject shop = (JsonObject) data.get(server);
        // Rebuilds the payment array from only its first element, so the next checkout sees a
        // single method. The layouts then read "8 0": the list is hidden and the single-method row
        // is shown.
        shop.add("payment", JsonParser.parseString("[" + shop.getAsJsonArray("payment").get(0) + "]"));
        assertEquals("8 0", vis(checkout(product("1"), R.id.tv_products_buy), R.id.ll_other_pay, R.id.rl_single_pay));

        // 回复是一个对象（出错信息）：没有支付方式，页面照常
        shop.add("payment", JsonParser.parseString("{\"result\":\"0\",\"msg\":\"暂无支付方式\"}"));
        // Built directly from the earlier intent rather than through checkout, because checkout's
        // pay-method wait would never finish when no method can appear.
        OrderConfirmActivity noPay = Robolectric.buildActivity(OrderConfirmActivity.class, confirm.getIntent()).setup().get();
        // Gives the reply about 20 × 25 ms = 500 ms, idling the main looper each time so that any
        // callback runs before the visibility check.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
        assertEquals("8 8", vis(noPay, R.id.ll_other_pay, R.id.rl_single_pay));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedAddressPickedFromListAndCodeCountsDown() throws Exception {
        // Turns on SMS verification on the server, which makes the confirm screen show the code
        // field in the saved-address layout.
        ShopServer.setSmsVerify(true);
        Field f = ShopServer.class.getDeclaredField("addresses");
        f.setAccessible(true);
        List<JsonObject> saved = new ArrayList<>();
        for (String a : new String[] {"1,李四,13900000001", "2,王五,13900000002"}) {
            String[] v = a.split(",");
            saved.add(JsonParser.parseString("{id:" + v[0] + ",name:" + v[1] + ",mobile:" + v[2]
                    + ",province:浙江省,city:杭州市,district:西湖区,address:" + v[1] + "路}").getAsJsonObject());
        }
        ((Map<String, List<JsonObject>>) f.get(server)).put(Objects.toString(BasicAppInfo.getInstance().getDeviceId(), ""), saved);
        // Checkout is started only after the app's AddressManager holds an address. Without that,
        // the screen would open on the new-address form instead of the saved-address layout
        // checked below.
        waitFor("saved address", () -> AddressManager.getMy().getAddress() != null);
        OrderConfirmActivity confirm = checkout(product("3"), R.id.tv_products_buy);
        assertEquals("0 8 0", vis(confirm, R.id.ll_hasadd_layout, R.id.ll_editadd_layout, R.id.ll_getcode_top));
        // The first saved entry (李四) is shown by default.
        assertEquals("收货人：李四 浙江省 , 杭州市 , 西湖区 李四路", text(confirm, R.id.tv_confirm_name, R.id.tv_confirm_address));

        confirm.findViewById(R.id.ll_hasadd_layout).performClick();
        AddressListActivity list = next(confirm, AddressListActivity.class);
        waitFor("address list", () -> ((ListView) list.findViewById(R.id.lv_address_list)).getCount() == 2);
        shadowOf((ListView) list.findViewById(R.id.lv_address_list)).performItemClick(1);
        // The list's result is handed back to the confirm screen by hand through receiveResult, so
        // that onActivityResult runs and the chosen second address (王五) replaces the first.
        shadowOf(confirm).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("收货人：王五 13900000002", text(confirm, R.id.tv_confirm_name, R.id.tv_confirm_phone));

        confirm.findViewById(R.id.tv_getcode_top).performClick();
        idle();
        // The countdown label is set as soon as the request is made; the idle lets the click
        // handler finish.
        assertEquals("再次获取(60秒)", text(confirm, R.id.tv_getcode_top));
        // A code exists for the newly chosen number only once the server has handled the send
        // request.
        waitFor("code sent with the session cookie", () -> server.getLastCode("13900000002") != null);
        String code = server.getLastCode("13900000002");
        // Types a code that is guaranteed to differ from the real one: "111111" if the real code
        // is "000000", otherwise "000000".
        type(confirm, R.id.et_code_top, code.equals("000000") ? "111111" : "000000");
        type(confirm, R.id.et_beizhu_top, "上午送");
        submit(confirm);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code must not create an order.
        assertEquals(0, server.getOrders().size());

        type(confirm, R.id.et_code_top, code);
        submit(confirm);
        JsonObject order = server.getOrders().get(0);
        assertEquals("王五 上午送", order.getAsJsonObject("address").get("name").getAsString() + " " + order.get("remark").getAsString());
        // Advancing the main looper by the full 60 seconds runs the countdown to its end, after
        // which the button label goes back to its initial text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(confirm, R.id.tv_getcode_top));
    }

    @Test
    public void newAddressFormWithRegionFromAssetCodeAndRemark() {
        ShopServer.setSmsVerify(true);
        OrderConfirmActivity confirm = checkout(product("2"), R.id.tv_products_buy);
        // With verification on, the new-address form shows both the code input and the get-code
        // button.
        assertEquals("0 0 0", vis(confirm, R.id.ll_editadd_layout, R.id.et_phone_code_edit, R.id.tv_phone_code_get));
        confirm.findViewById(R.id.tv_confirm_buy).performClick();
        // Submitting with the form empty is refused with a toast before any request is sent.
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.tv_phone_code_get).performClick();
        // Asking for a code before a phone number is entered is also refused locally.
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());

        fillNewAddress(confirm);
        assertEquals("江苏省南京市玄武区", text(confirm, R.id.tv_address_edit));
        confirm.findViewById(R.id.tv_phone_code_get).performClick();
        waitFor("code", () -> server.getLastCode("13800000000") != null);
        type(confirm, R.id.et_phone_code_edit, server.getLastCode("13800000000"));
        type(confirm, R.id.et_beizhu, "请放门口");
        submit(confirm);
        JsonObject order = server.getOrders().get(0);
        // The order's address holds the typed fields plus the region that the picker's confirm
        // produced, in exactly this key order.
        assertEquals("请放门口 {\"name\":\"张三\",\"mobile\":\"13800000000\",\"zipcode\":\"210000\",\"province\":\"江苏省\",\"city\":\"南京市\","
                + "\"district\":\"玄武区\",\"address\":\"中山路1号\"}", order.get("remark").getAsString() + " " + order.get("address"));
    }

    @Test
    public void cartSubmitLeavesCartAndOpensResultClosingScreensToHome() {
        // Home is opened first so the final check can show that the flow to the result screen
        // leaves it open.
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ProductsActivity cup = product("1");
        cup.findViewById(R.id.tv_products_addcart).performClick();
        // Two clicks on the cup give it amount 2, while the towel is added once.
        cup.findViewById(R.id.tv_products_addcart).performClick();
        ProductsActivity towel = product("2");
        towel.findViewById(R.id.tv_products_addcart).performClick();
        towel.findViewById(R.id.ll_products_cart).performClick();
        CartActivity cart = next(towel, CartActivity.class);
        OrderConfirmActivity confirm = checkout(cart, R.id.bt_cart_pay);
        int lv = R.id.lv_confirm_info;
        assertEquals("X2 X1", text(row(confirm, lv, 0), R.id.tv_num) + " " + text(row(confirm, lv, 1), R.id.tv_num));
        // 2 × ￥59.00 for the cup plus ￥29.90 for the towel gives ￥147.90.
        assertEquals("总计：￥147.90", text(confirm, R.id.tv_confirm_price));

        fillNewAddress(confirm);
        submit(confirm);
        assertEquals("147.90", server.getOrders().get(0).get("price_total").getAsString());
        // Submitting from the cart empties the local cart table.
        assertEquals(0, CartDBManager.getMy().queryAllCart().size());
        ShopResultActivity result = next(confirm, ShopResultActivity.class);
        String finishing = "";
        // Builds one character per screen: "x" if it is finishing, "-" if not.
        for (Activity a : new Activity[] {home, cup, towel, cart, confirm, result}) {
            finishing += a.isFinishing() ? "x" : "-";
        }
        // "-xxxx-" means home and the result screen stay open, while both product pages, the cart
        // and the confirm screen are closed.
        assertEquals("-xxxx-", finishing);
    }
}
