/*
 * Keeps the bitmap's top-left corner and the last finger position. ACTION_DOWN claims the gesture
 * only when it lands on the bitmap, and each ACTION_MOVE shifts the bitmap by the finger's travel,
 * clamped inside the view, and then redraws it.
 */
package com.dallezo.hdvideoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fills its parent and draws a bitmap where the user drags it, within the parent's bounds, so
 * that a capture of the view holds the bitmap in place on a transparent surface.
 */
public class DragImageView extends View {

    private final Bitmap bitmap;
    // Where the bitmap's top left corner stands, and where the finger last was
    private float left, top, touchX, touchY;

    public DragImageView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes all the room the parent offers, even under wrap_content
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null Paint draws the bitmap as it is.
        canvas.drawBitmap(bitmap, left, top, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                // A touch beside the bitmap goes on to the views below
                return touchX >= left && touchX < left + bitmap.getWidth()
                        && touchY >= top && touchY < top + bitmap.getHeight();
            case MotionEvent.ACTION_MOVE:
                // The new left is the old left plus the finger's travel, clamped to 0..width minus
                // the bitmap width, e.g. width 500, bitmap 100, left 380 and a move of 50 give
                // 400, not 430; a bitmap wider than the view stays pinned at 0.
                left = Math.max(0, Math.min(left + event.getX() - touchX, getWidth() - bitmap.getWidth()));
                top = Math.max(0, Math.min(top + event.getY() - touchY, getHeight() - bitmap.getHeight()));
                // Storing the latest position makes each move relative to the previous event, not
                // to the down point.
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
        }
        // Up and cancel go to the default handling, and the bitmap stays where the last move put
        // it.
        return super.onTouchEvent(event);
    }
}
