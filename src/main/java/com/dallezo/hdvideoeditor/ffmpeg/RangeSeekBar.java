/*
 * Draws a gray track with a colored segment and two round thumbs at the selected fractions, and
 * turns touches into fractions that valueAt maps back to min..max. onTouchEvent updates a
 * fraction, asks for a redraw and then notifies the listener, so drawing and reporting read the
 * same minFraction and maxFraction. The bar is inset by thumbRadius at both ends, so a thumb still
 * fits at fraction 0 and at fraction 1.
 */
package com.dallezo.hdvideoeditor.ffmpeg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two thumbs on one bar for choosing a range within min..max. Dragging a thumb reports the range
 * to the listener, in the type of min (Integer, Float, otherwise Double).
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface RangeSeekBarListener<T> {
        void onRangeChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final T min, max;
    // Thumb positions as fractions of the bar, 0..1
    private double minFraction = 0, maxFraction = 1;
    private boolean draggingMin;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RangeSeekBarListener<T> listener;

    public RangeSeekBar(T min, T max, Context context) {
        super(context);
        this.min = min;
        this.max = max;
        // Ten density-independent pixels, e.g. 20 px at density 2; the view's height and the bar's
        // inset both follow from this value.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 3);
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always three thumb radii, whatever the parent offers, which leaves room
        // for a thumb plus a margin.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (thumbRadius * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        // A fraction maps to x as the inset plus the fraction times the bar width, e.g. radius 20,
        // bar 240 and fraction 0.5 give 140.
        float start = thumbRadius + (float) minFraction * barWidth();
        float end = thumbRadius + (float) maxFraction * barWidth();
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(51, 181, 229));
        canvas.drawLine(start, y, end, y, paint);
        canvas.drawCircle(start, y, thumbRadius, paint);
        canvas.drawCircle(end, y, thumbRadius, paint);
    }

    // Picks the nearer thumb on touch down and moves it while dragging
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Turns the touch x into a fraction clamped to 0..1, e.g. radius 20, bar 200 and x 120
        // give 0.5; a zero or negative bar width gives 0 instead of dividing by it.
        double fraction = barWidth() <= 0 ? 0 : Math.max(0, Math.min(1, (event.getX() - thumbRadius) / barWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On overlapping thumbs a touch left of them takes the min thumb
                draggingMin = Math.abs(fraction - minFraction) < Math.abs(fraction - maxFraction) || fraction < minFraction;
                // falls through: the chosen thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    // The thumbs may meet but never cross: min stays at or below maxFraction, and
                    // max stays at or above minFraction.
                    minFraction = Math.min(fraction, maxFraction);
                } else {
                    maxFraction = Math.max(fraction, minFraction);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, valueAt(minFraction), valueAt(maxFraction));
                }
                return true;
        }
        // Other actions, such as up, are consumed as well, so the whole gesture stays with this
        // view.
        return true;
    }

    private float barWidth() {
        return getWidth() - 2 * thumbRadius;
    }

    @SuppressWarnings("unchecked")
    private T valueAt(double fraction) {
        // Linear interpolation, e.g. min 0, max 30 and fraction 0.5 give 15.0, which is rounded
        // when the bounds are Integer.
        double value = min.doubleValue() + fraction * (max.doubleValue() - min.doubleValue());
        if (min instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (min instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }
}
