/*
 * Shows the photos of the album chosen in MainActivity as a three-column staggered grid. A tap
 * either opens the photo full-screen or, in select mode, toggles it. MainActivity pushes each
 * chosen album into onSelected, which swaps it into the adapter and shows or hides the empty
 * notice. Each accepted pick is written to slot 1 of the shared selectedArchives map, and the
 * whole map is passed to the host's SelectionMapListener. The limit also counts slot 0, so picks
 * held there reduce how many can be made here.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ui.adapter.PhotoAdapter;
import app.callbacks.SelectionFilter;
import app.callbacks.SelectionListener;
import app.callbacks.ToggleListener;
import app.model.FilterCategory;
import app.model.FilterOption;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.MainActivity;
import com.netease.loftercam.activity.PhotoGalleryActivity;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本地相册
 */

public class ArchivePickerFragment extends BaseSelectionFragment {

    /**
     * The album on screen. It starts empty and is replaced by whatever MainActivity reports,
     * including null. Taps in select mode index into it by position.
     */
    private FilterCategory selectedList = new FilterCategory();
    private LinearLayout emptyNotice;
    private PhotoAdapter adapter;
    /**
     * Cap on the combined size of slots 0 and 1, checked before each new pick.
     */
    private int maxCount = 4;
    /**
     * When false, taps open the gallery; when true, taps toggle selection and checkboxes are
     * drawn.
     */
    private boolean selectMode = false;

    public static ArchivePickerFragment newInstance() {
        return new ArchivePickerFragment();
    }

    /**
     * Adapter-driven changes replace slot 1, then the whole map is pushed to the host. This needs
     * the adapter that initViews creates.
     */
    private void bindSelectionListener() {
        adapter.setSelectionChangeListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<String> selections) {
                selectedArchives.put(1, selections);
                selectionListener.onSelectionsMapped(selectedArchives);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity. The callback uses emptyNotice and
        // adapter, which are assigned in onCreateView.
        final Activity act = activity;
        ((MainActivity) act).setSelectionListener(new MainActivity.SelectionListener() {
            @Override
            public void onSelected(FilterCategory category) {
                selectedList = category;

                // 暂无图片提示
                if (category == null || category.getOptionCount() == 0) {
                    emptyNotice.setVisibility(View.VISIBLE);
                } else if (category.getOptionCount() > 0
                        && emptyNotice.getVisibility()
                        == View.VISIBLE)
                    emptyNotice.setVisibility(View.INVISIBLE);

                // The adapter gets the same category as selectedList, so the positions used by
                // taps and by openGallery refer to the same options.
                adapter.setAlbum(category);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps this object and its fields, such as selectMode, when the
        // activity is recreated.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_archive_picker, container, false);
        // initViews creates the adapter, so it must run before bindSelectionListener.
        initViews(view);

        // bind selection change listener
        bindSelectionListener();

        return view;
    }

    /**
     * Redraws every row so the checkboxes appear or vanish; existing picks are kept.
     */
    public void toggleSelectMode() {
        selectMode = !selectMode;
        adapter.setShowCheckbox(selectMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * The check uses the count passed in here, not the live count. With max 4, checking another
     * gives 5, which is over maxCount 4, so a toast shows and false is returned; unchecking gives
     * 3 and is allowed.
     */
    public void limitSelection(int max) {
        // 照片选择过滤
        final int total = max;
        adapter.setPhotoSelectListener(new SelectionFilter() {
            @Override
            public boolean isSelectable(int position, FilterOption item, boolean isSelected, int currentSelection) {
                int selectionCountAfterToggle = total + (isSelected ? -1: 1);
                if (selectionCountAfterToggle > maxCount) {
                    Toast.makeText(getActivity(),
                            getString(R.string.over_max_count_tips),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });
    }

    private void initViews(View view) {
        adapter = new PhotoAdapter(getActivity(), selectedList);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvPhotos);

        final StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        gaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(gaggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        setImageListener();

        emptyNotice = (LinearLayout) view.findViewById(R.id.noImageNotice);

        if (selectedList.getOptionCount() == 0)
            recyclerView.setVisibility(View.VISIBLE);
    }

    private void setImageListener() {
        adapter.setPhotoClickListener(new ToggleListener() {
            @Override
            public boolean onItemToggled(View anchor, int position, boolean isChecked) {
                if (selectMode) {
                    // isChecked is the item's state before the tap. For example, 3 paths in slot 0
                    // and 1 in slot 1 give 4; checking another gives 5, which is over 4, so the
                    // tap is refused.
                    int selectionCountAfterToggle = getSelectedCount() + (isChecked ? -1: 1);
                    if (selectionCountAfterToggle > maxCount) {
                        Toast.makeText(getActivity(),
                                getString(R.string.over_max_count_tips),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // 选中事件
                    adapter.toggleSelection(selectedList.getOptions().get(position));
                    // Only the tapped row is redrawn. Slot 1 is then replaced with the adapter's
                    // full path list.
                    adapter.notifyItemChanged(position);
                    selectedArchives.put(1, adapter.getSelectedPaths());
                    selectionListener.onSelectionsMapped(selectedArchives);
                } else {
                    // 查看大图
                    openGallery(adapter.getAlbum().getOptions(), position);
                }

                // Every tap that was not refused returns true.
                return true;
            }
        });
    }

    /**
     * 跳转到图片浏览界面
     */
    private void openGallery(List<FilterOption> mediaList, int pos) {
        // The gallery receives each option's name as its path list, plus the tapped index into
        // that list.
        ArrayList<String> archiveList = new ArrayList<String>();
        for (FilterOption option : mediaList) {
            archiveList.add(option.getName());
        }
        Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
        intent.putExtra("current_index", pos);
        intent.putStringArrayListExtra("archive_list", archiveList);
        startActivity(intent);
        DATracker.getInstance().trackEvent("浏览照片次数");
    }
}
