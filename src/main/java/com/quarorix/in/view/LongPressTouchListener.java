/*
 * Turns raw touches on a RecyclerView into per-item tap and long-press callbacks. Every event is
 * fed to a gesture detector without ever being intercepted. The detector's listener maps the touch
 * point to the child view holder under it, then calls onItemTap or onItemLongPress.
 */
package com.quarorix.in.view;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class LongPressTouchListener   implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;

    private RecyclerView recyclerView;

    public LongPressTouchListener(RecyclerView recyclerView, ItemTouchHelper dragHelper) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false lets the RecyclerView keep scrolling and dispatching as usual, while the
        // detector only watches.
        this.gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // A press over the gaps between children finds no view and is ignored.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                onItemLongPress(vh);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                onItemTap(vh);
            }

            // The tap is reported as handled whether or not a child was hit.
            return true;
        }
    }

    public void onItemLongPress(RecyclerView.ViewHolder viewHolder) {
        throw new NullPointerException();
    }

    /**
     * Empty by default; a subclass overrides it to react to a tap on an item.
     */
    public void onItemTap(RecyclerView.ViewHolder vh) {

    }

}
