/*
 * Settings screen: it lays out its views, has the presenter style ten labels and supply the
 * version name, and routes taps on the back, quality, feedback, update and privacy rows. The sound
 * checkbox stages its value in a default-preferences editor. That value is written only when the
 * user leaves through the back button or back key. The presenter reports update-check progress
 * through showLoading and hideLoading. On each start, the saved login expiry decides whether the
 * profile is loaded into UserInfo or all session data is reset.
 */
package com.netease.loftercam.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.AnalyticsInit;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.FeedbackActivity;
import com.netease.loftercam.activity.MainActivity;
import com.netease.loftercam.activity.SaveQualityActivity;
import com.netease.loftercam.activity.session.SessionReset;
import com.netease.loftercam.activity.session.SessionState;
import com.netease.loftercam.activity.session.prefs.LoginPrefs;
import com.netease.loftercam.web.NEAIWebActivity;
import com.netease.loftercam.widget.LoadingDialog;

public class SettingActivity extends Activity implements View.OnClickListener, SettingView {
    private ImageView backButton;
    private RelativeLayout saveQualityLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout privacyLayout;
    private CheckBox soundCheck;
    private SettingPresenter presenter;
    /**
     * Created once in initViews and kept, so sound toggles accumulate until apply is called.
     */
    private SharedPreferences.Editor editor;
    private LoadingDialog updateDialog;

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveQualityLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);

        // Bound after initViews has set the initial checked state, so that setChecked call does
        // not fire this listener and stage a change.
        soundCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("camera_sound", isChecked);
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ivSettingBack);
        saveQualityLayout = (RelativeLayout) findViewById(R.id.rlSaveQuality);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rlFeedback);
        updateLayout = (RelativeLayout) findViewById(R.id.rlCheckForUpdate);
        privacyLayout = (RelativeLayout) findViewById(R.id.rlPrivacy);
        TextView versionCode = (TextView) findViewById(R.id.tvVersionName);
        soundCheck = (CheckBox) findViewById(R.id.cbSoundCheck);

        // Gathers the ten labels that presenter.styleViews receives together, so the presenter
        // must already exist here.
        TextView[] views = new TextView[10];
        views[0] = (TextView) findViewById(R.id.tvSettingTitle);
        views[1] = versionCode;
        views[2] = (TextView) findViewById(R.id.save_settings);
        views[3] = (TextView) findViewById(R.id.save_quality);
        views[4] = (TextView) findViewById(R.id.tvOthers);
        views[5] = (TextView) findViewById(R.id.tvFeedback);
        views[6] = (TextView) findViewById(R.id.tvCheckUpdate);
        views[7] = (TextView) findViewById(R.id.tvCopyrightStatement);
        views[8] = (TextView) findViewById(R.id.tvCameraSetting);
        views[9] = (TextView) findViewById(R.id.tvCameraSound);
        presenter.styleViews(this, views);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // A missing key reads as false, so sound starts unchecked on first run.
        if (prefs.getBoolean("camera_sound", false)) {
            soundCheck.setChecked(true);
        } else {
            soundCheck.setChecked(false);
        }

        // If getVersionName returns null, string concatenation shows the text "null" after the
        // prefix.
        versionCode.setText("版本: " + presenter.getVersionName(this));

        updateDialog = new LoadingDialog(this, R.style.dialog);
        updateDialog.setMessage("检查更新中...");
        // Cancelable, so the user can dismiss the checking dialog before the update callback
        // arrives.
        updateDialog.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSettingBack:
                // Persists the staged sound setting, then opens MainActivity and closes this
                // screen.
                editor.apply();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                break;
            case R.id.rlCheckForUpdate:
                presenter.checkUpdate(this);
                break;
            case R.id.rlFeedback:
                startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
                break;
            case R.id.rlSaveQuality:
                startActivity(new Intent(getApplicationContext(), SaveQualityActivity.class));
                break;
            case R.id.rlPrivacy:
                // The privacy page URL comes from resources and travels in the "ar_redirect_url"
                // extra.
                Intent intent = new Intent(this, NEAIWebActivity.class);
                intent.putExtra("ar_redirect_url", getResources().getString(R.string.privacy_url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AnalyticsInit.initTracker(this);

        // Must come before initViews, which calls presenter.styleViews and getVersionName. The
        // constructor also calls receive, which assigns the same object to presenter again.
        presenter = new SettingPresenterImpl(this);
        initViews();
        // Listeners attach after initViews because they need the views it finds and the editor it
        // creates.
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is consumed here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same persistence as the back button, but it finishes without starting MainActivity.
            editor.apply();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An expiry still in the future keeps the saved login and copies the stored profile into
        // UserInfo. Otherwise SessionReset drops the session and user objects and wipes the login
        // file.
        if (!LoginPrefs.getInstance().isExpired()) {
            LoginPrefs.getInstance().loadUserInfo();
            // A logged-in session loads the same saved profile a second time.
            if (SessionState.getDefault().isLoggedIn()) {
                LoginPrefs.getInstance().loadUserInfo();
            }
        } else {
            SessionReset.reset();
        }
    }

    @Override
    public void showLoading() {
        // There is no null check because updateDialog is created in initViews, which onCreate runs
        // before any tap can reach checkUpdate.
        updateDialog.show();
    }

    @Override
    public void hideLoading() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    @Override
    public void receive(SettingPresenter presenter) {
        // Called from the SettingPresenterImpl constructor during onCreate, before initViews runs.
        this.presenter = presenter;
    }
}
