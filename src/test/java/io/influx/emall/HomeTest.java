/*
 * Robolectric tests for application start-up and the home page. They cover the config and package
 * check, start-up data saved to private files, and the update dialog. They also cover the
 * auto-turning banner, the pull-to-refresh product list, and the side menu with its entries and
 * cart count. openHome builds the home activity and waits for the first page of products and the
 * banner adapter. drag and frames feed touch events and advance the main looper, so that
 * animations and timed page turns run.
 */
package io.influx.emall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGPushConfig;

import io.influx.emall.activity.AboutActivity;
import io.influx.emall.activity.AddressListActivity;
import io.influx.emall.activity.CartActivity;
import io.influx.emall.activity.HelpActivity;
import io.influx.emall.activity.IMActivity;
import io.influx.emall.activity.IndexActivity;
import io.influx.emall.activity.OrderListActivity;
import io.influx.emall.activity.ProductsActivity;
import io.influx.emall.db.CartDBManager;
import io.influx.emall.model.IndexProducts;
import io.influx.emall.view.ImageMarkView;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.custom.udpate.CheckUpdateController;
import io.influx.library.initial.Initial;
import io.influx.library.initial.OnlineParameters;
import io.influx.library.initial.TaberUtils;
import io.influx.library.utils.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 首页与启动 */
public class HomeTest extends ShopTestBase {

    /**
     * The release note the server supplies with an update; it is checked word for word in the
     * dialog, and its presence lets the update check pass.
     */
    private static final String NOTE = "1.1 版本：订单列表支持分页，修复已知问题。";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<IndexActivity> controller;
    private IndexActivity home;
    private PullToRefreshListView ptr;
    private ListView list;
    private ViewGroup pager;

    /** 启动首页，等第一页商品（5 行）和广告从服务器回来 */
    private void openHome() {
        // The banner adapter stays null until its request returns, so openHome waits for both the
        // adapter and the rows.
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        home = controller.get();
        ptr = (PullToRefreshListView) home.findViewById(R.id.lv_index_info);
        list = ptr.getRefreshableView();
        pager = (ViewGroup) home.findViewById(R.id.vp_index_ad);
        waitFor("home", () -> adapter() != null && list.getCount() == 8); // 2 个刷新框 + 广告头 + 5 行
    }

    private PagerAdapter adapter() {
        return ((android.support.v4.view.ViewPager) pager).getAdapter();
    }

    private static void frames(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 在 view 的左（右）边缘按下，拖 dx、dy 像素后松开，再放完动画 */
    private static void drag(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // A dx of 0, used for vertical pulls, is not positive, so those drags start 10 px from the
        // right edge.
        float x = dx > 0 ? 10 : view.getWidth() - 10, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart split the distance evenly; for example, dy -400 moves 40 px per
        // step. The release at 200 ms is followed by a second of frames so that flings and springs
        // settle.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames(1000);
    }

    private Intent started() {
        // getNextStartedActivity consumes the intent, so each call returns the next start in
        // order, or null.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void start() {
        FlurryAgent.init(null, null);
        app.onCreate(); // 应用启动：读配置、启动统计
        assertTrue(app instanceof BasicApplication);
        assertEquals("EMALLFLURRYKEY", FlurryAgent.getApiKey());
        openHome();
        // The package name must match the manifest's application id.
        assertEquals("io.influx.emall", BasicAppInfo.getInstance().getAppPackageName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_in_lefttitle).getVisibility());
        assertEquals("0", ((TextView) home.findViewById(R.id.tv_in_rightcart)).getText().toString());
    }

    @Test
    public void configMustMatchManifest() {
        // Changing the installed version name makes it differ from the app config, so getInstance
        // must throw with the mismatch message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("io.influx.emall").versionName = "1.1";
        try {
            BasicAppInfo.getInstance();
            throw new AssertionError("started with a config that does not match the manifest");
        } catch (RuntimeException e) {
            assertEquals("app 包信息不匹配", e.getMessage());
        }
    }

    @Test
    public void startUpData() {
        openHome();
        // Online parameters live directly in internal files: no subdirectory, not cache, not
        // external.
        File online = FileUtils.getPrivateFile(null, "online.param", false, false);
        waitFor("start-up data", () -> XGPushConfig.getToken(app) != null && online.exists());
        // The push token must end with this device's id.
        assertEquals("xg-2100000001-" + BasicAppInfo.getInstance().getDeviceId(), XGPushConfig.getToken(app));
        assertTrue(FileUtils.getPrivateFile(null, "push.param", false, false).exists());
        assertEquals("400-000-0000", OnlineParameters.getParameters(app).get("service_phone"));
        List<String> tabs = Arrays.asList("首页", "购物车", "我的订单");
        assertEquals(tabs, TaberUtils.getTabers());
        Initial.commonData = null; // 下次启动：从保存的 commonData.param 读
        assertEquals(tabs, Initial.getParamByKey("Taber"));

        // The start-up data offers a newer version, so an update dialog opens as an overlay
        // window.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, update.getWindow().getAttributes().type);
        assertEquals(NOTE, ((TextView) update.findViewById(io.influx.library.R.id.library_app_update_popup_content)).getText().toString());
        // OK opens the update page with an ACTION_VIEW intent and closes the dialog.
        update.findViewById(io.influx.library.R.id.library_app_update_popup_ok).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8765/page/update", open.getDataString());
        assertFalse(update.isShowing());
    }

    @Test
    public void updateOnlyWhenServerKnowsNewerVersion() {
        HashMap<String, Object> data = new HashMap<>();
        Initial.commonData = data;
        // check() returns false with no CheckUpdate entry, and again when the entry has only a
        // url. Only with release_note does it return true and show the dialog after idle.
        assertFalse(CheckUpdateController.check());
        HashMap<String, String> update = new HashMap<>();
        update.put("url", "http://127.0.0.1:8765/page/update");
        data.put("CheckUpdate", update);
        assertFalse(CheckUpdateController.check()); // 没有更新说明
        assertNull(ShadowDialog.getLatestDialog());

        update.put("release_note", NOTE);
        assertTrue(CheckUpdateController.check());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel dismisses the dialog without starting anything.
        dialog.findViewById(io.influx.library.R.id.library_app_update_popup_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startUpWithoutServer() {
        server.stop();
        List<String> results = new ArrayList<>();
        // With the server stopped, initAsyncData reports a single null result and leaves no Taber
        // data and no dialog.
        Initial.initAsyncData(null, results::add);
        waitFor("initial to fail", () -> results.size() == 1);
        assertNull(results.get(0));
        assertNull(Initial.getParamByKey("Taber"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void banner() {
        openHome();
        assertEquals(3, adapter().getCount());
        ImageMarkView dots = (ImageMarkView) home.findViewById(R.id.imv_index_dot);
        int[] pages = {1, 2, 0}; // 自己翻页，最后一页后回到第一页
        // Each 3000 ms step must move one page with the dot mark following; the order 1, 2, 0
        // covers the wrap.
        for (int page : pages) {
            frames(3000);
            assertEquals(page, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
            assertEquals(page, mark(dots));
        }
        // One more step lands on page 1. Pages sit side by side at multiples of the pager width,
        // so the child whose left edge equals the width is that page.
        frames(3000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) { // 第 2 页：pid 4
                pager.getChildAt(i).performClick();
            }
        }
        ProductsActivity product = next(home, ProductsActivity.class);
        TextView name = (TextView) product.findViewById(R.id.tv_products_name);
        waitFor("product 4", () -> name.getText().toString().startsWith("纯棉四件套"));
    }

    /**
     * Reads the private field mark by reflection; any lookup failure fails the test.
     */
    private static int mark(ImageMarkView dots) {
        try {
            java.lang.reflect.Field mark = ImageMarkView.class.getDeclaredField("mark");
            mark.setAccessible(true);
            return mark.getInt(dots);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void productList() {
        openHome();
        // This row holds two products side by side; each button starts the product page with that
        // product's ID and PIC extras.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("不锈钢保温杯", ((TextView) row.findViewById(R.id.tv_item_index_name1)).getText().toString());
        assertEquals("￥59.00", ((TextView) row.findViewById(R.id.tv_item_index_nowprice1)).getText().toString());
        CharSequence listPrice = ((TextView) row.findViewById(R.id.tv_item_index_price2)).getText();
        assertEquals("￥49.00", listPrice.toString());
        // The list price carries exactly one strikethrough span.
        assertEquals(1, ((Spanned) listPrice).getSpans(0, listPrice.length(), StrikethroughSpan.class).length);
        row.findViewById(R.id.rl_item_btn1).performClick();
        Intent first = started();
        assertEquals(ProductsActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("1", first.getStringExtra("ID"));
        assertEquals("http://127.0.0.1:8765/img/p1.png", first.getStringExtra("PIC"));
        row.findViewById(R.id.rl_item_btn2).performClick();
        Intent second = started();
        assertEquals(ProductsActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("2", second.getStringExtra("ID"));
        assertEquals("http://127.0.0.1:8765/img/p2.png", second.getStringExtra("PIC"));

        // Selecting near the end puts the list at the bottom, so the upward drag loads the next
        // page and adds one row.
        list.setSelection(list.getCount() - 2); // 滑到底，上拉
        frames(100);
        drag(ptr, 0, -400);
        waitFor("page 2", () -> list.getCount() == 9);
        TextView last = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_item_index_name1);
        assertEquals("护眼LED台灯", last.getText().toString());

        // The current banner adapter is kept so that the wait can tell when a pull-down has
        // reloaded the banner with a new adapter.
        PagerAdapter banner = adapter();
        list.setSelection(0); // 回到顶，下拉
        frames(100);
        drag(ptr, 0, 400);
        waitFor("page 1 again", () -> list.getCount() == 8 && adapter() != banner);
    }

    @Test
    public void menuAndCartCount() {
        openHome();
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.dl_menu_layout);
        // Child 1 of the drawer layout is the content, which slides right while the menu is open.
        View content = menu.getChildAt(1);
        home.findViewById(R.id.ibtn_in_leftmenu).performClick();
        frames(1000);
        assertTrue(content.getLeft() > 0);
        home.onBackPressed(); // 菜单开着：关菜单
        frames(1000);
        assertEquals(0, content.getLeft());
        assertFalse(home.isFinishing());
        // Horizontal edge drags open and close the menu just as the button does.
        drag(menu, 200, 0);
        assertTrue(content.getLeft() > 0);
        drag(menu, -200, 0);
        assertEquals(0, content.getLeft());

        int[] entries = {R.id.tv_drawer_order, R.id.tv_drawer_cart, R.id.tv_drawer_address,
                R.id.tv_drawer_help, R.id.tv_drawer_about, R.id.tv_drawer_service};
        Class<?>[] screens = {OrderListActivity.class, CartActivity.class, AddressListActivity.class,
                HelpActivity.class, AboutActivity.class, IMActivity.class};
        // Each drawer entry starts its own screen; started() consumes each intent in turn.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }

        IndexProducts cup = new IndexProducts();
        cup.setId("1");
        IndexProducts towel = new IndexProducts();
        towel.setId("2");
        // Two inserts of the cup and one of the towel give a count of 3.
        CartDBManager.getMy().insertCart(cup);
        CartDBManager.getMy().insertCart(cup);
        CartDBManager.getMy().insertCart(towel);
        // Replaying the lifecycle up to resume makes the home page recount the cart.
        controller.pause().stop().restart().start().resume(); // 回到首页
        TextView count = (TextView) home.findViewById(R.id.tv_in_rightcart);
        assertEquals("3", count.getText().toString());
        count.performClick();
        assertEquals(CartActivity.class.getName(), started().getComponent().getClassName());

        home.onBackPressed(); // 菜单关着：离开应用
        assertTrue(home.isFinishing());
    }
}
