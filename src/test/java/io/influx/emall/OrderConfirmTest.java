package io.influx.emall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import io.influx.emall.service.EmallApi;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrderConfirmTest extends ShopTestBase {

    private ProductsActivity product(String pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class)
                .putExtra("ID", pid).putExtra("PIC", "http://127.0.0.1:8765/img/p" + pid + ".png");
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
        waitFor("product", () -> text(products, R.id.tv_products_name).length() > 0);
        return products;
    }

    /** 点击结算按钮后等订单确认页打开，并等支付方式回来 */
    private OrderConfirmActivity checkout(Activity from, int button) {
        from.findViewById(button).performClick();
        waitFor("checkout", () -> shadowOf(from).peekNextStartedActivity() != null);
        OrderConfirmActivity confirm = next(from, OrderConfirmActivity.class);
        waitFor("pay methods", () -> confirm.findViewById(R.id.ll_other_pay).getVisibility() == View.VISIBLE
                || confirm.findViewById(R.id.rl_single_pay).getVisibility() == View.VISIBLE);
        return confirm;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String row(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private void submit(OrderConfirmActivity confirm, int orders) {
        confirm.findViewById(R.id.tv_confirm_buy).performClick();
        waitFor("reply", () -> server.getOrders().size() == orders || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void buyNowShowsItemTotalAndSelectablePayMethods() {
        OrderConfirmActivity confirm = checkout(product("1"), R.id.tv_products_buy);
        ListView items = (ListView) confirm.findViewById(R.id.lv_confirm_info);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("不锈钢保温杯 X1 ￥59.00 ￥99.00", row(items, 0, R.id.tv_title) + " " + row(items, 0, R.id.tv_num)
                + " " + row(items, 0, R.id.tv_total_money) + " " + row(items, 0, R.id.tv_list_money));
        assertEquals("总计：￥59.00", text(confirm, R.id.tv_confirm_price));
        assertEquals(View.GONE, confirm.findViewById(R.id.rl_single_pay).getVisibility());
        ListView pays = (ListView) confirm.findViewById(R.id.lv_confirm_paymethod);
        assertEquals("货到付款 支付宝", row(pays, 0, R.id.tv_pay_title) + " " + row(pays, 1, R.id.tv_pay_title));
        shadowOf(pays).performItemClick(1);
        assertEquals(R.drawable.icon_selected, selectIcon(pays, 1));
        assertEquals(R.drawable.icon_not_selected, selectIcon(pays, 0));
        // 不需要验证码时，新地址表单里没有验证码
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_editadd_layout).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.et_phone_code_edit).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.tv_phone_code_get).getVisibility());
    }

    private static int selectIcon(ListView pays, int position) {
        View select = pays.getAdapter().getView(position, null, pays).findViewById(R.id.tv_pay_select);
        return shadowOf(select.getBackground()).getCreatedFromResId();
    }

    @Test
    public void singleCodShowsSingleRowOtherModeOpensNoResult() throws Exception {
        Field data = ShopServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JsonObject shop = (JsonObject) data.get(server);
        JsonObject cod = shop.getAsJsonArray("payment").get(0).getAsJsonObject();
        OrderConfirmActivity several = checkout(product("1"), R.id.tv_products_buy);
        shop.add("payment", JsonParser.parseString("[" + cod + "]"));
        OrderConfirmActivity single = checkout(product("1"), R.id.tv_products_buy);
        assertEquals(View.VISIBLE, single.findViewById(R.id.rl_single_pay).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.ll_other_pay).getVisibility());

        // 选了支付宝：下单成功，但不打开货到付款的结果页
        shadowOf((ListView) several.findViewById(R.id.lv_confirm_paymethod)).performItemClick(1);
        fillNewAddress(several);
        submit(several, 1);
        assertEquals(1, server.getOrders().size());
        assertNull(shadowOf(several).getNextStartedActivity());
    }

    private void fillNewAddress(OrderConfirmActivity confirm) {
        confirm.findViewById(R.id.tv_address_edit).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        waitFor("regions", () -> CityModel.getMy().getDistrictList().size() > 0);
        picker.getContentView().findViewWithTag("confirm").performClick();
        type(confirm, R.id.et_name_edit, "张三");
        type(confirm, R.id.et_phone_edit, "13800000000");
        type(confirm, R.id.et_zipcode_edit, "210000");
        type(confirm, R.id.et_details_address_edit, "中山路1号");
    }

    @Test
    public void savedAddressPickedFromListAndCodeCountsDown() {
        ShopServer.setSmsVerify(true);
        serverAddress("李四", "13900000001");
        serverAddress("王五", "13900000002");
        waitFor("saved address", () -> AddressManager.getMy().getAddress() != null);
        OrderConfirmActivity confirm = checkout(product("3"), R.id.tv_products_buy);
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_editadd_layout).getVisibility());
        assertEquals("收货人：李四 浙江省 , 杭州市 , 西湖区 李四路", text(confirm, R.id.tv_confirm_name) + " " + text(confirm, R.id.tv_confirm_address));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_getcode_top).getVisibility());

        confirm.findViewById(R.id.ll_hasadd_layout).performClick();
        AddressListActivity list = next(confirm, AddressListActivity.class);
        ListView addresses = (ListView) list.findViewById(R.id.lv_address_list);
        waitFor("address list", () -> addresses.getAdapter().getCount() == 2);
        shadowOf(addresses).performItemClick(1);
        shadowOf(confirm).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("收货人：王五 13900000002", text(confirm, R.id.tv_confirm_name) + " " + text(confirm, R.id.tv_confirm_phone));

        confirm.findViewById(R.id.tv_getcode_top).performClick();
        idle();
        assertEquals("再次获取(60秒)", text(confirm, R.id.tv_getcode_top));
        waitFor("code sent with the session cookie", () -> server.getLastCode("13900000002") != null);
        String code = server.getLastCode("13900000002");
        type(confirm, R.id.et_code_top, code.equals("000000") ? "111111" : "000000");
        type(confirm, R.id.et_beizhu_top, "上午送");
        submit(confirm, 1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getOrders().size());

        type(confirm, R.id.et_code_top, code);
        submit(confirm, 1);
        JsonObject order = server.getOrders().get(0);
        assertEquals("王五 上午送", order.getAsJsonObject("address").get("name").getAsString() + " " + order.get("remark").getAsString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(confirm, R.id.tv_getcode_top));
    }

    /** 在服务器上存一个地址（和编辑地址页一样用 saveaddress） */
    private void serverAddress(String name, String mobile) {
        final String[] reply = {null};
        EmallApi.saveAddress(new StringHttpRequestListener() {
            @Override
            public void onPrepare(HttpRequest r) {
                super.onPrepare(r);
                String[] kv = {"name", name, "mobile", mobile, "province", "浙江省", "city", "杭州市", "district", "西湖区", "address", name + "路"};
                for (int i = 0; i < kv.length; i += 2) {
                    r.addTextParam(kv[i], kv[i + 1]);
                }
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                reply[0] = result;
            }
        });
        waitFor("address saved", () -> reply[0] != null);
    }

    @Test
    public void newAddressFormWithRegionFromAssetCodeAndRemark() {
        ShopServer.setSmsVerify(true);
        OrderConfirmActivity confirm = checkout(product("2"), R.id.tv_products_buy);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.et_phone_code_edit).getVisibility());
        confirm.findViewById(R.id.tv_confirm_buy).performClick();
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.tv_phone_code_get).performClick();
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());

        fillNewAddress(confirm);
        assertEquals("江苏省南京市玄武区", text(confirm, R.id.tv_address_edit));
        confirm.findViewById(R.id.tv_phone_code_get).performClick();
        waitFor("code", () -> server.getLastCode("13800000000") != null);
        type(confirm, R.id.et_phone_code_edit, server.getLastCode("13800000000"));
        type(confirm, R.id.et_beizhu, "请放门口");
        submit(confirm, 1);
        JsonObject order = server.getOrders().get(0);
        assertEquals("请放门口", order.get("remark").getAsString());
        assertEquals("{\"name\":\"张三\",\"mobile\":\"13800000000\",\"zipcode\":\"210000\",\"province\":\"江苏省\",\"city\":\"南京市\","
                + "\"district\":\"玄武区\",\"address\":\"中山路1号\"}", order.get("address").toString());
    }

    @Test
    public void cartSubmitLeavesCartAndOpensResultClosingScreensToHome() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ProductsActivity cup = product("1");
        cup.findViewById(R.id.tv_products_addcart).performClick();
        cup.findViewById(R.id.tv_products_addcart).performClick();
        ProductsActivity towel = product("2");
        towel.findViewById(R.id.tv_products_addcart).performClick();
        towel.findViewById(R.id.ll_products_cart).performClick();
        CartActivity cart = next(towel, CartActivity.class);
        OrderConfirmActivity confirm = checkout(cart, R.id.bt_cart_pay);
        ListView items = (ListView) confirm.findViewById(R.id.lv_confirm_info);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("X2 X1", row(items, 0, R.id.tv_num) + " " + row(items, 1, R.id.tv_num));
        assertEquals("总计：￥147.90", text(confirm, R.id.tv_confirm_price));

        fillNewAddress(confirm);
        submit(confirm, 1);
        assertEquals("147.90", server.getOrders().get(0).get("price_total").getAsString());
        assertEquals(0, CartDBManager.getMy().queryAllCart().size());
        ShopResultActivity result = next(confirm, ShopResultActivity.class);
        for (Activity a : new Activity[] {cup, towel, cart, confirm}) {
            assertTrue(a.isFinishing());
        }
        assertFalse(home.isFinishing() || result.isFinishing());
    }
}
