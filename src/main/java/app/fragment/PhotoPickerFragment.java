/*
 * Shows the photo list that MainActivity loads in a three-column staggered grid, and lets the user
 * either open one photo in the image editor or, in select mode, pick up to maxCount photos. The
 * same photos list object is shared with PhotoAdapter, so reloads refill it in place and then
 * notify the adapter. Each selection change is written into the inherited selectedArchives under
 * key 0 and reported through selectionListener. selectedIndex and selectedPhoto record the
 * highlighted item so it can be found again after the list is reloaded. setRetainInstance keeps
 * these fields when the view is rebuilt.
 */
package app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.callbacks.SelectionFilter;
import app.callbacks.SelectionListener;
import app.callbacks.ToggleListener;
import app.model.FilterCategory;
import app.model.FilterOption;
import app.ui.adapter.PhotoAdapter;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.ImageRenderActivity;
import com.netease.loftercam.activity.MainActivity;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for picking photos from a gallery.
 */
public class PhotoPickerFragment extends BaseSelectionFragment {
    private PhotoAdapter adapter;
    /**
     * The adapter is built over this exact list object, so it is only ever cleared and refilled,
     * never reassigned.
     */
    private List<FilterCategory> photos = new ArrayList<>();

    /**
     * Kept together with selectedPhoto: the index drives the adapter highlight, and the object
     * lets restoreSelectedPosition find the item again after a reload reorders the list.
     */
    private int selectedIndex = 0;
    private FilterCategory selectedPhoto = null;
    private View storageWarningView;

    /**
     * Maximum number of photos that can be selected.
     */
    private int maxCount = 4;

    /**
     * @return A new instance of fragment PhotoPickerFragment.
     */
    public static PhotoPickerFragment newInstance() {
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        return fragment;
    }

    /**
     * False means a tap opens the editor. True means a tap toggles selection and the adapter shows
     * checkboxes.
     */
    private boolean selectMode = false;

    /**
     * The count passed in is captured once and used for every later check by this filter; the
     * adapter's selectedCount argument is not read. Example: count 4 and maxCount 4; selecting an
     * unselected item gives 5, so a toast is shown and false is returned; deselecting gives 3,
     * which is allowed.
     */
    public void checkSelectLimit(final int count) {
        adapter.setPhotoSelectListener(new SelectionFilter() {

            @Override
            public boolean isSelectable(int index, FilterOption option, boolean isSelected, int selectedCount){
                int newCount = count + (isSelected ? -1 : 1);
                if(newCount > maxCount){
                    Toast.makeText(getActivity(),
                            getString(R.string.over_max_count_tips),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Every item is redrawn so checkboxes appear or disappear across the whole grid.
     */
    public void toggleSelectMode() {
        selectMode = !selectMode;
        adapter.setShowCheckbox(selectMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * An out-of-range position such as -1 clears selectedPhoto but is still passed to the adapter
     * as its index.
     */
    public void selectPosition(int position) {
        selectedIndex = position;
        selectedPhoto = position >= 0 && position < photos.size() ? photos.get(position) : null;
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setCollectionsListener(new MainActivity.CollectionsListener() {
            @Override
            public void onLoaded(List<FilterCategory> filterCollections) {
                // Clearing and refilling keeps the list the adapter already holds. Restoring the
                // selection before the notify makes the redraw use the corrected index.
                photos.clear();
                photos.addAll(filterCollections);
                restoreSelectedPosition(filterCollections);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps photos, the selection and the mode when the fragment is re-created; initViews then
        // binds a new adapter to the retained list.
        setRetainInstance(true);
        View view =  inflater.inflate(R.layout.fragment_photo_picker, container, false);
        initViews(view);
        return view;
    }

    /**
     * Finds the previous item by equals-based indexOf. If it is at the same index, nothing
     * changes. If it moved, the index follows it; for example, if the item was at 2 and is now at
     * 5, selectedIndex becomes 5. If it is gone, selection falls back to the first item. Nothing
     * happens when no photo was selected.
     */
    private void restoreSelectedPosition(List<FilterCategory> filterCollections) {
        if (selectedPhoto != null && filterCollections != null) {
            int index = filterCollections.indexOf(selectedPhoto);
            if (index == selectedIndex) {
                return;
            }
            if (index >= 0) {
                selectedIndex = index;
                adapter.setSelectedIndex(index);
                return;
            }
            selectedIndex = 0;
            adapter.setSelectedIndex(0);
            selectedPhoto = filterCollections.get(0);
        }
    }

    /**
     * The editor receives the path with "edited" set to false, and an analytics event is recorded
     * after the activity starts.
     */
    private void openImageEditor(String path) {
        Intent intent = new Intent(getActivity(), ImageRenderActivity.class);
        intent.putExtra("edited", false);
        intent.putExtra("imgPath", path);
        startActivity(intent);
        DATracker.getInstance().trackEvent("选图修图");
    }

    private void initViews(View view) {
        // A tap asks MainActivity to check storage permission, but only while the fragment is
        // attached to an activity that is not finishing.
        storageWarningView = view.findViewById(R.id.tvStorageWarning);
        storageWarningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.checkStoragePermission();
                }
            }
        });
        adapter = new PhotoAdapter(getActivity(), photos);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvPhotos);
        // Three vertical columns; this gap strategy lets items move between spans to close gaps
        // left by differing heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // In select mode, the count after this tap comes from the inherited getSelectedCount.
        // Returning false refuses the tap. Example: with maxCount 4 and 4 already selected,
        // tapping an unselected photo gives 5 > 4, so a toast is shown and the tap is refused.
        adapter.setPhotoClickListener(new ToggleListener() {
            @Override
            public boolean onItemToggled(View v, int position, boolean isSelected) {
                if(selectMode) {
                    int newCount = getSelectedCount() + (isSelected ? -1 : 1);
                    if (newCount > maxCount) {
                        Toast.makeText(getActivity(),
                                getString(R.string.over_max_count_tips),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Only the tapped item is redrawn. Afterwards the complete list of selected
                    // paths replaces the value at key 0 and is published again.
                    adapter.toggleSelection(adapter.getAlbumPhotos().get(position));
                    adapter.notifyItemChanged(position);
                    selectedArchives.put(0, adapter.getSelectedPaths());
                    selectionListener.onSelectionsMapped(selectedArchives);
                }else{
                    // Outside select mode, the album photo's name is used as the image file path.
                    openImageEditor(adapter.getAlbumPhotos().get(position).getName());
                }
                return true;
            }
        });

        // Selection changes the adapter reports itself follow the same route: they are stored
        // under key 0 and forwarded to the listener.
        adapter.setSelectionChangeListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<String> selection) {
                selectedArchives.put(0, selection);
                selectionListener.onSelectionsMapped(selectedArchives);
            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has created the warning view.
     */
    public void setStorageWarningVisible(boolean visible) {
        if (storageWarningView != null) {
            storageWarningView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
