/*
 * Shows payment methods as rows with a name, an icon loaded through Glide and a selected marker
 * for methods flagged as selected. refreshList swaps in a new list and redraws the rows.
 */
package io.influx.emall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.emall.R;
import io.influx.emall.model.PayMethod;

import java.util.List;

public class PayMethodListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<PayMethod> plist;
	private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

	public PayMethodListViewAdapter(Context context, List<PayMethod> list) {
		mContext = context;
		plist = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return plist == null ? 0 : plist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_confirm_pay, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_pay_title);
		TextView tv_select = (TextView) view.findViewById(R.id.tv_pay_select);
		ImageView iv_pay = (ImageView) view.findViewById(R.id.iv_pay_icon);

		tv_title.setText(plist.get(position).getName());
		// Only selected methods get the marker background; others keep the layout default, since
		// each row is freshly inflated.
		if (plist.get(position).isSelect()){
			tv_select.setBackgroundResource(R.drawable.icon_selected);
		}
		Glide.with(mContext).load(plist.get(position).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_pay);
		return view;
	}

	public void refreshList(List<PayMethod> list){
		// Replaces the list reference, then notifyDataSetChanged makes the ListView call getCount
		// and getView again for the new items.
		plist = list;
		notifyDataSetChanged();
	}
}
