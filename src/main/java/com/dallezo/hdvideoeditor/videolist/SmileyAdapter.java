/*
 * Backs a grid of emoji images in which each position maps to one drawable id of smileyIds;
 * getItem gives that id and getItemId gives the position. The cells are fixed-size ImageViews that
 * the grid recycles.
 */
package com.dallezo.hdvideoeditor.videolist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallezo.hdvideoeditor.R;

/**
 * The emoji grid's adapter. TouchDragActivity decodes smileyIds[position] for the picked cell, so
 * the grid shows exactly this array, in this order.
 */
public class SmileyAdapter extends BaseAdapter {

    /**
     * The array is public and static, so every adapter and every reader of it sees the same ids.
     */
    public static int[] smileyIds = {
            R.drawable.smiley1, R.drawable.smiley2, R.drawable.smiley3,
            R.drawable.smiley4, R.drawable.smiley5, R.drawable.smiley6
    };

    private Context context;

    public SmileyAdapter(Context c) {
        context = c;
    }

    public int getCount() {
        return smileyIds.length;
    }

    @Override
    public Object getItem(int position) {
        return smileyIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // reuse the recycled ImageView or create a new one for the cell
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // 150 by 150 raw pixels, not dp, so cells look smaller on denser screens.
            imageView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(10, 10, 10, 10);
        } else {
            imageView = (ImageView) convertView;
        }
        // The image is set on reused views too, because a recycled cell still shows its previous
        // image.
        imageView.setImageResource(smileyIds[position]);
        return imageView;
    }
}
