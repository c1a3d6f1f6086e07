/*
 * Lets the user pick one of three save sizes, stored as the int "save_quality" (2048, 1280 or 800)
 * in the private preferences file of the same name. The checkmarks show the stored value on open.
 * Each tap moves the checkmark and stages the value in a shared editor. The value is committed
 * only when the user leaves through the back button or the Back key. initQualityState must run
 * before clicks are enabled, because it creates the editor.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.AnalyticsInit;
import app.camera.ExifUtils;

import com.ezxr.loftercam.R;
import com.netease.mobidroid.DATracker;

public class SaveQualityActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private RelativeLayout hdOption;
    private RelativeLayout ordinaryOption;
    private RelativeLayout generalOption;
    private ImageView hdCheck;
    private ImageView ordinaryCheck;
    private ImageView generalCheck;
    /**
     * Created in initQualityState; staged values stay uncommitted until the screen is left through
     * back.
     */
    private SharedPreferences.Editor prefsEditor;
    private String qualityLabel = "";

    /**
     * Each option hides all checks, shows its own and stages its value, so the last tap before
     * leaving is the one saved.
     */
    @Override
    public void onClick(View view) {
        if (view == hdOption) {
            hideAllChecks();
            hdCheck.setVisibility(View.VISIBLE);
            prefsEditor.putInt("save_quality", 2048);
        } else if (view == ordinaryOption) {
            hideAllChecks();
            ordinaryCheck.setVisibility(View.VISIBLE);
            prefsEditor.putInt("save_quality", 1280);
        } else if (view == generalOption) {
            hideAllChecks();
            generalCheck.setVisibility(View.VISIBLE);
            prefsEditor.putInt("save_quality", 800);
        } else if (view == backButton) {
            if (ordinaryCheck.getVisibility() == View.VISIBLE) {
                qualityLabel = "";
            } else if (generalCheck.getVisibility() == View.VISIBLE) {
                qualityLabel = "";
            }
            // trackEvent
            DATracker.getInstance().trackEvent("" + qualityLabel);
            prefsEditor.commit();
            finish();
        }
    }

    private void hideAllChecks() {
        hdCheck.setVisibility(View.GONE);
        ordinaryCheck.setVisibility(View.GONE);
        generalCheck.setVisibility(View.GONE);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        hdOption.setOnClickListener(this);
        ordinaryOption.setOnClickListener(this);
        generalOption.setOnClickListener(this);
    }

    private void initQualityState() {
        TextView hdText = (TextView) findViewById(R.id.tvHD);
        TextView ordinaryText = (TextView) findViewById(R.id.tvOrdinary);
        TextView generalText = (TextView) findViewById(R.id.tvGeneral);
        TextView titleText = (TextView) findViewById(R.id.tvSaveQualityTitle);
        // The same asset font is applied to the three option labels and the title.
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", hdText);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", ordinaryText);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", generalText);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", titleText);
        SharedPreferences prefs = getSharedPreferences("save_quality", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Defaults to 2048 when nothing is stored, so the first option is checked on first launch.
        // A stored value outside the three cases leaves no check shown.
        int saveQualityLevel = prefs.getInt("save_quality", 2048);
        switch (saveQualityLevel) {
            case 2048:
                hdCheck.setVisibility(View.VISIBLE);
                break;
            case 1280:
                ordinaryCheck.setVisibility(View.VISIBLE);
                break;
            case 800:
                generalCheck.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_quality);
        backButton = (ImageView) findViewById(R.id.ivSaveQualityBack);
        hdOption = (RelativeLayout) findViewById(R.id.rlHighDefinition);
        ordinaryOption = (RelativeLayout) findViewById(R.id.rlOrdinary);
        generalOption = (RelativeLayout) findViewById(R.id.rlGeneral);
        hdCheck = (ImageView) findViewById(R.id.ivHDCheck);
        ordinaryCheck = (ImageView) findViewById(R.id.ivOrdinaryCheck);
        generalCheck = (ImageView) findViewById(R.id.ivGeneralCheck);
        // Init tracker
        AnalyticsInit.initTracker(this);
        initQualityState();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The Back key commits and finishes here and returns true to consume the event, so the default
     * back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            prefsEditor.commit();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The tracker is closed on pause and resumed in onResume, matching the other screens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

}
