/*
 * Callback that reports a tap on an item, passing the tapped view and its position.
 */
package app.callbacks;

import android.view.View;

public interface ItemTapListener {
    void onItemTapped(View anchor, int position);
}
