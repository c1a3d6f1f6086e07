/*
 * Parameter-tuning panel with one StartPointSeekBar, a label, and cancel and OK buttons. Each
 * constructor inflates the same layout, and the one-argument one also calls onFinishInflate by
 * hand. onFinishInflate finds the children and sets the seek bar range to 0..100. Callers then set
 * a different range, the label, the value and the listeners, all of which need the children found
 * first.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ezxr.loftercam.R;

/**
 * 调参模式，单个seekbar
 */
public class SingleSeekbarOperateView extends LinearLayout {

    private StartPointSeekBar seekBar;
    private ImageView cancelButton;
    private ImageView okButton;
    private TextView detailText;

    public SingleSeekbarOperateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_single_seekbar_operate, this);
        onFinishInflate();
    }

    public SingleSeekbarOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_single_seekbar_operate, this);
    }

    /**
     * 设置seekbar的取值范围
     *
     * @param min 最小值
     * @param max 最大值
     */
    public void setRange(int min, int max) {
        // Needs onFinishInflate to have run, and replaces its 0..100 default.
        seekBar.setRange(min, max);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (StartPointSeekBar) findViewById(R.id.single_seekbar);
        // Default range when no caller sets one.
        seekBar.setRange(0, 100);
        cancelButton = (ImageView) findViewById(R.id.single_seekbar_cancel_btn);
        okButton = (ImageView) findViewById(R.id.single_seekbar_ok_btn);
        detailText = (TextView) findViewById(R.id.single_seekbar_detail_text);
    }

    /**
     * 调参模式，单个seekbar，取消按钮点击
     *
     * @param listener 回调
     */
    public void setSingleSeekbarCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * 调参模式，单个seekbar，seekbar变化回调
     *
     * @param listener 回调
     */
    public void setSingleSeekbarListener(StartPointSeekBar.SeekBarListener listener) {
        // The listener goes straight to the seek bar, with no null-guarding wrapper as in the
        // filter panel; a new call replaces the old listener.
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * 调参模式，单个seekbar，OK按钮点击
     *
     * @param listener 回调
     */
    public void setSingleSeekbarOkListener(OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * 调参模式，单个seekbar，文字描述
     *
     * @param id 文字资源id
     */
    public void setSingleSeekbarTextName(int id) {
        // Takes a string resource id, not text.
        detailText.setText(id);
    }

    /**
     * 调参模式，单个seekbar，seekbar数值
     *
     * @param value 值
     */
    public void setSingleSeekbarValue(int value) {
        // Works against the range last set, which is 0..100 by default.
        seekBar.setProcessValue(value);
    }

}
