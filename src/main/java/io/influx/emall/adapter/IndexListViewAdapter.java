/*
 * Lays out index-page products two per list row, each in a square cell half the screen width wide,
 * and a tap on a cell opens ProductsActivity with that product's ID and PIC. Row i shows products
 * 2i and 2i+1. When the count is odd, the second cell of the last row is hidden. The screen width
 * is read once in the constructor from the activity's display metrics. Each row is inflated fresh,
 * and only row 0 makes the section title visible.
 */
package io.influx.emall.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.emall.R;
import io.influx.emall.activity.ProductsActivity;
import io.influx.emall.model.IndexProducts;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;

import java.util.List;

public class IndexListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity aty;
    private List<IndexProducts> plist;
    public Context mContext;

    /**
     * The width in pixels, read once in the constructor. Each cell is set to half this width on
     * both sides.
     */
    private int mScreenWidth;

    public IndexListViewAdapter(Context mContext, Activity aty, List<IndexProducts> plist) {
        this.mContext = mContext;
        this.aty = aty;
        this.plist = plist;
        this.inflater = LayoutInflater.from(mContext);

        DisplayMetrics metrics = new DisplayMetrics();
        aty.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;

    }

    @Override
    public int getCount() {
        // two products per row
        return null == plist ? 0 : (int) (plist.size() / 2.0 + 0.5);
    }

    @Override
    public Object getItem(int i) {
        // Returns the row index and not a product. Use plist directly to find a row's products.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Rows are always inflated fresh and never recycled, so showing the title or hiding a cell
        // cannot carry over to another row.
        View v = inflater.inflate(R.layout.item_index_info, null);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_item_index_title);

        RelativeLayout rlBtn1 = (RelativeLayout) v.findViewById(R.id.rl_item_btn1);
        RelativeLayout rlBtnLayout1 = (RelativeLayout) v.findViewById(R.id.iv_item_index_layout1);
        ImageView ivIcon1 = (ImageView) v.findViewById(R.id.iv_item_index_icon1);
        TextView tvName1 = (TextView) v.findViewById(R.id.tv_item_index_name1);
        TextView tvNowPrice1 = (TextView) v.findViewById(R.id.tv_item_index_nowprice1);
        TextView tvPrice1 = (TextView) v.findViewById(R.id.tv_item_index_price1);

        RelativeLayout rlBtn2 = (RelativeLayout) v.findViewById(R.id.rl_item_btn2);
        RelativeLayout rlBtnLayout2 = (RelativeLayout) v.findViewById(R.id.iv_item_index_layout2);
        ImageView ivIcon2 = (ImageView) v.findViewById(R.id.iv_item_index_icon2);
        TextView tvName2 = (TextView) v.findViewById(R.id.tv_item_index_name2);
        TextView tvNowPrice2 = (TextView) v.findViewById(R.id.tv_item_index_nowprice2);
        TextView tvPrice2 = (TextView) v.findViewById(R.id.tv_item_index_price2);

        if (i == 0) {
            tvTitle.setVisibility(View.VISIBLE);
        }

        // Square cells of half the screen width. For a 1080 px screen, each cell is 540 by 540.
        // Both cells share one params object.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth / 2, mScreenWidth / 2);
        rlBtnLayout1.setLayoutParams(layoutParams);
        rlBtnLayout2.setLayoutParams(layoutParams);

        // The first cell of row i is always product i*2. getCount's rounding guarantees that this
        // index exists.
        Glide.with(mContext).load(plist.get(i * 2).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivIcon1);
        tvName1.setText(plist.get(i * 2).getName());
        tvNowPrice1.setText("￥" + plist.get(i * 2).getPrice());
        SpannableString spanString1 = new SpannableString("￥" + plist.get(i * 2).getList_price());
        StrikethroughSpan span1 = new StrikethroughSpan();
        // The span length adds 1 for the "￥" prefix, so the whole displayed string is struck
        // through.
        spanString1.setSpan(span1, 0, plist.get(i * 2).getList_price().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice1.setText(spanString1);

        rlBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                // Passes the product's ID and PIC as Intent extras.
                Intent intent = new Intent(mContext, ProductsActivity.class);
                intent.putExtra("ID", plist.get(i * 2).getId());
                intent.putExtra("PIC", plist.get(i * 2).getPic());
                mContext.startActivity(intent);
            }

        });

        // The second cell exists only while i*2+1 is inside the list. For example, with 5
        // products, row 2 has index 5, which is out of range, so the cell is hidden.
        if (i * 2 + 1 < plist.size()) {
            Glide.with(mContext).load(plist.get(i * 2 + 1).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivIcon2);
            tvName2.setText(plist.get(i * 2 + 1).getName());
            tvNowPrice2.setText("￥" + plist.get(i * 2 + 1).getPrice());
            SpannableString spanString2 = new SpannableString("￥" + plist.get(i * 2 + 1).getList_price());
            StrikethroughSpan span2 = new StrikethroughSpan();
            spanString2.setSpan(span2, 0, plist.get(i * 2 + 1).getList_price().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrice2.setText(spanString2);
            rlBtn2.setOnClickListener(new View.OnClickListener() {

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onClick(View view) {
                    // Passes the same ID and PIC keys as the first cell, through SwapParamBean
                    // pairs handed to SwapHandle.startActivity.
                    SwapParamBean sb = new SwapParamBean("ID", plist.get(i * 2 + 1).getId());
                    SwapParamBean sb2 = new SwapParamBean("PIC", plist.get(i * 2 + 1).getPic());

                    SwapHandle.startActivity(mContext, ProductsActivity.class, sb, sb2);
                }

            });
        } else {
            // INVISIBLE keeps the cell's space, so the first cell stays at half width and does not
            // stretch.
            rlBtn2.setVisibility(View.INVISIBLE);
        }


        return v;
    }
}
