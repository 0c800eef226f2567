/*
 * Runs the shop's home screen: a drag-open side menu, a header banner pager of promoted products,
 * and a pull-to-refresh product list loaded page by page. onCreate fires both network loads
 * through initView before controller attaches the click, page-change and refresh listeners. The
 * list requests share the page field: a pull-down resets it to "1", which makes the next request
 * rebuild the list and adapter, while pull-up keeps whatever next_index the previous response
 * stored. The fields isOpen, mlist and plist are read by the listeners and back handling after
 * being written by callbacks.
 */
package io.influx.emall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.emall.R;
import io.influx.emall.adapter.IndexListViewAdapter;
import io.influx.emall.adapter.IndexViewPagerAdapter;
import io.influx.emall.db.CartDBManager;
import io.influx.emall.model.AddressManager;
import io.influx.emall.model.CityModel;
import io.influx.emall.model.FocusProducts;
import io.influx.emall.model.IndexProducts;
import io.influx.emall.service.EmallApi;
import io.influx.emall.view.ImageMarkView;
import io.influx.emall.view.draglayout.DragLayout;
import io.influx.library.initial.InitCallBack;
import io.influx.library.initial.Initial;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.view.autoscollviewpager.AutoScrollViewPager;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 首页Activity
 *
 */
public class IndexActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Receives open and close events through its DragListener, which keep isOpen in sync.
     */
    private DragLayout dlMenu;
    private AutoScrollViewPager autoScrollViewPager;
    private ImageButton ibtnLeftMenu, ibtnRightMenu;
    private RelativeLayout rlDrawerLayout;
    private TextView tvDrawerOrder, tvDrawerCart, tvDrawerAddress, tvDrawerHelp, tvDrawerAbout, tvDrawerService;
    private PullToRefreshListView lvInfo;
    private View headerView;

    private ImageView tvLeftTitle;
    private TextView tvCenterTitle, tvRightCart;

    private ImageMarkView imvDot;

    /**
     * Banner items; replaced with a new list at the start of every banner request.
     */
    private List<FocusProducts> mlist;
    /**
     * Product list items; replaced only when a request starts with page "1", otherwise extended.
     */
    private List<IndexProducts> plist;
    private IndexViewPagerAdapter vAdapter;
    /**
     * Set to null when a first-page request starts, so the next successful response creates and
     * attaches a fresh adapter.
     */
    private IndexListViewAdapter adapter;

    /**
     * Kept as a string because it is sent as-is and overwritten by the server's next_index; it
     * must still parse as an integer for the scroll step in onFinally.
     */
    private String page = "1";
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run there.
     */
    private Handler handler = new Handler();
    /**
     * Tracks the drawer state reported by dlMenu so back presses close the menu first.
     */
    private Boolean isOpen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // Starts the library's async initialisation; InitialCallback ignores the result.
        Initial.initAsyncData(null, new InitialCallback());
        CityModel.getMy();
        AddressManager.getMy();
        // initView must run before controller, which registers listeners on the views initView
        // looks up.
        initView();
        controller();
    }

    /**
     * 外观控制器
     */
    private void initView() {
        // Screen width in pixels sizes the drawer's right padding below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        ibtnLeftMenu = (ImageButton) findViewById(R.id.ibtn_in_leftmenu);
        ibtnLeftMenu.setImageResource(R.drawable.icon_menu);
        ibtnLeftMenu.setContentDescription("菜单");
        ibtnLeftMenu.setPadding(DensityUtil.dip2px(this, 28), 0, 0, 0);
        ibtnLeftMenu.setVisibility(View.VISIBLE);
        ibtnRightMenu = (ImageButton) findViewById(R.id.ibtn_in_rightmenu);
        ibtnRightMenu.setImageResource(R.drawable.icon_shoppingcart);
        ibtnRightMenu.setVisibility(View.GONE);

        tvLeftTitle = (ImageView) findViewById(R.id.tv_in_lefttitle);
        tvLeftTitle.setVisibility(View.VISIBLE);

        tvCenterTitle = (TextView) findViewById(R.id.tv_in_centertitle);
        tvCenterTitle.setVisibility(View.INVISIBLE);

        tvRightCart = (TextView) findViewById(R.id.tv_in_rightcart);
        tvRightCart.setVisibility(View.VISIBLE);

        rlDrawerLayout = (RelativeLayout) findViewById(R.id.rl_drawer_layout);
        // The right padding leaves a third of the screen plus 35dp uncovered; on a 1080-pixel-wide
        // screen that is 360 pixels plus 35dp.
        rlDrawerLayout.setPadding(DensityUtils.dip2px(this, 30), 0, width / 3 + DensityUtils.dip2px(this, 35), 0);
        tvDrawerOrder = (TextView) findViewById(R.id.tv_drawer_order);
        tvDrawerCart = (TextView) findViewById(R.id.tv_drawer_cart);
        tvDrawerAddress = (TextView) findViewById(R.id.tv_drawer_address);
        tvDrawerHelp = (TextView) findViewById(R.id.tv_drawer_help);
        tvDrawerAbout = (TextView) findViewById(R.id.tv_drawer_about);
        tvDrawerService = (TextView) findViewById(R.id.tv_drawer_service);

        dlMenu = (DragLayout) findViewById(R.id.dl_menu_layout);
        dlMenu.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
                isOpen = true;
            }

            @Override
            public void onClose() {
                isOpen = false;
            }

            @Override
            public void onDrag(float percent) {

            }
        });


        lvInfo = (PullToRefreshListView) findViewById(R.id.lv_index_info);
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page) in
        // controller.
        lvInfo.setMode(PullToRefreshBase.Mode.BOTH);
        headerView = LayoutInflater.from(this).inflate(
                R.layout.layout_headview, null);
        // The header holding the banner scrolls with the list as its first row; it is added before
        // any adapter is set by initIndex.
        lvInfo.getRefreshableView().addHeaderView(headerView);


        autoScrollViewPager = (AutoScrollViewPager) headerView.findViewById(R.id.vp_index_ad);
        imvDot = (ImageMarkView) headerView.findViewById(R.id.imv_index_dot);
        // Both requests start here, before controller registers the page-change and refresh
        // listeners.
        initIndex();

        initFocus();
    }

    /**
     * 事件控制器
     */
    private void controller() {
        ibtnLeftMenu.setOnClickListener(this);
        tvRightCart.setOnClickListener(this);
        tvDrawerOrder.setOnClickListener(this);
        tvDrawerCart.setOnClickListener(this);
        tvDrawerAddress.setOnClickListener(this);
        tvDrawerHelp.setOnClickListener(this);
        tvDrawerAbout.setOnClickListener(this);
        tvDrawerService.setOnClickListener(this);
        autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The modulo maps a cycling pager position onto a dot index; with four banners,
                // position 6 marks dot 2. mlist must be non-empty here, since a size of zero would
                // make the modulo throw.
                imvDot.setMark(position % mlist.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        lvInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to "1" makes initIndex's onPrepare start a new list and drop the old
                // adapter.
                page = "1";
                initIndex();
                initFocus();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the page stored from the last response's next_index, so items are appended
                // to plist.
                initIndex();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both the drawer's cart entry and the title bar's cart count open CartActivity; any other
        // view id does nothing.
        switch (view.getId()) {
            case R.id.tv_drawer_order:
                SwapHandle.startActivity(this, OrderListActivity.class);
                break;
            case R.id.tv_drawer_cart:
                SwapHandle.startActivity(this, CartActivity.class);
                break;
            case R.id.tv_drawer_address:
                SwapHandle.startActivity(this, AddressListActivity.class);
                break;
            case R.id.tv_drawer_help:
                SwapHandle.startActivity(this, HelpActivity.class);
                break;
            case R.id.tv_drawer_about:
                SwapHandle.startActivity(this, AboutActivity.class);
                break;
            case R.id.tv_drawer_service:
                SwapHandle.startActivity(this, IMActivity.class);
                break;
            case R.id.ibtn_in_leftmenu:
                dlMenu.open();
                break;
            case R.id.tv_in_rightcart:
                SwapHandle.startActivity(this, CartActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so the count shown is refreshed after returning from the cart or
        // other screens.
        int amounts = CartDBManager.getMy().getCartAmount();
        tvRightCart.setText(amounts + "");
    }

    /**
     * 首页广告
     */
    private void initFocus() {
        // Loads banner items; each successful response builds a new pager adapter and resets the
        // dots to the first one.
        EmallApi.initFocus(new StringHttpRequestListener() {
            @Override
            public void onPrepare(HttpRequest httpRequest) {
                super.onPrepare(httpRequest);
                mlist = new ArrayList<>();
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("initFocus", result);
                // Only text starting with a brace or bracket is parsed; anything else, such as an
                // empty body, leaves the banner unchanged.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    try {
                        // The top-level value is cast to an object whose ITEMS array holds one
                        // entry per banner.
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonAObject = jsonArray.optJSONObject(i);
                            FocusProducts fPro = new FocusProducts(jsonAObject);
                            mlist.add(fPro);
                        }

                        vAdapter = new IndexViewPagerAdapter(IndexActivity.this,mlist);
                        autoScrollViewPager.setAdapter(vAdapter);
                        // Cycle mode lets the pager wrap past the last banner, which is why
                        // onPageSelected reduces positions modulo the item count.
                        autoScrollViewPager.setCycle(true);
                        imvDot.setMarkCount(mlist.size());
                        imvDot.setMark(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
            }
        });
    }

    /**
     * Loads one page of products for the current page value and appends them to plist.
     */
    private void initIndex() {
        EmallApi.initIndex(page, new StringHttpRequestListener() {
            @Override
            public void onPrepare(HttpRequest httpRequest) {
                super.onPrepare(httpRequest);
                // Only a first-page request discards earlier items; later pages keep adding to the
                // same list the adapter was built with.
                if (TextUtils.equals(page, "1")) {
                    plist = new ArrayList<>();
                    adapter = null;
                }
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("initIndex", result);
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") ||
                        result.startsWith("["))) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // When next_index is absent, page keeps its value and the next pull-up
                        // requests the same page again.
                        if (jsonObject.has("next_index")) {
                            page = jsonObject.optString("next_index");
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonAObject = jsonArray.optJSONObject(i);
                            IndexProducts iPro = new IndexProducts(jsonAObject);
                            plist.add(iPro);
                        }
                        // An adapter is created only once per first-page cycle; later pages reuse
                        // it and add to its shared plist.
                        if (adapter == null) {
                            adapter = new IndexListViewAdapter(IndexActivity.this, IndexActivity.this,plist);
                            lvInfo.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();

                // Posted through the handler so the refresh-complete call and scroll run on the
                // main thread after the response handling.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("page", page);
                        lvInfo.onRefreshComplete();
                        // Skipped when page is "2", which is what a successful first-page response
                        // that sets next_index to 2 leaves.
                        if (!page.equals("2")) {
                            // Jumps near the start of the newly loaded rows; with page "3" the
                            // position is (3 - 1) * 5 - 4 = 6.
                            lvInfo.getRefreshableView().setSelection((Integer.parseInt(page) - 1) * 5 - 4);
                            LogUtils.i("setSelection", "setSelection" + Integer.parseInt(page));
                        }
                    }
                });
            }
        });
    }

    /**
     * Passed to Initial.initAsyncData in onCreate; its execute ignores the result string.
     */
    class InitialCallback implements InitCallBack {
        @Override
        public void execute(String result) {

        }
    }

    @Override
    public void onBackPressed() {
        // When the menu is open, Back closes it instead of leaving the activity.
        if (isOpen) {
            dlMenu.close();
        } else {
            super.onBackPressed();
        }
    }
}
