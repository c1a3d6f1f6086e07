/*
 * Callback that reports an action on an item view, with its position and a string payload.
 */
package app.callbacks;

import android.view.View;

public interface ItemActionListener {
    void onItemAction(View view, int position, String data);
}
