/*
 * Feeds a recycling view pager with focus-product images, each of which opens ProductsActivity
 * with the product's pid when tapped. In infinite-loop mode the pager reports Integer.MAX_VALUE
 * pages and wraps each page position onto the list with a modulo of the size captured at
 * construction. Otherwise, pages map one to one onto the live list. setInfiniteLoop returns the
 * adapter so that calls can be chained.
 */
package io.influx.emall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.emall.activity.ProductsActivity;
import io.influx.emall.model.FocusProducts;
import io.influx.library.view.autoscollviewpager.RecyclingPagerAdapter;

import java.util.List;

public class IndexViewPagerAdapter extends RecyclingPagerAdapter {

    public Context mContext;
    private List<FocusProducts> mlist;
    private ViewHolder holder;

    private int size;
    private boolean isInfiniteLoop;

    public IndexViewPagerAdapter(Context mContext, List<FocusProducts> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        // The size is captured once, and only the loop-mode modulo uses it. The non-loop getCount
        // reads mlist.size() live.
        this.size = mlist.size();
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : mlist.size();
    }

    /**
     * Maps a pager position to an index in the list.
     */
    private int getPosition(int position) {
        // For example, with 3 items, page 7 maps to 7 % 3 = 1.
        return isInfiniteLoop ? position % size : position;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getView(final int position, View view, ViewGroup container) {

        // A new ImageView is built for every page, and the recycled view argument is not used.
        ImageView imageView = new ImageView(mContext);
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // DiskCacheStrategy.ALL caches both the original and the resized image, so pages that
        // revisit the same item load from disk.
        Glide.with(mContext).load(mlist.get(getPosition(position)).getPic())
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProductsActivity.class);
                // Sends the item's pid under the "ID" key, through the same wrapped position as
                // the image.
                intent.putExtra("ID", mlist.get(getPosition(position)).getPid());
                mContext.startActivity(intent);

            }

        });

        return imageView;

    }

    private static class ViewHolder {

        ImageView imageView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public IndexViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
