/*
 * Hosts the picker's bottom tabs and serves as the nav bar that its fragments control through
 * AlbumFragment.NavBarView. onCreate sets the shared presenter's mode from the intent, builds each
 * tab's arguments and fragment class, reattaches any fragments the fragment manager kept, then
 * builds the views and shows the current tab. A tab's fragment is created on its first switch and
 * afterwards only hidden or shown. Going back in selecting mode with items selected asks for
 * confirmation first. A broadcast on the same action AlbumActivity listens for closes this screen.
 */
package com.quarorix.in.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import app.resources.AnimRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.album.ui.AlbumPresenter;
import app.dialog.ConfirmPopup;
import com.quarorix.in.activity.BaseTrackedActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.sdk.CustomAlbumProvider;
import com.quarorix.in.util.ActivityUtils;

import java.util.List;

public class PickerActivity extends BaseTrackedActivity implements AlbumFragment.NavBarView {
    public static final String TAG = PickerActivity.class.getName();
    // 导航栏部分
    private TextView backButton;
    private View dividerView;
    private TextView titleView;
    private TextView nextButton;

    // 底部导航页签
    private View tabLayout;
    /**
     * These arrays are indexed by tab. Tab 1 can only be reached when the application has an album
     * provider, because otherwise the tab bar is hidden.
     */
    private View[] tabViews = new View[2];
    private TextView[] tabTexts = new TextView[2];
    /**
     * restoreFragments always replaces -1, with the saved tab or with 0, before switchTab runs in
     * onCreate.
     */
    private int currentTab = -1;
    private Fragment[] tabFragments = new Fragment[2];
    /**
     * Tab 1 starts as AlbumListFragment and initTabArguments may change it to AlbumFragment. These
     * class names are also the fragment tags used to find fragments after recreation.
     */
    private String[] tabFragmentClasses = new String[]{AlbumListFragment.class.getName(), AlbumListFragment.class.getName()};
    /**
     * Each bundle becomes its tab fragment's arguments and is filled in initTabArguments before
     * any fragment is created.
     */
    private Bundle[] tabArguments = new Bundle[] { new Bundle(), new Bundle() };


    private void initTabViews() {
        for (int i = 0; i < tabViews.length; i++) {
            // The tab index is stored as the view's tag, and tabClickListener reads it back to
            // choose the tab.
            tabViews[i].setTag(i);
            tabViews[i].setOnClickListener(tabClickListener);
        }
    }

    private CustomAlbumProvider getAlbumProvider() {
        return QuarorixInApplication.getInstance().getAlbumProvider();
    }

    private boolean isRemoteAlbumEnabled() {
        return QuarorixInApplication.getInstance().hasAlbumProvider();
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the tab that is already selected does nothing.
            int tag = Integer.valueOf((Integer) view.getTag());
            if (currentTab != tag) {
                switchTab(tag);
            }
        }
    };

    private AlbumPresenter getPickerState() {
        return QuarorixInApplication.getInstance().getHelper().getPhotobookState();
    }

    /**
     * Only selecting mode gets the slide-to-bottom exit, the reverse of the entry animation set in
     * onCreate.
     */
    private void animateExit() {
        if (getPickerState().isSelectingMode())
            overridePendingTransition(AnimRes.lofterin_hold, AnimRes.lofterin_slide_to_bottom);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request-code handling and presenter restore run only when tab 1 is showing an
        // AlbumFragment, whose arguments are then reapplied to the shared presenter.
        if (currentTab == 1 && tabFragmentClasses[1].equals(AlbumFragment.class.getName())) {
            if (requestCode == 0) {
                QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(0);
                getPickerState().setMode(0);
            } else if (requestCode == 1) {
                QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(1);
                getPickerState().setMode(0);
            }
            getPickerState().restoreState(tabFragments[1].getArguments(), false);
        }
        // When the config is not visible nothing happens here, unlike AlbumActivity, which redraws
        // its grid.
        if (resultCode == RESULT_OK) {
            if (getPickerState().isPreviewMode()) {
                setResult(RESULT_OK, data == null ? null : new Intent(data));
                super.onBackPressed();
            } else if (getPickerState().isSelectingMode()) {
                if (QuarorixInApplication.getInstance().getCurrentProduct().getCurConfig()
                        .isVisible()) {
                    setResult(RESULT_OK, data == null ? null : new Intent(data));
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving selecting mode with at least one selected item first shows a confirm popup. Only
        // its confirm path clears the selection and goes back.
        if (getPickerState().isSelectingMode()
                && getPickerState().getSelectionManager().getSelectedItems().size() > 0) {
            final ConfirmPopup popup = new ConfirmPopup(this, "放弃选择",
                    "返回后将清空你的选择，\n确认返回吗？", "确定", "取消");
            popup.showWithOkAndCancel(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    animateExit();
                    QuarorixInApplication.getInstance().getHelper().getPhotobookState().resetSelection();
                    // Calls the base onBackPressed directly, so confirming does not show the popup
                    // again.
                    PickerActivity.super.onBackPressed();
                }
            }, null);
        } else {
            super.onBackPressed();
            animateExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode is set first, so isSelectingMode later in onCreate and in initViews reflects
        // this launch.
        getPickerState().setMode(getIntent().getIntExtra("mode", 0));

        // Must run before restoreFragments, which matches restored fragments against
        // tabFragmentClasses.
        initTabArguments();

        restoreFragments(savedInstanceState);

        if (getPickerState().isSelectingMode()) {
            overridePendingTransition(AnimRes.lofterin_slide_from_bottom, AnimRes.lofterin_hold);
        }

        setContentView(LayoutRes.lofterin_picker_home);
        initViews();
        bindListeners();
        initTabViews();

        // Shows the restored or default tab. initViews forces tab 0 when there is no album
        // provider. This first call also sends a tracking event.
        switchTab(currentTab);

        IntentFilter intentFilter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(closeReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved together with the selection, so restoreFragments can reopen the same tab.
        outState.putInt("tab", currentTab);
        getPickerState().getSelectionManager().saveState(outState);
        super.onSaveInstanceState(outState);
    }



    private void initViews() {
        // 顶部导航栏
        backButton = (TextView) findViewById(ViewIds.back_icon);
        backButton.setText("返回");
        titleView = (TextView) findViewById(ViewIds.nav_bar_title);
        nextButton = (TextView) findViewById(ViewIds.next_txt);
        dividerView = findViewById(ViewIds.nav_divide_line);
        dividerView.setVisibility(View.GONE);

        // 底部切换按钮
        tabLayout = findViewById(ViewIds.picker_tab_layout);
        tabViews[0] = findViewById(ViewIds.tab_btn_0);
        tabViews[1] = findViewById(ViewIds.tab_btn_1);

        tabTexts[0] = (TextView) findViewById(ViewIds.tab_text0);
        tabTexts[1] = (TextView) findViewById(ViewIds.tab_text1);

        dividerView.setVisibility(View.GONE);

        backButton.setVisibility(getPickerState().isSelectingMode() ? View.VISIBLE : View.GONE);

        // With a provider, tab 1 is labelled with the brand name, or a fixed label when that name
        // is empty. Without a provider the tab bar is hidden and tab 0 is forced.
        if (getAlbumProvider() != null) {
            String brandName = QuarorixInApplication.getInstance().getBrandName();
            tabTexts[1].setText(TextUtils.isEmpty(brandName) ? "应用相册" : brandName);
        } else {
            currentTab = 0;
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Each tab starts with a copy of every intent extra, and its own loadCmd and enableSubUi are
     * then set on top. Tab 0 always uses loadCmd 2. Tab 1 uses loadCmd 3 with AlbumListFragment
     * when the provider supports categories, or loadCmd 1 with AlbumFragment when it does not.
     * Without a remote album it keeps the defaults.
     */
    private void initTabArguments() {
        for (int i = 0; i < tabArguments.length; i++) {
            if (getIntent().getExtras() != null) {
                tabArguments[i].putAll(getIntent().getExtras());
            }
        }

        // 系统相册 切换按钮 settings
        tabArguments[0].putBoolean("enableSubUi", true);
        tabArguments[0].putInt("loadCmd", 2);

        tabArguments[0].putInt("timeOrder", 1);


        // 应用拍摄  切换按钮 settings
        if (isRemoteAlbumEnabled() && getAlbumProvider().supportCategory()) { // 分类逻辑
            tabFragmentClasses[1] = AlbumListFragment.class.getName();
            tabArguments[1].putBoolean("enableSubUi", true);
            tabArguments[1].putInt("loadCmd", 3);
        } else if (isRemoteAlbumEnabled() && !getAlbumProvider().supportCategory()) {
            tabFragmentClasses[1] = AlbumFragment.class.getName();
            tabArguments[1].putBoolean("enableSubUi", true);
            tabArguments[1].putInt("loadCmd", 1);
        } else {
            Log.d(TAG, "hide remote album list entrance!");
        }
    }

    private void switchTab(int index) {
        // switch fragment
        showTabFragment(index);

        // currentTab changes only after the fragment transaction is queued. The tracking event
        // name depends on whether tab 1 is now selected.
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected((index == i));
        }

        ActivityUtils.trackEvent((currentTab == 1 ? "inpin_album_lofuv" : "inpin_album_sysuv"), null, QuarorixInApplication.getInstance().getCurrentProduct().getTag(), false);
    }


    private void showTabFragment(int index) {
        // Each switch hides every created fragment and then shows or adds the target, all in one
        // transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        if (tabFragments[index] == null) {
            try {
                // If instantiation throws, the error is only logged and the slot stays null, so a
                // later switch tries again.
                tabFragments[index] = Fragment.instantiate(this, tabFragmentClasses[index], null);
                tabFragments[index].setArguments(tabArguments[index]);
                // Tagged with the class name so restoreFragments can match it after recreation.
                transaction.add(ViewIds.frame_layout, tabFragments[index], tabFragmentClasses[index]);
                Log.d(TAG, tabFragmentClasses[index] + " first create");
            } catch (Exception e) {
                Log.e(TAG, "switchFragment error:" + e);
            }
        } else {
            transaction.show(tabFragments[index]);
        }
        // commitAllowingStateLoss lets the switch commit even after state has been saved, in which
        // case the change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setNextText(String text) {
        nextButton.setText(text);
    }


    /**
     * 用于底部页签选中逻辑
     * @param savedInstanceState
     */
    private void restoreFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("tab");

            // restore fragments
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // With no fragments to reattach, the method returns here, before the selection is
            // restored below.
            if (fragments == null || fragments.size() == 0) return;
            Log.d(TAG, "restore fragment");
            for (Fragment fragment : fragments) {
                for (int i = 0; i < tabFragmentClasses.length; i++) {
                    // Fragments are matched by tag. Both tabs can carry the AlbumListFragment tag,
                    // so its loadCmd tells them apart: 2 for tab 0, 3 for tab 1.
                    if (tabFragmentClasses[i].equalsIgnoreCase(fragment.getTag())) {
                        if (AlbumListFragment.class.isInstance(fragment)) {
                            AlbumPresenter.ViewState stat = ((AlbumListFragment) fragment).getUiConfig();
                            if (stat != null) {
                                if ((i == 0 && stat.getLoadCmd() == 2) || (i == 1 && stat.getLoadCmd() == 3)) {
                                    tabFragments[i] = fragment;
                                    break;
                                }
                            }
                        } else {
                            // Any other fragment whose tag matches, such as an AlbumFragment on
                            // tab 1, is used as it is.
                            tabFragments[i] = fragment;
                            break;
                        }
                    }
                }
            }

            getPickerState().getSelectionManager().restoreState(savedInstanceState);
        } else {
            // A fresh start always opens on tab 0.
            currentTab = 0;
        }
    }

    /**
     * One of the NavBarView methods through which the hosted fragment sets the nav bar's texts,
     * visibility and click handlers.
     */
    @Override
    public void setNavBarVisibility(int visibility) {
        nextButton.setVisibility(visibility);
    }

    @Override
    public void setTitle(String text) {
        titleView.setText(text);
    }

    @Override
    public void setTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
        titleView.setBackgroundColor(Color.GREEN);
    }

    /**
     * Hides only fragments that have been created. Null slots are skipped.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                transaction.hide(tabFragments[i]);
            }
        }
    }

    @Override
    public void setBackText(String text) {
        backButton.setText(text);
    }

    @Override
    public void setBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    @Override
    public void setNextClickListener(OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }
}
