/*
 * Shows the user's orders in a pull-to-refresh list, fed page by page from EmallApi.orderList. The
 * page field is the cursor: it starts at "1", each response's next_index replaces it, and pulling
 * down resets it to "1". onPrepare starts a new list for page "1". onSuccessMainThread appends the
 * parsed MyOrder items and either binds a new adapter or refreshes the existing one. onFinally
 * ends the refresh, closes the loading dialog and shows or hides the empty view.
 */
package io.influx.emall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.emall.R;
import io.influx.emall.adapter.MyOrderListViewAdapter;
import io.influx.emall.model.MyOrder;
import io.influx.emall.service.EmallApi;
import io.influx.emall.view.loadingview.LoadingDialog;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 我的订单
 */
public class OrderListActivity extends BasicActivity {
    private ImageButton ibtnLeftMenu, ibtnRightMenu;
    private TextView tvLeftTitle, tvCenterTitle;
    private PullToRefreshListView lvInfo;
    private List<MyOrder> mlist;
    private MyOrderListViewAdapter mAdapter;
    /**
     * Page cursor sent to orderList. It is kept as a string because it is copied as-is from the
     * server's next_index, and the value "1" also marks a fresh load that drops earlier rows.
     */
    private String page = "1";
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private LoadingDialog loadingDialog;
    private TextView tvBtEmtryGo;
    /**
     * Empty-state container, shown by onFinally when no orders are loaded.
     */
    private View lyEmtryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        initView();
        controller();
    }

    /**
     * The title back button and the empty-state button both just close the screen.
     */
    private void controller() {
        ibtnLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvBtEmtryGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        lyEmtryView = findViewById(R.id.ly_orderlist_empty_view);
        tvBtEmtryGo = (TextView) findViewById(R.id.bt_orderlist_emtry_go);
        ibtnLeftMenu = (ImageButton) findViewById(R.id.ibtn_in_leftmenu);
        ibtnLeftMenu.setImageResource(R.drawable.title_icon_back);
        ibtnLeftMenu.setVisibility(View.VISIBLE);
        tvCenterTitle = (TextView) findViewById(R.id.tv_in_centertitle);
        tvCenterTitle.setVisibility(View.VISIBLE);
        tvCenterTitle.setText(R.string.order_title);

        lvInfo = (PullToRefreshListView) findViewById(R.id.lv_orderlist_info);
        // Pull-down restarts from page "1". Pull-up requests whatever page the last response named
        // in next_index.
        lvInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = "1";
                orderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                orderList();
            }
        });

        // Only the first load shows the blocking dialog; later loads rely on the list's own pull
        // indicator, and onFinally dismisses both.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        orderList();
    }

    /**
     * Fetches the page named by the page field and merges the result into mlist and the adapter.
     */
    public void orderList() {
        EmallApi.orderList(page, new StringHttpRequestListener() {
            @Override
            public void onPrepare(HttpRequest httpRequest) {
                super.onPrepare(httpRequest);
                // For a fresh load, a new list plus a null adapter forces onSuccessMainThread to
                // bind a new adapter, so rows from earlier pages are neither kept nor shown.
                if (TextUtils.equals(page, "1")) {
                    mlist = new ArrayList<MyOrder>();
                    mAdapter = null;
                }
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();

                LogUtils.i("myOrder", result + "");
                // Only bodies that look like JSON are parsed; any other body leaves the list as it
                // was.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // Advances the cursor. For example, a response with next_index "3" makes
                        // the next pull-up ask for page 3.
                        if (jsonObject.has("next_index")) {
                            page = jsonObject.optString("next_index");
                        }
                        if (jsonObject.has("ITEMS")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyOrder myOrder = new MyOrder(jsonArray.optJSONObject(i));
                                // Items are appended, so successive pages accumulate in mlist.
                                mlist.add(myOrder);
                            }
                        }
                        // A null adapter means a fresh load, so a new adapter is bound on the new
                        // list; otherwise the existing adapter is only notified.
                        if (mAdapter == null) {
                            mAdapter = new MyOrderListViewAdapter(OrderListActivity.this, mlist);
                            lvInfo.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                // Posted through handler so the view updates below run on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("page", page);
                        lvInfo.onRefreshComplete();
                        loadingDialog.dismissLDialog();
                        // mlist is null only if no onPrepare has run yet. A null list and an empty
                        // list both show the empty state.
                        if (mlist == null || mlist.size() <= 0) {
                            lyEmtryView.setVisibility(View.VISIBLE);
                        } else {
                            lyEmtryView.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

    /**
     * This screen supplies no swap filters and declares no parameters.
     */
    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }
}
