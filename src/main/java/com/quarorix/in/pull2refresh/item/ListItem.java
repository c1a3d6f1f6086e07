package com.quarorix.in.pull2refresh.item;

/**
 * A row of a BaseRecyclerAdapter. Its view type picks the layout registered with addItemType.
 */
public abstract class ListItem {
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
