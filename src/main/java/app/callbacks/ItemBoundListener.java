/*
 * Callback fired after the view for the item at a given position has been bound.
 */
package app.callbacks;

import android.view.View;

public interface ItemBoundListener {
    void onItemBound(View holder, int position);
}
