/*
 * Registers one layout as view type 0, the type BaseRecyclerAdapter gives every item that is not a
 * ListItem, and routes clicks on marked child views to a single child-click listener together with
 * the row's item index.
 */
package com.quarorix.in.pull2refresh;

import android.view.View;

import java.util.List;

/**
 * A BaseRecyclerAdapter whose item rows all use one layout. Children marked with a ClickMarker
 * report their clicks to the OnChildClickListener.
 */
public abstract class BaseRecyclerAdapter2<T> extends BaseRecyclerAdapter<T> {
    private OnChildClickListener childClickListener;
    protected int dataVersion;

    public BaseRecyclerAdapter2(int layoutResId, List<T> data) {
        super(data);
        addItemType(0, layoutResId);
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }

    public interface OnChildClickListener {
        void onChildClick(BaseRecyclerAdapter2 adapter, View v, int position);
    }

    public class ClickMarker implements View.OnClickListener {
        BaseViewHolder holder;

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no child-click listener is set; the position is read at
            // click time, so it follows rows that have moved.
            if (childClickListener != null) {
                childClickListener.onChildClick(BaseRecyclerAdapter2.this, v, getPosition(holder));
            }
        }
    }
}
