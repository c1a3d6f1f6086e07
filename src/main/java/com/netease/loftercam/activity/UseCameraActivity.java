/*
 * Runs a portrait camera screen. It opens a camera when the preview surface appears, asking for
 * the camera permission first if needed, and hands each captured JPEG to a PhotoSaver with the
 * crop rectangle of the current framing mode. The user can pick one of three framing modes, tap to
 * focus, pinch to zoom, drag vertically to change exposure, and toggle flash, grid lines and the
 * front or back camera. The surface callbacks own the camera's lifetime: surfaceCreated or a
 * granted permission calls openCamera, while surfaceDestroyed and switchCamera release it, so most
 * camera calls first check for a null camera. layoutPanels must run before anything reads rect43,
 * rectSquare or centerY, and a main-thread Handler runs the delayed steps: the first centre focus,
 * the two-stage fade of the focus square, and hiding the exposure bar.
 */
package com.netease.loftercam.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.ViewAnimator;
import app.camera.CameraPreview;
import app.camera.CameraHolder;
import app.camera.PhotoSaver;
import app.camera.AnalyticsInit;
import app.camera.ScreenUtils;
import app.camera.ExifUtils;
import app.camera.PermissionUtils;

import com.bumptech.glide.Glide;
import com.ezxr.loftercam.R;
import com.netease.loftercam.widget.GridLineView;
import com.netease.loftercam.widget.StartPointSeekBar;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.List;

public class UseCameraActivity extends FragmentActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback, View.OnTouchListener {

    /**
     * Bottom panel of the 4:3 mode, sized by layoutPanels. switchRatio, togglePanels and
     * applyRatioPanel test its visibility to learn which panels are on screen before swapping
     * them.
     */
    private LinearLayout ratio43Layout;
    /**
     * Top bar of the 4:3 mode. applyFlashMode, applyFocusMode and updateButtonIcons choose white
     * icons while it is visible.
     */
    private LinearLayout ratio43TopLayout;
    /**
     * Panel shown in the half-screen mode. updateButtonIcons checks it last, after both top bars.
     */
    private LinearLayout defaultPanelLayout;
    /**
     * Bottom panel of the square mode. layoutPanels sizes it so that the preview between the bars
     * is as tall as the screen is wide.
     */
    private LinearLayout ratioSquareLayout;
    /**
     * Top bar of the square mode. The top button group turns white in this mode, so the icon
     * choosers pick the dark icon set while this bar is visible.
     */
    private LinearLayout ratioSquareTopLayout;
    /**
     * Grid overlays, one for each ratio mode. Only the one that matches ratioMode is shown, and
     * only while focusFrameOn is true.
     */
    private GridLineView gridLine43;
    private GridLineView gridLineDefault;
    private GridLineView gridLineSquare;
    private SurfaceView previewView;
    private SurfaceHolder previewHolder;
    private Camera camera;
    private ImageView closeView;
    private Button takePictureButton;
    private Button flashButton;
    private Button frameButton;
    private Button switchButton;
    private ImageView ratioButton;
    private ProgressBar progressBar;
    private ImageView galleryThumb;
    private ImageView focusRectView;
    /**
     * Screen size in pixels, read once in initControls. Layout, gesture thresholds, the exposure
     * mapping and the normalisation of the crop rectangles all use it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Exposure compensation range of the open camera, in the camera's own steps. Both stay 0 until
     * a camera opens, and setExposure does nothing while the range is 0 to 0.
     */
    private int exposureMin = 0;
    private int exposureMax = 0;
    /**
     * Running exposure target built up by vertical scrolls and cut to an int on each use.
     * openCamera resets it to 0, and setExposure pins it to the limit when it clamps.
     */
    private float exposureAccum = 0.0f;
    private StartPointSeekBar exposureSeekBar;
    /**
     * Paths of the photos saved in this session. It is passed to the gallery and replaced by the
     * list the gallery returns.
     */
    private ArrayList<String> photoList;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Zoom ratios as reported by the camera, in hundredths, so 100 means 1.0x. It is null when
     * zoom is unsupported, which makes zoomByScale return at once. zoomIndex indexes this list and
     * maxZoomIndex is its last valid index.
     */
    private List<Integer> zoomRatios = null;
    private int zoomIndex = 0;
    private int maxZoomIndex = 0;
    /**
     * The three ratio modes. switchRatio steps through them from half-screen to square, then to
     * 4:3, then back to half-screen. These values are what saveSettings stores.
     */
    private final static int RATIO_43_FULLSCREEN = 0;
    private final static int RATIO_916_HALFSCREEN = 1;
    private final static int RATIO_11_TOPSCREEN = 2;
    /**
     * Flash choices held in flashMode. toggleFlash cycles them from off to on, then to auto, then
     * back to off.
     */
    private final static int FLASH_OFF = 0;
    private final static int FLASH_ON = 1;
    private final static int FLASH_AUTO = 2;
    /**
     * focusMode only decides whether the grid lines and the "on" frame icon are shown. No camera
     * focus parameter follows it.
     */
    private final static int FOCUS_AF_OFF = 0;
    private final static int FOCUS_AF_SINGLE = 1;
    /**
     * The facing values double as the camera ids passed to openCamera. The literal 1 tested in
     * toggleFlash and openCamera is the same value as FACING_FRONT.
     */
    private final static int FACING_BACK = 0;
    private final static int FACING_FRONT = 1;
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 0;
    /**
     * Current ratio mode. applyRatioPanel and switchRatio set it; onPictureTaken reads it to
     * choose the crop and saveSettings persists it.
     */
    private int ratioMode;
    /**
     * Made anew in each openCamera. focusAt uses it to turn a touch point into focus and metering
     * rectangles, so it exists only once a camera has opened.
     */
    CameraPreview focusRectHelper;

    /**
     * Pixel y of the centre of the square preview area, set by layoutPanels and used to place the
     * exposure bar.
     */
    private int centerY;
    /**
     * Crop rectangles for the 4:3 and square modes. After layoutPanels they hold fractions of the
     * screen from 0 to 1, not pixels, and onPictureTaken hands them to PhotoSaver.
     */
    private RectF rect43;
    private RectF rectSquare;
    private int flashMode;
    private int focusMode;
    private int cameraFacing;
    /**
     * True while the grid lines are on. applyFocusMode sets it, and the ratio-changing methods
     * read it to decide which grid to show.
     */
    private boolean focusFrameOn = false;

    /**
     * Stays null until initControls fetches the default preferences.
     */
    private SharedPreferences prefs = null;

    private OrientationEventListener orientationListener = null;
    /**
     * Lets only the first successful openCamera queue the initial centre focus. Later reopens,
     * such as a camera switch, skip it.
     */
    private boolean firstPreview = true;
    /**
     * Capture rotation in degrees from computeDisplayOrientation. The orientation listener keeps
     * it current and onPictureTaken passes it to PhotoSaver.
     */
    private int displayOrientation;
    /**
     * Message ids handled by uiHandler.
     */
    private final static int MSG_HIDE_FOCUS = 1;
    private final static int MSG_INIT_FOCUS_RECT = 3;
    private final static int MSG_FADEOUT_FOCUS = 4;
    /**
     * onClick makes a new saver for every shutter press; onPictureTaken configures it and starts
     * the save.
     */
    private PhotoSaver photoSaver;

    /**
     * Made anew in each openCamera, just before openCameraSafely calls it.
     */
    CameraHolder cameraOpener;

    /**
     * Listener for drags on the exposure bar itself, as opposed to scrolls on the preview.
     */
    private StartPointSeekBar.SeekBarListener exposureChangeListener = new StartPointSeekBar.SeekBarListener() {
        @Override
        public void onValueChanged(StartPointSeekBar seekBar, Integer newValue) {
            seekBar.setVisibility(View.VISIBLE);
            // Maps the bar's -100 to 100 position onto the camera range and negates it. With
            // exposureMax 12, a value of 50 gives 6, so setExposure(-6) is called. setExposure
            // then writes -(-6) / 12 * 100 = 50 back to the bar, so the two mappings agree.
            int currValue = (int) (newValue.intValue() / 100.0f * exposureMax);
            setExposure(-currValue);
        }

        @Override
        public void onStopTracking(StartPointSeekBar seekBar) {
            // Hides the bar one second after the finger lifts, unless another scheduling call
            // replaces that timer first.
            scheduleHideExposure(1000);
        }
    };

    /**
     * Closes the current camera and opens the next id, wrapping around. With two cameras, facing
     * goes 0, 1, 0; with three it goes 0, 1, 2, 0. On a device with one camera or none, a toast is
     * shown and the current camera stays open.
     */
    private void switchCamera() {
        int numCameras = Camera.getNumberOfCameras();

        if (1 >= numCameras) {
            Toast.makeText(UseCameraActivity.this,
                    "\u65E0\u5176\u4ED6\u6444\u50CF\u5934\u53EF\u4F9B\u5207\u6362",Toast.LENGTH_SHORT).show();
            return;
        }

        // The open camera has to be released before the next one can be opened; release also nulls
        // the field.
        releaseCamera();
        cameraFacing = (cameraFacing + 1) % numCameras;
        openCamera(cameraFacing);
    }

    /**
     * Main-thread handler for the delayed UI steps. onDestroy empties its queue.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First stage of hiding the focus square: dim it to half opacity, then queue the
                // fade-out a second later. The visibility test skips both stages when the square
                // is already gone.
                case MSG_HIDE_FOCUS:
                    if (null != focusRectView && focusRectView.getVisibility() == View.VISIBLE) {
                        focusRectView.setAlpha(0.5f);
                        uiHandler.sendEmptyMessageDelayed(MSG_FADEOUT_FOCUS, 1000);
                    }
                    break;
                // openCamera queues this once, 500 ms after the first preview starts, so the first
                // focus lands at the centre of the screen.
                case MSG_INIT_FOCUS_RECT:
                    focusAt(screenWidth / 2, screenHeight / 2);
                    break;
                case MSG_FADEOUT_FOCUS:
                    if (null != focusRectView && focusRectView.getVisibility() == View.VISIBLE) {
                        ViewAnimator.fadeOutInvisible(getApplicationContext(), focusRectView, 500);
                    }
                    break;

            }
        }
    };

    /**
     * Shows or hides the grid lines and sets the frame button icon. Only FOCUS_AF_SINGLE turns the
     * grid on; any other value, including an unexpected stored one, turns it off. The icon is dark
     * only while the square mode's top bar is visible. The "on" path shows just the grid for
     * ratioMode, while the "off" path hides all three.
     */
    private void applyFocusMode(int currFocusMode) {
        switch (currFocusMode) {
            case FOCUS_AF_SINGLE:
                focusFrameOn = true;
                if (ratio43TopLayout.getVisibility() == View.VISIBLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                } else if (ratioSquareTopLayout.getVisibility() == View.VISIBLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on);
                } else {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                }
                if (ratioMode == RATIO_43_FULLSCREEN) {
                    gridLine43.setVisibility(View.VISIBLE);
                } else if (ratioMode == RATIO_916_HALFSCREEN) {
                    gridLineDefault.setVisibility(View.VISIBLE);
                } else if (ratioMode == RATIO_11_TOPSCREEN) {
                    gridLineSquare.setVisibility(View.VISIBLE);
                }
                break;
            default:
                focusFrameOn = false;
                if (ratio43TopLayout.getVisibility() == View.VISIBLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
                } else if (ratioSquareTopLayout.getVisibility() == View.VISIBLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off);
                } else {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
                }
                gridLine43.setVisibility(View.INVISIBLE);
                gridLineDefault.setVisibility(View.INVISIBLE);
                gridLineSquare.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Forwards to applyRatioPanel. A stored value outside the three modes matches no case and
     * leaves the panels as they were.
     */
    private void applyRatioMode(int ratioMode) {
        switch (ratioMode) {
            case RATIO_43_FULLSCREEN:
                applyRatioPanel(RATIO_43_FULLSCREEN);
                break;
            case RATIO_916_HALFSCREEN:
                applyRatioPanel(RATIO_916_HALFSCREEN);
                break;
            case RATIO_11_TOPSCREEN:
                applyRatioPanel(RATIO_11_TOPSCREEN);
                break;
        }
    }

    /**
     * Fades the exposure bar out. It is posted only through scheduleHideExposure.
     */
    private Runnable hideExposureRunnable = new Runnable() {
        @Override
        public void run() {
            ViewAnimator.fadeOutInvisible(getApplicationContext(), exposureSeekBar, 200);
        }
    };

    /**
     * Handles one-finger gestures on the preview. onTouch feeds it only events with a single
     * pointer.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning false here makes onTouch return false for the down event, so the view's
            // own touch handling runs as well. The preview is made clickable in onCreate, which
            // keeps the rest of the gesture arriving.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // A tap focuses at the touched point. Returning true marks the tap as handled.
            focusAt(motionEvent.getX(), motionEvent.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {

            // A scroll counts only when it is mostly vertical: more than a tenth of the screen
            // height from the down point and less than a tenth of the width sideways. On a
            // 1080x1920 screen that means over 192 px up or down and under 108 px across.
            boolean overBoundY = Math.abs(motionEvent2.getY() - motionEvent1.getY()) > screenHeight / 10;
            boolean overBoundX = Math.abs(motionEvent2.getX() - motionEvent1.getX()) < screenWidth / 10;
            if (overBoundY && overBoundX) {
                exposureSeekBar.setVisibility(View.VISIBLE);

                // When the finger moves down, v1 is negative, so the same formula lowers
                // exposureAccum. The two branches differ only in the analytics event they record.
                if (v1 > 0) {
                    DATracker.getInstance().trackEvent("\u62CD\u7167\u4EAE\u5EA6\u589E\u52A0");
                    // v1 is the scroll distance since the previous event, positive when the finger
                    // moves up. With screenHeight 1920, exposureMax 12 and v1 48, this adds 0.6 to
                    // exposureAccum. The total carries across events, is clamped to the supported
                    // range by setExposure, and is reset only when a camera is opened.
                    float val = v1 / screenHeight * exposureMax;
                    exposureAccum += val * 2;
                    setExposure((int) exposureAccum);
                } else {
                    DATracker.getInstance().trackEvent("\u62CD\u7167\u4EAE\u5EA6\u51CF\u5C11");
                    float val = v1 / screenHeight * exposureMax;
                    exposureAccum += val * 2;
                    setExposure((int) exposureAccum);
                }

                // Each qualifying scroll step pushes the hide back to two seconds after the latest
                // movement.
                scheduleHideExposure(2000);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
            // Distances from where the fling started to where it ended.
            float dx = (motionEvent1.getX() - motionEvent2.getX());
            float dy = (motionEvent1.getY() - motionEvent2.getY());
            // A fast sideways fling on the back camera hides the exposure bar at once. It needs
            // more than 200 px/s horizontally, over a quarter of the width across and under a
            // tenth of the height vertically.
            if (cameraFacing == FACING_BACK && Math.abs(v) > 200 && Math.abs(dx) > screenWidth / 4 && Math.abs(dy) < screenHeight / 10) {
                if (exposureSeekBar.getVisibility() == View.VISIBLE) {
                    exposureSeekBar.setVisibility(View.INVISIBLE);
                }
            }
            return true;
        }
    };

    /**
     * Removing before posting keeps a single pending hide, so the bar disappears delay ms after
     * the latest call and not at an earlier scheduled time.
     */
    private void scheduleHideExposure(int delay) {
        uiHandler.removeCallbacks(hideExposureRunnable);
        uiHandler.postDelayed(hideExposureRunnable, delay);
    }

    /**
     * Moves to the next ratio mode after the one passed in: half-screen to square, square to 4:3,
     * 4:3 to half-screen. It restyles the top buttons for the new bar colour and writes the new
     * mode to this.ratioMode. The parameter shadows the field, so each case label names the mode
     * being left, not the one being entered.
     */
    private void switchRatio(int ratioMode) {
        switch (ratioMode) {
            case RATIO_916_HALFSCREEN:
                closeView.setBackgroundResource(R.drawable.take_picture_shut_off);
                switch (flashMode) {
                    case FLASH_OFF:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_off);
                        break;
                    case FLASH_ON:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_on);
                        break;
                    case FLASH_AUTO:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_auto);
                        break;
                }
                if (focusMode == FOCUS_AF_SINGLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on);
                } else {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off);
                }
                switchButton.setBackgroundResource(R.drawable.btn_cameratransfer);
                ratioButton.setBackgroundResource(R.drawable.take_photos_11);
                ViewAnimator.fadeIn(getApplicationContext(), ratioSquareTopLayout, 200);
                ViewAnimator.fadeIn(getApplicationContext(), ratioSquareLayout, 200);
                ratio43Layout.setVisibility(View.INVISIBLE);
                defaultPanelLayout.setVisibility(View.INVISIBLE);
                // The square mode has a white top bar, which is why the dark icon set was chosen
                // above.
                findViewById(R.id.topBtnGroup).setBackgroundColor(Color.WHITE);
                if (focusFrameOn) {
                    gridLine43.setVisibility(View.INVISIBLE);
                    gridLineDefault.setVisibility(View.INVISIBLE);
                    gridLineSquare.setVisibility(View.VISIBLE);
                }
                // From here on the field, not the parameter, holds the mode now on screen.
                this.ratioMode = RATIO_11_TOPSCREEN;
                break;
            // Leaving square for 4:3 switches every top icon to the white set to suit the dark top
            // bar.
            case RATIO_11_TOPSCREEN:
                closeView.setBackgroundResource(R.drawable.take_picture_shut_off_white);
                switch (flashMode) {
                    case FLASH_OFF:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                        break;
                    case FLASH_ON:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                        break;
                    case FLASH_AUTO:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                        break;
                }
                if (focusMode == FOCUS_AF_SINGLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                } else {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
                }
                switchButton.setBackgroundResource(R.drawable.btn_cameratransfer_white);
                ratioButton.setBackgroundResource(R.drawable.take_photos_34);
                findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                ViewAnimator.fadeIn(getApplicationContext(), ratio43Layout, 200);
                ratioSquareLayout.setVisibility(View.INVISIBLE);
                ratioSquareTopLayout.setVisibility(View.INVISIBLE);
                defaultPanelLayout.setVisibility(View.INVISIBLE);
                if (focusFrameOn) {
                    gridLine43.setVisibility(View.VISIBLE);
                    gridLineDefault.setVisibility(View.INVISIBLE);
                    gridLineSquare.setVisibility(View.INVISIBLE);
                }
                this.ratioMode = RATIO_43_FULLSCREEN;
                break;
            // Leaving 4:3 for half-screen. Only the ratio icon changes here, because the 4:3 mode
            // already shows the white icon set that half-screen also uses. The visibility test
            // decides which panels need to be hidden.
            case RATIO_43_FULLSCREEN:
                ratioButton.setBackgroundResource(R.drawable.take_photos_916_white);
                if (ratio43Layout.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                    ViewAnimator.fadeIn(getApplicationContext(), defaultPanelLayout, 200);
                    ratio43Layout.setVisibility(View.INVISIBLE);
                    ratio43TopLayout.setVisibility(View.INVISIBLE);
                    ratioSquareLayout.setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                    ViewAnimator.fadeIn(getApplicationContext(), defaultPanelLayout, 200);
                    ratioSquareLayout.setVisibility(View.INVISIBLE);
                    ratioSquareTopLayout.setVisibility(View.INVISIBLE);
                }
                // The grid moves to the half-screen overlay only when the grid is switched on.
                if (focusFrameOn) {
                    gridLine43.setVisibility(View.INVISIBLE);
                    gridLineDefault.setVisibility(View.VISIBLE);
                    gridLineSquare.setVisibility(View.INVISIBLE);
                }
                this.ratioMode = RATIO_916_HALFSCREEN;
                break;

        }
    }

    /**
     * Handles clicks from every button registered in bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takepicture:
                // Taking a picture stops the preview, and takePicture must not run again before
                // that capture is handled. The button is re-enabled by the save callback.
                takePictureButton.setEnabled(false);
                // A fresh saver for each shot; onPictureTaken works on this same instance.
                photoSaver = new PhotoSaver(this);
                Camera.Parameters cameraParameters = camera.getParameters();
                List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
                // When no size is chosen, the camera keeps its current picture size.
                Camera.Size bestSize = photoSaver.chooseOptimalSize(pictureSizes, screenHeight, screenWidth);
                if (null != bestSize) {
                    cameraParameters.setPictureSize(bestSize.width, bestSize.height);
                }
                // Sets the highest JPEG quality the camera API accepts.
                cameraParameters.setJpegQuality(100);
                cameraParameters.setPictureFormat(256);

                camera.setParameters(cameraParameters);
                // The shutter sound preference defaults to false. The empty shutterCallback is
                // passed only when the preference is set.
                boolean playShutterSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("camera_sound", false);
                if (playShutterSound) {
                    // This activity is the JPEG callback, the last argument, so the encoded image
                    // arrives in onPictureTaken.
                    camera.takePicture(shutterCallback, null, null, this);
                } else {
                    camera.takePicture(null, null, null, this);
                }
                break;
            case R.id.gallaryshow:
                // The gallery gets this session's photo list. Request code 0 is the one
                // onActivityResult accepts.
                Intent it = new Intent(this, PhotoGalleryActivity.class);
                it.putExtra("source_activity", 0);
                it.putExtra("photo_taken_list", photoList);
                startActivityForResult(it, 0);
                break;
            case R.id.ivCameraShutOff:
                finish();
                break;
            case R.id.ivSwitchRatio:
                switchRatio(ratioMode);
                break;
            case R.id.btn_flash:
                toggleFlash();
                break;
            case R.id.btn_cameratransfer:
                onSwitchCameraClicked();
                break;
            case R.id.btn_frame:
                toggleFocusMode();
                break;
        }
    }

    /**
     * Ignored while no camera is open, for example before permission is granted.
     */
    private void onSwitchCameraClicked() {
        if (camera == null)
            return;
        DATracker.getInstance().trackEvent("\u62CD\u7167\u524D\u540E\u955C\u5934\u5207\u6362");
        switchCamera();
    }

    /**
     * Cycles the flash through off, on and auto, starting from the mode the camera reports rather
     * than the stored field, then updates the field to match. It does nothing on camera id 1. A
     * reported mode outside the three, such as torch, matches no case, so nothing changes.
     */
    private void toggleFlash() {
        if (camera == null)
            return;
        if (1 == cameraFacing) {
            return;
        }

        Camera.Parameters pa = camera.getParameters();
        String flashMode = pa.getFlashMode();
        // Cameras without a flash unit report no flash mode
        if (flashMode == null) {
            return;
        }

        switch (flashMode) {
            case Camera.Parameters.FLASH_MODE_OFF:
                this.flashMode = FLASH_ON;
                applyFlashMode(FLASH_ON);
                Toast.makeText(getApplicationContext(), "\u95EA\u5149\u706F\u5F00\u542F",Toast.LENGTH_SHORT).show();
                DATracker.getInstance().trackEvent("\u62CD\u7167\u95EA\u5149\u706F\u5F00\u542F");
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                this.flashMode = FLASH_AUTO;
                applyFlashMode(FLASH_AUTO);
                Toast.makeText(getApplicationContext(), "\u81EA\u52A8\u95EA\u5149\u706F\u5F00\u542F",Toast.LENGTH_SHORT).show();
                DATracker.getInstance().trackEvent("\u62CD\u7167\u81EA\u52A8\u95EA\u5149\u706F\u5F00\u542F");
                break;
            case Camera.Parameters.FLASH_MODE_AUTO:
                this.flashMode = FLASH_OFF;
                applyFlashMode(FLASH_OFF);
                Toast.makeText(getApplicationContext(), "\u95EA\u5149\u706F\u5173\u95ED",Toast.LENGTH_SHORT).show();
                DATracker.getInstance().trackEvent("\u62CD\u7167\u95EA\u5149\u706F\u5173\u95ED");
                break;
        }
    }

    /**
     * Flips the grid state; the camera itself is never touched.
     */
    private void toggleFocusMode() {
        if (focusFrameOn) {
            focusMode = FOCUS_AF_OFF;
        } else {
            focusMode = FOCUS_AF_SINGLE;
        }
        applyFocusMode(focusMode);
    }

    /**
     * Forces the half-screen panels without changing ratioMode. openCamera uses it for the front
     * camera, so the stored mode comes back when the back camera is reopened.
     */
    private void togglePanels() {
        if (ratio43Layout.getVisibility() == View.VISIBLE) {
            ViewAnimator.slideSwap(null, ratio43Layout);
            ViewAnimator.fadeIn(getApplicationContext(), defaultPanelLayout, 200);
            ViewAnimator.fadeOutInvisible(getApplicationContext(), ratio43TopLayout, 200);
        } else {
            findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
            ViewAnimator.slideSwap(null, ratioSquareLayout);
            ViewAnimator.fadeIn(getApplicationContext(), defaultPanelLayout, 200);
            ViewAnimator.fadeOutInvisible(getApplicationContext(), ratioSquareTopLayout, 200);
        }
        if (focusFrameOn) {
            gridLine43.setVisibility(View.INVISIBLE);
            gridLineDefault.setVisibility(View.VISIBLE);
            gridLineSquare.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the click and touch handlers and builds the orientation listener. The listener is
     * enabled in onResume and disabled in onPause.
     */
    private void bindListeners() {
        takePictureButton.setOnClickListener(this);
        previewView.setOnTouchListener(this);
        closeView.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        galleryThumb.setOnClickListener(this);
        ratioButton.setOnClickListener(this);

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN arrives while the device lies flat. Updates are skipped
                // then, and also when no camera is open.
                if (camera == null || orientation == ORIENTATION_UNKNOWN)
                    return;

                // The rotation is only stored; nothing reads it until onPictureTaken passes it to
                // the saver.
                final int newRot = computeDisplayOrientation(orientation);
                if (newRot != displayOrientation) {
                    displayOrientation = newRot;
                }
            }
        };
    }

    /**
     * Order matters here. The screen size has to be known before layoutPanels, and layoutPanels
     * sets centerY before the exposure bar is placed. Settings load last, because applyFocusMode
     * and applyRatioPanel work on the views found in onCreate.
     */
    private void initControls() {
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        photoList = new ArrayList<String>();
        layoutPanels();

        scaleDetector = new ScaleGestureDetector(this, new ZoomScaleListener());
        gestureDetector = new GestureDetector(this, gestureListener);

        exposureSeekBar = (StartPointSeekBar) findViewById(R.id.ExposureSeekbar);
        // The bar is four fifths of the screen wide, its x set to the screen centre and its y 20
        // px above the square area's centre. Its -100 to 100 range is what exposureChangeListener
        // maps onto the camera range.
        exposureSeekBar.setDefaultWidth(screenWidth * 4 / 5);
        exposureSeekBar.setX(screenWidth / 2);
        exposureSeekBar.setY(centerY - 20);
        exposureSeekBar.setThumbImage("btn_exposure");
        exposureSeekBar.setRange(-100, 100);
        exposureSeekBar.setBackgroundColor(Color.TRANSPARENT);
        exposureSeekBar.setAlpha(0.59f);
        exposureSeekBar.invalidate();
        exposureSeekBar.setOnSeekBarChangeListener(exposureChangeListener);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (null != prefs) {
            loadSettings();
        }
    }

    /**
     * Persists the user's choices; onPause calls it. The two scroll position keys are always
     * written as 0.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("loft_flash_mode", flashMode);
        editor.putInt("loft_focus_mode", focusMode);
        editor.putInt("loft_camera_mode", cameraFacing);
        editor.putInt("loft_size_mode", ratioMode);
        editor.putInt("loft_scrollview_x", 0);
        editor.putInt("loft_scrollview_y", 0);
        editor.apply();
    }

    /**
     * Restores saved choices, with defaults of flash off, grid off, camera 0 and half-screen. No
     * camera is open yet, so applyFlashMode returns at once; openCamera applies flashMode again
     * later. cameraFacing chooses which camera surfaceCreated will open.
     */
    private void loadSettings() {
        flashMode = prefs.getInt("loft_flash_mode", FLASH_OFF);
        this.applyFlashMode(flashMode);
        this.focusMode = prefs.getInt("loft_focus_mode", FOCUS_AF_OFF);
        this.applyFocusMode(focusMode);
        this.cameraFacing = prefs.getInt("loft_camera_mode", 0);
        this.ratioMode = prefs.getInt("loft_size_mode", RATIO_916_HALFSCREEN);
        this.applyRatioMode(ratioMode);
    }

    /**
     * Sizes the top and bottom bars of the 4:3 and square modes so that the preview left between
     * them has the right shape, then fits the matching grid over that area and stores the area as
     * screen fractions. 92 dp is reserved for the bottom controls. When the leftover height
     * exceeds 100 dp it is split between a top bar and extra bottom height; otherwise the area
     * starts at the top edge.
     */
    private void layoutPanels() {

        // Example: a 1080x2340 screen where 92 dp is 276 px and 100 dp is 300 px. The 4:3 area is
        // 1080 / 0.75 = 1440 tall, and the leftover is 2340 - 1440 - 276 = 624. That is over 300,
        // so it is halved to 312, giving a 312 px top bar and a 588 px bottom panel.
        int ratio43BarHeight = (screenHeight - (int) (screenWidth / 0.75f)) - ScreenUtils.dpToPx(getApplicationContext(), 92);
        if (ratio43BarHeight > ScreenUtils.dpToPx(getApplicationContext(), 100)) {
            ratio43BarHeight /= 2;
            RelativeLayout.LayoutParams rlpTopPanel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ratio43BarHeight + ScreenUtils.dpToPx(getApplicationContext(), 92));
            rlpTopPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            ratio43Layout.setLayoutParams(rlpTopPanel);
            RelativeLayout.LayoutParams rlpTopPanelTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ratio43BarHeight);
            rlpTopPanelTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            ratio43TopLayout.setLayoutParams(rlpTopPanelTop);

            // In that example rect43 runs from y 312 to 2340 - 312 - 276 = 1752, exactly 1440 px.
            rect43 = new RectF(0, ratio43BarHeight, screenWidth, screenHeight - ratio43BarHeight - ScreenUtils.dpToPx(getApplicationContext(), 92));
            RelativeLayout.LayoutParams param43 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (rect43.bottom - rect43.top));
            param43.addRule(RelativeLayout.CENTER_HORIZONTAL);
            param43.setMargins((int) rect43.left, (int) rect43.top, 0, 0);
            gridLine43.setLayoutParams(param43);
            // The rectangle is divided into fractions of the screen only after the grid has been
            // positioned in pixels; the example becomes about (0, 0.133, 1, 0.749).
            rect43.left = rect43.left / screenWidth;
            rect43.right = rect43.right / screenWidth;
            rect43.top = rect43.top / screenHeight;
            rect43.bottom = rect43.bottom / screenHeight;
        } else {
            // With no room for a top bar, the bottom panel takes everything below the 4:3 area. On
            // 1080x1920 at the same density, the leftover is 204, which is not over 300. The
            // bottom panel is then 480 px tall and rect43 runs from 0 to 1920 - 204 - 276 = 1440,
            // which is 0 to 0.75 as fractions.
            RelativeLayout.LayoutParams rlpDefault = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - (int) (screenWidth / 0.75f));
            rlpDefault.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            ratio43Layout.setLayoutParams(rlpDefault);
            ratio43TopLayout.setBackgroundColor(getResources().getColor(R.color.transparentBlack));
            rect43 = new RectF(0, 0, screenWidth, screenHeight - ratio43BarHeight - ScreenUtils.dpToPx(getApplicationContext(), 92));

            RelativeLayout.LayoutParams param43 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (rect43.bottom - rect43.top));
            param43.addRule(RelativeLayout.CENTER_HORIZONTAL);
            param43.setMargins((int) rect43.left, (int) rect43.top, 0, 0);
            gridLine43.setLayoutParams(param43);
            rect43.left = rect43.left / screenWidth;
            rect43.right = rect43.right / screenWidth;
            rect43.top = rect43.top / screenHeight;
            rect43.bottom = rect43.bottom / screenHeight;

        }
        // Same scheme for the square. On 1080x1920 the leftover is 1920 - 1080 - 276 = 564. That
        // is over 300, so it is halved to 282: a 282 px top bar, a 558 px bottom panel, and
        // rectSquare from 282 to 1362, exactly 1080 px tall.
        int squareBarHeight = screenHeight - this.screenWidth - ScreenUtils.dpToPx(getApplicationContext(), 92);

        if (squareBarHeight > ScreenUtils.dpToPx(getApplicationContext(), 100)) {
            squareBarHeight /= 2;
            RelativeLayout.LayoutParams rlpDefault = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getApplicationContext(), 92) + squareBarHeight);
            rlpDefault.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ratioSquareLayout.setLayoutParams(rlpDefault);
            RelativeLayout.LayoutParams rlpTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, squareBarHeight);
            rlpTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            ratioSquareTopLayout.setLayoutParams(rlpTop);
            rectSquare = new RectF(0, squareBarHeight, screenWidth, screenHeight - squareBarHeight - ScreenUtils.dpToPx(getApplicationContext(), 92));
            RelativeLayout.LayoutParams paramSquare = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (rectSquare.bottom - rectSquare.top));
            paramSquare.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramSquare.setMargins((int) rectSquare.left, (int) rectSquare.top, 0, 0);
            gridLineSquare.setLayoutParams(paramSquare);

            // centerY is taken before the rectangle is turned into fractions, so it stays in
            // pixels; it is 822 in the example above.
            centerY = (int) rectSquare.centerY();
            rectSquare.left = rectSquare.left / screenWidth;
            rectSquare.right = rectSquare.right / screenWidth;
            rectSquare.top = rectSquare.top / screenHeight;
            rectSquare.bottom = rectSquare.bottom / screenHeight;

        } else {
            // Without a top bar, the square area starts at the top edge and the bottom panel fills
            // the rest of the screen.
            RelativeLayout.LayoutParams rlpDefault = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - this.screenWidth);
            rlpDefault.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ratioSquareLayout.setLayoutParams(rlpDefault);
            ratio43Layout.setBackgroundColor(Color.TRANSPARENT);
            rectSquare = new RectF(0, 0, screenWidth, screenHeight - squareBarHeight - ScreenUtils.dpToPx(getApplicationContext(), 92));
            RelativeLayout.LayoutParams paramSquare = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (rectSquare.bottom - rectSquare.top));
            paramSquare.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramSquare.setMargins((int) rectSquare.left, (int) rectSquare.top, 0, 0);
            gridLineSquare.setLayoutParams(paramSquare);

            centerY = (int) rectSquare.centerY();
            rectSquare.left = rectSquare.left / screenWidth;
            rectSquare.right = rectSquare.right / screenWidth;
            rectSquare.top = rectSquare.top / screenHeight;
            rectSquare.bottom = rectSquare.bottom / screenHeight;

        }
    }

    /**
     * Shows the camera warning dialog. Both the button and any other dismissal finish the
     * activity, so the screen closes without a camera.
     */
    private void showPermissionWarning() {
        View ForbiddenDialog = LayoutInflater.from(this).inflate(R.layout.alert_dialog_camera_authority_warning, null);
        final AlertDialog AuthorityDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        AuthorityDialog.setView(ForbiddenDialog, 0, 0, 0, 0);
        AuthorityDialog.show();
        TextView tvknow = (TextView) ForbiddenDialog.findViewById(R.id.tvKnow);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", (TextView) ForbiddenDialog.findViewById(R.id.tvAuthorityWarning));
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", (TextView) ForbiddenDialog.findViewById(R.id.tvAuthorityWarning1));
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tvknow);
        tvknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorityDialog.dismiss();
            }
        });
        AuthorityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

    }

    /**
     * Only request 0 from the gallery button is handled. The returned list replaces photoList; an
     * empty list restores the placeholder thumbnail, and otherwise the last path is loaded into
     * the thumbnail with Glide.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (0 == requestCode && RESULT_OK == resultCode) {
            photoList = data.getStringArrayListExtra("changed_photo_list");
            if (photoList.size() == 0) {
                galleryThumb.setImageResource(R.drawable.take_photos_blur);
            } else {
                Glide.with(this).load(photoList.get(photoList.size() - 1)).into(galleryThumb);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The view lookups must come before initControls, because layoutPanels and loadSettings use
     * those views. Registering the holder callback lets surfaceCreated open the camera once the
     * surface exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The analytics tracker is set up before any event is recorded.
        AnalyticsInit.initTracker(this);
        setContentView(R.layout.activity_use_camera);
        previewView = (SurfaceView) findViewById(R.id.surfaceView);                       //  "相机预览"视图初始化信息
        takePictureButton = (Button) findViewById(R.id.takepicture);             //  "拍照"Button初始化信息
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        galleryThumb = (ImageView) findViewById(R.id.gallaryshow);
        focusRectView = (ImageView) findViewById(R.id.focus_rect);

        ratio43Layout = (LinearLayout) findViewById(R.id.scale0);
        ratio43TopLayout = (LinearLayout) findViewById(R.id.scale0top);
        defaultPanelLayout = (LinearLayout) findViewById(R.id.scale1);
        ratioSquareLayout = (LinearLayout) findViewById(R.id.scale2);
        ratioSquareTopLayout = (LinearLayout) findViewById(R.id.scale2top);
        gridLine43 = (GridLineView) findViewById(R.id.grid0);
        gridLineDefault = (GridLineView) findViewById(R.id.grid1);
        gridLineSquare = (GridLineView) findViewById(R.id.grid2);
        closeView = (ImageView) findViewById(R.id.ivCameraShutOff);
        flashButton = (Button) findViewById(R.id.btn_flash);
        frameButton = (Button) findViewById(R.id.btn_frame);
        switchButton = (Button) findViewById(R.id.btn_cameratransfer);
        ratioButton = (ImageView) findViewById(R.id.ivSwitchRatio);

        // The activity itself receives the surface lifecycle calls that open and release the
        // camera.
        previewHolder = previewView.getHolder();
        previewHolder.addCallback(this);

        previewView.setFocusable(true);
        previewView.setFocusableInTouchMode(true);
        previewView.setClickable(true);

        initControls();
        bindListeners();
    }

    /**
     * Empty callback; onClick passes it only when the shutter sound preference is on.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * Every path re-enables the shutter button that onClick disabled. A null path is reported with
     * a toast, while a saved path is appended to the session list that the gallery receives.
     */
    private PhotoSaver.PhotoCallback photoSaveCallback = new PhotoSaver.PhotoCallback() {
        @Override
        public void onSuccess(String previewUrl) {
            if (null == previewUrl) {
                Toast.makeText(UseCameraActivity.this, "\u4FDD\u5B58\u5931\u8D25\uFF0C\u65E0\u6CD5\u83B7\u53D6\u7F29\u7565\u56FE", Toast.LENGTH_SHORT).show();
                takePictureButton.setEnabled(true);
            } else {
                photoList.add(previewUrl);
                takePictureButton.setEnabled(true);
            }
        }

        @Override
        public void onFailure() {
            Toast.makeText(UseCameraActivity.this,"\u4FDD\u5B58\u5931\u8D25\uFF0C\u65E0\u6CD5\u83B7\u53D6\u7F29\u7565\u56FE", Toast.LENGTH_SHORT).show();
            takePictureButton.setEnabled(true);
        }
    };

    /**
     * Removes every pending message and runnable, so none runs against the views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        uiHandler.removeCallbacks(hideExposureRunnable);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Closes the analytics session, stops orientation updates and saves the settings. The camera
     * itself is released in surfaceDestroyed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
        if (null != orientationListener) {
            orientationListener.disable();
        }
        saveSettings();
    }

    /**
     * Receives the JPEG bytes. A back camera capture is cropped to the current mode, with a null
     * crop for half-screen; for the front camera setCropRect is not called here. The preview
     * restarts at the end, because taking the picture stopped it.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (cameraFacing == FACING_BACK) {
            switch (ratioMode) {
                case RATIO_916_HALFSCREEN:
                    photoSaver.setCropRect((RectF) null);
                    DATracker.getInstance().trackEvent("\u62CD\u7167\u6BD4\u4F8B: \u9ED8\u8BA4");
                    break;
                case RATIO_43_FULLSCREEN:
                    photoSaver.setCropRect(rect43);
                    DATracker.getInstance().trackEvent("\u62CD\u7167\u6BD4\u4F8B: 4:3");
                    break;
                case RATIO_11_TOPSCREEN:
                    photoSaver.setCropRect(rectSquare);
                    DATracker.getInstance().trackEvent("\u62CD\u7167\u6BD4\u4F8B: 1:1");
                    break;
            }
        }

        photoSaver.setProgressBar(progressBar);
        photoSaver.setPreviewView(galleryThumb);
        // The rotation captured at this moment goes with the photo, not the rotation at the time
        // of the shutter press.
        photoSaver.setOrientation(displayOrientation);
        photoSaver.startSave(cameraFacing, data, photoSaveCallback);

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.take_picture);
        previewView.startAnimation(myAnim);
        if (cameraFacing == FACING_FRONT) {
            DATracker.getInstance().trackEvent("\u5B9E\u9645\u62CD\u7167\u6B21\u6570(\u524D\u7F6E)");

        } else {
            DATracker.getInstance().trackEvent("\u5B9E\u9645\u62CD\u7167\u6B21\u6570(\u540E\u7F6E)");
        }

        // Without this restart the preview would stay frozen after each shot.
        camera.startPreview();
    }

    /**
     * The only request handled is the camera permission. A grant opens the stored camera, while a
     * denial or an empty result shows the warning dialog, which ends the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(cameraFacing);
                } else {
                    showPermissionWarning();
                }
                break;

        }
    }

    /**
     * Resumes the analytics session and the orientation listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
        if (null != orientationListener) {
            orientationListener.enable();
        }
    }

    /**
     * Routes events by pointer count: one finger goes to taps, scrolls and flings, two go to pinch
     * zoom, and more are left unhandled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getPointerCount()) {
            case 1:
                return gestureDetector.onTouchEvent(event);
            case 2:
                return scaleDetector.onTouchEvent(event);
            default:
                break;
        }
        return false;
    }

    /**
     * Runs every time the surface is created, including after surfaceDestroyed has released the
     * camera. Returning to the screen therefore reopens the camera with the current facing.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Check if the user has camera permission
        if (PermissionUtils.hasPermission(this,
                Manifest.permission.CAMERA)) {
            // Open the camera
            openCamera(cameraFacing);
        } else {
            // Request permission to use the camera
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Size changes need no action; the preview layout is set once in openCamera.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, final int width, final int height) {

    }

    /**
     * Releases the camera when its surface goes away. Nulling the field makes later camera calls
     * return early until surfaceCreated opens it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens camera id facing and starts its preview. A failed open shows the warning dialog.
     * Otherwise it fixes the display rotation at 90 degrees, reads the exposure range, resets the
     * exposure and zoom state, and lays out the preview through a new CameraPreview. It then
     * attaches the surface, restyles the controls for the facing and starts the preview. Any
     * exception during setup shows the same dialog and releases the camera.
     */
    private void openCamera(int facing) {
        cameraOpener = new CameraHolder();
        camera = openCameraSafely(facing);

        if (null == camera) {
            showPermissionWarning();
            return;
        }
        try {
            camera.setDisplayOrientation(90);
            Camera.Parameters currentParams = camera.getParameters();
            exposureMin = currentParams.getMinExposureCompensation();
            exposureMax = currentParams.getMaxExposureCompensation();
            // A new camera starts with the accumulated exposure and the bar back at the centre.
            exposureAccum = 0;
            if (exposureSeekBar != null) {
                exposureSeekBar.setProcessValue(0);
            }

            camera.setParameters(currentParams);
            focusRectHelper = new CameraPreview(this);
            focusRectHelper.applyPreviewLayout(camera, facing, previewView);
            // The preview needs its surface attached before startPreview.
            camera.setPreviewDisplay(previewHolder);

            // Zoom state always restarts at index 0 for a newly opened camera.
            if (currentParams.isZoomSupported()) {
                zoomRatios = currentParams.getZoomRatios();
                zoomIndex = 0;
                maxZoomIndex = currentParams.getMaxZoom();
            } else
                zoomRatios = null;

            // The front camera is locked to half-screen: the ratio button is disabled, the panels
            // are forced, and flash is set off on the camera. The flashMode field keeps the user's
            // choice, so reopening the back camera restores it.
            if (1 == facing) {
                ratioButton.setEnabled(false);
                applyFlashMode(FLASH_OFF);
                this.togglePanels();
                ratioButton.setBackgroundResource(R.drawable.take_photos_916_white);
                closeView.setBackgroundResource(R.drawable.take_picture_shut_off_white);
                flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                switchButton.setBackgroundResource(R.drawable.btn_cameratransfer_white);
                if (focusMode != FOCUS_AF_SINGLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
                } else {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                }
            } else {
                ratioButton.setEnabled(true);
                this.applyFlashMode(this.flashMode);
                // The back camera restores the saved flash and ratio mode, then recolours the
                // icons for whichever bar is now visible.
                applyRatioPanel(ratioMode);
                updateButtonIcons();
            }
            camera.startPreview();

            // Only the first preview of this activity gets the automatic centre focus.
            if (firstPreview) {
                firstPreview = false;
                uiHandler.sendEmptyMessageDelayed(MSG_INIT_FOCUS_RECT, 500);
            }
        } catch (Exception e) {
            // A setup failure shows the same dialog as showPermissionWarning; dismissing it
            // finishes the activity.
            View YourGroupForbiddenDialog = LayoutInflater.from(this).inflate(R.layout.alert_dialog_camera_authority_warning, null);
            final AlertDialog AuthorityDialog = new AlertDialog.Builder(this, R.style.dialog).create();
            AuthorityDialog.setView(YourGroupForbiddenDialog, 0, 0, 0, 0);
            AuthorityDialog.show();
            TextView tvknow = (TextView) YourGroupForbiddenDialog.findViewById(R.id.tvKnow);
            ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", (TextView) YourGroupForbiddenDialog.findViewById(R.id.tvAuthorityWarning));
            ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", (TextView) YourGroupForbiddenDialog.findViewById(R.id.tvAuthorityWarning1));
            ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tvknow);
            tvknow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthorityDialog.dismiss();
                }
            });

            AuthorityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // A half-configured camera is released so that it is not held after the failure.
            if (null != camera) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
        }
    }

    /**
     * Shows the panels for the given mode with animations and records the mode. Unlike
     * switchRatio, the argument is the mode to enter. Icons are not changed here;
     * updateButtonIcons and switchRatio do that.
     */
    private void applyRatioPanel(int ratioMode) {
        switch (ratioMode) {
            case RATIO_43_FULLSCREEN:
                findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                ratio43TopLayout.setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                // Square panels are faded out only if they are showing, so hidden views are not
                // animated again.
                if (ratioSquareLayout.getVisibility() == View.VISIBLE) {
                    ViewAnimator.fadeOutInvisible(getApplicationContext(), ratioSquareLayout, 200);
                }
                if (ratioSquareTopLayout.getVisibility() == View.VISIBLE) {
                    ViewAnimator.fadeOutInvisible(getApplicationContext(), ratioSquareTopLayout, 200);
                }

                ViewAnimator.slideSwap(ratio43Layout, defaultPanelLayout);
                ViewAnimator.fadeIn(getApplicationContext(), ratio43TopLayout, 200);
                if (focusFrameOn) {
                    gridLine43.setVisibility(View.VISIBLE);
                    gridLineDefault.setVisibility(View.INVISIBLE);
                    gridLineSquare.setVisibility(View.INVISIBLE);
                }
                this.ratioMode = RATIO_43_FULLSCREEN;
                break;
            case RATIO_916_HALFSCREEN:
                if (ratio43Layout.getVisibility() == View.VISIBLE) {
                    ViewAnimator.slideSwap(null, ratio43Layout);
                    ViewAnimator.fadeIn(getApplicationContext(), defaultPanelLayout, 200);
                    ViewAnimator.fadeOutInvisible(getApplicationContext(), ratio43TopLayout, 200);
                } else {
                    //We are heading to 916 mode, make sure 916 mode is set up
                    findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                    ViewAnimator.slideSwap(null, ratioSquareLayout);
                    ViewAnimator.fadeIn(getApplicationContext(), defaultPanelLayout, 200);
                    ViewAnimator.fadeOutInvisible(getApplicationContext(), ratioSquareTopLayout, 200);
                }
                if (focusFrameOn) {
                    gridLine43.setVisibility(View.INVISIBLE);
                    gridLineDefault.setVisibility(View.VISIBLE);
                    gridLineSquare.setVisibility(View.INVISIBLE);
                }
                this.ratioMode = RATIO_916_HALFSCREEN;
                break;
            case RATIO_11_TOPSCREEN:
                //We are go to 11 mode, make sure thing are set up for 11 mode
                findViewById(R.id.topBtnGroup).setBackgroundColor(Color.WHITE);
                ViewAnimator.fadeOutInvisible(getApplicationContext(), defaultPanelLayout, 200);
                ViewAnimator.slideSwap(ratioSquareLayout, ratio43TopLayout);
                ViewAnimator.fadeIn(getApplicationContext(), ratioSquareTopLayout, 200);
                if (focusFrameOn) {
                    gridLine43.setVisibility(View.INVISIBLE);
                    gridLineDefault.setVisibility(View.INVISIBLE);
                    gridLineSquare.setVisibility(View.VISIBLE);
                }
                this.ratioMode = RATIO_11_TOPSCREEN;
                break;
        }
    }

    /**
     * Sets the flash button icon and the camera's flash mode for the given value. With no camera
     * open it does nothing at all, not even the icon. The icon is dark only under the square
     * mode's white bar. The camera mode changes only when the camera reports a flash mode, and
     * unknown values fall through to off.
     */
    private void applyFlashMode(int flashMode) {
        if (null == camera)
            return;

        Camera.Parameters pa = camera.getParameters();
        switch (flashMode) {
            case FLASH_ON:

                if (ratio43TopLayout.getVisibility() == View.VISIBLE) {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                } else if (ratioSquareTopLayout.getVisibility() == View.VISIBLE) {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on);
                } else {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                }
                if (pa.getFlashMode() != null) {
                    pa.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                break;
            case FLASH_AUTO:
                if (ratio43TopLayout.getVisibility() == View.VISIBLE) {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                } else if (ratioSquareTopLayout.getVisibility() == View.VISIBLE) {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto);

                } else {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                }
                if (pa.getFlashMode() != null) {
                    pa.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                break;
            case FLASH_OFF:
            default:
                if (ratio43TopLayout.getVisibility() == View.VISIBLE) {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                } else if (ratioSquareTopLayout.getVisibility() == View.VISIBLE) {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off);
                } else {
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                }
                if (pa.getFlashMode() != null) {
                    pa.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                break;
        }
        // Parameters are written back even when the camera has no flash and nothing was changed.
        camera.setParameters(pa);
    }

    /**
     * Recolours all the top icons from flashMode and focusMode for whichever bar is visible,
     * checking the 4:3 top bar first, then the square top bar, then the default panel. If none of
     * them is visible, nothing changes.
     */
    private void updateButtonIcons() {
        if (ratio43TopLayout.getVisibility() == View.VISIBLE) {
            closeView.setBackgroundResource(R.drawable.take_picture_shut_off_white);
            switch (flashMode) {
                case FLASH_OFF:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                    break;
                case FLASH_ON:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                    break;
                case FLASH_AUTO:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                    break;
            }
            if (focusMode != FOCUS_AF_SINGLE)
                frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
            else frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
            switchButton.setBackgroundResource(R.drawable.btn_cameratransfer_white);
            ratioButton.setBackgroundResource(R.drawable.take_photos_34);
        } else if (ratioSquareTopLayout.getVisibility() == View.VISIBLE) {
            closeView.setBackgroundResource(R.drawable.take_picture_shut_off);
            switch (flashMode) {
                case FLASH_OFF:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off);
                    break;
                case FLASH_ON:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on);
                    break;
                case FLASH_AUTO:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto);
                    break;
            }
            if (focusMode != FOCUS_AF_SINGLE)
                frameButton.setBackgroundResource(R.drawable.btn_frame_off);
            else frameButton.setBackgroundResource(R.drawable.btn_frame_on);
            switchButton.setBackgroundResource(R.drawable.btn_cameratransfer);
            ratioButton.setBackgroundResource(R.drawable.take_photos_11);
        } else if (defaultPanelLayout.getVisibility() == View.VISIBLE) {
            closeView.setBackgroundResource(R.drawable.take_picture_shut_off_white);
            switch (flashMode) {
                case FLASH_OFF:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                    break;
                case FLASH_ON:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                    break;
                case FLASH_AUTO:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                    break;
            }
            if (focusMode != FOCUS_AF_SINGLE)
                frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
            else frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
            switchButton.setBackgroundResource(R.drawable.btn_cameratransfer_white);
            ratioButton.setBackgroundResource(R.drawable.take_photos_916_white);
        }
    }

    /**
     * Returns null instead of throwing when the opener throws. openCamera treats null as the cue
     * for the warning dialog.
     */
    private Camera openCameraSafely(int cameraId) {
        Camera cam = null;
        try {
            cam = cameraOpener.openCamera(cameraId);
        } catch (Exception ex) {
            ex.printStackTrace();
            cam = null;
        }
        return cam;
    }

    /**
     * Turns the device orientation from OrientationEventListener, 0 to 359 degrees, into a
     * rotation for the active camera. Example: 80 rounds to 90; a back sensor at 90 gives 180, and
     * a front sensor at 270 gives (270 - 90 + 360) % 360 = 180. An orientation of 350 rounds to
     * 360, which the modulo folds, so a back sensor at 90 gives 90.
     */
    private int computeDisplayOrientation(int orientation) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // cameraFacing is used as the camera id, so the result follows whichever camera is
        // currently chosen.
        Camera.getCameraInfo(cameraFacing, info);

        // Round to the nearest multiple of 90 degrees
        orientation = (orientation + 45) / 90 * 90;
        int rotation = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - orientation + 360) % 360;
        } else {
            rotation = (info.orientation + orientation) % 360;
        }

        return rotation;
    }

    /**
     * Sets the exposure compensation, clamped to the camera range, and moves the exposure bar to
     * match. It returns when no camera is open, when the range is 0 to 0, or when the clamped
     * value equals the camera's current value. When it clamps, exposureAccum is pinned to the
     * limit so scrolling further past the limit does not build up a backlog.
     */
    public void setExposure(int value) {
        if (camera == null || (exposureMin == 0 && exposureMax == 0))
            return;

        Camera.Parameters parameters = camera.getParameters();
        // Auto-exposure is unlocked before the compensation is changed.
        parameters.setAutoExposureLock(false);
        int newValue = value;
        int currentValue = parameters.getExposureCompensation();

        // A value outside the supported range is clamped to it
        if (value < exposureMin) {
            value = newValue = exposureMin;
            exposureAccum = exposureMin;
        }
        if (value > exposureMax) {
            value = newValue = exposureMax;
            exposureAccum = exposureMax;
        }

        if (value != currentValue) {
            // The bar position uses the opposite sign to the camera value. With exposureMax 12, a
            // value of 6 puts the bar at -50.
            int percent = (int) ((-1.0f * value) / exposureMax * 100.0f);
            exposureSeekBar.setProcessValue(percent);
            parameters.setExposureCompensation(newValue);
        } else
            return;

        try {
            camera.setParameters(parameters);
        } catch (RuntimeException ex) {
            // A rejected value is only logged. The bar has already moved, so it can differ from
            // the camera in that case.
            if (ex.getMessage() != null)
                Log.e("ImageFilterEngine", ex.getMessage());
        }
    }

    /**
     * Clamps the index into 0..maxZoomIndex; with maxZoomIndex 30, -2 becomes 0 and 35 becomes 30.
     * It returns when the index is unchanged or no camera is open. zoomIndex is updated only after
     * the camera accepts the value, and any focus in progress is cancelled afterwards.
     */
    public void setZoomIndex(int newZoomIndex) {
        newZoomIndex = (newZoomIndex < 0) ? 0 : newZoomIndex;
        newZoomIndex = (newZoomIndex > maxZoomIndex) ? maxZoomIndex : newZoomIndex;

        if (newZoomIndex == zoomIndex || null == camera)
            return;

        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return;

        parameters.setZoom(newZoomIndex);

        try {
            camera.setParameters(parameters);
            zoomIndex = newZoomIndex;
        } catch (Exception msg) {
            if (msg.getMessage() != null)
                Log.e("ImageFilterEngine", msg.getMessage());
        }

        cancelFocus();
    }

    /**
     * Stops any running autofocus and clears the focus and metering areas that the device
     * supports. Parameters are written only if at least one kind of area was cleared.
     */
    public void cancelFocus() {
        if (null == camera)
            return;

        try {
            camera.cancelAutoFocus();
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("ImageFilterEngine", e.getMessage());
        }
        Camera.Parameters parameters = camera.getParameters();
        boolean flag = false;
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(null);
            flag = true;
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(null);
            flag = true;
        }
        if (flag)
            camera.setParameters(parameters);
    }

    /**
     * Multiplies the current zoom by the pinch scale and snaps to a supported ratio. Example:
     * ratios 100, 110, 120, 130 with zoomIndex 2 (1.2x). A scale of 1.05 targets 1.26, and the
     * upward search stops at 1.3, index 3. A scale of 0.95 targets 1.14, and the downward search
     * stops at 1.1, index 1.
     */
    public void zoomByScale(float scale) {
        if (zoomRatios == null)
            return;
        DATracker.getInstance().trackEvent("\u62CD\u7167\u7126\u8DDD\u53D8\u6362");
        float currentZoom = zoomRatios.get(zoomIndex) / 100.0f;
        float newZoom = currentZoom * scale;
        int newIndex = zoomIndex;
        // Targets at or below 1.0 snap to the first ratio, and targets at or above the largest
        // ratio snap to the last.
        if (newZoom <= 1.0f) {
            newIndex = 0;
        } else if (newZoom >= (zoomRatios.get(maxZoomIndex) / 100.0f)) {
            newIndex = maxZoomIndex;
        } else {
            if (scale > 1.0f) {
                // Finds the first ratio at or above the target, searching up from the current
                // index. If none is found, newIndex stays at zoomIndex.
                for (int i = zoomIndex; i < zoomRatios.size(); ++i) {
                    currentZoom = zoomRatios.get(i) / 100.0f;
                    if (currentZoom >= newZoom) {
                        newIndex = i;
                        break;
                    }
                }
            } else {
                // Finds the first ratio at or below the target, searching down from the current
                // index.
                for (int i = zoomIndex; i >= 0; --i) {
                    currentZoom = zoomRatios.get(i) / 100.0f;
                    if (currentZoom <= newZoom) {
                        newIndex = i;
                        break;
                    }
                }
            }
        }
        setZoomIndex(newIndex);
    }

    /**
     * Draws the focus square centred on the touch point and fades it in, then runs one autofocus
     * cycle if a camera is open and supports auto focus. The focus area surrounds the point, and
     * the metering area is computed with a factor of 1.5; both have weight 1000. Without auto
     * focus support, the square is hidden after 500 ms and no focusing happens. A successful focus
     * starts the hide sequence, while a failed one leaves the square on screen.
     */
    private void focusAt(float x, float y) {
        Resources resources = getResources();
        int focusRctWidth = (int) resources.getDimension(R.dimen.focus_rect_width) / 2;
        int focusRctHeight = (int) resources.getDimension(R.dimen.focus_rect_height) / 2;
        // The view is placed directly by layout, not through layout params. With a 120 px square,
        // a tap at (540, 960) gives bounds 480, 900, 600, 1020.
        focusRectView.layout((int) (x - focusRctWidth), (int) (y - focusRctHeight), (int) (x + focusRctWidth), (int) (y + focusRctHeight));
        focusRectView.setAlpha(1.0f);
        ViewAnimator.fadeIn(getApplicationContext(), focusRectView, 1000);
        if (null == camera)
            return;

        // Any autofocus already in progress is cancelled before the new areas are set.
        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (!supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 500);
            return;
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // Either rectangle may be null; the matching area is then left as it was.
        Rect rectForFocus = focusRectHelper.calcTouchFocusRect(x, y, 1.0f, camera);
        Rect rectForMetering = focusRectHelper.calcTouchFocusRect(x, y, 1.5f, camera);
        if (parameters.getMaxNumFocusAreas() > 0 && null != rectForFocus) {
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            Camera.Area area = new Camera.Area(rectForFocus, 1000);
            areas.add(area);
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0 && null != rectForMetering) {
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            Camera.Area area = new Camera.Area(rectForMetering, 1000);
            areas.add(area);
            parameters.setMeteringAreas(areas);
        }
        // The new mode and areas are applied before autoFocus, so the cycle uses them.
        camera.setParameters(parameters);


        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (!success) {
                        return;
                    }

                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 500);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the preview callback before stopping, so no frames are delivered to this activity
     * after release. Nulling the field makes later camera calls return early.
     */
    public void releaseCamera() {
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Pinch-zoom handler that onTouch feeds only with two-finger events.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Checked on every scale event, so a pinch that starts before a camera opens, or on a
            // camera without zoom, is ignored.
            if (null == camera || !camera.getParameters().isZoomSupported())
                return false;
            // The scale factor is relative to the previous event, so the zoom compounds over the
            // course of one pinch.
            zoomByScale(detector.getScaleFactor());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }
}
