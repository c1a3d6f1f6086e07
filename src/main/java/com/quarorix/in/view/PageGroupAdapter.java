/*
 * Base for list adapters whose rows are page groups, each holding its own list of gallery items.
 * The row count, the items and the ids come straight from the pages list, with a single view type.
 * setItemAt splits a flat item position by columns into a group and a slot before replacing the
 * item. Subclasses supply the views and report user actions through PageClickListener.
 */
package com.quarorix.in.view;

import android.content.Context;

import com.quarorix.in.entity.QuarorixGalleryItem;

import java.util.ArrayList;
import java.util.List;

public abstract class PageGroupAdapter extends BaseImageAdapter {
    /**
     * Items counted per group when mapping flat positions; with the default of 1, each flat
     * position is its own group.
     */
    protected int columns =1;
    protected List<PageGroup> pages = new ArrayList<PageGroup>();
    protected Context context;

    public void setListener(PageClickListener listener){
        this.listener = listener;
    }

    protected PageClickListener listener;
    public static interface PageClickListener{
        public void onPageClick(int position);
        public void onPageMove(int fromPosition,int toPosition);
        public void onItemRemoved(int position);
        public void onWashNumChanged(int position, int count);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever groups are reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void refresh()  {
        super.notifyDataSetChanged();
    }

    /**
     * Example: with columns 3, position 7 maps to group 2, slot 1. That slot must already exist in
     * the group's list, because List.set cannot grow it.
     */
    public void setItemAt(int position,QuarorixGalleryItem item) {
        // 按 columns 拆成页组下标和组内下标
        int pageGroupPos = position/columns;
        int pagePos = position%columns;
        this.pages.get(pageGroupPos).setItem(pagePos,item);
    }

    public static class  PageGroup{
        public List<QuarorixGalleryItem> items = new ArrayList<QuarorixGalleryItem>();

        public PageGroup(List<QuarorixGalleryItem> items) {
            // The passed list replaces the default empty one and is used directly, so later
            // changes to it show up in the group.
            this.items = items;
        }

        public void setItem(int pagePos, QuarorixGalleryItem item) {
            items.set(pagePos,item);
        }
    }


    public void setPages(List<PageGroup> pages) {
        // Only the reference is replaced; refresh must be called afterwards for the view to
        // redraw.
        this.pages = pages;
    }
}
