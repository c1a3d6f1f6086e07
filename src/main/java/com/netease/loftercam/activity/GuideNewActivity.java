/*
 * Intro screen that animates four shapes and, when the start button is tapped, records that it was
 * seen and opens MainActivity. onCreate reads the loft_guide_300 flag, which defaults to true;
 * when it is false the screen forwards to MainActivity at once without building any views. The
 * flag is set to false in memory in onCreate but persisted only from the start button, so leaving
 * the screen any other way shows the guide again on the next launch.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ezxr.loftercam.R;

public class GuideNewActivity extends Activity {

    private SharedPreferences preferences;
    private ImageView startButton, rectangleView, circleView, triangleView, curveView;
    private SharedPreferences.Editor editor;
    /**
     * Loaded from preferences and then set to false in onCreate; that false is the value the start
     * button writes back.
     */
    private boolean isFirstLaunch = true;

    /**
     * Finishing removes the guide from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_guide);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences != null) {
            isFirstLaunch = preferences.getBoolean("loft_guide_300", true);
        }

        if (isFirstLaunch) {
            isFirstLaunch = false;
        } else {
            goToMain();
            // Returning here leaves the views null; onDestroy still calls stopAnimations, which
            // checks each view for null.
            return;
        }

        findViews();
        startAnimations();
        bindStartButton();
    }

    @Override
    protected void onDestroy() {
        stopAnimations();
        super.onDestroy();
    }

    private void findViews() {
        startButton = (ImageView) findViewById(R.id.ivToStart);
        rectangleView = (ImageView) findViewById(R.id.ivRectangular);
        circleView = (ImageView) findViewById(R.id.ivCircle);
        triangleView = (ImageView) findViewById(R.id.ivTriangle);
        curveView = (ImageView) findViewById(R.id.ivCurve);
    }

    private void bindStartButton() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("loft_guide_300", isFirstLaunch);
                    editor.apply();
                }
                goToMain();
            }
        });

    }

    /**
     * Translation values are fractions of the parent size. For example, the rectangle moves from x
     * 0.1 to -1.1 of the parent width and from y 0 to -0.1 of its height; the other shapes use the
     * same y start with different end points.
     */
    private void startAnimations() {
        // 旋转
        float axis = 0;
        float derivation = -0.1f;

        animateView(rectangleView, 0.1f, (-1.1f), axis, derivation);
        animateView(circleView, (-0.1f), 1.0f, axis, -0.5f);
        animateView(curveView, (-0.1f), 1.0f, axis, 0.71f);
        animateView(triangleView, 0.1f, (-1.1f), axis, 0.42f);
    }

    /**
     * Combines a spin around the view's centre (360° every 10 s) with a parent-relative drift
     * lasting 15 s. Both repeat without end because a repeat count of -1 means infinite, so the
     * motion stops only through clearAnimation.
     */
    public void animateView(ImageView iv, float fromX, float toX, float fromY, float toY) {
        int[] location = new int[2];
        iv.getLocationOnScreen(location);

        AnimationSet animationSet = new AnimationSet(false);
        // 设置一个旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10000);
        rotateAnimation.setRepeatCount(-1);

        // 设置一个移动动画
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT,
                toY);
        translateAnim.setDuration(15000);
        translateAnim.setRepeatCount(-1);

        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnim);

        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setRepeatCount(-1);
        iv.startAnimation(animationSet);

    }

    /**
     * Each view is checked for null because onCreate can return before findViews has run.
     */
    private void stopAnimations() {
        if (circleView != null)
            circleView.clearAnimation();
        if (curveView != null)
            curveView.clearAnimation();
        if (rectangleView != null)
            rectangleView.clearAnimation();
        if (triangleView != null)
            triangleView.clearAnimation();

    }

}
