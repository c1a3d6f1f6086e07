/*
 * Panel for choosing a sticker series: a horizontal list from view_sticker_series_operate, plus a
 * header area and cancel and ok buttons. The two-argument constructor inflates the layout into
 * this view, and onFinishInflate finds the children. setAdapter and the three listener setters
 * rely on those references, so callers use them only after inflation completes.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ui.adapter.StickerSeriesAdapter;

import com.ezxr.loftercam.R;

public class StickerSeriesOperateView extends LinearLayout {
    private Context context;

    private RecyclerView horizontalList;
    private RelativeLayout headerArea;
    private ImageView cancelButton;
    private ImageView okButton;


    public StickerSeriesOperateView(Context context) {
        super(context);
    }

    public StickerSeriesOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attaches the inflated children to this LinearLayout instead of returning a separate
        // tree.
        LayoutInflater.from(context).inflate(R.layout.view_sticker_series_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        horizontalList = (RecyclerView) findViewById(R.id.sticker_series_horizontal_list);
        // Lays items out left to right in one row; setHasFixedSize tells RecyclerView that adapter
        // changes never resize the list itself.
        horizontalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        horizontalList.setHasFixedSize(true);

        headerArea = (RelativeLayout) findViewById(R.id.sticker_series_header_area);
        cancelButton = (ImageView) findViewById(R.id.sticker_series_cancel_btn);
        okButton = (ImageView) findViewById(R.id.sticker_series_ok_btn);
    }

    /**
     * Binds the adapter, then triggers a full refresh of its items.
     */
    public void setAdapter(StickerSeriesAdapter adapter) {
        horizontalList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setStickerSeriesCancelListener(OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }

    public void setStickerSeriesHeaderListener(OnClickListener onClickListener) {
        headerArea.setOnClickListener(onClickListener);
    }

    public void setStickerSeriesOkListener(OnClickListener onClickListener) {
        okButton.setOnClickListener(onClickListener);
    }
}
