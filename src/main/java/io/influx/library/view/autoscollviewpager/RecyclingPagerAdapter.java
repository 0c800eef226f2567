/*
 * PagerAdapter that reuses page views. destroyItem takes a page out of the container and queues
 * its view, and instantiateItem hands the oldest queued view to the subclass's getView as
 * convertView and adds whatever view comes back. The page view itself serves as the key object the
 * pager keeps.
 */
package io.influx.library.view.autoscollviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 回收页面视图的PagerAdapter，子类像ListView的Adapter一样实现getView和getCount
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * 移出的页面视图，下次getView时作为convertView传回
     */
    private final LinkedList<View> recycledViews = new LinkedList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null while nothing has been recycled, so getView must then create a new view.
        View view = getView(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Queued views are held here until reused, so the queue grows with the number of pages
        // destroyed and not yet reused.
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity compare works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
