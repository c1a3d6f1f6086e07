/*
 * Drives MainActivity, the home screen whose three-page ViewPager holds the photo picker, the
 * archive picker and the filter store, over the sample albums from PhotoStore and the server
 * responses the app fetches. start builds and resumes the activity and idles the main looper,
 * startGranted grants storage first, and startWithPhotos also installs the samples and waits for
 * four photos in the grid. Fragment pages and RecyclerView rows exist only after layout, so
 * helpers measure the whole window at 1080x1920 before reading view holders. waitFor polls with
 * looper idles for work that finishes on background threads.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.settings.SettingActivity;
import com.netease.loftercam.update.UpdateService;
import com.netease.loftercam.widget.DownloadDialog;
import com.netease.loftercam.widget.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.fragment.ArchivePickerFragment;
import app.fragment.FilterStoreFragment;
import app.fragment.PhotoPickerFragment;
import stubs.media.MediaStoreProvider;
import stubs.media.PhotoStore;

/**
 * The home screen as the program opens it, over the photo store stand-in (sample albums "Travel"
 * and "Family") and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application Robolectric made for the current test; each test gets a new one, so
     * preferences and granted permissions do not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Glide is one per JVM, but Robolectric empties the main looper after each test: a load whose
     * result was posted but not yet delivered when a test ended (the home screen's off-screen store
     * page starts the ad's) stays "running" in Glide's engine, and a later test's request for the
     * same image at the same size joins it and never completes. Each test gets a new Glide.
     */
    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    @Test
    public void tabsShowTheirFragments() {
        MainActivity activity = startWithPhotos();
        ViewPager pager = activity.findViewById(R.id.vpPager);

        // The photo page is selected at start, and the album spinner shows only while it is
        // current.
        assertShown(pager, 0, PhotoPickerFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinnerLayout).getVisibility());

        activity.findViewById(R.id.llCollections).performClick();
        idle();
        assertShown(pager, 1, ArchivePickerFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCollectionsTitle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spinnerLayout).getVisibility());

        activity.findViewById(R.id.llFilterStore).performClick();
        idle();
        assertShown(pager, 2, FilterStoreFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvFilterStoreTitle).getVisibility());
        // the store lists the server's first page of filter teams (after its ad)
        final ListView store = page(activity, 2).getView().findViewById(R.id.more_list_view);
        // The count of 6 includes the ad row at position 0, so the first filter team is at
        // position 1.
        waitFor("the filter teams", () -> store.getAdapter().getCount() == 6);
        // getView with a null convertView builds the row straight from the adapter, so no ListView
        // layout is needed to read it.
        View row = store.getAdapter().getView(1, null, store);
        assertEquals("胶片时光", ((TextView) row.findViewById(R.id.more_item_filter_name)).getText().toString());

        activity.findViewById(R.id.llSelectImage).performClick();
        idle();
        assertShown(pager, 0, PhotoPickerFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinnerLayout).getVisibility());
    }

    @Test
    public void theStoreAdOpensItsPageAndAFilterTeamItsOwnAndUsingItReturnsToThePhotos() {
        MainActivity activity = startWithPhotos();
        activity.findViewById(R.id.llFilterStore).performClick();
        idle();
        final ListView store = page(activity, 2).getView().findViewById(R.id.more_list_view);
        waitFor("the filter teams", () -> store.getAdapter().getCount() == 6);

        // the ad (position 2 on the server) is the first row and shows its image
        layout(store);
        // After layout, child 0 is the ad row; it has no team name view, which sets it apart from
        // the team rows.
        View adRow = store.getChildAt(0);
        assertNull(adRow.findViewById(R.id.more_item_filter_name));
        ImageView adImage = adRow.findViewById(R.id.more_item_model_image);
        waitFor("the ad's image", () -> adImage.getDrawable() instanceof BitmapDrawable);
        store.performItemClick(adRow, 0, 0);
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopularizedWebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(2, ad.getIntExtra("source_activity", 0));
        assertEquals("http://www.printshop.example/yin/photo/index", ad.getStringExtra("advertisement_url"));

        // Position 1 is the first team, and its aft_id of 1 is the id that
        // FilterTeamDetailActivityTest opens.
        store.performItemClick(store.getAdapter().getView(1, null, store), 1, 1);
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterTeamDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.intent.getIntExtra("aft_id", 0));

        // the team page answers 1 once its filters are used
        shadowOf(activity).receiveResult(detail.intent, 1, null);
        idle();
        // Result code 1 from the team page moves the pager back to the photo page.
        assertShown((ViewPager) activity.findViewById(R.id.vpPager), 0, PhotoPickerFragment.class);
    }

    @Test
    public void photoGridShowsThePhotoStorePictures() {
        MainActivity activity = startWithPhotos();

        // every sample of 200 px and more, newest first
        assertEquals(Arrays.asList("party.jpg", "tower.jpg", "sea.jpg", "garden.jpg"), gridNames(activity));

        // a tap opens the photo in the editor
        grid(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageRenderActivity.class.getName(), intent.getComponent().getClassName());
        // Position 1 in the newest-first grid is tower.jpg from the Travel album.
        assertTrue(intent.getStringExtra("imgPath").endsWith("Travel/tower.jpg"));
    }

    @Test
    public void albumDropDownListsTheAlbumsAndShowsTheOnePicked() {
        MainActivity activity = startWithPhotos();

        activity.findViewById(R.id.spinnerLayout).performClick();
        // The album list opens in a PopupWindow, which is read from the application's shadow
        // rather than the activity's.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView albums = popup.getContentView().findViewById(R.id.spinner_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            View row = albums.getAdapter().getView(i, null, albums);
            names.add(((TextView) row.findViewById(R.id.label)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvLabelNum)).getText());
        }
        // Row 0 is the all-photos entry with 4, then the two sample albums with 2 photos each.
        assertEquals(Arrays.asList("所有图片 4", "Family 2", "Travel 2"), names);

        // Position 2 is Travel; picking it closes the popup and limits the grid to that album,
        // still newest first.
        albums.performItemClick(null, 2, 2);
        idle();
        assertFalse(popup.isShowing());
        assertEquals("Travel", ((TextView) activity.findViewById(R.id.tvDirectoryName)).getText().toString());
        assertEquals(Arrays.asList("tower.jpg", "sea.jpg"), gridNames(activity));
    }

    @Test
    public void theCollageBarSelectsPhotosAndATemplateOpensTheCollageEditor() {
        MainActivity activity = startWithPhotos();
        RecyclerView templates = activity.findViewById(R.id.rlJigsaw_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlJigsaw_text).getVisibility());

        // a tap on the collage bar, then photo taps mark the photos
        tapCollageBar(activity);
        tapPhoto(grid(activity), 0);
        tapPhoto(grid(activity), 2);
        // In select mode a photo tap only marks the photo and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, checkMark(grid(activity), 0).getVisibility());
        assertEquals(View.GONE, checkMark(grid(activity), 1).getVisibility());
        assertEquals(View.VISIBLE, checkMark(grid(activity), 2).getVisibility());

        // With photos selected, the bar's hint text hides and the template list fills with the
        // templates for that photo count.
        assertEquals(View.GONE, activity.findViewById(R.id.rlJigsaw_text).getVisibility());
        // assets/template_layout.xml has two templates of two photos
        assertEquals(2, templates.getAdapter().getItemCount());
        templates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_model_layout).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleModelActivity.class.getName(), intent.getComponent().getClassName());
        // The paths follow tap order, party from position 0 and then sea from position 2, and
        // id_of_template is the tapped template position, 1.
        List<String> paths = intent.getStringArrayListExtra("selected_paths");
        assertEquals(2, paths.size());
        assertTrue(paths.get(0).endsWith("party.jpg"));
        assertTrue(paths.get(1).endsWith("sea.jpg"));
        assertEquals(2, intent.getIntExtra("num_of_slots", 0));
        assertEquals(1, intent.getIntExtra("id_of_template", -1));

        // a second tap on the bar leaves select mode: a photo tap opens the editor again
        tapCollageBar(activity);
        assertEquals(View.GONE, checkMark(grid(activity), 0).getVisibility());
        tapPhoto(grid(activity), 1);
        assertEquals(ImageRenderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraAndSettingsButtonsOpenTheirScreens() {
        MainActivity activity = startWithPhotos();

        activity.findViewById(R.id.llCameraBtn).performClick();
        assertEquals(UseCameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.ivSettings).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStoragePermissionShowsTheWarningUntilItIsGranted() {
        PhotoStore.installSamples();
        MainActivity activity = start();
        // start grants nothing, so the activity asks for storage with request code 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The refusal is delivered by calling onRequestPermissionsResult directly, as the system
        // would.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvStorageKnow).performClick();
        idle();
        // Once the dialog is dismissed, the photo page shows its storage warning and the grid
        // stays empty.
        assertFalse(dialog.isShowing());
        View warning = page(activity, 0).getView().findViewById(R.id.tvStorageWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(gridNames(activity).isEmpty());

        // tapping the warning asks again; granted, the photos load and the warning goes
        warning.performClick();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The shadow's permission state and the delivered result both report granted, so the
        // reload sees a consistent state.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the photos", () -> grid(activity).getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void newFilterBadgeShowsUntilTheStoreIsOpened() {
        consentToNetwork();
        // Consent starts the filter version fetch; a nonzero value must be in place before the
        // activity starts and decides whether to show the badge.
        waitFor("the filter version", () -> ((AppContext) app).getFilterVersion() != 0);
        MainActivity activity = startWithPhotos();
        View badge = activity.findViewById(R.id.ivNewFilterWarning);
        assertEquals(View.VISIBLE, badge.getVisibility());

        activity.findViewById(R.id.llFilterStore).performClick();
        // The badge hides as soon as the store tab is clicked, with no looper idle in between.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // the seen version is kept: the next home screen shows no badge
        MainActivity next = startWithPhotos();
        assertEquals(View.INVISIBLE, next.findViewById(R.id.ivNewFilterWarning).getVisibility());
    }

    @Test
    public void updateNoticeShowsWhenTheConfigHasANewVersion() {
        consentToNetwork();
        // The activity starts only after the config has arrived, so its startup update check can
        // see the new version.
        waitFor("the server config", () -> ((AppContext) app).getConfig() != null);
        startWithPhotos();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        assertEquals("新增6款滤镜\n修复拍照时偶尔卡顿的问题",
                ((TextView) dialog.findViewById(R.id.tvUpdateMessage)).getText().toString());

        dialog.findViewById(R.id.tvUpdateConfirm).performClick();
        assertFalse(dialog.isShowing());
        // With the default network state, confirming starts UpdateService at once with the
        // download address in Key_Down_Url.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://api.camera.example/download/loftcam-3.7.0.apk", download.getStringExtra("Key_Down_Url"));
    }

    @Test
    public void withoutWifiTheUpdateWaitsForTheDownloadToBeConfirmed() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is marked disconnected before consent, so confirming the update first opens a
        // DownloadDialog instead of starting the service.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        consentToNetwork();
        waitFor("the server config", () -> ((AppContext) app).getConfig() != null);
        startWithPhotos();

        ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdateConfirm).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DownloadDialog);
        assertTrue(ask.isShowing());
        // No service has started yet; the download starts only on the second confirm.
        assertNull(shadowOf(app).getNextStartedService());

        ask.findViewById(R.id.tvDownloadDialogConfirm).performClick();
        assertFalse(ask.isShowing());
        assertEquals("http://api.camera.example/download/loftcam-3.7.0.apk",
                shadowOf(app).getNextStartedService().getStringExtra("Key_Down_Url"));
    }

    @Test
    public void noMoreThanFourPhotosAreSelectedAcrossBothTabs() throws Exception {
        // installSamplesAndACollage adds a fifth photo that the collections tab lists but the
        // photo grid leaves out.
        File collage = installSamplesAndACollage();
        MainActivity activity = startGranted();
        waitFor("the photos", () -> grid(activity).getAdapter().getItemCount() == 4);
        RecyclerView collections = page(activity, 1).getView().findViewById(R.id.rvPhotos);
        waitFor("the collection", () -> collections.getAdapter().getItemCount() == 1);

        tapCollageBar(activity);
        for (int i = 0; i < 4; i++) {
            tapPhoto(grid(activity), i);
        }
        RecyclerView templates = activity.findViewById(R.id.rlJigsaw_list);
        // After four photos are selected, the list holds the two templates with four slots, as
        // num_of_slots below confirms.
        assertEquals(2, templates.getAdapter().getItemCount());

        // a fifth photo, from the collections tab, is refused
        tapPhoto(collections, 0);
        // The refusal shows a toast and leaves the selection and the template list unchanged.
        assertEquals("最多只能选择4张照片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, templates.getAdapter().getItemCount());
        templates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_model_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("num_of_slots", 0));
        assertEquals(4, intent.getStringArrayListExtra("selected_paths").size());
        // The collage path is missing from the intent, which shows that the fifth tap added
        // nothing.
        assertFalse(intent.getStringArrayListExtra("selected_paths").contains(collage.getPath()));

        // one photo less (its check mark tapped), and the collection's photo may join
        checkMark(grid(activity), 3).performClick();
        // Tapping the fourth photo's check mark deselects it and leaves three, so the collection's
        // photo can be the fourth.
        idle();
        tapPhoto(collections, 0);
        templates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_model_layout).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("num_of_slots", 0));
        assertTrue(intent.getStringArrayListExtra("selected_paths").contains(collage.getPath()));
    }

    @Test
    public void loftcamPhotosShowOnlyInTheCollectionsTab() throws Exception {
        File collage = installSamplesAndACollage();
        MainActivity activity = startGranted();
        waitFor("the photos", () -> grid(activity).getAdapter().getItemCount() == 4);

        // The collage is left out of the photo grid, which still shows only the four samples.
        assertFalse(gridNames(activity).contains("collage.jpg"));
        activity.findViewById(R.id.llCollections).performClick();
        idle();
        RecyclerView collections = page(activity, 1).getView().findViewById(R.id.rvPhotos);
        waitFor("the collection", () -> collections.getAdapter().getItemCount() == 1);
        // The no-image notice hides once the collection holds a photo.
        assertEquals(View.GONE, page(activity, 1).getView().findViewById(R.id.noImageNotice).getVisibility());

        // a tap opens it in the photo viewer
        layout(collections);
        collections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer gets the whole collection as archive_list and the tapped position as
        // current_index.
        assertEquals(Arrays.asList(collage.getPath()), intent.getStringArrayListExtra("archive_list"));
        assertEquals(0, intent.getIntExtra("current_index", -1));
    }

    // ---- helpers

    /** The samples, and one collage in the LOFTCam album, where the app saves its collages. */
    private static File installSamplesAndACollage() throws Exception {
        // installSamples returns the media store provider, and its scan registers the copied file
        // so the app's queries can find it.
        MediaStoreProvider store = PhotoStore.installSamples();
        File loftcam = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LOFTCam");
        loftcam.mkdirs();
        File collage = new File(loftcam, "collage.jpg");
        // The collage is a copy of the garden.jpg sample, so it is a real image file the album
        // queries can list.
        Files.copy(new File(loftcam.getParentFile(), "Family/garden.jpg").toPath(), collage.toPath());
        store.scan(collage);
        return collage;
    }

    /** What the privacy consent does: consent saved, then the server config and filter version are fetched. */
    private void consentToNetwork() {
        // commit writes synchronously, so the consent flag is stored before initCrashReporting
        // runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showPermission", true).commit();
        ((AppContext) app).initCrashReporting();
    }

    private MainActivity startWithPhotos() {
        PhotoStore.installSamples();
        MainActivity activity = startGranted();
        // Four items in the grid means all the sample photos of 200 px and more have loaded before
        // the test goes on.
        waitFor("the photos", () -> grid(activity).getAdapter().getItemCount() == 4);
        return activity;
    }

    private MainActivity startGranted() {
        // Storage is granted before the activity is built, so its permission check at create
        // already finds the grant.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start();
    }

    private MainActivity start() {
        // setup runs create, start, post-create, resume and visible, and the idle then runs the
        // work those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The pager is at index and shows that page's fragment. */
    private static void assertShown(ViewPager pager, int index, Class<?> type) {
        assertEquals(index, pager.getCurrentItem());
        // The isResumed and parent checks rely on getItem returning the fragment already attached
        // to the pager, not a new instance.
        Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        assertTrue(type.isInstance(fragment));
        assertTrue(fragment.isResumed());
        assertTrue(fragment.getView().getParent() == pager);
    }

    private static Fragment page(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.vpPager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static RecyclerView grid(MainActivity activity) {
        // Page 1 has its own rvPhotos view, so the lookup starts from page 0's fragment view
        // rather than the activity.
        return page(activity, 0).getView().findViewById(R.id.rvPhotos);
    }

    /** File names of the photos the grid shows, in order. */
    private List<String> gridNames(MainActivity activity) {
        RecyclerView grid = grid(activity);
        layout(grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // An album photo's getName holds a path here; wrapping it in a File keeps only the
            // last segment, so .../Travel/sea.jpg becomes sea.jpg.
            names.add(new File(((app.ui.adapter.PhotoAdapter) grid.getAdapter()).getAlbumPhotos().get(i).getName()).getName());
        }
        return names;
    }

    private void tapPhoto(RecyclerView list, int position) {
        layout(list);
        // Layout first so the holder at that position exists, and idle after so updates the click
        // posted are applied before the next check.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_photo).performClick();
        idle();
    }

    private View checkMark(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_checkbox_selected);
    }

    /** A finger's tap at the collage bar's right end, where no template lies. */
    private void tapCollageBar(MainActivity activity) {
        View bar = activity.findViewById(R.id.rlJigsaw);
        layout(bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The touch point is 4 px inside the bar's right edge in window coordinates; a bar at x 0
        // that is 1080 px wide is touched at x 1076.
        float x = at[0] + bar.getWidth() - 4;
        float y = at[1] + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and up events go through the root view, so they reach whatever view lies at
        // that point, as a finger's touch would.
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void layout(View view) {
        idle();
        View root = view.getRootView();
        // The whole window is measured as a 1080x1920 screen, so every child, including pager
        // pages and list rows, gets a real size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        // Runs everything queued on the paused main looper; results that background threads post
        // are handled only when this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // waitFor allows 20 s and idles every 20 ms; on timeout it fails with a message naming the
        // condition it was waiting for.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion error, so callers need no throws clause.
                throw new AssertionError(e);
            }
        }
    }
}
