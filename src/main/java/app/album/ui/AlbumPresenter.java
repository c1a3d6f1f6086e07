/*
 * Drives an album picker screen: it keeps the chosen photos in a GallerySelectionState, loads
 * content for the current loadCmd when an AlbumScreen is attached, and turns taps into selection
 * changes, dialogs or activity results. Every listener looks the screen up again through viewId,
 * which onViewAttached sets and onViewDetached clears, so events that arrive with no attached
 * screen are dropped. Behaviour splits two ways. selectionModes, indexed by the product's pick
 * index, chooses selecting (0) or preview/replace (1). ViewState.loadCmd chooses among local
 * photos, provider pages, selection-state buckets and provider buckets. restoreState has to run
 * before attach so that mode and loadCmd are set, and initAlbumProvider has to run before any
 * provider-backed load.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.View;
import android.view.View.OnClickListener;

import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;
import app.gallery.state.GallerySelectionState;
import app.http.ImageDownloader;
import app.res.pick.PickConfig;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.entity.QuarorixGalleryImage;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.AlbumActivity;
import com.quarorix.in.picker.AlbumFragment;
import com.quarorix.in.picker.AlbumListAdapter;
import com.quarorix.in.picker.AlbumListFragment;
import com.quarorix.in.picker.AsyncDialogTask;
import com.quarorix.in.picker.GalleryImageAdapter;
import com.quarorix.in.sdk.CustomAlbumProvider;
import com.quarorix.in.sdk.DefaultAlbumProvider;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw ViewBinderBase, so the attach and detach hooks receive AttachableView and cast
 * it to AlbumScreen; attaching any other view type fails with ClassCastException.
 */
public class AlbumPresenter extends ViewBinderBase {

    /**
     * Empty marker handed to each attached screen through setPresenter; it carries no data.
     */
    public static interface ScreenState {
    }

    /**
     * Null until initAlbumProvider runs; getAlbumProvider returns it as is, so provider-backed
     * loads need that call first.
     */
    private CustomAlbumProvider albumProvider;
    /**
     * Mode per pick slot, indexed by getPickerConfig().getPickIndex(): 0 means selecting and 1
     * means preview. Only indices 0 and 1 exist, so any other pick index throws
     * ArrayIndexOutOfBoundsException in isSelectingMode, isPreviewMode and setMode.
     */
    private Integer[] selectionModes = new Integer[2];
    private GallerySelectionState selectionManager = new GallerySelectionState();
    private ViewState viewState = new ViewState();
    /**
     * Item being replaced in preview mode, read from the removeGalleryItem extra; replaceItem
     * swaps it for the tapped item.
     */
    private QuarorixGalleryItem removedItem;

    private ImageDownloader imageLoader;

    /**
     * Reports the scroll state to the adapter the current mode shows: the list adapter for loadCmd
     * 0 and 1, the gallery view for 2 and 3.
     */
    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            AlbumScreen view = (AlbumScreen) findViewByCode(viewId);
            if (view == null) {
                return;
            }
            // Idle and dragging both count as not scrolling, so only SCROLL_STATE_SETTLING (a
            // fling) sets the flag; visible holders are refreshed each time the flag is cleared.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    || RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                if (isAllPhotosMode() || isAlbumMode()) {
                    view.getListAdapter().setScrolling(false);

                    view.getListAdapter().refreshVisibleHolders(recyclerView);
                } else if (isRecentMode() || isFavoriteMode()) {
                    view.getGalleryView().setScrolling(false);

                    view.getGalleryView().refreshVisibleHolders(recyclerView);
                }
            } else {
                if (isAllPhotosMode() || isAlbumMode()) {
                    view.getListAdapter().setScrolling(true);
                } else if (isRecentMode() || isFavoriteMode()) {
                    view.getGalleryView().setScrolling(true);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Handles a tap on a grid cell; the cell's tag must be a GalleryItemHolder whose item is the
     * tapped photo.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final AlbumScreen view = (AlbumScreen) findViewByCode(viewId);

            if (view == null) {
                return;
            }

            @SuppressWarnings("unchecked")
            final GalleryImageAdapter.GalleryItemHolder holder = (GalleryImageAdapter.GalleryItemHolder) v.getTag();
            final QuarorixGalleryItem item = (QuarorixGalleryItem) holder.item;

            // A holder with no item shows a toast and changes nothing.
            if (item == null) {
                ActivityUtils.showToastWithIcon(view.getHostActivity(), "获取不到图片数据", false);
                return;
            }

            final PickConfig config = getPickerConfig();
            // In selecting mode a tap toggles the item: a selected item is removed, and an
            // unselected one goes through the checks below.
            if (isSelectingMode()) {
                if (getSelectionManager().getSelectedItems().contains(item)) {
                    getSelectionManager().getSelectedItems().remove(item);
                } else {
                    // In album (provider) mode, an item whose image is not yet cached by
                    // imageLoader is ignored when it is allowed or when low-resolution items may
                    // be accepted, so nothing is added and no row is redrawn.
                    if (isAlbumMode()
                            && !imageLoader.isCached(item.getFilePath(), 0, 0)
                            && (config.isItemAllowed(item) || config.getCurConfig()
                                    .isEnabled())) {
                        return;
                    }
                    // Single-pick configuration: a valid tap replaces the whole selection and
                    // proceeds at once, as if Next were pressed.
                    if (config.getCurConfig().isSelectable()) {
                        if (config.isItemAllowed(item)) {
                            // Redraws the previously selected images before the list is cleared,
                            // so their cells lose the selected look.
                            addSelectedIds(view);
                            getSelectionManager().getSelectedItems().clear();
                            getSelectionManager().getSelectedItems().add(item);
                            nextClickListener.onClick(null);
                        } else if (config.getCurConfig().isEnabled()) {
                            // Low-resolution item: the selection change waits for the user to
                            // confirm in the dialog, so this path returns before the row refresh
                            // below.
                            showLowResDialog(view, config, new Runnable() {

                                @Override
                                public void run() {
                                    getSelectionManager().getSelectedItems().clear();
                                    getSelectionManager().getSelectedItems().add(item);
                                    view.getListAdapter().notifyItemChanged(holder.position);
                                    updateBottomBar(view, config);

                                    nextClickListener.onClick(null);
                                }
                            });
                            return;
                        } else {
                            showUnusableImageDialog(view, config);
                        }
                    } else {
                        if (!config.getCurConfig().isSelectable()) {
                            // Multi-pick: once the selection holds limit items, further taps on
                            // new items only show the limit dialog. Example with limit 9: a tenth
                            // new item leaves the count at 9.
                            if (getSelectionManager().getSelectedItems().size() >= config
                                    .getCurConfig().getLimit()) {
                                showSelectionLimitDialog(view, config);
                            } else if (config.isItemAllowed(item)) {
                                getSelectionManager().getSelectedItems().add(item);
                            } else if (config.getCurConfig().isEnabled()) {
                                showLowResDialog(view, config, new Runnable() {

                                    @Override
                                    public void run() {
                                        getSelectionManager().getSelectedItems().add(item);
                                        view.getListAdapter().notifyItemChanged(holder.position);
                                        updateBottomBar(view, config);
                                    }
                                });
                            } else {
                                showUnusableImageDialog(view, config);
                            }
                        }
                    }
                }

                // Redraws the tapped cell and refreshes the counts. This runs after every
                // selecting-mode outcome that did not return early, including dialog cases that
                // have changed nothing yet.
                view.getListAdapter().notifyItemChanged(holder.position);
                updateBottomBar(view, config);

            } else if (isPreviewMode()) {
                // Preview (replace) mode: banned items are ignored, and an accepted item replaces
                // removedItem and is returned as the activity result.
                if (getSelectionManager().isBanned(item)) {
                    return;
                }
                if (config.isItemAllowed(item)) {
                    getSelectionManager().setChangeItem(item);
                    getSelectionManager().replaceItem(removedItem, item);
                    returnSingleItem(view, item);
                } else if (config.getCurConfig().isEnabled()) {
                    showLowResDialog(view, config, new Runnable() {

                        @Override
                        public void run() {
                            getSelectionManager().setChangeItem(item);
                            getSelectionManager().replaceItem(removedItem, item);
                            returnSingleItem(view, item);
                        }
                    });
                } else {
                    showUnusableImageDialog(view, config);
                }

            }

        }
    };

    public interface AlbumScreen extends AttachableView<ScreenState> {

        void setLoadState(int state);

        AlbumFragment.NavBarView getBottomBarView();

        GalleryImageAdapter getListAdapter();

        Bundle getScreenArguments();

        AlbumListAdapter getGalleryView();

        ProgressDialog2 getLoadingDialog();

        String getActivityClassName();

        void refreshView();

        void setSubtitleText(String string);

        Activity getHostActivity();

        void setTitleText(String string);

        void setNextVisibility(int visibility);

        void setSelectAllListener(OnClickListener clickListener);

        void setActionListener(OnClickListener nextClickListener);

        void setButtonText(String string);

        void setButtonVisibility(int visibility);

        void setBottomBarVisibility(int visibility);
    }

    /**
     * Next button. In preview mode it acts as cancel; otherwise it checks the count, passes images
     * to the cache helpers and opens the configured target activity with the selection.
     */
    private OnClickListener nextClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final AlbumScreen view = (AlbumScreen) findViewByCode(viewId);
            if (view == null) {
                return;
            }

            PickConfig config = getPickerConfig();
            if (isPreviewMode()) {
                view.getHostActivity().setResult(Activity.RESULT_CANCELED);
                view.getHostActivity().finish();
            } else {

                ActivityUtils.trackEvent("inpin_album_nextclick");

                // A limit of Integer.MAX_VALUE means no minimum; any other limit must be reached
                // before continuing. Example with limit 3: two selected items show the dialog, and
                // three proceed.
                if (config.getCurConfig().getLimit() != Integer.MAX_VALUE
                        && getSelectionManager().getSelectedItems().size() < config.getCurConfig()
                                .getLimit()) {

                    showMaxCountDialog(view, config);
                } else {
                    if (view.getLoadingDialog() != null) {
                        view.getLoadingDialog().show();
                    }

                    // Pick slot 0 passes the current selection plus slot 1's items to
                    // AppUtils.cleanCache; slot 1 passes each selected item whose path starts with
                    // http to AppUtils.cacheItemImage.
                    if (getPickerConfig().getPickIndex() == 0) {
                        List<QuarorixGalleryItem> itemsTpDelete = new ArrayList<QuarorixGalleryItem>(
                                getSelectionManager().getSelectedItems());
                        if (getSelectionManager().getSelectedItems(1) != null
                                && getSelectionManager().getSelectedItems(1).size() > 0)
                            itemsTpDelete.addAll(getSelectionManager().getSelectedItems(1));
                        AppUtils.cleanCache(itemsTpDelete);

                    } else if (getPickerConfig().getPickIndex() == 1) {
                        for (QuarorixGalleryItem item : getSelectionManager().getSelectedItems()) {
                            if (item.getFilePath().startsWith("http")) {
                                AppUtils.cacheItemImage(item);
                            }
                        }
                    }

                    // Forwards every extra of the launching intent plus the selection; the cast
                    // requires getSelectedItems to return an ArrayList. The pick index serves as
                    // the request code.
                    Intent intent = new Intent(view.getHostActivity(), config.getCurConfig()
                            .getTargetClass());
                    intent.putExtras(view.getHostActivity().getIntent());
                    intent.putExtra("selGalleryItems",
                            (ArrayList<QuarorixGalleryItem>) getSelectionManager()
                                    .getSelectedItems());
                    view.getHostActivity().startActivityForResult(intent,
                            getPickerConfig().getPickIndex());

                    // The loading dialog is cancelled right after startActivityForResult returns,
                    // so it only covers the cache work above.
                    if (view.getLoadingDialog() != null) {
                        view.getLoadingDialog().cancel();
                    }
                }

            }
        }
    };
    /**
     * Cancel button in preview mode; it only asks the screen to refresh itself.
     */
    private OnClickListener cancelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final AlbumScreen view = (AlbumScreen) findViewByCode(viewId);
            if (view == null) {
                return;
            }

            view.refreshView();
        }
    };

    /**
     * Opens a bucket in a nested AlbumActivity. The bucket comes from the tapped view's tag,
     * enableSubUi is forced to true, and loadCmd and the banned items carry over; the request code
     * is 0.
     */
    private OnClickListener bucketClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final AlbumScreen view = (AlbumScreen) findViewByCode(viewId);
            if (view == null) {
                return;
            }
            QuarorixGalleryBucket category = (QuarorixGalleryBucket) v.getTag();
            Intent intent = new Intent(view.getHostActivity(), AlbumActivity.class);

            intent.putExtras(view.getScreenArguments());
            intent.putExtra("enableSubUi", true);
            intent.putExtra("loadCmd", viewState.loadCmd);
            intent.putExtra("galleryBucket", category);
            intent.putExtra("banGalleryItems",
                    (ArrayList<QuarorixGalleryItem>) getSelectionManager().getBanItems());
            view.getHostActivity().startActivityForResult(intent, 0);
        }
    };
    /**
     * Debug-only helper wired in updateBottomBar: selects every allowed, unselected photo in the
     * loaded list until the limit is hit.
     */
    private OnClickListener selectAllClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final AlbumScreen view = (AlbumScreen) findViewByCode(viewId);

            if (view == null) {
                return;
            }

            // Runs only in selecting mode, for loadCmd 0, and when the screen is not an
            // AlbumListFragment; otherwise it only shows a toast.
            if (!isSelectingMode() || viewState.loadCmd != 0
                    || view.getActivityClassName().equals(AlbumListFragment.class.getName())) {
                ActivityUtils.showToastWithIcon(view.getHostActivity(),
                        "test only works in local album!", false);
                return;
            }

            final PickConfig config = getPickerConfig();
            ActivityUtils.showToastWithIcon(view.getHostActivity(), "select every photo.", false);
            for (QuarorixGalleryImage image : view.getListAdapter().getItems()) {
                for (QuarorixGalleryItem item : image.getImsList()) {
                    // The limit is checked again for each item, so with limit 5 and 3 already
                    // selected, at most 2 more are added, in list order.
                    if (getSelectionManager().getSelectedItems().size() < config.getCurConfig()
                            .getLimit()
                            && config.isItemAllowed(item)
                            && !getSelectionManager().isSelected(item)) {
                        getSelectionManager().getSelectedItems().add(item);
                    }
                }
            }

            // A whole-list refresh, since any number of cells may have changed.
            view.getListAdapter().notifyDataSetChanged();
            updateBottomBar(view, config);
        }
    };
    /**
     * Reads the BUILD_TYPE field through AppUtils; any value other than debug, including null,
     * yields false.
     */
    private boolean isDebugBuild(Context context) {
        String str = (String) AppUtils.getBuildConfigField(context, "BUILD_TYPE");
        return "debug".equals(str);
    }

    /**
     * Key of the attached screen from getViewKey, or 0 after detach; the listeners pass it to
     * findViewByCode.
     */
    private int viewId;

    /**
     * Launch options of the screen; restoreState fills it and also writes it into the arguments
     * bundle as uiConfig.
     */
    public static class ViewState implements Parcelable, Cloneable {

        private boolean enableSubUi;
        private int loadCmd;
        /**
         * Sort order passed to loadItems; restoreState sets it to 1 when the bundle has no
         * timeOrder.
         */
        private int timeOrder = 0;

        /**
         * Delegates to copyState.
         */
        protected Object clone() {
            return copyState();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (enableSubUi ? 1 : 0));
            dest.writeInt(loadCmd);
            dest.writeInt(timeOrder);

        }

        /**
         * Object.clone copies the three primitive fields, so the copy does not change when the
         * original does.
         */
        protected ViewState copyState() {
            Object object = null;
            try {
                object = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            return (ViewState) object;
        }

        public int getLoadCmd() {
            return loadCmd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ViewState> CREATOR = new Creator<ViewState>() {
            @Override
            public ViewState createFromParcel(Parcel source) {
                ViewState newState = new ViewState();
                // Any positive byte reads as true, matching the 1 or 0 written in writeToParcel.
                newState.enableSubUi = source.readByte() > 0;
                newState.loadCmd = source.readInt();
                newState.timeOrder = source.readInt();
                return newState;
            }

            @Override
            public ViewState[] newArray(int size) {
                return new ViewState[size];
            }
        };
    }

    /**
     * The Integer slots start out null; filling them with 0 puts both pick slots in selecting mode
     * and keeps the unboxing in isSelectingMode from throwing.
     */
    public AlbumPresenter() {
        super();
        for (int i = 0; i < selectionModes.length; i++) {
            selectionModes[i] = 0;
        }
        // Fetched once with the application context and used by the item tap handler to check the
        // image cache in album mode.
        imageLoader = ImageDownloader.getInstance(QuarorixInApplication.getInstance().getApplication());
    }

    public GallerySelectionState getSelectionManager() {
        return selectionManager;
    }

    public CustomAlbumProvider getAlbumProvider() {
        return albumProvider;
    }

    public OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    public OnClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public OnClickListener getBucketClickListener() {
        return bucketClickListener;
    }

    public OnScrollListener getScrollListener() {
        return scrollListener;
    }

    public void resetSelection() {
        getSelectionManager().clearAll();
    }

    /**
     * Prefers the provider registered with the application and falls back to DefaultAlbumProvider;
     * reset runs on every call, even when the provider already existed.
     */
    public void initAlbumProvider() {

        if (albumProvider == null) {
            albumProvider = QuarorixInApplication.getInstance().getAlbumProvider();
        }
        if (albumProvider == null) {
            albumProvider = new DefaultAlbumProvider();
        }
        albumProvider.reset();
    }

    /**
     * loadCmd values: 0 local photos, 1 provider pages, 2 and 3 bucket lists; onViewAttached loads
     * nothing for any other value.
     */
    public boolean isAllPhotosMode() {
        return viewState.loadCmd == 0;
    }

    public boolean isAlbumMode() {
        return viewState.loadCmd == 1;
    }

    public boolean isRecentMode() {
        return viewState.loadCmd == 2;
    }

    public boolean isFavoriteMode() {
        return viewState.loadCmd == 3;
    }

    /**
     * Read from the application on every call, so the pick index and limits follow whichever
     * product is current at that moment.
     */
    public PickConfig getPickerConfig() {
        return QuarorixInApplication.getInstance().getCurrentProduct();
    }

    @Override
    protected Object createViewState(AttachableView originalView) {
        return createScreenState((AlbumScreen) originalView);
    }

    /**
     * Mode of the current pick slot; a mode other than 0 or 1 makes both this method and
     * isPreviewMode return false.
     */
    public boolean isSelectingMode() {
        return selectionModes[getPickerConfig().getPickIndex()] == 0;
    }

    public boolean isPreviewMode() {
        return selectionModes[getPickerConfig().getPickIndex()] == 1;
    }

    /**
     * Shown when the multi-pick limit is reached; its only button dismisses it.
     */
    private void showSelectionLimitDialog(AlbumScreen view, PickConfig config) {
        final ConfirmPopup popup = new ConfirmPopup(view.getHostActivity(), null,
                config.getSelectedText(), "确定", null);

        popup.showWithOkAndCancel(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        }, null);
    }

    private void showUnusableImageDialog(AlbumScreen view, PickConfig config) {
        final ConfirmPopup popup = new ConfirmPopup(view.getHostActivity(), config.getPickTitle(),
                config.getPickSubtitle(), "知道了", null);

        popup.showWithOkAndCancel(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();

                ActivityUtils.trackEvent("inpin_album_unusableImgDialogConfirmclick");
            }
        }, null);
    }

    /**
     * Bridges the raw-typed base hook to the AlbumScreen overload below.
     */
    @Override
    protected void onViewAttached(AttachableView originalView) {
        onViewAttached((AlbumScreen) originalView);
    }

    /**
     * Clearing viewId makes the listeners ignore events once the screen is gone.
     */
    @Override
    protected void onViewDetached(AttachableView v) {
        resetViewId((AlbumScreen) v);
    }

    /**
     * The count text goes to the subtitle and, when a bottom bar view exists, to its title; in
     * preview mode nothing changes.
     */
    private void updateSelectionCount(AlbumScreen view, PickConfig config) {
        if (!isSelectingMode()) {
            return;
        }
        view.setSubtitleText(config.getCountHint(getSelectionManager().getSelectedItems().size()));
        if (view.getBottomBarView() != null) {
            view.getBottomBarView()
                    .setTitle(config.getCountHint(getSelectionManager().getSelectedItems().size()));
        }
    }

    /**
     * Only passes pickerMode to clearSlot and leaves selectionModes unchanged; setMode is the
     * method that changes the mode.
     */
    public void setModeIndex(int pickerMode) {
        getSelectionManager().clearSlot(pickerMode);
    }

    protected void resetViewId(AlbumScreen originalView) {
        viewId = 0;
    }

    /**
     * Four layouts, chosen by mode and enableSubUi. A sub UI uses the nav bar from
     * getBottomBarView and hides the screen's own bar; otherwise the screen's bar is shown. In
     * selecting mode the forward button is hidden while cropping is allowed and nothing is
     * selected. A sub UI without a bottom bar view matches no branch and leaves the bars as they
     * were.
     */
    public void updateBottomBar(AlbumScreen view, PickConfig config) {
        if (isSelectingMode() && viewState.enableSubUi && view.getBottomBarView() != null) {

            view.setBottomBarVisibility(View.GONE);

            view.getBottomBarView().setNavBarVisibility(View.VISIBLE);
            view.getBottomBarView().setBackText("返回");

            view.getBottomBarView()
                    .setTitle(config.getCountHint(getSelectionManager().getSelectedItems().size()));
            view.getBottomBarView().setNextText("下一步");
            view.getBottomBarView().setNextClickListener(nextClickListener);
            if (config.allowsCrop() && getSelectionManager().getSelectedItems().size() == 0) {
                view.getBottomBarView().setBackVisibility(View.GONE);
            } else {
                view.getBottomBarView().setBackVisibility(View.VISIBLE);
            }

        } else if (isSelectingMode() && !viewState.enableSubUi) {
            view.setBottomBarVisibility(View.VISIBLE);
            view.setNextVisibility(View.VISIBLE);
            view.setTitleText("相册");
            view.setSubtitleText(config.getCountHint(getSelectionManager().getSelectedItems()
                    .size()));
            view.setButtonText("下一步");
            view.setActionListener(nextClickListener);
            if (config.allowsCrop() && getSelectionManager().getSelectedItems().size() == 0) {
                view.setButtonVisibility(View.GONE);
            } else {
                view.setButtonVisibility(View.VISIBLE);
            }

        } else if (isPreviewMode() && viewState.enableSubUi
                && view.getBottomBarView() != null) {
            view.setBottomBarVisibility(View.GONE);

            view.getBottomBarView().setNavBarVisibility(View.VISIBLE);

            view.getBottomBarView().setTitle(config.getReplaceHint());
            view.getBottomBarView().setNextText("取消");
            view.getBottomBarView().setNextClickListener(cancelClickListener);
            view.getBottomBarView().setBackVisibility(View.VISIBLE);
        } else if (isPreviewMode() && !viewState.enableSubUi) {

            view.setBottomBarVisibility(View.VISIBLE);
            view.setNextVisibility(View.VISIBLE);
            view.setTitleText("相册");
            view.setSubtitleText(config.getReplaceHint());
            view.setButtonText("取消");
            view.setActionListener(cancelClickListener);
            view.setButtonVisibility(View.VISIBLE);

        }
        // Debug builds also make the title a select-all trigger.
        if (isDebugBuild(view.getHostActivity())) {
            view.setSelectAllListener(selectAllClickListener);
            if (view.getBottomBarView() != null) {
                view.getBottomBarView().setTitleClickListener(selectAllClickListener);
            }

        }
    }

    /**
     * Notifies the adapter once for each currently selected image id so those cells redraw; a null
     * or empty list does nothing.
     */
    private void addSelectedIds(AlbumScreen view) {
        List<QuarorixGalleryItem> smallSelectedImgs = getSelectionManager().getSelectedItems();
        if (smallSelectedImgs != null && smallSelectedImgs.size() != 0) {
            for (int i = 0; i < smallSelectedImgs.size(); i++) {
                view.getListAdapter()
                        .notifyImageChanged(smallSelectedImgs.get(i).getImgId());
            }

        }
    }

    /**
     * Confirm runs onConfirm before dismissing; cancel only dismisses, so the selection stays as
     * it was.
     */
    private void showLowResDialog(AlbumScreen view, PickConfig config, final Runnable onConfirm) {
        final ConfirmPopup popup = new ConfirmPopup(view.getHostActivity(), config.getPickTitle(),
                config.getPickSubtitle(), "确定", "取消");

        popup.showWithOkAndCancel(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onConfirm != null) {
                    onConfirm.run();
                }
                ActivityUtils.trackEvent("inpin_album_LowResImgDialogConfirmclick");
                popup.dismiss();
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * Builds the empty ScreenState that addView hands to the screen through setPresenter.
     */
    protected ScreenState createScreenState(AlbumScreen view) {
        return new ScreenState() {


        };
    }

    /**
     * Reads the launch options. A missing mode, enableSubUi or loadCmd throws
     * IllegalArgumentException, and timeOrder defaults to 1. It then puts viewState back into the
     * same bundle as uiConfig and, when needCheck is set, lets the selection state restore itself
     * from the bundle. Returns true whenever it does not throw.
     */
    public boolean restoreState(Bundle dataMap, boolean needCheck) {
        if (dataMap == null || !dataMap.containsKey("mode")
                || !dataMap.containsKey("enableSubUi")
                || !dataMap.containsKey("loadCmd")) {
            throw new IllegalArgumentException("missing necessary parameters!");
        }
        // setMode stores the mode under the current pick index.
        setMode(dataMap.getInt("mode", 0));
        viewState.enableSubUi = dataMap.getBoolean("enableSubUi", false);
        viewState.loadCmd = dataMap.getInt("loadCmd");
        viewState.timeOrder = dataMap.getInt("timeOrder", 1);
        dataMap.putParcelable("uiConfig", viewState);

        // Null when the extra is absent.
        removedItem = (QuarorixGalleryItem) dataMap.getSerializable("removeGalleryItem");

        if (needCheck) {

            getSelectionManager().restoreFromObject(dataMap);

        }

        return true;
    }

    /**
     * Loads the bucket's items off the main thread behind the loading dialog; a null result leaves
     * the adapter's data as it was.
     */
    private void loadLocalAlbum(final QuarorixGalleryBucket bucket, final AlbumScreen view) {
        if (bucket == null) {
            throw new IllegalArgumentException("loadLocalAlbum: null");
        }

        new AsyncDialogTask(view.getLoadingDialog()) {

            @Override
            protected Object runTask() {
                return getSelectionManager().loadItems(bucket, viewState.timeOrder);
            }

            @Override
            protected void onPostExecute(Object result) {
                ArrayList<QuarorixGalleryItem> list = (ArrayList<QuarorixGalleryItem>) result;
                if (list != null) {
                    view.getListAdapter().replaceData(list,
                            true);
                }
                super.onPostExecute(list);
            }
        }.execute();
    }

    /**
     * Pages through the provider. A fresh load (append false) clears lastIndex so the first page
     * is fetched and replaces the list, while append passes the stored lastIndex and adds the
     * page. The view may be null; the attached screen is then looked up when the page arrives.
     */
    public void loadAlbumPage(final QuarorixGalleryBucket bucket, final AlbumScreen view,
            final boolean append) {
        if (!append) {
            getAlbumProvider().setLastIndex(null);
        }

        // only a first page load shows the loading dialog
        new AsyncDialogTask(!append && view != null ? view.getLoadingDialog() : null) {

            @Override
            protected Object runTask() {
                return getAlbumProvider().getItem(getAlbumProvider().getLastIndex(), bucket);
            }

            @Override
            protected void onPostExecute(Object result) {
                ArrayList<QuarorixGalleryItem> list = (ArrayList<QuarorixGalleryItem>) result;
                AlbumScreen view1 = view != null ? view : (AlbumScreen) findViewByCode(viewId);
                if (view1 == null) {
                    return;
                }
                // Load state for a first page: -1 when the provider returned null, 0 for an empty
                // page, 1 when items were shown. Example: a page of 20 items sets 1 and replaces
                // the list.
                if (!append) {
                    if (list == null) {
                        view1.setLoadState(-1);
                    } else if (list.size() == 0) {
                        view1.setLoadState(0);
                    } else {
                        view1.setLoadState(1);
                        view1.getListAdapter().replaceData(list, true);
                    }
                } else {
                    // The last argument tells the adapter whether more pages remain, taken from
                    // the provider's isEnd.
                    view1.getListAdapter().appendData(list, true,
                            !AlbumPresenter.this.getAlbumProvider().isEnd());
                }
                super.onPostExecute(list);
            }

        }.execute();
    }

    /**
     * Caches a remote (http) image first, then returns the item as changeGalleryItem with
     * RESULT_OK and finishes the host activity.
     */
    private void returnSingleItem(final AlbumScreen view, QuarorixGalleryItem item) {

        if (item.getFilePath().startsWith("http")) {
            AppUtils.cacheItemImage(item);
        }
        Intent retIntent = new Intent();
        retIntent.putExtra("changeGalleryItem", item);
        view.getHostActivity().setResult(Activity.RESULT_OK, retIntent);
        view.getHostActivity().finish();
    }

    /**
     * Shown when Next is pressed before the required count is reached.
     */
    private void showMaxCountDialog(AlbumScreen view, PickConfig config) {
        final ConfirmPopup popup = new ConfirmPopup(view.getHostActivity(), null,
                config.getNeedSelectText(), "确定", null);

        popup.showWithOkAndCancel(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        }, null);
    }

    /**
     * For loadCmd 2, the buckets come from the selection state's loadBuckets.
     */
    private void loadSelectedItems(final AlbumScreen view) {
        new AsyncDialogTask(view.getLoadingDialog()) {

            @SuppressWarnings("unchecked")
            @Override
            protected Object runTask() {
                return getSelectionManager().loadBuckets();
            }

            @Override
            protected void onPostExecute(Object result) {
                view.getGalleryView().setBuckets((ArrayList<QuarorixGalleryBucket>) result);
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * For loadCmd 3, the buckets come from the provider.
     */
    private void loadBuckets(final AlbumScreen view) {
        new AsyncDialogTask(view.getLoadingDialog()) {

            @SuppressWarnings("unchecked")
            @Override
            protected Object runTask() {
                return getAlbumProvider().getBucket();
            }

            @Override
            protected void onPostExecute(Object result) {
                view.getGalleryView().setBuckets((ArrayList<QuarorixGalleryBucket>) result);
                super.onPostExecute(result);
            }
        }.execute();
    };

    /**
     * viewId is recorded first in both cases. A screen that already reports isAttached only gets
     * its count refreshed; any other screen has its content loaded for loadCmd and its bottom bar
     * built.
     */
    protected void onViewAttached(AlbumScreen view) {
        viewId = super.getViewKey(view);

        if (view.isAttached()) {
            updateSelectionCount(view, getPickerConfig());
            return;
        } else {
            switch (viewState.loadCmd) {
                case 0:
                    loadLocalAlbum(getSelectionManager().getBucket(), view);
                    break;
                case 1:
                    // Providers without category support get a null bucket.
                    QuarorixGalleryBucket category = getAlbumProvider().supportCategory() ? getSelectionManager()
                            .getBucket() : null;
                    loadAlbumPage(category, view, false);
                    break;
                case 2:
                    loadSelectedItems(view);
                    break;
                case 3:
                    loadBuckets(view);
                    break;
                default:
                    break;
            }

        }

        updateBottomBar(view, getPickerConfig());
    }

    /**
     * Stores the mode under the current pick index; the other slot keeps its own mode.
     */
    public void setMode(int mode) {
        selectionModes[getPickerConfig().getPickIndex()] = mode;
    }
}
