package com.quarorix.in.pull2refresh;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.quarorix.in.view.BaseImageAdapter;

/**
 * Row holder of BaseRecyclerAdapter. It is an image holder, so the adapter's bindHolder loads
 * its url into its imageView; the views of the row are found once and kept by id.
 */
public class BaseViewHolder extends BaseImageAdapter.ImageViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    public View infoView;
    public boolean needLoad;
    public boolean uiBound;

    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public View getRootView() {
        return itemView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public BaseViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Clicks on this child are reported to the adapter's OnChildClickListener with the row's
     * position.
     */
    public BaseViewHolder setClickMarker(int viewId, BaseRecyclerAdapter2.ClickMarker marker) {
        marker.holder = this;
        getView(viewId).setOnClickListener(marker);
        return this;
    }
}
