/*
 * Runs the main screen: a pager with a photo picker on tab 0, an archive picker on tab 1 and the
 * filter store on tab 2, plus buttons that open the camera and settings screens. onCreate must
 * call initViews, setupPages and setListeners in that order, since each uses views or adapters the
 * previous one creates. Pickers report selections through onSelectionsMapped, which merges them
 * into selectedPaths, refreshes the collage template strip and sends the count back to both
 * pickers. Once storage access is granted, albums load into collectionList, which the album
 * dropdown shares, and go to the registered listeners.
 */
package com.netease.loftercam.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callbacks.ItemTapListener;
import app.callbacks.SelectionMapListener;
import app.camera.AnalyticsInit;
import app.camera.DensityUtils;
import app.camera.ExifUtils;
import app.camera.LoftAlbumLoader;
import app.camera.PermissionUtils;
import app.camera.TemplateLayoutManager;
import app.camera.ViewAnimator;
import app.fragment.ArchivePickerFragment;
import app.fragment.FilterStoreFragment;
import app.fragment.PhotoPickerFragment;
import app.model.FilterCategory;
import app.model.ImageInfo;
import app.model.SelectionState;
import app.ui.adapter.DirectoryAdapter;
import app.ui.adapter.FragmentPageAdapter;
import app.ui.adapter.ModelAdapter;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.settings.SettingActivity;
import com.netease.loftercam.widget.UpdateDialog;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The main activity of loftercam
 */
public class MainActivity extends FragmentActivity implements SelectionMapListener {

    /**
     * Receives the album list each time loadCollections finishes; only one listener is held, set
     * through setCollectionsListener.
     */
    public interface CollectionsListener {
        void onLoaded(List<FilterCategory> internalDirs);
    }

    /**
     * Receives the album that the loader reports as last selected, delivered right after the list.
     */
    public interface SelectionListener {
        void onSelected(FilterCategory selectedDir);
    }

    FragmentPageAdapter pagerAdapter;
    /**
     * The three pages, created in setupPages in the order 0 photo picker, 1 archive picker, 2
     * filter store; the collage bar and notifyCountChanged call into both pickers.
     */
    PhotoPickerFragment imageFragment;
    FilterStoreFragment filterStoreFragment;
    ArchivePickerFragment collectionsFragment;

    private List<Fragment> fragments;
    /**
     * Same list instance the dropdown adapter is built on; loadCollections clears and refills it
     * only while a CollectionsListener is set, and dropdown row indices read from it.
     */
    private List<FilterCategory> collectionList = new ArrayList<>();
    /**
     * Last album picked from the dropdown; its subtitle is shown in directoryName.
     */
    private FilterCategory selectedCollection = null;
    /**
     * Cursor width and start offset in pixels, set by setupIndicator; their sum is the distance
     * the cursor slides per tab.
     */
    private int indicatorWidth; //indicator width
    private float indicatorOffset;//indicator init offset
    /**
     * Tab the cursor currently sits under; -1 until setupPages calls updateTabIcons(0), and read
     * by onPageSelected as the start of the slide.
     */
    private int currentPage = -1; //current tab position
    /**
     * Paths from both pickers, rebuilt on each onSelectionsMapped and passed to the template
     * screen together with selectedCount.
     */
    private ArrayList<String> selectedPaths; //list of selected photo paths
    private int selectedCount = 0; //store the selected photo total
    private CollectionsListener collectionsListener;
    private SelectionListener selectionListener;
    private AppContext appContext;
    /**
     * Opened by updateFilterWarning and later written by updateTabIcons, so it must be set before
     * tab 2 is shown.
     */
    private SharedPreferences preferences;
    /**
     * Filter-store version last read from the app context; stored as seen when the user opens tab
     * 2.
     */
    private int filterStoreVersion;

    private ViewPager viewPager;
    private LinearLayout selectImageLayout;
    private LinearLayout collectionsLayout;
    private LinearLayout filterStoreLayout;
    private LinearLayout cameraButtonLayout;
    private ImageView filterStoreIcon;
    private ImageView selectImageIcon;
    private ImageView collectionsIcon;
    private ImageView newFilterWarning;
    private ImageView cursorLine;
    private TextView jigsawText;
    private RecyclerView jigsawList;
    private TextView collectionsTitle;
    private TextView filterStoreTitle;
    private TextView printerText;
    private ModelAdapter jigsawAdapter;
    private ImageView settingsButton;
    private RelativeLayout spinnerLayout;
    private TextView directoryName;

    /**
     * Shared by the three tab layouts, the camera button and the settings button, and dispatched
     * by view id: tabs go through selectTab, while camera and settings start their screens and log
     * an analytics event.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llSelectImage:
                    selectTab(0);
                    break;
                case R.id.llCollections:
                    selectTab(1);
                    break;
                case R.id.llFilterStore:
                    selectTab(2);
                    break;
                case R.id.llCameraBtn:
                    Intent intent = new Intent(MainActivity.this, UseCameraActivity.class);
                    startActivity(intent);
                    DATracker.getInstance().trackEvent("启动相机次数");

                    break;
                case R.id.ivSettings:
                    startActivity(new Intent(MainActivity.this,SettingActivity.class));
                    DATracker.getInstance().trackEvent("进入设置页面");
                    break;
            }
        }
    };

    /**
     * Shows the update notice only when the app context holds a config whose isSelected() is true;
     * close just dismisses it, confirm hands over to UpdateClickListener with the same config.
     */
    private void showNotice() {
        final SelectionState selectionState = appContext.getConfig();
        if (selectionState != null && selectionState.isSelected()) {
            final UpdateDialog dialog = new UpdateDialog(this);
            dialog.show();
            dialog.setMessage(selectionState.getIconPath());
            dialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setConfirmListener(new UpdateClickListener(this, dialog, selectionState));
        }
    }

    /**
     * Looks up every view the activity uses later, so it must run before setupPages and
     * setListeners; it also sets the collage bar's tap handler and the title fonts.
     */
    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.vpPager);
        selectImageLayout = (LinearLayout) findViewById(R.id.llSelectImage);
        collectionsLayout = (LinearLayout) findViewById(R.id.llCollections);
        filterStoreLayout = (LinearLayout) findViewById(R.id.llFilterStore);
        cameraButtonLayout = (LinearLayout) findViewById(R.id.llCameraBtn);

        newFilterWarning = (ImageView) findViewById(R.id.ivNewFilterWarning);
        cursorLine = (ImageView) findViewById(R.id.ivCursorLine);
        RelativeLayout jigsawLayout = (RelativeLayout) findViewById(R.id.rlJigsaw);
        jigsawText = (TextView) findViewById(R.id.rlJigsaw_text);
        jigsawList = (RecyclerView) findViewById(R.id.rlJigsaw_list);
        // A tap on the collage bar switches both pickers into select mode, and a second one back.
        jigsawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageFragment.toggleSelectMode();
                collectionsFragment.toggleSelectMode();
            }
        });

        filterStoreIcon = (ImageView) findViewById(R.id.ivFilterStore);
        selectImageIcon = (ImageView) findViewById(R.id.ivSelectImage);
        collectionsIcon = (ImageView) findViewById(R.id.ivCollections);

        spinnerLayout = (RelativeLayout)findViewById(R.id.spinnerLayout);

        collectionsTitle = (TextView) findViewById(R.id.tvCollectionsTitle);
        filterStoreTitle = (TextView) findViewById(R.id.tvFilterStoreTitle);
        printerText = (TextView) findViewById(R.id.tv_in_printer);
        settingsButton = (ImageView) findViewById(R.id.ivSettings);

        // Applies the same asset font to the three titles that updateTitleColors fades in and out.
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", collectionsTitle);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", filterStoreTitle);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", printerText);

        directoryName = (TextView) findViewById(R.id.tvDirectoryName);

    }

    /**
     * Builds the three pages, the collage template strip, the cursor and the album dropdown, then
     * marks tab 0 as current.
     */
    private void setupPages() {
        imageFragment = PhotoPickerFragment.newInstance();
        collectionsFragment = ArchivePickerFragment.newInstance();
        filterStoreFragment = FilterStoreFragment.newInstance();


        fragments = new ArrayList<Fragment>();
        fragments.add(imageFragment);
        fragments.add(collectionsFragment);
        fragments.add(filterStoreFragment);

        pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Runs before setListeners adds the page-change listener, so it starts no cursor
        // animation.
        viewPager.setCurrentItem(0);
        // A limit of 4 is above the page count of 3, so the pager keeps all three fragments alive
        // and none is rebuilt on tab switches.
        viewPager.setOffscreenPageLimit(4);

        selectedPaths = new ArrayList<>();
        // Horizontal strip of templates for the current selection, filled by onSelectionsMapped;
        // its tap handler is set in setListeners.
        jigsawList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        jigsawList.setHasFixedSize(true);
        jigsawAdapter = new ModelAdapter(this);
        jigsawList.setAdapter(jigsawAdapter);
        setupIndicator();
        // Also opens preferences, which updateTabIcons writes once tab 2 is viewed.
        updateFilterWarning();

        RelativeLayout l = (RelativeLayout)findViewById(R.id.spinnerLayout);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", directoryName);
        showCollectionSpinner(l);

        // Sets currentPage to 0 so the first page change slides the cursor from tab 0.
        updateTabIcons(0);
    }

    /**
     * Sizes the tab cursor from dp constants and shifts its image right by the offset, the
     * cursor's place for tab 0. Example: 189 × 0.25 = 47.25 dp width and 31.5 × 0.25 = 7.875 dp
     * offset give about 55 dp per tab, each part converted to pixels by DensityUtils.dpToPx.
     */
    private void setupIndicator() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        indicatorWidth = DensityUtils.dpToPx(this, 189 * 0.25f);
        indicatorOffset = DensityUtils.dpToPx(this, 31.5f * 0.25f);
        Matrix cursorMatrix = new Matrix();
        cursorMatrix.postTranslate(indicatorOffset, 0);
        cursorLine.setImageMatrix(cursorMatrix);

    }

    /**
     * Wires the buttons, the template strip and the pager listener; it needs jigsawAdapter from
     * setupPages, so it must run after it.
     */
    private void setListeners() {
        cameraButtonLayout.setOnClickListener(tabClickListener);
        selectImageLayout.setOnClickListener(tabClickListener);
        collectionsLayout.setOnClickListener(tabClickListener);
        filterStoreLayout.setOnClickListener(tabClickListener);
        settingsButton.setOnClickListener(tabClickListener);

        // Opens the single-template screen with the merged paths, their count as slot number and
        // the tapped template id.
        jigsawAdapter.setModelClickListener(new ItemTapListener() {
            @Override
            public void onItemTapped(View v, int id) {
                Intent intent = new Intent(MainActivity.this, SingleModelActivity.class);
                intent.putStringArrayListExtra("selected_paths", selectedPaths);
                intent.putExtra("num_of_slots", selectedCount);
                intent.putExtra("id_of_template", id);
                startActivity(intent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTitleColors(position);
                // One tab step in pixels; the slide runs from the old tab to the new one, e.g.
                // from step × 0 to step × 2 when jumping from tab 0 to tab 2.
                float seg = indicatorWidth + indicatorOffset;
                Animation animation = new TranslateAnimation(seg * currentPage, seg * position, 0, 0);
                // Keeps the cursor drawn at the end point, since the animation does not move the
                // view itself.
                animation.setFillAfter(true);
                animation.setDuration(200);
                cursorLine.startAnimation(animation);

                // Runs after the animation is built because it overwrites currentPage, the start
                // position the slide reads.
                updateTabIcons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Asks LoftAlbumLoader for the albums; its callback passes the list to collectionList and the
     * CollectionsListener, and the last selection to the SelectionListener.
     */
    private void loadCollections() {
        LoftAlbumLoader.loadLoftAlbums(this, new LoftAlbumLoader.LoftAlbumCallback() {
            @Override
            public void onLoftAlbumsLoaded(List<FilterCategory> loftCollections, FilterCategory lastSelection) {
                // Without a registered listener the list is dropped, leaving collectionList and
                // the dropdown empty.
                if (null != collectionsListener) {
                    collectionList.clear();
                    collectionList.addAll(loftCollections);

                    collectionsListener.onLoaded(loftCollections);
                }

                if (null != selectionListener) {
                    selectionListener.onSelected(lastSelection);
                }
            }
        });
    }

    /**
     * Shows the new-filter badge when the app's filter-store version differs from the last one
     * seen and is not 0. Example: version 3 with 2 stored shows it; version 0 always hides it;
     * nothing stored counts as 2.
     */
    private void updateFilterWarning() {
        preferences = getSharedPreferences("com.netease.loftercam.activity", MODE_PRIVATE);
        filterStoreVersion = appContext.getFilterVersion();
        int lastVersion = preferences.getInt("VERSION_OF_FILTER_STORE", 2);
        if (filterStoreVersion != lastVersion && filterStoreVersion != 0) {
            newFilterWarning.setVisibility(View.VISIBLE);
        } else {
            newFilterWarning.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request code 0 is matched in onRequestPermissionsResult, which loads the albums once the
     * user grants access.
     */
    public void checkStoragePermission() {
        // Load collections only if the storage permission has been granted.
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadCollections();
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        }

    }

    /**
     * Any result with result code 1 returns the pager to the first tab and refreshes the icons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == resultCode) {
            viewPager.setCurrentItem(0, true);
            updateTabIcons(0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    /**
     * Setup order matters: views, then pages, then listeners; showNotice and the tracker start
     * after that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application object is cast to AppContext, which supplies the update config and the
        // filter-store version.
        appContext = (AppContext) getApplication();

        initViews();
        setupPages();
        setListeners();
        // Posted, so it runs after the first layout: the pager has then attached its pages, whose
        // listeners the loader callback reaches.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                checkStoragePermission();
            }
        });
        showNotice();
        AnalyticsInit.initTracker(this);

    }

    /**
     * Closes the analytics tracker on each pause; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 comes from checkStoragePermission; an empty grantResults array, as when
        // the request is interrupted, falls to the denial branch.
        if (requestCode == 0) {

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: load the albums and hide the photo picker's storage warning.
                loadCollections();
                if(imageFragment!=null){
                    imageFragment.setStorageWarningVisible(false);
                }
            } else {
                // Denied: show an explanatory dialog whose button only dismisses it; any dismissal
                // turns the picker's storage warning on, and the albums stay unloaded.
                View warningView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_write_external_storage_authority_warning,null);
                final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
                // Zero spacing lets the custom layout fill the dialog.
                alertDialog.setView(warningView,0,0,0,0);
                alertDialog.show();

                TextView tvStorageKnow = (TextView) warningView.findViewById(R.id.tvStorageKnow);
                TextView tv = (TextView) warningView.findViewById(R.id.tvStorageAuthorityWarning);
                ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tv);
                TextView tv1 = (TextView) warningView.findViewById(R.id.tvStorageAuthorityWarning1);
                ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tv1);
                ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tvStorageKnow);
                tvStorageKnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(imageFragment!=null){
                            imageFragment.setStorageWarningVisible(true);
                        }
                    }
                });



            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();

    }

    /**
     * Resets all three tab icons to their normal images, then sets the pressed image for pos; a
     * disabled filter-store layout keeps its disabled icon even when selected. Also records pos as
     * currentPage.
     */
    private void updateTabIcons(int pos) {
        currentPage = pos;
        selectImageIcon.setImageResource(R.drawable.main_fragment_image_selected);
        collectionsIcon.setImageResource(R.drawable.main_fragment_collections);
        if (filterStoreLayout.isEnabled()) {
            filterStoreIcon.setImageResource(R.drawable.main_fragment_filter_store);
        } else {
            filterStoreIcon.setImageResource(R.drawable.icon_main_filter_store_disabled);
        }
        switch (pos) {
            case 0:
                selectImageIcon.setImageResource(R.drawable.main_fragment_image_selected_pressed);
                break;
            case 1:
                collectionsIcon.setImageResource(R.drawable.main_fragment_collections_pressed);
                break;
            case 2:
                if (filterStoreLayout.isEnabled()) {
                    filterStoreIcon.setImageResource(R.drawable.main_fragment_filter_store_pressed);
                }
                break;
            default:
                break;
        }

        // Viewing tab 2 with the badge on hides it and stores the current version, so the badge
        // stays off until the app reports a different version.
        if (pos == 2 && newFilterWarning.getVisibility() == View.VISIBLE) {
            newFilterWarning.setVisibility(View.INVISIBLE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("VERSION_OF_FILTER_STORE", filterStoreVersion);
            editor.apply();
        }
    }

    /**
     * Forwards the dropdown row index unchanged to the photo picker; skipped before setupPages
     * creates it.
     */
    private void onCollectionPicked(int position) {
        if (null != imageFragment) {
            imageFragment.selectPosition(position);
        }
    }

    /**
     * Fades the per-tab views over 200 ms: tab 0 shows the album dropdown and settings button,
     * tabs 1 and 2 show only their own title, and an index with no case leaves everything as it
     * is.
     */
    private void updateTitleColors(int index) {
        switch (index) {
            case 0:
                ViewAnimator.fadeOut(this, collectionsTitle, 200);
                ViewAnimator.fadeOut(this, filterStoreTitle, 200);
                ViewAnimator.fadeOut(this, printerText, 200);
                ViewAnimator.fadeIn(this, spinnerLayout, 200);
                ViewAnimator.fadeIn(this, settingsButton, 200);
                break;

            case 1:
                ViewAnimator.fadeOut(this, filterStoreTitle, 200);
                ViewAnimator.fadeOut(this, spinnerLayout, 200);
                ViewAnimator.fadeOut(this, printerText, 200);
                ViewAnimator.fadeOut(this, settingsButton, 200);
                ViewAnimator.fadeIn(this, collectionsTitle, 200);
                break;

            case 2:
                ViewAnimator.fadeOut(this, collectionsTitle, 200);
                ViewAnimator.fadeOut(this, spinnerLayout, 200);
                ViewAnimator.fadeOut(this, printerText, 200);
                ViewAnimator.fadeOut(this, settingsButton, 200);
                ViewAnimator.fadeIn(this, filterStoreTitle, 200);
                break;

            case 3:
                ViewAnimator.fadeOut(this, collectionsTitle, 200);
                ViewAnimator.fadeOut(this, spinnerLayout, 200);
                ViewAnimator.fadeOut(this, settingsButton, 200);
                ViewAnimator.fadeOut(this, filterStoreTitle,200);
                ViewAnimator.fadeIn(this, printerText, 200);
                break;
        }
    }

    /**
     * Used by the tab buttons; moves the pager with a smooth scroll and updates the icons
     * directly.
     */
    private void selectTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex, true);
        updateTabIcons(tabIndex);
    }

    /**
     * Passes the selected total to both pickers so each can apply its selection limit.
     */
    public void notifyCountChanged(int count) {
        imageFragment.checkSelectLimit(count);
        collectionsFragment.limitSelection(count);

    }

    /**
     * Merges the selections under keys 0 and 1, key 0 first; a missing key adds nothing. Example:
     * two paths under 0 and one under 1 give selectedCount 3, the templates from getLayouts(2),
     * and a count of 3 sent to both pickers.
     */
    @Override
    public void onSelectionsMapped(SparseArray<ArrayList<String>> selectedIds) {
        selectedPaths.clear();
        if (null != selectedIds.get(0)) {
            selectedPaths.addAll(selectedIds.get(0));
        }
        if (null != selectedIds.get(1)) {
            selectedPaths.addAll(selectedIds.get(1));
        }
        selectedCount = selectedPaths.size();
        // The placeholder text shows only while nothing is selected.
        if (selectedCount > 0) {
            jigsawText.setVisibility(View.GONE);
        } else {
            jigsawText.setVisibility(View.VISIBLE);
        }

        List<ImageInfo> newLayouts = TemplateLayoutManager.getInstance(this).getLayouts(selectedCount - 1);
        jigsawAdapter.setLayouts(newLayouts);
        jigsawAdapter.setImagePaths(selectedPaths);
        jigsawAdapter.notifyDataSetChanged();
        notifyCountChanged(selectedCount);
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setCollectionsListener(CollectionsListener listener) {
        this.collectionsListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Builds the album dropdown: a full-screen focusable popup listing collectionList below
     * spinnerLayout, with the arrow rotating on open and back on dismiss.
     */
    private void showCollectionSpinner(final RelativeLayout spinnerLayout) {

        final ImageView arrowView = (ImageView)findViewById(R.id.arrowView);

        View spinnerView = LayoutInflater.from(this).inflate(R.layout.spinner_dropdown_items, null);
        final PopupWindow spinnerPopup = new PopupWindow(spinnerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        spinnerPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
        spinnerPopup.setAnimationStyle(R.style.Animation_dropdown);
        // Runs on every dismissal, whether by a row tap, a second tap on spinnerLayout or a tap
        // outside, so the arrow rotates back each time.
        spinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this,R.anim.arrow_reverse_rotate);
                animation.setFillAfter(true);
                arrowView.startAnimation(animation);
            }
        });

        final DirectoryAdapter spinnerAdapter = new DirectoryAdapter(this, collectionList);

        ListView spinnerList = (ListView) spinnerView.findViewById(R.id.spinner_list);
        spinnerList.setAdapter(spinnerAdapter);

        spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i indexes collectionList, the list the adapter was built on; the picked
                // album's subtitle goes into directoryName and the index goes on to the photo
                // picker.
                spinnerPopup.dismiss();
                selectedCollection = collectionList.get(i);
                directoryName.setText(selectedCollection.getSubtitle());
                onCollectionPicked(i);
            }
        });
        spinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping spinnerLayout toggles the popup: a tap while it shows closes it,
                // otherwise it opens below spinnerLayout and the arrow rotates.
                if (spinnerPopup.isShowing()) {
                    spinnerPopup.dismiss();
                } else {
                    spinnerPopup.showAsDropDown(spinnerLayout);
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.arrow_rotate);
                    animation.setFillAfter(true);
                    arrowView.startAnimation(animation);
                }
            }
        });
    }

}
