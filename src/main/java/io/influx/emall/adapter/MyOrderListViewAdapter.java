/*
 * Renders each order of a MyOrder list as one ListView row, building the row from scratch on every
 * getView call. A row shows an optional tip that opens OrderQueryActivity, and a status label
 * placed in one of two text views depending on the status code. It also shows one nested item view
 * per product in the order, with image, title, description, quantity, a struck-through list price
 * and the paid price. The adapter reads the list passed to its constructor directly, so changes to
 * that list appear only after the adapter is notified.
 */
package io.influx.emall.adapter;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.emall.R;
import io.influx.emall.activity.OrderQueryActivity;
import io.influx.emall.model.MyOrder;
import io.influx.library.swap.SwapHandle;

import java.util.List;

public class MyOrderListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyOrder> mlist;
	private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

	private String strCJson;

	public MyOrderListViewAdapter(Context context, List<MyOrder> list) {
		mContext = context;
		mlist = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty ListView rather than failing.
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MyOrder, so callers wanting the order must index
		// the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a new item_myorder_info layout and
		// starts from its default visibilities.
		View view = inflater.inflate(R.layout.item_myorder_info, null);
		LinearLayout ll_orderlayout = (LinearLayout) view.findViewById(R.id.ll_item_orderlayout);
		TextView tv_orderstatus = (TextView) view.findViewById(R.id.tv_item_orderstatus);
		TextView tv_ordercomplete = (TextView) view.findViewById(R.id.tv_item_ordercomplete);
		TextView tv_ordernum = (TextView) view.findViewById(R.id.tv_item_ordernum);

		// The tip line is shown only when the tips text is non-blank after trimming; tapping it
		// opens the order query screen.
		if (!TextUtils.isEmpty(mlist.get(position).getTips().trim())){
			tv_ordernum.setVisibility(View.VISIBLE);
			tv_ordernum.setText(mlist.get(position).getTips());
			tv_ordernum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SwapHandle.startActivity(mContext, OrderQueryActivity.class);
				}
			});
		}
		// Status "1" puts the label in the completed view; any other status, including null, uses
		// the status view instead.
		if (TextUtils.equals("1", mlist.get(position).getStatus())){
			tv_ordercomplete.setVisibility(View.VISIBLE);
			tv_ordercomplete.setText(mlist.get(position).getStatus_label());
		} else {
			tv_orderstatus.setVisibility(View.VISIBLE);
			tv_orderstatus.setText(mlist.get(position).getStatus_label());
			tv_orderstatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		// Product rows are added only when the order has a product list and the container starts
		// empty, so one row never receives them twice.
		if (mlist.get(position).getMlist() != null && ll_orderlayout.getChildCount() == 0){
			List<MyOrder.Order> olist = mlist.get(position).getMlist();
			for (int index = 0; index < olist.size(); index++){
				View orderview = inflater.inflate(R.layout.item_order_info, null);
				ImageView iv_icon = (ImageView) orderview.findViewById(R.id.iv_icon);
				TextView tv_title = (TextView) orderview.findViewById(R.id.tv_title);
				TextView tv_des = (TextView) orderview.findViewById(R.id.tv_des);
				TextView tv_num = (TextView) orderview.findViewById(R.id.tv_num);
				TextView tv_total = (TextView) orderview.findViewById(R.id.tv_total_money);
				TextView tv_list_money = (TextView) orderview.findViewById(R.id.tv_list_money);
				orderview.findViewById(R.id.view_line).setVisibility(View.VISIBLE);

				Glide.with(mContext).load(olist.get(index).getoPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_icon);
				tv_title.setText(olist.get(index).getoName());
				tv_des.setText(olist.get(index).getoDescription());
				tv_num.setText("X" + olist.get(index).getoAmount());
				// When the list price is empty, tv_list_money keeps whatever text the layout gives
				// it.
				if (!TextUtils.isEmpty(olist.get(index).getoList_price())){
					SpannableString spanString = new SpannableString("￥"+olist.get(index).getoList_price());
					StrikethroughSpan span = new StrikethroughSpan();
					// The span end is the price length plus one, to cover the leading "￥": for
					// "99.00" the text "￥99.00" has 6 chars and the strike runs over 0..6, the
					// whole string.
					spanString.setSpan(span, 0, olist.get(index).getoList_price().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_list_money.setText(spanString);
				}
				tv_total.setText("￥" + olist.get(index).getoPrice());
				ll_orderlayout.addView(orderview);
			}
		}
		return view;
	}

}
