/*
 * Bottom panel with three aspect-ratio buttons that report clicks to one ItemBoundListener by
 * index: 0 for the 1:1 button, 1 for 3:4 and 2 for 4:3. Both constructors inflate the same layout,
 * and the button fields are filled in onFinishInflate.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callbacks.ItemBoundListener;

import com.ezxr.loftercam.R;

public class RatioOperateView extends LinearLayout {

    private ImageView ratio1v1Button;
    private ImageView ratio3v4Button;
    private ImageView ratio4v3Button;

    public RatioOperateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_ratio_operate, this);
        // Views built in code never get the framework's onFinishInflate call, so it is made here
        // to fill the button fields; the two-argument constructor relies on the framework instead.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ratio1v1Button = (ImageView) findViewById(R.id.ratio_1v1_btn);
        ratio3v4Button = (ImageView) findViewById(R.id.ratio_3v4_btn);
        ratio4v3Button = (ImageView) findViewById(R.id.ratio_4v3_btn);
    }

    public RatioOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_ratio_operate, this);
    }

    /**
     * Replaces any earlier handlers on all three buttons; with a null listener each click does
     * nothing.
     */
    public void setRatioItemClickListener(final ItemBoundListener listener) {
        ratio1v1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemBound(v, 0);
                }
            }
        });
        ratio3v4Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemBound(v, 1);
                }
            }
        });
        ratio4v3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemBound(v, 2);
                }
            }
        });

    }
}
