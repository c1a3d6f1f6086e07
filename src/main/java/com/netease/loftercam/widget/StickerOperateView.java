/*
 * Panel that holds a horizontal sticker list, a clickable header area and a detail text line, laid
 * out from view_sticker_operate. The two-argument constructor inflates the layout into this view
 * and onFinishInflate looks the children up, so the setters only work once inflation has finished.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.StickerAdapter;

import com.ezxr.loftercam.R;

public class StickerOperateView extends LinearLayout {

    private Context context;

    private RecyclerView horizontalList;
    private RelativeLayout headerArea;
    private TextView detailText;


    public StickerOperateView(Context context) {
        super(context);
    }

    public StickerOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as the parent attaches the layout's views as its children.
        LayoutInflater.from(context).inflate(R.layout.view_sticker_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        horizontalList = (RecyclerView) findViewById(R.id.sticker_horizontal_list);
        // The list runs horizontally without reversal; a fixed size means adapter changes do not
        // make the list resize itself.
        horizontalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        horizontalList.setHasFixedSize(true);

        headerArea = (RelativeLayout) findViewById(R.id.sticker_header_area);
        detailText = (TextView) findViewById(R.id.sticker_detail_text);
    }

    /**
     * Sets the adapter, then asks it to refresh its items.
     */
    public void setAdapter(StickerAdapter adapter) {
        horizontalList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setStickerDetailText(String text){
        detailText.setText(text);
    }

    public void setStickerHeaderListener(OnClickListener onClickListener){
        headerArea.setOnClickListener(onClickListener);
    }
}
