/*
 * Shows photos in a swipeable pager with a page counter, a title bar and toolbar that a tap hides
 * or shows, and overlays for EXIF details and sharing. The intent extra "source_activity" picks
 * the mode. 0 receives "photo_taken_list" and reverses it, so the last entry is shown first. Any
 * other value receives "archive_list" and a starting "current_index". currentPath and currentIndex
 * hold the current selection: the page listener updates them, and the edit, info, share and delete
 * actions read them. In mode 0, the back paths return the list, reversed again, as
 * "changed_photo_list".
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.GalleryPagerAdapter;
import app.callbacks.ItemBoundListener;
import app.share.WeiboShareManager;
import app.camera.ViewAnimator;
import app.camera.AnalyticsInit;
import app.camera.AppUtils;
import app.camera.FractionUtils;
import app.ui.adapter.ShareAdapter;
import app.share.ShareHelper;

import com.ezxr.loftercam.R;
import com.netease.loftercam.widget.ExifOperateView;
import com.netease.loftercam.widget.ShareOperateView;
import com.netease.mobidroid.DATracker;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PhotoGalleryActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout toolbarLayout;
    private ImageView backButton;
    private TextView guideText;
    private LinearLayout noPhotoHint;
    private RelativeLayout previewTitleLayout;

    private GalleryPagerAdapter pagerAdapter;
    private ArrayList<String> photoList;

    private ShareOperateView shareView;
    private ExifOperateView exifView;

    /**
     * Set only by the page-selected listener; initViews sets currentPath for the starting page but
     * leaves this field at its default of 0.
     */
    private int currentIndex;
    /**
     * Path of the photo on screen, read by the edit, info, share and delete actions; it stays null
     * in mode 0 when no photos were passed in.
     */
    private String currentPath;
    /**
     * 0 means freshly taken photos and any other value means archive browsing; it defaults to 1
     * when the intent carries no "source_activity" extra.
     */
    private int sourceActivity;
    /**
     * Display strings that loadExifInfo fills and onClick passes to the EXIF overlay; "--" marks a
     * value that could not be read.
     */
    private String imageSize;
    private String fileSize;
    private String focalLength;
    private String aperture;
    private String exposureTime;
    private String isoSpeed;

    /**
     * Passed to the pager adapter as the page tap handler. Both bars fade in only when both are
     * invisible, and both fade out whenever the toolbar is visible. Any other mix is left alone:
     * in the empty mode-0 state the toolbar is GONE, so a tap does nothing there.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (previewTitleLayout.getVisibility() == View.INVISIBLE && toolbarLayout.getVisibility() == View.INVISIBLE) {
                ViewAnimator.fadeIn(getApplicationContext(), previewTitleLayout, 200);
                ViewAnimator.fadeIn(getApplicationContext(), toolbarLayout, 200);
            } else if (toolbarLayout.getVisibility() == View.VISIBLE) {
                ViewAnimator.fadeOutInvisible(getApplicationContext(), previewTitleLayout, 200);
                ViewAnimator.fadeOutInvisible(getApplicationContext(), toolbarLayout, 200);
            }
        }
    };

    /**
     * Back first closes an open overlay, checking EXIF before share. Only when both are closed
     * does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (exifView.getVisibility() == View.VISIBLE) {
            ViewAnimator.fadeOut(this, exifView, 0);
        } else if (shareView.getVisibility() == View.VISIBLE) {
            ViewAnimator.fadeOut(this, shareView, 0);
        } else {
            // Mode 0 reports the list back to the caller. Inserting each item at index 0 reverses
            // it, so a displayed [c,b,a] returns as [a,b,c], which undoes the reversal made in
            // initViews and drops any deleted paths.
            if (sourceActivity == 0) {
                ArrayList<String> changedPhotoList = new ArrayList<>();
                for (String photoPath : photoList) {
                    changedPhotoList.add(0, photoPath);
                }
                Intent it = new Intent();
                it.putExtra("changed_photo_list", changedPhotoList);
                setResult(RESULT_OK, it);
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * One handler for the toolbar items, the title buttons and the overlay masks and buttons,
     * chosen by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exif_confirm_btn:
            case R.id.archive_exif_mask:
                ViewAnimator.fadeOut(this, exifView, 0);
                break;
            case R.id.archive_share_mask:
            case R.id.archive_share_cancel:
                ViewAnimator.fadeOut(this, shareView, 0);
                break;
            // The camera button is hidden in archive mode. It returns the reversed list as a
            // result in the same way back does, then closes.
            case R.id.ivPreviewCameraBtn:
                ArrayList<String> newPhotoList = new ArrayList<>();
                for (String photoPath : photoList) {
                    newPhotoList.add(0, photoPath);
                }
                Intent intent = new Intent();
                intent.putExtra("changed_photo_list", newPhotoList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // The toolbar back item sets a result only in mode 0; in archive mode it just finishes
            // with no result.
            case R.id.llGalleryBack:
                if (sourceActivity == 0) {
                    ArrayList<String> copyPhotoList = new ArrayList<>();
                    for (String photoPath : photoList) {
                        copyPhotoList.add(0, photoPath);
                    }
                    Intent i = new Intent();
                    i.putExtra("changed_photo_list", copyPhotoList);
                    setResult(RESULT_OK, i);
                }
                PhotoGalleryActivity.this.finish();
                break;
            // Opens the editor only when a photo is selected. In archive mode this screen also
            // finishes; in mode 0 it stays beneath the editor.
            case R.id.llGalleryEdit:
                // trackEvent
                DATracker.getInstance().trackEvent("\u518d\u6b21\u7f16\u8f91\u7684\u6b21\u6570");
                if (currentPath != null) {
                    String fileName = AppUtils.getFileName(currentPath);
                    openImageEditor(currentPath, fileName);
                    if (sourceActivity == 1) {
                        finish();
                    }
                }
                break;
            // Re-reads the EXIF strings for the current photo each time, before the overlay is
            // filled and shown, so the overlay never keeps values from an earlier photo.
            case R.id.llGalleryInfo:
                loadExifInfo(currentPath);
                exifView.setExifValues(imageSize, fileSize, focalLength, aperture, exposureTime, isoSpeed);
                ViewAnimator.fadeIn(this, exifView, 0);
                // trackEvent
                DATracker.getInstance().trackEvent("");
                break;
            case R.id.llGalleryShare:
                ViewAnimator.fadeIn(this, shareView, 0);
                break;
            // Deletion needs confirmation in a dialog. The index is the value of currentIndex at
            // the moment the dialog opens.
            case R.id.llGalleryDelete:
                // trackEvent
                DATracker.getInstance().trackEvent("\u7528\u6237\u5220\u9664\u7167\u7247");
                showDeleteDialog(currentIndex);
                break;
            // This back arrow is made visible only in the empty state. It starts MainActivity as a
            // new screen instead of returning a result.
            case R.id.ivPhotoPreviewBack:
                startActivity(new Intent(PhotoGalleryActivity.this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        initViews();
        // Init tracker
        AnalyticsInit.initTracker(this);
    }

    /**
     * Share responses delivered to this instance as a new intent are handed to the share manager.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeiboShareManager.getInstance(this).handleResponse(intent);
    }

    /**
     * The tracker is closed on pause and resumed in onResume, so it stays active only while the
     * screen is in the foreground.
     */
    @Override
    protected void onPause() {
        DATracker.getInstance().close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    /**
     * Binds views and click targets, then reads the mode and photo list from the intent, then
     * builds the pager and share overlay. photoList and currentPath must be settled before the
     * adapter and listeners are created, because they all read these fields.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_photos);
        ((LinearLayout) findViewById(R.id.llGalleryBack)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llGalleryEdit)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llGalleryInfo)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llGalleryShare)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llGalleryDelete)).setOnClickListener(this);
        toolbarLayout = (LinearLayout) findViewById(R.id.llGalleryToolbar);
        previewTitleLayout = (RelativeLayout) findViewById(R.id.rlPhotoPreviewTitle);
        guideText = (TextView) findViewById(R.id.tvPhotoPreviewGuide);
        backButton = (ImageView) findViewById(R.id.ivPhotoPreviewBack);
        backButton.setOnClickListener(this);
        ImageView cameraButton = (ImageView) findViewById(R.id.ivPreviewCameraBtn);
        cameraButton.setOnClickListener(this);
        noPhotoHint = (LinearLayout) findViewById(R.id.llPhotoPreviewNoPhotoHint);
        // Starts empty so that mode 0 can prepend into it; archive mode replaces it with the
        // intent's list.
        photoList = new ArrayList<String>();
        sourceActivity = getIntent().getIntExtra("source_activity", 1);
        int startIndex = 0;
        if (sourceActivity == 0) {
            ArrayList<String> currentMemoryPhotoPaths = getIntent().getStringArrayListExtra("photo_taken_list");
            previewTitleLayout.setVisibility(View.VISIBLE);
            // No photos: show the no-photo hint and back arrow, hide the pager, and remove the
            // toolbar. currentPath stays null, which the edit and share handlers check for.
            if (currentMemoryPhotoPaths.size() < 1) {
                backButton.setVisibility(View.VISIBLE);
                guideText.setVisibility(View.INVISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                noPhotoHint.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
            } else {
                // Prepending reverses the order, so [a,b,c] becomes [c,b,a] and the counter starts
                // at "1 / 3" on c.
                for (String photoPath : currentMemoryPhotoPaths) {
                    photoList.add(0, photoPath);
                }
                guideText.setText("1 / " + photoList.size());
                backButton.setVisibility(View.INVISIBLE);
                guideText.setVisibility(View.VISIBLE);
                noPhotoHint.setVisibility(View.INVISIBLE);
                currentPath = photoList.get(0);
            }
        } else {
            // Archive mode hides the camera button and opens at the given index. The counter is
            // one-based, so index 2 of 5 shows "3 / 5".
            cameraButton.setVisibility(View.INVISIBLE);
            startIndex = getIntent().getIntExtra("current_index", 0);
            photoList = getIntent().getStringArrayListExtra("archive_list");
            // "archive_list" must be present and "current_index" must lie inside it, or get()
            // throws.
            currentPath = photoList.get(startIndex);
            guideText.setText((startIndex + 1) + " / " + photoList.size());
            backButton.setVisibility(View.INVISIBLE);
            guideText.setVisibility(View.VISIBLE);
        }
        pagerAdapter = new GalleryPagerAdapter(this, photoList, toggleListener);
        // Keeps the counter and the selection in step with swipes. In mode 0 the selection is not
        // updated once deletions have emptied the list.
        pagerAdapter.setPageListener(new GalleryPagerAdapter.PageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                guideText.setText((position + 1) + " / " + photoList.size());
                if (sourceActivity == 0 && photoList.size() > 0) {
                    currentPath = photoList.get(position);
                    currentIndex = position;
                } else if (sourceActivity == 1) {
                    currentPath = photoList.get(position);
                    currentIndex = position;
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The pager keeps up to five pages on each side of the current one alive.
        viewPager.setCurrentItem(startIndex);
        viewPager.setOffscreenPageLimit(5);
        exifView = (ExifOperateView) findViewById(R.id.exif_view);
        exifView.setExifMaskListener(this);
        exifView.setExifConfirmListener(this);
        shareView = (ShareOperateView) findViewById(R.id.share_view);
        ShareAdapter shareAdapter = new ShareAdapter(this);
        // Each share item reports its position, which shareImage compares against drawable
        // resource ids. Nothing is shared when no photo is selected or its file no longer exists.
        shareAdapter.setItemListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                if (currentPath != null && AppUtils.isFileExists(currentPath)) {
                    shareImage(position, AppUtils.getUriFromPath(PhotoGalleryActivity.this, currentPath));
                }
            }
        });
        shareView.setAdapter(shareAdapter);
        shareView.setShareCancelListener(this);
        shareView.setShareMaskListener(this);
    }

    private void openImageEditor(String photoPath, String fileName) {
        Intent intent = new Intent(this, ImageRenderActivity.class);
        intent.putExtra("edited", true);
        intent.putExtra("imgPath", photoPath);
        intent.putExtra("fileName", fileName);
        startActivity(intent);
    }

    /**
     * Builds a dialog from a custom layout. Its confirm button deletes the photo at position from
     * storage and from the list, then selects a neighbouring photo or falls back to the empty
     * state.
     */
    private void showDeleteDialog(final int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_dialog_view, null);
        final AlertDialog deleteDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        deleteDialog.setView(dialogView, 0, 0, 0, 0);
        deleteDialog.show();
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.tvConfirm);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.tvCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String photoPath = photoList.get(position);
                if (photoPath == null) {
                    return;
                }
                // Derives the sidecar path by replacing everything from the first ".jpg" with
                // ".edit", so /x/p.jpg gives /x/p.edit. The path must contain ".jpg", or substring
                // throws.
                String editedPath = photoPath.substring(0, photoPath.indexOf(".jpg")) + ".edit";
                File editedFile = new File(editedPath);
                if (editedFile.exists()) {
                    editedFile.delete();
                }
                // The image itself is removed through the content resolver using its URI, not by
                // deleting the file directly.
                Uri photoUri = AppUtils.getUriFromPath(PhotoGalleryActivity.this, photoPath);
                if (photoUri != null) {
                    getContentResolver().delete(photoUri, null, null);
                }
                if (sourceActivity == 1) {
                    // With more than one photo, remove it and select the photo that moves into its
                    // slot, or the previous one if the last page was removed. For example,
                    // deleting index 4 of 5 leaves size 4; position then equals the size, so index
                    // 3 is selected.
                    if (photoList.size() - 1 > 0) {
                        photoList.remove(position);
                        int currentDeleteIndex;
                        if (position == photoList.size()) {
                            currentDeleteIndex = position - 1;
                        } else {
                            currentDeleteIndex = position;
                        }
                        currentPath = photoList.get(currentDeleteIndex);
                        guideText.setText((position + 1) + " / " + photoList.size());
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        // Deleting the only photo empties the list and closes the screen.
                        photoList.remove(0);
                        PhotoGalleryActivity.this.finish();
                    }
                } else if (sourceActivity == 0) {
                    // Same rule as archive mode, except that when the removed page was not the
                    // last, the selection index comes from currentIndex.
                    if (photoList.size() - 1 > 0) {
                        photoList.remove(position);
                        Integer currentDeleteIndex;
                        if (position == photoList.size()) {
                            currentDeleteIndex = position - 1;
                        } else {
                            currentDeleteIndex = currentIndex;
                        }
                        currentPath = photoList.get(currentDeleteIndex);
                        guideText.setText(Integer.toString(position + 1) + " / " + Integer.toString(photoList.size()));
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        // The last photo is gone, so switch to the empty state that initViews
                        // shows for an empty list.
                        photoList.remove(0);
                        // Show no photo hint.
                        backButton.setVisibility(View.VISIBLE);
                        guideText.setVisibility(View.INVISIBLE);
                        viewPager.setVisibility(View.INVISIBLE);
                        noPhotoHint.setVisibility(View.VISIBLE);
                        toolbarLayout.setVisibility(View.GONE);
                    }
                }
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Resolves the URI back to a path and checks that the file exists. It then matches the tapped
     * item's drawable id to one share target, logs an event and calls the matching ShareHelper
     * method. An unrecognised id does nothing.
     */
    private void shareImage(int stringResId, Uri photoUri) {
        String photoPath = AppUtils.getPathFromUri(this, photoUri);
        if (photoUri != null && photoPath != null && AppUtils.isFileExists(photoPath)) {
            switch (stringResId) {
                case R.drawable.icon_share_quarorix_selector:
                    // trackEvent
                    DATracker.getInstance().trackEvent("\u4f5c\u54c1\u96c6\u5206\u4eab\u5230QUARORIX");
                    ShareHelper.shareImageToQuarorix(this, photoPath);
                    break;
                case R.drawable.icon_share_wmonent_selector:
                    // trackEvent
                    DATracker.getInstance().trackEvent("\u4f5c\u54c1\u96c6\u5206\u4eab\u5230\u670b\u53cb\u5708");
                    ShareHelper.shareImageToWeChat(this, photoPath, 1);
                    break;
                case R.drawable.icon_share_wechat_selector:
                    // trackEvent
                    DATracker.getInstance().trackEvent("\u4f5c\u54c1\u96c6\u5206\u4eab\u5230\u5fae\u4fe1\u597d\u53cb");
                    ShareHelper.shareImageToWeChat(this, photoPath, 0);
                    break;
                case R.drawable.icon_share_weibo_selector:
                    // trackEvent
                    DATracker.getInstance().trackEvent("\u4f5c\u54c1\u96c6\u5206\u4eab\u5230\u5fae\u535a");
                    ShareHelper.shareImageToWeibo(this, photoPath);
                    break;
                case R.drawable.icon_share_qq_selector:
                    // trackEvent
                    DATracker.getInstance().trackEvent("\u4f5c\u54c1\u96c6\u5206\u4eab\u5230QQ\u597d\u53cb");
                    ShareHelper.shareImageToQQ(this, photoPath, 2);
                    break;
                case R.drawable.icon_share_more_selector:
                    // trackEvent
                    DATracker.getInstance().trackEvent("\u4f5c\u54c1\u96c6\u5206\u4eab\u5230\u66f4\u591a");
                    ShareHelper.shareImageToSystem(this, photoPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets each display field first, then fills them one at a time from the file's EXIF tags. A
     * missing tag gives "--". An IOException keeps whatever values were set before it was thrown.
     */
    private void loadExifInfo(String photoPath) {
        imageSize = "--";
        fileSize = "--";
        focalLength = "--";
        aperture = "--";
        exposureTime = "--";
        isoSpeed = "";
        ExifInterface exif;
        if (photoPath == null) {
            return;
        }
        try {
            exif = new ExifInterface(photoPath);
            // 1. Get image size
            imageSize = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "*"
                    + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            // 2. Get file size
            File imageFile = new File(photoPath);
            // Computes the size in KB by integer division. At 1024 KB or more it is shown in MB
            // with two decimals, so 2560 KB gives "2.50".
            int fileSizeInt = (int) imageFile.length() / 1024;
            if (fileSizeInt < 1024) {
                fileSize = fileSizeInt + "";
            } else {
                DecimalFormat df = new DecimalFormat("##0.00");
                fileSize = df.format((float) fileSizeInt / 1024) + "";
            }
            // 3. Get focal length
            String currentFocalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            if (currentFocalLength != null) {
                focalLength = FractionUtils.fractionToDecimal(currentFocalLength);
            } else {
                focalLength = "--";
            }
            // 4. Get f(F-number)
            String fNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            if (fNumber != null) {
                // A value containing "-" has its first character dropped before display.
                if (fNumber.contains("-")) {
                    aperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER).substring(1);
                } else {
                    aperture = fNumber;
                }
            } else {
                aperture = "--";
            }
            // 5. Get exposure time
            String currentExposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            if (currentExposureTime != null) {
                exposureTime = FractionUtils.toFraction(currentExposureTime);
            } else {
                exposureTime = "--";
            }
            // 6. Get iso speed
            String currentIsoSpeed = exif.getAttribute(ExifInterface.TAG_ISO);
            if (currentIsoSpeed != null) {
                isoSpeed = currentIsoSpeed;
            } else {
                isoSpeed = "--";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
