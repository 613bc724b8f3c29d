/*
 * Supplies the fixed set of tool icons to a list or grid: getCount sizes it from the icons array,
 * and getView puts each position's drawable into a square ImageView, reusing a recycled view when
 * one is passed in.
 */
package com.dallezo.hdvideoeditor.videolist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallezo.hdvideoeditor.R;

public class ToolIconAdapter extends BaseAdapter {

    private Context context;

    /**
     * Overwritten on every getView call, so it only refers to the view most recently returned.
     */
    ImageView imageView;

    public ToolIconAdapter(Context c) {
        context = c;
    }

    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // reuse the recycled ImageView or create a new one for the item
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            imageView = new ImageView(context);
            // 125 by 125 raw pixels with 15 pixels of padding per side, leaving a 95 by 95 image
            // area.
            imageView.setLayoutParams(new AbsListView.LayoutParams(125, 125));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(15, 15, 15, 15);
        } else {
            imageView = (ImageView) convertView;
        }

        // position indexes icons directly, so it must lie in 0 to icons.length - 1, the range
        // getCount gives the list.
        imageView.setImageResource(icons[position]);
        return imageView;
    }

    // references to our icons
    public Integer[] icons = {
            R.drawable.zmp3, R.drawable.ztrim,
            R.drawable.zfast, R.drawable.zslow,
            R.drawable.reverse, R.drawable.zconvert,
            R.drawable.zsnap, R.drawable.zmute,
            R.drawable.zsplit, R.drawable.zwatermark,
            R.drawable.emoji, R.drawable.merge,
            R.drawable.zresize, R.drawable.zrotate,
            R.drawable.zaddmp3, R.drawable.gif
    };
}
