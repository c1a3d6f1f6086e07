/*
 * Base for fragments that share selected paths through one static map with slots 0 and 1. The host
 * must implement SelectionMapListener, or the cast in onAttach throws.
 */
package app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import app.callbacks.SelectionMapListener;

import java.util.ArrayList;

/**
 * 选中的图片
 */

public class BaseSelectionFragment extends Fragment {

    /**
     * Static, so every subclass instance shares this map, and each onCreate replaces it, clearing
     * both slots for all of them.
     */
    static SparseArray<ArrayList<String>> selectedArchives;
    SelectionMapListener selectionListener;

    /**
     * A null slot counts as zero; for example, 2 in slot 0 and null in slot 1 give 2.
     */
    public int getSelectedCount() {
        return (selectedArchives.get(0) != null ? selectedArchives.get(0).size(): 0)
                + (selectedArchives.get(1) != null ? selectedArchives.get(1).size(): 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        selectionListener = (SelectionMapListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // not called again for a retained fragment, so its selections stay
        selectedArchives = new SparseArray<>();
        selectedArchives.put(0,null);
        selectedArchives.put(1, null);
    }
}
