/*
 * Drives drag reordering of the photo book thumbnail list through ItemTouchHelper and keeps
 * PhotoBookAdapter's list in step with each move. When a drag starts, onSelectedChanged hides the
 * item's too-small badge, records in wasTooSmall whether it was showing, and plays a start
 * animation. clearView later plays the end animation and shows the badge again if it had been
 * visible. Each onMove hands both adapter positions to the adapter, which decides whether the move
 * is allowed.
 */
package com.quarorix.in.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.resources.AnimRes;
import app.resources.ViewIds;

public class DragCallback extends ItemTouchHelper.Callback {

    private PhotoBookAdapter adapter;
    /**
     * Set at each drag start and read in clearView. One field serves every item, so it always
     * holds the state of the item picked up most recently.
     */
    boolean wasTooSmall;

    public DragCallback(PhotoBookAdapter adapter) {
        super();
        Color.parseColor("#00ededed");

        new Handler();
        this.adapter = adapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Animation endDragAnim = AnimationUtils.loadAnimation(viewHolder.itemView.getContext(), AnimRes.lofterin_photo_book_end_drag);
        viewHolder.itemView.startAnimation(endDragAnim);

        View v = viewHolder.itemView.findViewById(ViewIds.iv_too_small);
        if(v!=null){
            // The badge is restored only when it was visible before the drag, so items without a
            // warning keep it hidden.
            if(wasTooSmall){
                v.setVisibility(View.VISIBLE);
            }
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false stops ItemTouchHelper from starting drags on its own long press, so a
        // drag begins only through an explicit startDrag call on the helper.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;

        // A grid can move items sideways into neighbouring columns, so it gets all four
        // directions; a linear list only moves vertically.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }

        // Swipe flags are zero, so the helper offers no swipe directions for these items.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Default drawing, which translates the view by dX and dY, is skipped in the swipe state,
        // so a swiped view stays where it is.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY,  actionState, isCurrentlyActive);

        }

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // These are adapter positions that include the header rows. moveItem ignores targets
        // outside the content range, yet true is still returned.
        adapter.moveItem(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper reports ACTION_STATE_IDLE with a null holder when a drag ends, so only a
        // drag or swipe start touches the view here.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            View v = viewHolder.itemView.findViewById(ViewIds.iv_too_small);
            if(v!=null){
                wasTooSmall =  v.getVisibility() == View.VISIBLE;
                if(wasTooSmall){
                    v.setVisibility(View.GONE);
                }
            }

            Animation startDragAnim = AnimationUtils.loadAnimation(viewHolder.itemView.getContext(), AnimRes.lofterin_photo_book_start_drag);
            viewHolder.itemView.startAnimation(startDragAnim);

        }
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

        int position = viewHolder.getAdapterPosition();
        // The adapter subtracts its header count from this adapter position to find the list
        // index.
        adapter.removeItem(position);
    }


}
