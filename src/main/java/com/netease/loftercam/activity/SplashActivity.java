/*
 * Splash screen that either shows a privacy fragment first or moves on to an optional advert
 * before opening MainActivity. startSplash arms a 1 s timeout and fetches an advert list in
 * FetchAdTask; a usable first entry cancels the timeout, shows the image and starts a 3 s
 * countdown, while an empty list, an empty url or any error jumps instead. The skip button, the
 * countdown end, jumpToMain and the timeout all reach MainActivity through a SUCCESS_JUMP message
 * to SplashHandler. onDestroy cancels the timer and the task and clears pending messages.
 */
package com.netease.loftercam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import app.camera.HttpUtils;
import app.fragment.PrivacyFragment;

import com.ezxr.loftercam.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity {
    private static final int SUCCESS_JUMP = 1;
    /**
     * The response is read as a JSON array, and only the first object's url field is used.
     */
    private static final String AD_PATH = "https://api.example/entrance/ad";
    /**
     * Milliseconds the advert request may take before timeoutRunnable cancels it.
     */
    private static final int TIME_OUT_DELAY = 1000;

    private FrameLayout adLayout;
    private Button skipButton;
    private ImageView adImage;
    private FetchAdTask adTask;
    private SplashHandler handler;
    private CountDownTimer countDownTimer;

    /**
     * A cancelled task never reaches onPostExecute, so this is the only jump on a slow network,
     * arriving after TIME_OUT_DELAY plus jumpToMain's 1 s, 2 s in all.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adTask != null) {
                adTask.cancel(true);
            }
            jumpToMain();
        }
    };

    @Override
    public void onBackPressed() {
        // While the privacy fragment is on the back stack, back is swallowed so the fragment
        // cannot be popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (adTask != null) {
            adTask.cancel(true);
        }
        // Clears pending SUCCESS_JUMP messages and timeoutRunnable, so a destroyed splash does not
        // open MainActivity later.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        handler = new SplashHandler(this);
        bindViews();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showPermission = true;
        if (preferences != null) {
            // The stored flag defaults to false, so the privacy fragment shows until
            // showPermission is stored as true; the initial true applies only if preferences is
            // null.
            showPermission = preferences.getBoolean("showPermission", false);
        }
        if (!showPermission) {
            getSupportFragmentManager().beginTransaction().replace(R.id.root, new PrivacyFragment()).addToBackStack(null).commit();
        } else {
            startSplash();
        }
    }

    private void bindViews() {
        adLayout = (FrameLayout)findViewById(R.id.fl_ad);
        skipButton = (Button)findViewById(R.id.btn_skip);
        adImage = (ImageView)findViewById(R.id.img_ad);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from sending a second jump.
                countDownTimer.cancel();
                handler.sendEmptyMessage(SUCCESS_JUMP);
            }
        });
    }

    private void jumpToMain() {
        // Sent with a 1 s delay, so a failed or empty fetch still keeps the splash visible
        // briefly.
        handler.sendEmptyMessageDelayed(SUCCESS_JUMP, 1000);
    }

    private void fetchAd() {
        adTask = new FetchAdTask();
        adTask.execute();
    }

    private void startCountDown() {
        // 3000 ms total with 1000 ms ticks; the label is millisUntilFinished / 1000 + 1, so 2990
        // shows "3s" and 1990 shows "2s".
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(SUCCESS_JUMP);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                skipButton.setText(millisUntilFinished / 1000 + 1 + "s");
            }
        };
        countDownTimer.start();
    }

    public void startSplash() {
        handler.postDelayed(timeoutRunnable, TIME_OUT_DELAY);//防止加载广告时间过长 到达一定时间即跳转
        fetchAd();
    }

    /**
     * 广告请求任务
     */
    private class FetchAdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                return HttpUtils.httpGet(AD_PATH);
            } catch (Exception e) {
                // A null result makes the JSONArray constructor in onPostExecute throw, and its
                // catch turns that into a jump.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The timeout is removed first, so it cannot fire after the advert is shown or a
                // jump has been queued.
                handler.removeCallbacks(timeoutRunnable);
                JSONArray ads = new JSONArray(result);
                if (ads.length() == 0) {
                    jumpToMain();
                } else {
                    JSONObject ad = ads.getJSONObject(0);
                    String url = ad.getString("url");
                    if (TextUtils.isEmpty(url)) {
                        jumpToMain();
                        return;
                    }
                    adLayout.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(url).into(adImage);
                    startCountDown();
                }
            } catch (Exception e){
                jumpToMain();
            }
        }
    }

    public static class SplashHandler extends Handler {
        /**
         * A weak reference keeps delayed messages from holding a destroyed activity; when it is
         * cleared, the message is ignored.
         */
        private WeakReference<SplashActivity> activityRef;
        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SUCCESS_JUMP && activityRef.get() != null) {
                Intent intent = new Intent(activityRef.get(), MainActivity.class);
                activityRef.get().startActivity(intent);
                activityRef.get().finish();
            }
        }
    }
}
