/*
 * Robolectric tests that drive the address screens end to end: the address list, the edit page,
 * and the order confirm page that picks a delivery address. Helpers open the edit page with an
 * AddressBean extra, and save an address by clicking save and waiting for the page to finish. They
 * also wait for the list adapter to reach a row count, because loading and saving complete
 * asynchronously. Results are checked through views, toasts, activity results and the default
 * address held by AddressManager.
 */
package io.influx.emall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.emall.activity.AddressListActivity;
import io.influx.emall.activity.EditAddressActivity;
import io.influx.emall.activity.IndexActivity;
import io.influx.emall.activity.OrderConfirmActivity;
import io.influx.emall.activity.ProductsActivity;
import io.influx.emall.model.AddressBean;
import io.influx.emall.model.AddressManager;
import io.influx.emall.model.CityModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends ShopTestBase {

    /**
     * Replaces the text of an EditText directly; no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Takes any root view, so it works both on an activity's decor view and on adapter rows built
     * outside any window.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the default address from AddressManager, or null when none is set. Tests poll it with
     * waitFor because the default is set after a request returns.
     */
    private static String savedName() {
        AddressBean saved = AddressManager.getMy().getAddress();
        return saved == null ? null : saved.getName();
    }

    /** 编辑页带着一个地址打开（没有 id 即新增；null 即空白） */
    private static EditAddressActivity open(AddressBean bean) {
        // A null bean sends no extra at all. setup() takes the activity through create, start and
        // resume before get() returns it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class);
        return Robolectric.buildActivity(EditAddressActivity.class,
                bean == null ? intent : intent.putExtra("KEY_ADDRESS", bean)).setup().get();
    }

    private static void save(AddressBean bean) {
        // Saves through the real page, so the server and AddressManager see the address as they
        // would a user's save; finishing is the sign of success.
        EditAddressActivity edit = open(bean);
        edit.findViewById(R.id.bt_save_edit).performClick();
        waitFor("address saved", edit::isFinishing);
    }

    private static AddressBean address(String name) {
        // Fills every field the edit page checks (name, phone, region, street), so a save passes
        // validation. The street is built from the name so each address stays distinct.
        AddressBean bean = new AddressBean();
        bean.setName(name);
        bean.setMobile("13800000000");
        bean.setProvince("江苏省");
        bean.setCity("南京市");
        bean.setDistrict("玄武区");
        bean.setAddress(name + "路1号");
        return bean;
    }

    private static ListView rowsOf(AddressListActivity list, int count) {
        ListView lv = (ListView) list.findViewById(R.id.lv_address_list);
        // The adapter fills only after the list request returns, so this keeps waiting until the
        // row count equals count exactly.
        waitFor(count + " addresses", () -> lv.getAdapter().getCount() == count);
        return lv;
    }

    @Test
    public void addressListFromMenuAddsAndReloads() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.tv_drawer_address).performClick();
        AddressListActivity list = next(home, AddressListActivity.class);
        View empty = list.findViewById(R.id.ly_address_list_emtryview);
        waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        // The add button and the empty view's link must both open the edit page; only the page
        // opened by the second one is kept.
        list.findViewById(R.id.bt_add_address_lits).performClick();
        next(list, EditAddressActivity.class);
        list.findViewById(R.id.tv_emtry_add_address_list).performClick();
        EditAddressActivity edit = next(list, EditAddressActivity.class);

        type(edit, R.id.et_name_edit, "张三");
        type(edit, R.id.et_phone_edit, "13800000000");
        type(edit, R.id.et_details_address_edit, "中山路1号");
        // The region picker needs the city data, so the test waits for a non-empty district list
        // before opening it.
        waitFor("region lists", () -> CityModel.getMy().getDistrictList().size() > 0);
        edit.findViewById(R.id.tv_address_edit).performClick();
        // The picker is the latest popup window. Clicking positions 1, 1 and 2 in the three tagged
        // columns picks the province, city and district that the next assertion expects.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) picker.findViewWithTag("options1")).performItemClick(null, 1, 1);
        ((ListView) picker.findViewWithTag("options2")).performItemClick(null, 1, 1);
        ((ListView) picker.findViewWithTag("options3")).performItemClick(null, 2, 2);
        picker.findViewWithTag("confirm").performClick();
        assertEquals("浙江省宁波市鄞州区", text(edit.getWindow().getDecorView(), R.id.tv_address_edit));
        edit.findViewById(R.id.bt_save_edit).performClick();
        waitFor("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Delivering RESULT_OK to the list by hand triggers its reload, which now yields one row
        // instead of the empty view.
        shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        ListView lv = rowsOf(list, 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("张三", text(row, R.id.tv_item_address_list_name));
        // The row joins province, city, district and street with full-width commas and ends with a
        // full stop.
        assertEquals("浙江省，宁波市，鄞州区，中山路1号。", text(row, R.id.tv_item_address_list_address));
        assertEquals(View.GONE, empty.getVisibility());
        // 还没有默认地址时，列表的第一个成为默认
        waitFor("default saved", () -> "张三".equals(savedName()));
    }

    @Test
    public void editAddressFillsFieldsAndSavesWithId() {
        // This is the first address saved in the test, so the id check below expects "1".
        save(address("李四"));
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        ListView lv = rowsOf(list, 1);
        // The edit link is taken from a row built by the adapter, since that row carries the click
        // handler.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_item_address_list_edit).performClick();
        EditAddressActivity edit = next(list, EditAddressActivity.class);
        assertEquals("李四", text(edit.getWindow().getDecorView(), R.id.et_name_edit));
        assertEquals("13800000000", text(edit.getWindow().getDecorView(), R.id.et_phone_edit));
        assertEquals("江苏省南京市玄武区", text(edit.getWindow().getDecorView(), R.id.tv_address_edit));

        type(edit, R.id.et_name_edit, "王五");
        edit.findViewById(R.id.bt_save_edit).performClick();
        waitFor("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The stored default is replaced by the edited address: it has the new name and keeps the
        // same id.
        assertEquals("王五", savedName());
        assertEquals("1", AddressManager.getMy().getAddress().getId());
        // 带着 id 保存：服务器上仍是这一个地址，改了名
        ListView again = rowsOf(Robolectric.buildActivity(AddressListActivity.class).setup().get(), 1);
        assertEquals("王五", ((AddressBean) again.getAdapter().getItem(0)).getName());
    }

    @Test
    public void pickAddressForOrder() {
        // Two saves and then a null-argument list request make the first saved address the
        // default.
        save(address("甲"));
        save(address("乙"));
        AddressManager.getMy().requsetAddressList(null); // 如应用启动时
        waitFor("first is default", () -> "甲".equals(savedName()));
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class)
                .putExtra("ID", "1").putExtra("PIC", "http://127.0.0.1:8765/img/p1.png");
        ProductsActivity product = Robolectric.buildActivity(ProductsActivity.class, buy).setup().get();
        // Buy is clicked only after the product name shows, so the product details request has
        // finished.
        waitFor("product", () -> text(product.getWindow().getDecorView(), R.id.tv_products_name).length() > 0);
        product.findViewById(R.id.tv_products_buy).performClick();
        waitFor("checkout", () -> shadowOf(product).peekNextStartedActivity() != null);
        OrderConfirmActivity confirm = next(product, OrderConfirmActivity.class);
        assertEquals("收货人：甲", text(confirm.getWindow().getDecorView(), R.id.tv_confirm_name));

        confirm.findViewById(R.id.ll_hasadd_layout).performClick();
        AddressListActivity list = next(confirm, AddressListActivity.class);
        ListView lv = rowsOf(list, 2);
        // Picking position 1 (the second address) sets RESULT_OK and the new default at once; no
        // wait is needed.
        lv.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("乙", savedName());
        // Passing the list's result intent back makes the confirm page show the picked receiver.
        shadowOf(confirm).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("收货人：乙", text(confirm.getWindow().getDecorView(), R.id.tv_confirm_name));

        // 已有默认地址时，列表重新加载不改默认；编辑按钮打开编辑页
        confirm.findViewById(R.id.ll_hasadd_layout).performClick();
        list = next(confirm, AddressListActivity.class);
        lv = rowsOf(list, 2);
        assertEquals("乙", savedName());
        // Row 0 is still the first saved address, so its edit page opens with that name.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_item_address_list_edit).performClick();
        EditAddressActivity edit = next(list, EditAddressActivity.class);
        assertEquals("甲", text(edit.getWindow().getDecorView(), R.id.et_name_edit));
    }

    @Test
    public void editChecksSpeakInOrder() {
        // Each click shows the message for the first missing field, in the order name, phone,
        // region, detail; the page never finishes.
        EditAddressActivity edit = open(null);
        View save = edit.findViewById(R.id.bt_save_edit);
        save.performClick();
        assertEquals("请填写收件人姓名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_name_edit, "赵六");
        save.performClick();
        assertEquals("请填写收件人手机号码", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_phone_edit, "13800000000");
        type(edit, R.id.et_details_address_edit, "人民路2号");
        save.performClick();
        assertEquals("请选择所在地", ShadowToast.getTextOfLatestToast());
        // The detail field is cleared here so that, once a region is chosen, it is the only field
        // missing.
        type(edit, R.id.et_details_address_edit, "");
        waitFor("region lists", () -> CityModel.getMy().getDistrictList().size() > 0);
        edit.findViewById(R.id.tv_address_edit).performClick();
        // Confirming the picker without choosing in any column accepts its initial selection,
        // which is enough to fill the region.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("confirm").performClick();
        save.performClick();
        assertEquals("请填写收件人详细地址", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void saveWithoutNetworkShowsToast() {
        EditAddressActivity edit = open(address("孙七"));
        // With the server stopped before the click, the save request fails; the network toast
        // appears and the page stays open.
        server.stop();
        edit.findViewById(R.id.bt_save_edit).performClick();
        waitFor("toast", () -> "网络异常，请重新请求".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        // With no server, the list page cannot load; it shows a data error toast and finishes.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        waitFor("list closes", list::isFinishing);
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }
}
