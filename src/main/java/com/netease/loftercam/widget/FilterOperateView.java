/*
 * Bottom panel for picking a filter: a horizontal RecyclerView of filter items, a
 * StartPointSeekBar inside its own layout for strength, and cancel and OK buttons. The
 * two-argument constructor inflates the panel layout into this view, and onFinishInflate then
 * finds the children, so every setter here needs onFinishInflate to have run first. Callers supply
 * the adapter and listeners, push seek bar values and visibility, and call scrollToItem to center
 * a chosen filter.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.camera.DensityUtils;
import app.ui.adapter.FilterAdapter;

import com.ezxr.loftercam.R;

public class FilterOperateView extends LinearLayout {

    /**
     * Set in the two-argument constructor before inflation, so it is ready when onFinishInflate
     * builds the layout manager and when scrollToItem converts dp to px.
     */
    private Context context;
    private RelativeLayout seekBarLayout;
    private StartPointSeekBar seekBar;
    private RecyclerView horizontalList;
    private LinearLayoutManager layoutManager;
    private ImageView cancelButton;
    private ImageView okButton;

    public FilterOperateView(Context context) {
        super(context);
    }

    /**
     * Scrolls so the item at position sits centered in this view; the arithmetic holds only when
     * each item is 60dp wide and the list starts at this view's left edge. With 2 px per dp an
     * item is 120px: position 3 has its center at 3*120+60=420, a current offset of 100 leaves 320
     * from the list's left edge, and a 600px-wide view subtracts 300, so the list scrolls 20px
     * right. Negative results scroll left.
     */
    public void scrollToItem(int position) {
        int itemWidth = DensityUtils.dpToPx(context, 60.0F);
        int selectedItemPositionToCenterOfScreen = position * itemWidth + itemWidth / 2;
        int scrollDistance = selectedItemPositionToCenterOfScreen - horizontalList.computeHorizontalScrollOffset();
        int screenCenterX = getWidth() / 2;
        int finalScrollDistance = scrollDistance - screenCenterX;
        horizontalList.smoothScrollBy(finalScrollDistance, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBarLayout = (RelativeLayout) findViewById(R.id.filter_seek_bar_layout);
        seekBar = (StartPointSeekBar) findViewById(R.id.filter_seek_bar);
        seekBar.setBackgroundColor(getResources().getColor(R.color.transparent_ps_background));
        horizontalList = (RecyclerView) findViewById(R.id.filter_horizontal_list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        horizontalList.setLayoutManager(layoutManager);
        horizontalList.setHasFixedSize(true);
        cancelButton = (ImageView) findViewById(R.id.filter_cancel_btn);
        okButton = (ImageView) findViewById(R.id.filter_ok_btn);
    }

    public FilterOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_filter_operate, this);
    }

    /**
     * Refreshes right after attaching so the list draws the adapter's current items.
     */
    public void setAdapter(FilterAdapter adapter){
        horizontalList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null listener is tolerated: the button keeps a handler that does nothing.
     */
    public void setFilterCancelListener(final View.OnClickListener listener) {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setFilterOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * 监听seekbar滑动
     *
     * @param listener 回调
     */
    public void setSeekbarChangeListener(final StartPointSeekBar.SeekBarListener listener) {
        seekBar.setOnSeekBarChangeListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar bar, Integer value) {
                if (listener != null) {
                    listener.onValueChanged(bar, value);
                }
            }

            @Override
            public void onStopTracking(StartPointSeekBar bar) {
                if (listener != null) {
                    listener.onStopTracking(bar);
                }
            }
        });
    }

    public void setSeekbarValue(int value) {
        seekBar.setProcessValue(value);
    }

    public void setSeekbarVisibility(int visibility) {
        if (visibility != seekBarLayout.getVisibility()) {
            seekBarLayout.setVisibility(visibility);
        }
    }
}
