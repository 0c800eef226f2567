/*
 * Draws a horizontal row of dots for an ad carousel: the dot at index mark is solid white and the
 * others are translucent white. setMarkCount changes the row length, so it requests a new layout
 * as well as a redraw. setMark only changes colours, so it only redraws. Dot radius and gap are
 * fixed dp values converted with the screen density in the constructor.
 */
package io.influx.emall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告轮播的圆点指示器
 */
public class ImageMarkView extends View {

    private static final int COLOR_MARK = 0xFFFFFFFF; // 当前圆点颜色
    private static final int COLOR_NORMAL = 0x80FFFFFF; // 其他圆点颜色

    private Paint paint;
    private float radius; // 圆点半径
    private float space; // 圆点间距
    private int markCount; // 圆点个数
    private int mark; // 当前位置

    public ImageMarkView(Context context) {
        this(context, null);
    }

    public ImageMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        space = 8 * density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setMarkCount(int markCount) {
        this.markCount = markCount;
        requestLayout();
        invalidate();
    }

    public void setMark(int mark) {
        this.mark = mark;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count diameters plus count minus one gaps. For example, 4 dots at density 2
        // give 4*12 + 3*16 = 96px before padding. max() keeps zero dots at zero width instead of
        // subtracting one gap.
        int width = (int) (markCount * radius * 2 + Math.max(markCount - 1, 0) * space) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the same row length as onMeasure, centred, so any extra width from the parent is
        // split evenly on both sides; x starts at the first dot's centre. A mark outside
        // 0..markCount-1 leaves every dot in the normal colour.
        float total = markCount * radius * 2 + (markCount - 1) * space;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < markCount; i++) {
            paint.setColor(i == mark ? COLOR_MARK : COLOR_NORMAL);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + space;
        }
    }
}
