/*
 * Shows a vertical list of gallery images for a picker, driven by a presenter that the application
 * helper supplies. onCreate restores the presenter's state from the fragment arguments and starts
 * its album provider. onCreateView then finds the views, builds the list and wires the click
 * handlers. onResume registers the fragment with the presenter and onPause removes it. While
 * registered, the presenter calls back through the AlbumScreen methods to set texts, button
 * visibility and the load state. Load-more paging is wired only when the presenter is in album
 * mode.
 */
package com.quarorix.in.picker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.album.ui.AlbumPresenter;
import app.dialog.ProgressDialog2;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;

import java.util.ArrayList;

public class AlbumFragment extends Fragment implements AlbumPresenter.AlbumScreen, BaseRecyclerAdapter.OnLoadMoreListener{

    protected TextView backIcon;

    protected TextView titleView;

    protected TextView nextView;

    protected View navBar;

    protected View emptyView;

    protected View failView;

    protected ProgressDialog2 loadingDialog;

    /**
     * Set to true in onResume after the fragment registers with the presenter; isAttached reports
     * it.
     */
    protected boolean resumed = false;

    /**
     * Holds the host activity when it implements NavBarView, set in onAttach and cleared in
     * onDetach; otherwise null, and getBottomBarView then returns null.
     */
    protected NavBarView listener;

    @Override
    public boolean isAttached() {
        return resumed;
    }

    @Override
    public void setButtonVisibility(int visibility) {
        nextView.setVisibility(visibility);
    }

    protected RecyclerView recyclerView;

    protected GalleryImageAdapter adapter;

    @Override
    public GalleryImageAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public ProgressDialog2 getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    public Bundle getScreenArguments() {
        return getArguments();
    }

    /**
     * Image screens have no album list adapter, so calling this here always throws;
     * AlbumListFragment overrides it.
     */
    @Override
    public AlbumListAdapter getGalleryView(){
        throw new IllegalAccessError("Can't call getAlbumListAdapter in AlbumFragment!");
    }

    @Override
    public String getActivityClassName() {
        return getClass().getName();
    }
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Refreshing this screen hands control to the host activity's back handling instead of
     * redrawing the list.
     */
    @Override
    public void refreshView() {
        getActivity().onBackPressed();
    }

    @Override
    public NavBarView getBottomBarView() {
        return listener;
    }

    /**
     * Needs bindViews to have set recyclerView first. The adapter starts empty and the presenter
     * fills it through getListAdapter. The loading dialog is also created here, so
     * getLoadingDialog returns null until onCreateView has run.
     */
    protected  void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GalleryImageAdapter(getActivity(), LayoutRes.lofterin_album_gallery_image_item, new ArrayList<>(), getController());
        // The adapter is registered as its own listener.
        adapter.setListener(adapter);
        if(getController().isAlbumMode()) {
            adapter.setLoadMoreEnabled(1, true);
            adapter.setOnLoadMoreListener(this);
        }
        recyclerView.setOnScrollListener(getController().getScrollListener());

        recyclerView.setAdapter(adapter);
        loadingDialog = new ProgressDialog2(getActivity());
    }

    /**
     * Returns null when the arguments carry no "uiConfig" entry.
     */
    public AlbumPresenter.ViewState getUiConfig() {
        Bundle args = getArguments();
        if(args.containsKey("uiConfig")) {
            return args.getParcelable("uiConfig");
        }
        return null;
    }

    /**
     * Retry hides the fail view first, then reloads the current bucket with false as the last
     * argument, where onLoadMore() passes true.
     */
    protected  void bindListeners() {
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failView.setVisibility(View.GONE);
               getController().loadAlbumPage(getController().getSelectionManager().getBucket(), null, false);
            }
        });

        // The back icon leaves through the presenter's cancel listener.
        backIcon.setOnClickListener(getController().getCancelClickListener());

    }

    /**
     * Looked up through the application singleton on every call instead of being kept in a field.
     */
    public AlbumPresenter getController() {
        return QuarorixInApplication.getInstance().getHelper().getPhotobookState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof NavBarView) {
            listener = (NavBarView)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores presenter state with true as the second argument, where onHiddenChanged passes
        // false, and only then prepares the album provider.
        getController().restoreState(getArguments(), true);
        getController().initAlbumProvider();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters because setupList and bindListeners use the views that bindViews
        // finds.
        View view = inflater.inflate(LayoutRes.lofterin_fragment_picker, container, false);
        bindViews(view);
        setupList();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment no longer holds the host after detaching.
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible again restores state; hiding does nothing extra.
        if(!hidden) {
            getController().restoreState(getArguments(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen detaches it from the presenter; returning attaches it again, and the
        // presenter then loads its content.
        getController().removeView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // addView runs before resumed is set, so during the first registration isAttached still
        // returns false.
        getController().addView(this);
        resumed = true;
    }

    /**
     * Fills the view fields that every later setter uses; they stay null until onCreateView runs.
     */
    protected void bindViews(View view) {
        navBar =  view.findViewById(ViewIds.in_nav_bar);
        backIcon = (TextView) view.findViewById(ViewIds.back_icon);
        titleView = (TextView) view.findViewById(ViewIds.nav_bar_title);
        nextView = (TextView) view.findViewById(ViewIds.next_txt);
        emptyView = view.findViewById(ViewIds.empty_view);
        failView = view.findViewById(ViewIds.fail_view);
        recyclerView = (RecyclerView)view.findViewById(ViewIds.list);
    }

    /**
     * Changes the back icon's visibility; nextView is handled by setButtonVisibility.
     */
    @Override
    public void setNextVisibility(int visibility) {
        backIcon.setVisibility(visibility);
    }

    @Override
    public void setButtonText(String text) {
        nextView.setText(text);
    }

    // 1: loaded, 0: no pictures, -1: load failed
    @Override
    public void setLoadState(int state) {
        // Each known state shows exactly one of the empty, list and fail views; any other value
        // leaves all three unchanged.
        switch (state) {
            case 1:
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                break;
            case 0:
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                break;
            case -1:
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                failView.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * The subtitle goes into the nav bar title view, while setTitleText writes into the back icon.
     */
    @Override
    public void setSubtitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Makes the title tappable and gives it a green background.
     */
    @Override
    public void setSelectAllListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
        titleView.setBackgroundColor(Color.GREEN);
    }

    /**
     * Called by the adapter when load-more is enabled; asks the presenter for the current bucket
     * again with true as the last argument.
     */
    @Override
    public void onLoadMore() {
        getController().loadAlbumPage(getController().getSelectionManager().getBucket(), null, true);
    }

    @Override
    public void setBottomBarVisibility(int visibility) {
        navBar.setVisibility(visibility);
    }

    @Override
    public void setTitleText(String text) {
        backIcon.setText(text);
    }

    @Override
    public void setActionListener(OnClickListener listener) {
        nextView.setOnClickListener(listener);
    }

    @Override
    public void setPresenter(final AlbumPresenter.ScreenState state) {

    }


    /**
     * Implemented by a host activity that provides the nav bar; the fragment only stores it in
     * onAttach and returns it from getBottomBarView.
     */
    public interface NavBarView {

        public void setNextClickListener(OnClickListener listener);

        public void setTitle(String text);

        public void setBackText(String text);

        public void setTitleClickListener(OnClickListener listener);

        public void setBackVisibility(int visibility);

        public void setNavBarVisibility(int visibility);

        public void setNextText(String text);


    }
}
