/*
 * Bottom panel for the save flow with three stacked states (saving, failed and successful) plus a
 * mask, a back text and a horizontal share list. Each show method fades its own state in and the
 * other two out, so the three states stay mutually exclusive after any call. Both constructors
 * inflate the layout, and the one-argument constructor also calls onFinishInflate itself, because
 * the framework does that only for views inflated from XML.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.ViewAnimator;
import app.ui.adapter.ShareAdapter;

import com.ezxr.loftercam.R;

/**
 * Save界面底部控件
 */
public class SaveOperateView extends LinearLayout {

    /**
     * Needed by ViewAnimator for every state change and by the share list's layout manager.
     */
    private Context context;
    private ImageView maskView;
    private LinearLayout ingView;
    private LinearLayout failedView;
    private LinearLayout successfulView;
    private RecyclerView shareList;
    private TextView backText;

    public SaveOperateView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_save_operate, this);
        onFinishInflate();
    }

    public void showFailed() {
        ViewAnimator.fadeIn(context, failedView, 0);
        ViewAnimator.fadeOut(context, ingView, 0);
        ViewAnimator.fadeOut(context, successfulView, 0);
    }

    public void showSuccessful() {
        ViewAnimator.fadeIn(context, successfulView, 0);
        ViewAnimator.fadeOut(context, ingView, 0);
        ViewAnimator.fadeOut(context, failedView, 0);
    }

    public void showSaving() {
        ViewAnimator.fadeIn(context, ingView, 0);
        ViewAnimator.fadeOut(context, failedView, 0);
        ViewAnimator.fadeOut(context, successfulView, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        maskView = (ImageView) findViewById(R.id.save_mask_view);
        ingView = (LinearLayout) findViewById(R.id.save_ing_view);
        successfulView = (LinearLayout) findViewById(R.id.save_successful_view);
        failedView = (LinearLayout) findViewById(R.id.save_failed_view);
        shareList = (RecyclerView) findViewById(R.id.save_share_list);
        // Share targets scroll sideways in a single row.
        shareList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        shareList.setHasFixedSize(true);
        backText = (TextView) findViewById(R.id.save_back_text);
    }

    public SaveOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_save_operate, this);
    }

    /**
     * 设置Adapter
     *
     * @param adapter adapter
     */
    public void setAdapter(ShareAdapter adapter) {
        // No notifyDataSetChanged follows, so later changes to the adapter's data must be
        // announced by its owner.
        shareList.setAdapter(adapter);
    }

    /**
     * save返回点击事件
     *
     * @param listener 监听器
     */
    public void setSaveBackListener(OnClickListener listener) {
        // Passing null clears the back text's click handler.
        backText.setOnClickListener(listener);
    }

    /**
     * save 遮罩点击事件
     *
     * @param listener 监听器
     */
    public void setSaveMaskListener(OnClickListener listener) {
        maskView.setOnClickListener(listener);
    }
}
