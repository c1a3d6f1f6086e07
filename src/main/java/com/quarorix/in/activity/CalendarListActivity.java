/*
 * Shows a calendar built from exactly twelve selected gallery items as a vertical list, where the
 * user can switch between cover photos and month grids, drag items by their image, take back cover
 * and day edits, and upload. CalendarCoverController receives the selected items and reports back
 * through the AlbumView methods: showItems fills the adapter, and the selection callbacks drive a
 * percentage progress dialog. Edit results arrive in onActivityResult, keyed by request code, and
 * update the matching month item in place. A "com.quarorix.in.pay" broadcast closes the screen
 * without a transition, and the animating flag keeps tab switches from overlapping.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.album.ui.AlbumModel;
import app.album.ui.AlbumView;
import app.album.ui.CalendarCoverController;
import app.animation.core.IntAnimator;
import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;

import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.pull2refresh.ItemDragCallback;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.CalendarMonthAdapter;
import com.quarorix.in.view.CalendarMonthView;
import com.quarorix.in.view.ImageRecyclerAdapter;
import com.quarorix.in.view.MonthLabelDecoration;

import java.util.ArrayList;
import java.util.List;

public class CalendarListActivity extends BaseTrackedActivity implements AlbumView{

    private CalendarMonthAdapter adapter;

    private MonthLabelDecoration dividerDecoration;
    private ProgressDialog2 progressDialog;
    private RadioGroup tabGroup;
    /**
     * Set once a day edit result carries an id; it tags the upload tracking event.
     */
    private boolean hasDateEdited;
    /**
     * True from the start of a flip sequence until its last delayed step; it blocks new flips and
     * tab handling.
     */
    private boolean animating;

    /** 选择照片/日期时的动画 */
    private View tabIndicator;
    private IntAnimator indicatorAnimator;
    private View photoTab;
    private View calendarTab;

    /** 控制生成和上传 */
    private CalendarCoverController publisher;
    /**
     * Registered in onCreate and unregistered in onDestroy, then set to null so the unregister
     * runs only once.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0,0);
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the one triggered by the pay broadcast: pending image
        // loads of this screen are dropped.
        adapter.setScrolling(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cover result: the item's extra number is the month's index among the adapter's items.
        if(requestCode == 101 ){
            if(resultCode == Activity.RESULT_OK && data != null){
                QuarorixGalleryItem item = (QuarorixGalleryItem) data.getSerializableExtra("galleryItem");
                if(item == null){
                    return;
                }
                int position = item.getExtraNum();
                // Indices outside the current item list are ignored.
                if(position < 0 || position >= adapter.getItemCount()){
                    return;
                }
                CalendarMonthAdapter.CalendarMonthItem monthItem = (CalendarMonthAdapter.CalendarMonthItem) adapter.getItem(position);
                monthItem.getData().setCoverImage(item);
                monthItem.setFlagged(true);
                // Adapter positions count the header views first, e.g. index 3 with one header
                // notifies position 4.
                adapter.notifyItemChanged(item.getExtraNum() + adapter.getHeaderCount());
            }
        }else if(requestCode == 10){
            if(resultCode == Activity.RESULT_OK && data != null){
                long time = data.getLongExtra("time", -1);
                int id = data.getIntExtra("id", -1);
                ArrayList<CalendarDay> days = (ArrayList<CalendarDay>) data.getSerializableExtra("items");
                if(days == null){
                    return;
                }
                int size = adapter.getItemCount();
                for (int i = 0; i < size; i++) {
                    CalendarMonthAdapter.CalendarMonthItem item = (CalendarMonthAdapter.CalendarMonthItem) adapter.getItem(i);
                    if(item.getData().getMonthTime() == time){
                        ((CalendarMonth)item.getData()).setCalendarDays(days);
                        // -1 means no "id" extra came back, so the identification and
                        // hasDateEdited stay unchanged.
                        if(id != -1){
                            item.getData().setIdentification(id);
                            hasDateEdited = true;
                        }
                        // The day adapter is refreshed and the row is notified, so the rebound
                        // view shows the new days.
                        item.refreshDayAdapter();
                        item.setFlagged(true);
                        adapter.notifyItemChanged(i + adapter.getHeaderCount());
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.lofterin_calendar_list);
        // initViews must run first, because finish(), which loadSelectedItems may call, uses the
        // adapter it creates.
        initViews();
        publisher = new CalendarCoverController(this);
        publisher.addView(this);
        ArrayList<QuarorixGalleryItem> items = loadSelectedItems();
        publisher.updateItems(items);
        ActivityUtils.trackEvent("inpin_imgreview_uv_canlendar_pic",false);
        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(payReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        super.onDestroy();
        if(payReceiver != null){
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    private ArrayList<QuarorixGalleryItem> loadSelectedItems() {
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
        // Any count other than twelve, or no list at all, finishes the screen; the list is still
        // returned as it is.
        if(items == null || items.size() != 12){
            // 日历不足12张
            finish();
        }
        return items;
    }

    /**
     * 根据给定的状态显示(翻转)日历页
     */
    private void animateCells(final boolean showImage) {
        // While a flip sequence is running, this call does nothing.
        if(animating){
            return;
        }
        calendarTab.setEnabled(false);
        photoTab.setEnabled(false);
        animating = true;
        // The adapter's highlight state is switched before any of the posted flips run.
        adapter.setHighlighted(showImage);
        // Only attached children are flipped, and each CalendarMonthView among them starts 160 ms
        // after the previous one, e.g. three views start at 0, 160 and 320 ms.
        int count = recyclerView.getChildCount();
        int index = 0;
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            if(child instanceof CalendarMonthView){
                final CalendarMonthView monthView = (CalendarMonthView) child;
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(showImage){
                            monthView.flipToImage();
                        }else{
                            monthView.flipToMonth();
                        }
                    }
                }, index * 160);
                index++;
            }
        }
        // Ends 600 ms after the last start slot: three views give 3 * 160 + 600 = 1080 ms, after
        // which the flag is cleared and both tabs are enabled again.
        final long delay = index * 160 + 600;
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(animating){
                    animating = false;
                }
                calendarTab.setEnabled(true);
                photoTab.setEnabled(true);
            }
        }, delay);
    }

    private void initViews() {
        TextView next = (TextView) findViewById(ViewIds.next_txt);
        next.setText("上传");
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ready adapter starts the upload at once; otherwise the flags are reset and a
                // confirmation prompt is shown, and only its confirm button starts the upload.
                if(adapter.isReady()){
                    publisher.startLoad();
                }else{
                    adapter.resetFlags();
                    final ConfirmPopup pop = new ConfirmPopup(CalendarListActivity.this, "确认上传吗？","你的日历将会按照预览样式印制，\n点按图片或日历可以进行编辑，长按图片\n后可以拖动调整顺序。","返回编辑","确定上传");
                    pop.showWithOkAndCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pop.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pop.dismiss();
                            publisher.startLoad();
                        }
                    });
                }
                // Sent on every tap, before any upload or prompt completes, tagged when a day edit
                // returned an id.
                ActivityUtils.trackEvent("inpin_imgreview_uploadclick_canlendar", null, hasDateEdited ? "CalDateEdited" : "");
            }
        });
        View back = findViewById(ViewIds.back_icon);
        findViewById(ViewIds.nav_divide_line).setVisibility(View.GONE);
        photoTab = findViewById(ViewIds.tab_photo_btn);
        calendarTab = findViewById(ViewIds.tab_calendar_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarListActivity.this.onBackPressed();
            }
        });
        TextView tvTitle = (TextView) findViewById(ViewIds.nav_bar_title);
        tvTitle.setText("编辑和预览");

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        // Created with no items; showItems fills it later.
        adapter = new CalendarMonthAdapter(this, null);
        adapter.setListener(new ImageRecyclerAdapter.VisibleHolderListener() {
            @Override
            public void onHolderVisible(BaseImageAdapter.ImageViewHolder holder) {
                adapter.bindHolder(holder);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setHighlighted(true);    // 显示封面

        dividerDecoration = new MonthLabelDecoration();
        dividerDecoration.setTextColor(getResources().getColor(ColorRes.lofterin_normal_textcolor));
        recyclerView.addItemDecoration(dividerDecoration);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle or dragging clears the scrolling state and refreshes the visible holders;
                // only the settling state sets it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    adapter.setScrolling(false);
                    adapter.refreshVisibleHolders(recyclerView);
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        tabIndicator = (View) findViewById(ViewIds.tab_indicator);
        ViewGroup.LayoutParams indicatorLayoutParams = tabIndicator.getLayoutParams();
        // The indicator is half the screen width, and moveIndicator slides it by that same width.
        int indicatorWidth = DeviceUtils.getScreenWidth() / 2;
        indicatorLayoutParams.width = indicatorWidth;
        tabIndicator.setLayoutParams(indicatorLayoutParams);

        // tab切换
        tabGroup = (RadioGroup) findViewById(ViewIds.tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(animating){
                    // 正在切换状态，不处理
                    return;
                }
                int id = radioGroup.getCheckedRadioButtonId();
                // The calendar tab flips to month grids and fades the month labels out; the photo
                // tab does the reverse, with indicator slot 1 or 0.
                if (id == ViewIds.tab_calendar_btn) {
                    animateCells(false);
                    fadeDecoration(false);
                    ActivityUtils.trackEvent("inpin_imgreview_uv_canlendar_date");
                    moveIndicator(1);
                } else if (id == ViewIds.tab_photo_btn) {
                    animateCells(true);
                    fadeDecoration(true);
                    ActivityUtils.trackEvent("inpin_imgreview_uv_canlendar_pic");
                    moveIndicator(0);
                }
            }
        });

        ItemDragCallback mDragCallback = new ItemDragCallback(adapter);
        mDragCallback.setFlags(0);
        ItemTouchHelper touchHelper = new ItemTouchHelper(mDragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Drags are tied to the calendar_image view inside each item.
        adapter.setDragHelper(touchHelper,ViewIds.calendar_image,true);
        View headerView = LayoutInflater.from(this).inflate(LayoutRes.lofterin_calendar_list_header,null);
        adapter.addHeaderView(headerView);
        // Starts at 0% and is rewritten with the percentage passed to the controller callbacks.
        progressDialog = new ProgressDialog2(this,"日历合成中…0%");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back in the dialog goes to the activity's back handling; returning false leaves
                // the dialog's own key handling in place.
                if(i == KeyEvent.KEYCODE_BACK){
                    CalendarListActivity.this.onBackPressed();
                }
                return false;
            }
        });
    }

    /**
     * Sets the starting alpha before label drawing is switched and the list redrawn, so the first
     * frame matches the animation start; the fade then runs for 13 * 40 = 520 ms and redraws on
     * each step.
     */
    private void fadeDecoration(final boolean visible) {
        IntAnimator animator;
        if (visible) {
            animator = IntAnimator.ofInt(0, 255);
            dividerDecoration.setAlpha(0);
        } else {
            animator = IntAnimator.ofInt(255, 0);
            dividerDecoration.setAlpha(255);
        }
        dividerDecoration.setDrawHeaders(visible);
        recyclerView.invalidate();
        animator.setDuration(13 * 40);
        animator.addUpdateListener(new IntAnimator.UpdateListener() {
            @Override
            public void onUpdate(IntAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                dividerDecoration.setAlpha(alpha);
                recyclerView.invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void setPresenter(AlbumModel model) {

    }

    @Override
    public void showItems(List<CalendarMonthAdapter.CalendarMonthItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void setSelectionCount(int count) {
        // Only the percentage text changes; the dialog's visibility is left as it is.
        progressDialog.setMessage("日历合成中…" + count +"%");
    }

    @Override
    public void onSelectionChanged(int count) {
        // Shows the dialog as well as updating its text, so progress becomes visible on this
        // callback.
        progressDialog.show();
        progressDialog.setMessage("日历合成中…" + count +"%");
    }

    @Override
    public boolean isAttached() {
        // Reported as attached until finish() has been called.
        return !this.isFinishing();
    }

    @Override
    public void onRefresh() {
        // hide() keeps the dialog for later reuse; onDestroy dismisses it.
        progressDialog.hide();
    }

    /**
     * 将指示器移动到相应的位置
     */
    private void moveIndicator(int position){
        // A running slide is cancelled, so two animators never write leftMargin at once.
        if(indicatorAnimator != null && indicatorAnimator.isRunning()){
            indicatorAnimator.cancel();
        }
        int width = DeviceUtils.getScreenWidth() / 2;
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabIndicator.getLayoutParams();
        // Slides leftMargin from its current value to position times half the screen, e.g. 0 or
        // 540 on a 1080px screen, over 520 ms.
        indicatorAnimator = IntAnimator.ofInt(params.leftMargin, position * width);
        indicatorAnimator.setDuration(13 * 40);
        indicatorAnimator.addUpdateListener(new IntAnimator.UpdateListener() {
            @Override
            public void onUpdate(IntAnimator animation) {
                int padding = (Integer) animation.getAnimatedValue();
                params.leftMargin = padding;
                tabIndicator.setLayoutParams(params);
            }
        });
        indicatorAnimator.start();
    }
}
