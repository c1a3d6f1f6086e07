/*
 * Share sheet panel with a title, a cancel text, a mask and a horizontal list of share targets.
 * The one-argument constructor inflates the layout and calls onFinishInflate itself, while the
 * two-argument one leaves that call to the framework after XML inflation. onFinishInflate finds
 * the children, gives the title and the cancel text the same font from the app's assets, and sets
 * up the list before callers attach the adapter and listeners.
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

import app.camera.ExifUtils;
import app.ui.adapter.ShareAdapter;

import com.ezxr.loftercam.R;

public class ShareOperateView extends LinearLayout {

    private Context context;
    private RecyclerView shareList;
    private TextView cancelButton;
    private ImageView maskView;

    public ShareOperateView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_archive_share_operate, this);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title is styled once here and needs no field, since nothing else touches it.
        TextView shareTitle = (TextView) findViewById(R.id.archive_share_title);
        cancelButton = (TextView) findViewById(R.id.archive_share_cancel);
        maskView = (ImageView) findViewById(R.id.archive_share_mask);
        // Both texts must be found before this point, because the font is applied to the view
        // objects directly.
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", cancelButton);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", shareTitle);
        shareList = (RecyclerView) findViewById(R.id.archive_share_list);
        shareList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        shareList.setHasFixedSize(true);
    }

    public ShareOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_archive_share_operate, this);
    }

    /**
     * 设置Adapter
     *
     * @param adapter adapter
     */
    public void setAdapter(ShareAdapter adapter) {
        shareList.setAdapter(adapter);
    }

    /**
     * 设置share界面取消按钮Listener
     *
     * @param listener 监听器
     */
    public void setShareCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * 设置share界面遮罩层Listener
     *
     * @param listener 监听器
     */
    public void setShareMaskListener(OnClickListener listener) {
        maskView.setOnClickListener(listener);
    }
}
