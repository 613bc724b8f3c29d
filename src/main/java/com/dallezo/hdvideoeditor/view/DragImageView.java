package com.dallezo.hdvideoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a bitmap that the user drags about; it stays within its parent's bounds.
 */
public class DragImageView extends ImageView {

    // Where the finger touched, relative to the view
    private float touchX, touchY;

    public DragImageView(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) getParent();
                setX(Math.max(0, Math.min(getX() + event.getX() - touchX, parent.getWidth() - getWidth())));
                setY(Math.max(0, Math.min(getY() + event.getY() - touchY, parent.getHeight() - getHeight())));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
