/*
 * Receives all selections keyed by slot; ArchivePickerFragment reports its own under key 1.
 */
package app.callbacks;

import android.util.SparseArray;

import java.util.ArrayList;

public interface SelectionMapListener {
    void onSelectionsMapped(SparseArray<ArrayList<String>> map);
}
