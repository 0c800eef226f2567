/*
 * Slides the second child (the content) to the right over the first child (the menu) with
 * ViewDragHelper, keeping it between 0 and range, which is 60% of the width. Touch events go to
 * the helper. When a drag is released, the content settles open or closed, and settleRunnable
 * drives each frame of that settle. Every position change updates mainLeft, which onLayout uses to
 * place the content, and reports drag progress and open or close changes to the listener. Expects
 * the menu and the content as the first two children of inflated XML, because they are fetched in
 * onFinishInflate.
 */
package io.influx.emall.view.draglayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 首页侧滑菜单：第一个子视图为菜单，第二个为内容，向右拖动内容打开菜单
 */
public class DragLayout extends FrameLayout {

    private ViewDragHelper dragHelper;
    private DragListener dragListener;

    private View vgLeft; // 菜单
    private View vgMain; // 内容

    private int width;
    private int height;
    private int range; // 内容可向右滑动的距离
    private int mainLeft; // 内容当前的左边位置
    /**
     * Holds the last state reported to the listener, so onOpen and onClose fire once per change
     * and not on every frame spent at an end.
     */
    private boolean isOpen;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, dragHelperCallback);
    }

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    private ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content view can be captured, so a drag that starts on the menu does
            // nothing.
            return child == vgMain;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return width;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (left < 0) {
                return 0;
            }
            if (left > range) {
                return range;
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mainLeft = left;
            dispatchDragEvent();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides by its direction. With no horizontal velocity the position decides:
            // the menu opens only past 30% of range, e.g. beyond 180px when range is 600.
            if (xvel > 0) {
                open();
            } else if (xvel < 0) {
                close();
            } else if (mainLeft > range * 0.3) {
                open();
            } else {
                close();
            }
        }
    };

    /**
     * 通知拖动进度，到达两端时通知打开/关闭
     */
    private void dispatchDragEvent() {
        if (dragListener == null) {
            return;
        }
        // Progress runs from 0 when closed to 1 when fully open. For example, mainLeft 300 with
        // range 600 gives 0.5.
        dragListener.onDrag((float) mainLeft / range);
        if (mainLeft == range && !isOpen) {
            isOpen = true;
            dragListener.onOpen();
        } else if (mainLeft == 0 && isOpen) {
            isOpen = false;
            dragListener.onClose();
        }
    }

    public void open() {
        // smoothSlideViewTo returns true only when the view still has to move, so settling frames
        // are scheduled only if the content is not already at the target.
        if (dragHelper.smoothSlideViewTo(vgMain, range, 0)) {
            ViewCompat.postOnAnimation(this, settleRunnable);
        }
    }

    public void close() {
        if (dragHelper.smoothSlideViewTo(vgMain, 0, 0)) {
            ViewCompat.postOnAnimation(this, settleRunnable);
        }
    }

    /**
     * 每一帧继续滑动，直到停下
     */
    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(DragLayout.this, this);
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        vgLeft = getChildAt(0);
        vgMain = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Recomputed on every size change, e.g. after rotation; mainLeft is left as it is and not
        // rescaled to the new range.
        range = (int) (width * 0.6f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Both children are laid out at the full layout size, and only the content is shifted by
        // mainLeft. This keeps a relayout during a drag or settle from snapping the content back.
        vgLeft.layout(0, 0, width, height);
        vgMain.layout(mainLeft, 0, mainLeft + width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }
}
