package com.quarorix.in.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Loads the image of a single ImageViewHolder outside any list, with the binding logic of
 * BaseImageAdapter. It has no rows of its own.
 */
public class ImageLoader extends BaseImageAdapter {

    public void loadImage(ImageViewHolder holder) {
        bindHolder(holder);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
