/*
 * Tells an ItemTouchHelper which rows may move and forwards drag events to the adapter's hooks.
 * Header and empty rows get no movement flags and are refused as drop targets, so they stay where
 * they are. Only the adapter's handle listeners start a drag, because long-press drag is turned
 * off here.
 */
package com.quarorix.in.pull2refresh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets an ItemTouchHelper drag the item rows of a BaseRecyclerAdapter and reports the drag to
 * it: onItemLongPress when a row is picked up, onItemMove over another row, onItemReset when it
 * is dropped. setFlags gives the swipe directions.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {
    private final BaseRecyclerAdapter adapter;
    private int swipeFlags;

    public ItemDragCallback(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setFlags(int swipeFlags) {
        this.swipeFlags = swipeFlags;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Header and empty rows can neither be dragged nor swiped.
        if (!adapter.isItemRow(viewHolder)) {
            return makeMovementFlags(0, 0);
        }
        // Item rows drag in all four directions, so grids work as well as lists; the swipe
        // directions come from setFlags and are 0 (none) until it is called.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing a header or empty target keeps items from moving in among the headers;
        // returning true tells the helper the move happened.
        if (!adapter.isItemRow(target)) {
            return false;
        }
        adapter.onItemMove(source, target);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // viewHolder is null when the state goes back to idle, so only the start of a drag is
        // reported here; the drop comes through clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            adapter.onItemLongPress(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onItemReset(viewHolder);
    }
}
