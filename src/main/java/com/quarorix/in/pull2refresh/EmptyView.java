/*
 * A LinearLayout that finds its image, text and button children once inflation ends, then lets
 * callers set the picture, the message, and the button's visibility and click action.
 */
package com.quarorix.in.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ViewIds;

/**
 * The view a list shows when it has no rows: an image, a text and a button (layout
 * lofterin_empty).
 */
public class EmptyView extends LinearLayout {
    private ImageView imageView;
    private TextView contentView;
    private View button;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The children are looked up here because they exist only after the layout's XML has been
        // inflated; every setter relies on these fields, so none may be called before this runs.
        super.onFinishInflate();
        imageView = (ImageView) findViewById(ViewIds.no_data_img);
        contentView = (TextView) findViewById(ViewIds.no_data_title);
        button = findViewById(ViewIds.no_data_btn);
    }

    public void setImageView(int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no space.
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
