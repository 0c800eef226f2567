/*
 * Lists the products of an order for confirmation, one row per product, with image, name,
 * description, amount, price and a struck-through list price. It keeps a reference to the caller's
 * list and not a copy. It inflates a new row for each position instead of reusing convertView, so
 * no row state carries over between binds.
 */
package io.influx.emall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.emall.R;
import io.influx.emall.model.IndexProducts;

import java.util.List;

public class ConfirmListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<IndexProducts> mlist;
    private Context mContext;

    public ConfirmListViewAdapter(Context mContext, List<IndexProducts> mlist) {
        this.mContext = mContext;
        // Keeps the caller's list by reference, so changes the caller makes appear in later
        // getView calls.
        this.mlist = mlist;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return null != mlist ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself and not the product. Callers must read the product from
        // their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh inflate on every call means the layout changes below never need undoing on a
        // recycled view.
        View v = inflater.inflate(R.layout.item_order_info, null);
        RelativeLayout rllayout = (RelativeLayout) v.findViewById(R.id.rl_main_layout);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        TextView tvDes = (TextView) v.findViewById(R.id.tv_des);
        TextView tvNum = (TextView) v.findViewById(R.id.tv_num);
        TextView tvTotals = (TextView) v.findViewById(R.id.tv_total_money);
        TextView tvListMoney = (TextView) v.findViewById(R.id.tv_list_money);
        // INVISIBLE hides the divider but keeps its space, so the row's height stays the same.
        v.findViewById(R.id.view_line).setVisibility(View.INVISIBLE);

        // The row gets a new layout params object that fills the width, wraps the height and has a
        // 12dp top margin converted to pixels for this screen's density. That margin leaves a gap
        // between rows.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dip2px(mContext, 12.0F);
        rllayout.setBackgroundColor(Color.WHITE);
        rllayout.setLayoutParams(layoutParams);

        Glide.with(mContext).load(mlist.get(i).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivIcon);

        tvTitle.setText(mlist.get(i).getName());
        tvDes.setText(mlist.get(i).getDescription());
        tvNum.setText("X" + mlist.get(i).getAmount());
        SpannableString spanString1 = new SpannableString("￥" + mlist.get(i).getList_price());
        StrikethroughSpan span1 = new StrikethroughSpan();
        // The strike covers "￥" plus the list price. For "50" the span runs over 0..3, which
        // covers all of "￥50".
        spanString1.setSpan(span1, 0, mlist.get(i).getList_price().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvListMoney.setText(spanString1);
        tvTotals.setText("￥" + mlist.get(i).getPrice());

        return v;
    }
}
