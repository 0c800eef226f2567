/*
 * Shows the cart stored through CartDBManager and lets the user tick items, change amounts and
 * delete them. It posts the ticked items to EmallApi.checkOut and then opens OrderConfirmActivity.
 * On start, every stored item is marked chosen and the cart is reloaded, so the page opens fully
 * ticked. The in-memory list and the database are kept in step by hand: each change updates the
 * bean, writes the same change through CartDBManager, refreshes the adapter and recomputes the
 * select-all box and totals. Row taps toggle the choice, while increase, decrease and delete come
 * back from the adapter by position through clickListener.
 */
package io.influx.emall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.emall.R;
import io.influx.emall.adapter.CartListViewAdapter;
import io.influx.emall.db.CartDBManager;
import io.influx.emall.model.IndexProducts;
import io.influx.emall.service.EmallApi;
import io.influx.emall.view.alertview.AlertView;
import io.influx.emall.view.alertview.OnDismissListener;
import io.influx.emall.view.alertview.OnItemClickListener;
import io.influx.emall.view.loadingview.LoadingDialog;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.MathUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车页面Activity
 */
public class CartActivity extends BasicActivity implements View.OnClickListener{

	private ListView lvCartList;
	private CheckBox tvChooseAll; // 当前所有的Item是否全部被选中
	private TextView tvPriceSum;
	private TextView btCheckOut;

	private ImageButton ivBtBack;
	private ImageButton ivBtEdit;
	private TextView tvTitle;

	private View lyActionView; // 订单总价和价格
	private TextView tvBtEmtryGo;// 空时转去首页
	private View lyEmtryView;// 空的整个界面
	private View rootView;

	private List<IndexProducts> list; // 商品列表
	private CartListViewAdapter adapter;
	private String sessionId;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (rootView == null) {
			rootView = LayoutInflater.from(this).inflate(R.layout.activity_cart,
					null);
		}
		setContentView(rootView);

		initView();
		initDatas();
	}

	/**
	 * initView has to run before this, because the select-all check and total update write to
	 * tvChooseAll, tvPriceSum and btCheckOut. They can run before the adapter exists since they
	 * only read list.
	 */
	private void initDatas() {
		initListData();
		checkIsAllChoosed();
		changeTotalPriceAndAmount();

		adapter = new CartListViewAdapter(CartActivity.this, list, clickListener);
		lvCartList.setAdapter(adapter);
		lvCartList.setOnItemClickListener(onItemClickListener);

		// The action bar and edit button are made visible only for a non-empty cart; an empty cart
		// falls to the empty view set on the ListView in initView.
		if (list != null && list.size() > 0) {
			lyActionView.setVisibility(View.VISIBLE);
			ivBtEdit.setVisibility(View.VISIBLE);
		}
	}

	private void initListData() {

		// Reads the cart once to get the ids and marks every row chosen in the database. It then
		// queries again so the beans reflect the ticked state. A null or empty result leaves list
		// as a new empty ArrayList.
		List<IndexProducts> tempList = CartDBManager.getMy().queryAllCart();

		list = new ArrayList<IndexProducts>();
		if (tempList != null && tempList.size() > 0) {
			for (int i = 0; i < tempList.size(); i++) {
				CartDBManager.getMy().updateCartChoose(tempList.get(i).getId(),
						true);
			}
			list = CartDBManager.getMy().queryAllCart();
		}

	}

	private void initView() {
		ivBtBack = (ImageButton) rootView.findViewById(R.id.ibtn_in_leftmenu);
		ivBtBack.setOnClickListener(this);
		ivBtBack.setImageResource(R.drawable.title_icon_back);
		ivBtBack.setVisibility(View.VISIBLE);

		ivBtEdit = (ImageButton) rootView.findViewById(R.id.ibtn_in_rightmenu);
		ivBtEdit.setOnClickListener(this);
		ivBtEdit.setImageResource(R.drawable.icon_edit);

		tvTitle = (TextView) rootView.findViewById(R.id.tv_in_centertitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("购物车");

		tvPriceSum = (TextView) rootView.findViewById(R.id.tv_cart_total);

		lyActionView = rootView.findViewById(R.id.ly_cart_action);
		lyEmtryView = rootView.findViewById(R.id.ly_cart_empty_view);
		tvBtEmtryGo = (TextView) rootView.findViewById(R.id.bt_cart_emtry_go);
		tvBtEmtryGo.setOnClickListener(this);
		lvCartList = (ListView) rootView.findViewById(R.id.lv_cart_list);
		lvCartList.setEmptyView(lyEmtryView);
		tvChooseAll = (CheckBox) rootView.findViewById(R.id.tv_cart_choose_all);
		tvChooseAll.setOnClickListener(this);
		btCheckOut = (TextView) rootView.findViewById(R.id.bt_cart_pay);
		btCheckOut.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_in_leftmenu:
			finish();
			break;

		case R.id.ibtn_in_rightmenu:
			// The returned state picks the icon: true shows icon_ok, false shows icon_edit.
			if (adapter.setEditStatus()) {
				ivBtEdit.setImageResource(R.drawable.icon_ok);
			} else {
				ivBtEdit.setImageResource(R.drawable.icon_edit);
			}
			break;
		case R.id.bt_cart_pay:
			requsetCheckOut();
			break;

		case R.id.tv_cart_choose_all:
			chooseAll();
			break;
		// Finishes every activity in activityList whose class is not IndexActivity, this cart
		// included, leaving only IndexActivity instances open.
		case R.id.bt_cart_emtry_go:
            // 关闭除首页以外的所有页面
            for(Activity ac : activityList){
                if(!ac.getClass().getName().equals(IndexActivity.class.getName())){
                    ac.finish();
                }
            }
			break;
		default:
			break;
		}

	}

	/**
	 * 加减数量时改变数据
	 */
	private void changeItemDatas(int p, int val) {
		// Amounts are kept as strings, so the value is parsed, shifted by val and floored at zero:
		// "1" with -1 gives "0", and "0" with -1 stays "0". The new text goes to the bean, the
		// adapter and the database before the totals are recomputed.
		IndexProducts tempIp = list.get(p);
		if (tempIp != null) {
			int tempA = Integer.parseInt(tempIp.getAmount());
			tempA = (tempA + val) < 0 ? 0 : (tempA + val);
			String tempB = tempA + "";
			tempIp.setAmount(tempB);
			list.set(p, tempIp);
			adapter.refreshAdapter(list);
			CartDBManager.getMy().updateCartAmount(tempIp.getId(), tempB);
			changeTotalPriceAndAmount();

		}

	}

	/**
	 * 改变总价
	 */
	private void changeTotalPriceAndAmount() {
		// Only items whose choose is "1" count. For example, ticked items priced "12.5" with
		// amount "2" and "3" with amount "1" give totalAmount 3 and totalPrice 2*12.5+1*3 = 28.0.
		// Unticked items add nothing.
		double totalPrice = 0;
		int totalAmount = 0;
		if (list != null && list.size() > 0) {
			double tempDb;
			for (int i = 0; i < list.size(); i++) {
				if (TextUtils.equals(list.get(i).getChoose(), "1")) {
					totalAmount += Integer.parseInt(list.get(i).getAmount());
					tempDb = Double.parseDouble(list.get(i).getPrice());
					totalPrice += Integer.parseInt(list.get(i).getAmount())
							* tempDb;
				}
			}
		}

		// The checkout button is disabled when nothing is ticked, and also when every ticked item
		// is at amount 0.
		if (totalAmount == 0) {
			btCheckOut.setEnabled(false);
		} else {
			btCheckOut.setEnabled(true);
		}

		// The total is passed to MathUtils.exactFloat with 2 before formatting. The buy button
		// text carries the item count.
		tvPriceSum.setText(getString(R.string.format_price_sum_cart, ""
				+ MathUtils.exactFloat(totalPrice, 2)));
		btCheckOut.setText(getString(R.string.format_buy_cart, "" + totalAmount));
	}

	/**
	 * 设置是否选中全部
	 */
	private void chooseAll() {
		if (list != null && list.size() > 0) {
			IndexProducts tempProduct;
			// If every item is already ticked, this clears them all; otherwise it ticks them all,
			// so a partly ticked cart becomes fully ticked. Each bean and its database row change
			// together.
			if (checkIsAllChoosed()) {
				for (int i = 0; i < list.size(); i++) {
					tempProduct = list.get(i);
					tempProduct.setChoose("0");
					list.set(i, tempProduct);
					adapter.refreshAdapter(list);
					CartDBManager.getMy().updateCartChoose(
							tempProduct.getId(), false);
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					tempProduct = list.get(i);
					tempProduct.setChoose("1");
					list.set(i, tempProduct);
					adapter.refreshAdapter(list);
					CartDBManager.getMy().updateCartChoose(
							tempProduct.getId(), true);
				}
			}
		}
		// Runs again afterwards so the checkbox and totals follow the new state.
		checkIsAllChoosed();
		changeTotalPriceAndAmount();

	}

	/**
	 * 检查是否全部选中
	 */
	private boolean checkIsAllChoosed() {
		// A null or empty list counts as not all chosen, so the box is unchecked for an empty
		// cart. The result both sets the checkbox and is returned to chooseAll.
		boolean isAll = true;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (!TextUtils.equals(list.get(i).getChoose(), "1")) {
					isAll = false;
				}
			}
		} else {
			isAll = false;
		}
		if (isAll) {
			tvChooseAll.setChecked(true);
		} else {
			tvChooseAll.setChecked(false);
		}
		return isAll;

	}

	public void requsetCheckOut() {
		if (list != null && list.size() > 0) {
			// Each ticked item becomes a map of pid and amount. Gson turns the list into JSON such
			// as [{"pid":"7","amount":"2"}], which is sent as the "cart" text param.
			List<Map<String, String>> chooseList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < list.size(); i++) {
				if (TextUtils.equals(list.get(i).getChoose(), "1")) {
					Map<String, String> goodsMap = new HashMap<String, String>();
					goodsMap.put("pid", list.get(i).getId());
					goodsMap.put("amount", list.get(i).getAmount());
					chooseList.add(goodsMap);
				}
			}
			if (chooseList.size() > 0) {
				loadingDialog.show();
				EmallApi.eventSet(1, null, null);
				final String strJson = JsonUtils.getGson()
						.toJson(chooseList);
				LogUtils.i("requsetCheckOut JSON=" + strJson);
				EmallApi.checkOut(new StringHttpRequestListener() {
					@Override
					public void onPrepare(HttpRequest httpRequest) {

						super.onPrepare(httpRequest);
						httpRequest.addTextParam("cart", strJson);
					}

					@Override
					public void onConnectionSetting(
							HttpURLConnection connection) {
						super.onConnectionSetting(connection);
						connection.setRequestProperty("Cookie", "asdfzxcv");
					}

					@Override
					public void onSuccess(HttpURLConnection connection)
							throws Exception {
						super.onSuccess(connection);
						// Keeps only the part of Set-Cookie before the first ';', so "sid=abc;
						// Path=/" gives "sid=abc". Without the header, sessionId keeps its earlier
						// value, which may be null.
						String ck = connection.getHeaderField("Set-Cookie");
						LogUtils.i("onSuccess", "ck = " + ck);
						if (!TextUtils.isEmpty(ck)) {
							sessionId = ck.split(";")[0];
						}
					}

					@Override
					public void onSuccessMainThread() {
						super.onSuccessMainThread();
						LogUtils.i("requsetCheckOut onSuccess result="+result);
						// A reply that is empty or does not start with { or [ is treated as bad
						// data. Otherwise the raw text goes on as "cartjson", with sessionId, to
						// OrderConfirmActivity.
						if (TextUtils.isEmpty(result) ||
								!(result.startsWith("{")||result.startsWith
										("["))) {
							loadingDialog.dismissLDialog();
							Toast.makeText(CartActivity.this,
									"数据异常，请重新请求", Toast.LENGTH_LONG).show();
						} else {
							loadingDialog.dismissLDialog();
							SwapParamBean spb = new SwapParamBean(
									"cartjson", result);
							SwapParamBean spb2 = new SwapParamBean(
									"sessionId", sessionId);
							SwapHandle.startActivity(
									CartActivity.this,
									OrderConfirmActivity.class, spb,
									spb2);
						}
					}

					@Override
					public void onErrorMainThread(Exception e) {
						// A request error closes the dialog and asks the user to retry; the cart
						// stays unchanged.
						super.onErrorMainThread(e);
						LogUtils.i("requsetCheckOut onError="+responseCode);
						loadingDialog.dismissLDialog();
						Toast.makeText(CartActivity.this, "网络异常，请重新请求",
								Toast.LENGTH_LONG).show();
					}

				});
			} else {
				// Items exist here but none are ticked; the message below covers an empty cart.
				Toast.makeText(this, "您还没有选择任何一件商品",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "您的购物车还没有商品呢", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public List<SwapFilter> getIntercept() {
		return null;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

	/**
	 * A row tap toggles its choice between "1" and "0" in the bean and the database, then updates
	 * the select-all box, the totals and the rows.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			IndexProducts tempProduct;
			tempProduct = list.get(position);
			if (TextUtils.equals(tempProduct.getChoose(), "1")) {
				tempProduct.setChoose("0");
				CartDBManager.getMy().updateCartChoose(tempProduct.getId(),
						false);
			} else {
				tempProduct.setChoose("1");
				CartDBManager.getMy().updateCartChoose(tempProduct.getId(),
						true);
			}
			list.set(position, tempProduct);
			checkIsAllChoosed();
			changeTotalPriceAndAmount();
			adapter.refreshAdapter(list);
		}
	};

	/**
	 * The adapter reports row positions; increase and decrease pass +1 and -1 to changeItemDatas.
	 */
	CartListViewAdapter.ClickListener clickListener = new CartListViewAdapter.ClickListener() {
		@Override
		public void onIncrease(int p) {
			LogUtils.i("ClickListener onIncrease p=" + p);
			changeItemDatas(p, 1);
		}

		@Override
		public void onDecrease(int p) {
			LogUtils.i("ClickListener onDecrease p=" + p);
			changeItemDatas(p, -1);
		}

		@Override
		public void onDelete(int p) {
			LogUtils.i("ClickListener onDelete p=" + p);
			// Copied into a final local so the dialog's anonymous listener can still read the
			// position after onDelete returns.
			final int tmpP = p;
			AlertView mAlertView = new AlertView("提示", "您想要将此商品移出购物车吗？", "确定", null,
					new String[] { "取消" }, CartActivity.this,
					AlertView.Style.Alert, new OnItemClickListener() {
						@Override
						public void onItemClick(Object o, int position) {
							LogUtils.i("AlertView onItemClick position="
									+ position);
							// Only a click reported as position -1 deletes; any other position
							// just closes the dialog. The row leaves the database by id and the
							// list by index, then totals and the select-all box are recomputed.
							if (position == -1) {
								if (list.get(tmpP) != null) {
									CartDBManager.getMy().deleteCart(
											list.get(tmpP).getId());
									list.remove(tmpP);
									adapter.refreshAdapter(list);
									changeTotalPriceAndAmount();
									checkIsAllChoosed();
								}
								// Once the cart is empty, the edit button and action bar are
								// hidden, leaving the empty view.
								if (list.size()<=0||list==null) {
									ivBtEdit.setVisibility(View.GONE);
									lyActionView.setVisibility(View.GONE);
								}
							}

						}
					});
			// The dialog can be cancelled; dismissing it only logs and deletes nothing.
			mAlertView.setCancelable(true).setOnDismissListener(
					new OnDismissListener() {
						@Override
						public void onDismiss(Object o) {
							LogUtils.i("AlertView onDismiss!");
						}
					});
			mAlertView.show();
		}
	};
}
