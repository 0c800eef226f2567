/*
 * ViewPager that moves to the next page every three seconds while it is attached to a window.
 * Attaching posts scrollTask on a Handler, and the task reposts itself after each step, so it
 * repeats until detaching removes it. scrollOnce decides the step from the adapter's page count,
 * the current item and isCycle.
 */
package io.influx.library.view.autoscollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的ViewPager：挂到窗口上就开始定时翻页，离开窗口就停止
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * 翻页间隔（毫秒）
     */
    private static final long INTERVAL = 3000;

    /**
     * Created when the view is constructed, so tasks run on the looper of that thread.
     */
    private final Handler handler = new Handler();
    /**
     * 到最后一页后是否回到第一页
     */
    private boolean isCycle = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Rescheduling happens even when scrollOnce did nothing, so the timer keeps ticking on
            // an empty or single-page adapter.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    /**
     * 翻到下一页，最后一页时按isCycle回到第一页
     */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or only one page there is nowhere to move.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else if (isCycle) {
            setCurrentItem(0, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a repeated attach from starting a second chain of posts that would
        // double the speed.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
