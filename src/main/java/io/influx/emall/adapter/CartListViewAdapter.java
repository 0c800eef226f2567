/*
 * Renders shopping-cart items as rows and switches every row between a description mode and an
 * edit mode. The edit mode has increase, decrease and delete controls, and taps on them report the
 * row position to a ClickListener supplied at construction. A single flag, toggled by
 * setEditStatus, decides which mode every row shows. The adapter keeps its own copy of the items,
 * and refreshAdapter replaces that copy and redraws. Each row shows the selection icon, title,
 * description, amount, current price, a struck-through list price and an image loaded by Glide.
 */
package io.influx.emall.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.emall.R;
import io.influx.emall.model.IndexProducts;

import java.util.ArrayList;
import java.util.List;

public class CartListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<IndexProducts> mList;

    private ClickListener mListener;

    /**
     * Shared by every row. When it is true, every row shows its edit controls instead of its
     * description.
     */
    private boolean isEditStatus = false;

    public CartListViewAdapter(Context context, List<IndexProducts> list, ClickListener listener) {
        mContext = context;
        mListener = listener;
        // Copies the given items so that later changes to the caller's list do not reach the
        // adapter without refreshAdapter.
        mList = new ArrayList<IndexProducts>();
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public IndexProducts getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Standard holder pattern: the views are looked up once when a row is inflated and are
        // then reused from the tag when the row is recycled.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cart_list, null);
            viewHolder.ivBtChoose = (ImageView) convertView.findViewById(R.id.iv_item_cartlist_choose);
            viewHolder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.iv_item_cartlist_pic);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_cartlist_title);
            viewHolder.tvColor = (TextView) convertView.findViewById(R.id.tv_item_cartlist_color);
            viewHolder.tvTotal = (TextView) convertView.findViewById(R.id.tv_item_cartlist_total);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_cartlist_price);
            viewHolder.tvDiscount = (TextView) convertView.findViewById(R.id.tv_item_cartlist_discount);
            viewHolder.tvBtDecrease = (TextView) convertView.findViewById(R.id.tv_item_cartlist_decrease);
            viewHolder.tvBtIncrease = (TextView) convertView.findViewById(R.id.tv_item_cartlist_increase);
            viewHolder.tvEditSum = (TextView) convertView.findViewById(R.id.tv_item_cartlist_sum);
            viewHolder.ivBtDelete = (ImageView) convertView.findViewById(R.id.iv_item_cartlist_delete);
            viewHolder.lyDescribe = convertView.findViewById(R.id.ly_item_cartlist_describe);
            viewHolder.lyEdit = convertView.findViewById(R.id.ly_item_cartlist_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility explicitly, because a recycled row may still show the other
        // mode.
        if (isEditStatus) {
            viewHolder.lyDescribe.setVisibility(View.GONE);
            viewHolder.lyEdit.setVisibility(View.VISIBLE);
            // Attaching a listener makes the edit area clickable, so taps that land on it are
            // absorbed here instead of passing to the list row.
            viewHolder.lyEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        } else {
            viewHolder.lyDescribe.setVisibility(View.VISIBLE);
            viewHolder.lyEdit.setVisibility(View.GONE);
            viewHolder.lyEdit.setOnClickListener(null);
        }

        if (getItem(position) != null) {
            // The choose field holds the string "1" when the item is selected. Any other value,
            // including null, shows the not-selected icon.
            if (TextUtils.equals(getItem(position).getChoose(), "1")) {
                viewHolder.ivBtChoose.setImageResource(R.drawable.icon_selected);
            } else {
                viewHolder.ivBtChoose.setImageResource(R.drawable.icon_not_selected);
            }
            viewHolder.tvTitle.setText(getItem(position).getName());
            viewHolder.tvColor.setText(getItem(position).getDescription());
            viewHolder.tvTotal.setText("X" + getItem(position).getAmount());
            viewHolder.tvPrice.setText("￥" + getItem(position).getPrice());

            SpannableString spanString1 = new SpannableString("￥" + getItem(position).getList_price());
            StrikethroughSpan span1 = new StrikethroughSpan();
            // The span covers the "￥" prefix plus the price text. For example, list price "99.00"
            // gives "￥99.00", which has 6 characters, so the span runs from 0 to 5 + 1 = 6.
            spanString1.setSpan(span1, 0, getItem(position).getList_price().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvDiscount.setText(spanString1);

            // DiskCacheStrategy.SOURCE caches the downloaded original, so rebinding the same image
            // does not fetch it again.
            Glide.with(mContext).load(getItem(position).getPic())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.ivGoodsPic);

            viewHolder.tvEditSum.setText(getItem(position).getAmount());// 购物车中的商品数量

            // The increase, decrease and delete listeners are replaced on each bind, so a recycled
            // row reports its current position. The adapter only reports taps, and changing the
            // amount or removing the item falls to the listener.
            viewHolder.tvBtIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onIncrease(position);
                    }
                }
            });
            viewHolder.tvBtDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDecrease(position);
                    }
                }
            });
            viewHolder.ivBtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDelete(position);
                    }
                }
            });

            // The amount must be a decimal integer string, or parseInt throws
            // NumberFormatException. An amount of 1 or less disables decrease, so the quantity
            // cannot be lowered below 1 from this row.
            if (Integer.parseInt(getItem(position).getAmount()) > 1) {
                viewHolder.tvBtDecrease.setEnabled(true);
            } else {
                viewHolder.tvBtDecrease.setEnabled(false);
            }
        }

        return convertView;

    }

    /**
     * Flips the shared mode flag, redraws every row in the new mode and returns the new state.
     * Calling it twice returns to the starting mode.
     */
    public boolean setEditStatus() {
        if (isEditStatus) {
            isEditStatus = false;
        } else {
            isEditStatus = true;
        }
        notifyDataSetChanged();
        return isEditStatus;
    }

    /**
     * Replaces the contents of the adapter's own copy and redraws. The edit mode flag is left
     * unchanged.
     */
    public void refreshAdapter(List<IndexProducts> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void onIncrease(int position);

        void onDecrease(int position);

        void onDelete(int position);
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView ivBtChoose;
        ImageView ivGoodsPic;
        TextView tvTitle;
        TextView tvColor;
        TextView tvTotal;
        TextView tvPrice;
        TextView tvDiscount;

        View lyDescribe, lyEdit;

        TextView tvEditSum;
        TextView tvBtDecrease;
        TextView tvBtIncrease;
        ImageView ivBtDelete;

    }
}
