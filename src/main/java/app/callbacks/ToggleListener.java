/*
 * Tap callback on a checkable item; ArchivePickerFragment returns false to refuse a toggle over
 * its limit.
 */
package app.callbacks;

import android.view.View;

public interface ToggleListener {
    boolean onItemToggled(View anchor, int position, boolean isChecked);
}
