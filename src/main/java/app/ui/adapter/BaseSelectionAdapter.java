/*
 * Holds the album list and the shared photo selection for RecyclerView adapters that show one
 * album at a time. selectedIndex picks the album whose options getAlbumPhotos returns.
 * setSelectedIndex leaves the selection alone, so picks made in one album survive a switch to
 * another.
 */
package app.ui.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.model.FilterCategory;
import app.model.FilterOption;

public abstract class BaseSelectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public int selectedIndex = 0;
    protected List<FilterCategory> albums = new ArrayList<>();
    protected List<FilterOption> selectedPhotos = new ArrayList<>();
    
    /**
     * getSelectedPhotos returns the field itself, so callers that change that list change the
     * selection.
     */
    public boolean isSelected(FilterOption photo) {
        return getSelectedPhotos().contains(photo);
    }

    /**
     * Adds only when absent, so toggling alone never puts two equal photos in the list. New picks
     * go to the end, which keeps the list in selection order.
     */
    public void toggleSelection(FilterOption photo) {
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else selectedPhotos.add(photo);
    }

    public List<FilterOption> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public List<FilterOption> getAlbumPhotos() {
        // Returns null when there are no albums; otherwise selectedIndex must be a valid index
        // into albums.
        if (albums.size() == 0) return null;
        return albums.get(selectedIndex).getOptions();
    }


    public int getSelectedCount() {
        return selectedPhotos.size();
    }
}
