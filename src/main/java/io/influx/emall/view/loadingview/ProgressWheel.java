/*
 * Draws a 100-degree arc that spins at a fixed speed, at a 40dp default size centred inside the
 * padding. Each onDraw advances the start angle by the elapsed time and asks for another frame, so
 * the spin continues for as long as the view keeps being drawn.
 */
package io.influx.emall.view.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载框中旋转的圆弧
 */
public class ProgressWheel extends View {

    private static final float SPIN_SPEED = 230f; // 每秒旋转的角度
    private static final float BAR_LENGTH = 100f; // 圆弧的角度

    private Paint barPaint;
    private RectF circleBounds = new RectF();
    private int barColor = 0xAA000000;
    private float barWidth;
    private int defaultSize;

    private float progress; // 圆弧起始角度
    private long lastTimeAnimated;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 4 * density;
        defaultSize = (int) (40 * density);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(barColor);
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        barPaint.setColor(barColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = defaultSize + getPaddingLeft() + getPaddingRight();
        int height = defaultSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The diameter is the smaller content side minus the stroke width, because the stroke is
        // centred on the path. For example, 80px of content with an 8px stroke gives a 72px
        // circle, leaving 4px for the outer half of the stroke.
        float diameter = Math.min(contentWidth, contentHeight) - barWidth;
        float left = getPaddingLeft() + (contentWidth - diameter) / 2;
        float top = getPaddingTop() + (contentHeight - diameter) / 2;
        circleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        // The angle advances by elapsed time rather than per frame, so the speed is the same at
        // any frame rate; for example, 16ms adds 230*0.016 ≈ 3.7 degrees. The first draw only
        // records the time, and the modulo keeps the angle below 360.
        if (lastTimeAnimated != 0) {
            progress = (progress + SPIN_SPEED * (now - lastTimeAnimated) / 1000f) % 360;
        }
        lastTimeAnimated = now;
        // Subtracting 90 makes angle 0 start at the top instead of the three o'clock position
        // where Canvas angles begin.
        canvas.drawArc(circleBounds, progress - 90, BAR_LENGTH, false, barPaint);
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
