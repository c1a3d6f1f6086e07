/*
 * Lets the user move filters between two grids, an ordered grid of filters in use (dragView) and a
 * grid of the remaining ones (staticView), and then save the new split. onCreate binds the views,
 * builds both adapters and starts FilterLoadTask, which renders each filter from
 * FilterQuery.queryAllExceptFirst onto one sample bitmap off the UI thread and splits the results
 * by psFlag. A tap in either grid appends the item to the other adapter, waits 50 ms, then slides
 * a captured copy of the tapped cell through an overlay; the animation end removes the hidden
 * source cell. isAnimating blocks taps while a move runs, and hasChanged together with
 * filterAdapter.isChanged() decides whether leaving asks for confirmation and whether saving
 * writes anything.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.AnalyticsInit;
import app.camera.FilterQuery;
import app.camera.ExifUtils;
import app.camera.ViewUtils;
import app.model.FilterItem;
import app.ui.adapter.FilterGridAdapter;
import app.ui.adapter.SortingFilterAdapter;

import com.ezxr.loftercam.R;
import com.netease.loftercam.entity.filters.FilterTable;
import com.netease.loftercam.gpuimage.GPUImageView;
import com.netease.loftercam.widget.LoadingDialog;
import com.netease.loftercam.widget.SortingFiltersDragView;
import com.netease.loftercam.widget.SortingFiltersStaticView;
import com.netease.mobidroid.DATracker;

import java.util.LinkedList;
import java.util.List;

/**
 * 滤镜设置/滤镜排序页面
 */
public class SortingFiltersActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Grid backed by lackedAdapter, holding filters outside the sorted list; tapping a cell moves
     * it to dragView.
     */
    private SortingFiltersStaticView staticView;
    /**
     * Grid backed by filterAdapter, holding the sorted filters; tapping a cell moves it to
     * staticView.
     */
    private SortingFiltersDragView dragView;

    /**
     * Set in initData before FilterLoadTask runs; the task reads it by index, so it must not
     * change while the task is working.
     */
    private List<FilterTable> filterTables;
    private SortingFilterAdapter filterAdapter;
    private FilterGridAdapter lackedAdapter;
    // 排序表格中的滤镜列表
    private LinkedList<FilterItem> sortedList = new LinkedList<>();
    // 缺少的滤镜列表
    private LinkedList<FilterItem> lackedList = new LinkedList<>();

    private ImageView backButton;
    private TextView saveButton;

    private LoadingDialog loadingDialog;

    /**
     * Set when a move starts, cleared when its animation ends or its delayed setup throws;
     * onItemClick ignores taps while it is true, so only one cell moves at a time.
     */
    private boolean isAnimating = false;
    // 滤镜列表是否发生改变
    private boolean hasChanged = false;

    @Override
    public void onClick(View v) {
        // Back leaves at once only when no tap moved a filter and filterAdapter reports no change;
        // otherwise the user must confirm in showExitDialog. onKeyDown applies the same rule to
        // the hardware back key.
        switch (v.getId()) {
            case R.id.ivBack:
                if (!hasChanged && !filterAdapter.isChanged()) {
                    finish();
                } else {
                    showExitDialog();
                }
                break;
            case R.id.tvSave:
                // 保存调整结果
                // 防止重复点击
                backButton.setEnabled(false);
                // Both buttons stay disabled because saveFilters finishes the activity on either
                // branch.
                saveButton.setEnabled(false);
                saveFilters();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsInit.initTracker(this);
        setContentView(R.layout.activity_sorting_filters);
        // bindViews must come first: initData and setListeners both use the view fields it fills.
        bindViews();

        initData();

        setListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // A second tap during an animation is dropped, so two moves never overlap.
        if (isAnimating) {
            return;
        }
        switch (parent.getId()) {
            // Tap in the sorted grid: copy the cell into an image, record its window position,
            // append the item to the end of lackedAdapter with setShowLast(false) until the
            // animation ends, then fly the copy to that last cell.
            case R.id.dgvFilter:
                hasChanged = true;
                final ImageView ivTarget = ViewUtils.captureView(this, view);
                // If no image could be captured, the tap does nothing more.
                if (ivTarget != null) {
                    isAnimating = true;
                    LinearLayout animateLayout = (LinearLayout) view.findViewById(R.id.llFilterGridItem);
                    final int[] animatePos = new int[2];
                    animateLayout.getLocationInWindow(animatePos);

                    SortingFilterAdapter adapter = (SortingFilterAdapter) parent.getAdapter();
                    final FilterItem item = adapter.getItem(position);

                    lackedAdapter.setShowLast(false);
                    lackedAdapter.addItem(item);

                    // The 50 ms delay gives staticView time to lay out the appended item so its
                    // last visible child has a position to aim at.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Any failure here, such as a null child, lands in the catch, which
                            // clears isAnimating so taps work again.
                            try {
                                int lastVisiblePos = staticView.getLastVisiblePosition();
                                View child = staticView.getChildAt(lastVisiblePos);
                                int[] endPos = new int[2];
                                child.getLocationInWindow(endPos);
                                animateFilterMove(ivTarget, animatePos, endPos, dragView);
                                // The source cell is hidden rather than removed, so adapter
                                // positions stay stable until removeHidden runs at the animation
                                // end.
                                filterAdapter.setHiddenPosition(position);
                            } catch (Exception e) {
                                isAnimating = false;
                                e.printStackTrace();
                            }
                        }
                    }, 50);
                }
                break;

            // Tap in the lacked grid: the mirror of the case above, appending to filterAdapter and
            // aiming at dragView's last visible cell.
            case R.id.gvFilterLacked:
                hasChanged = true;
                final ImageView ivTarget2 = ViewUtils.captureView(this, view);
                if (ivTarget2 != null) {
                    isAnimating = true;
                    // Cells in this grid use a different layout, so the start position comes from
                    // llStaticFilterItem.
                    LinearLayout animateLayout = (LinearLayout) view.findViewById(R.id.llStaticFilterItem);
                    final int[] animatePos = new int[2];
                    animateLayout.getLocationInWindow(animatePos);

                    FilterGridAdapter adapter = (FilterGridAdapter) parent.getAdapter();
                    final FilterItem item = adapter.getItem(position);

                    filterAdapter.setShowLast(false);
                    filterAdapter.addItem(item);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int lastVisiblePos = dragView.getLastVisiblePosition();
                                View child = dragView.getChildAt(lastVisiblePos);
                                int[] endPos = new int[2];
                                child.getLocationInWindow(endPos);
                                // staticView is passed as the source grid, so the animation end
                                // takes its else branch.
                                animateFilterMove(ivTarget2, animatePos, endPos, staticView);
                                lackedAdapter.setHiddenPosition(position);
                            } catch (Exception e) {
                                isAnimating = false;
                                e.printStackTrace();
                            }
                        }
                    }, 50);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!hasChanged && !filterAdapter.isChanged()) {
                    finish();
                } else {
                    showExitDialog();
                }
                // Returning true consumes the back key in both branches, so the default finish
                // never runs.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // The analytics tracker is closed while paused and resumed in onResume.
        DATracker.getInstance().close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    private void bindViews() {
        dragView = (SortingFiltersDragView) findViewById(R.id.dgvFilter);
        staticView = (SortingFiltersStaticView) findViewById(R.id.gvFilterLacked);
        backButton = (ImageView) findViewById(R.id.ivBack);
        saveButton = (TextView) findViewById(R.id.tvSave);
        saveButton.setTextColor(getResources().getColor(R.color.lightgreen));
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        dragView.setOnItemClickListener(this);
        staticView.setOnItemClickListener(this);
    }

    private void initData() {
        // The dialog can be cancelled, but the grids stay empty until onPostExecute fills them.
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        loadingDialog.setMessage("滤镜加载中...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        filterAdapter = new SortingFilterAdapter(this);
        dragView.setAdapter(filterAdapter);
        lackedAdapter = new FilterGridAdapter(this);
        staticView.setAdapter(lackedAdapter);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", (TextView) findViewById(R.id.tvSortFilterTitle));
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", (TextView) findViewById(R.id.tvHint));
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", (TextView) findViewById(R.id.tvHint2));

        // The task gets the row count, so doInBackground walks indexes 0 to size-1 of
        // filterTables.
        filterTables = FilterQuery.queryAllExceptFirst();
        new FilterLoadTask().execute(filterTables.size());
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("is_sorted", true);
        // Result code 1 with is_sorted=true tells the caller the new order was stored; every other
        // exit finishes without setting a result.
        setResult(1, data);
        finish();
    }

    /**
     * 后退弹窗
     */
    private void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_sorting_filters, null);
        // Confirm leaves without saving; cancel only closes the dialog and keeps the edits.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

        TextView tvWarning = (TextView) dialogView.findViewById(R.id.tvSortWarning);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);

        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tvWarning);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tvConfirm);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    public void saveFilters() {
        // Nothing changed: finish with no result. Otherwise both grids' current lists go to
        // FilterQuery.reorderItems before the result is returned.
        if (!hasChanged && !filterAdapter.isChanged()) {
            // 调整顺序结果没有变化则直接返回
            finish();
        } else {
            // 保存滤镜调整结果
            FilterQuery.reorderItems(filterAdapter.getItems(), lackedAdapter.getItems());
            returnResult();
        }
    }

    /**
     * 滤镜移动动画
     * @param targetView     目标滤镜View
     * @param startPos       目标滤镜起始位置
     * @param endPos         目标滤镜最终位置
     * @param targetDragView 目标滤镜移出的原表格
     */
    private void animateFilterMove(final View targetView, final int[] startPos, final int[] endPos, final GridView targetDragView) {
        final int[] targetPos = new int[2];
        targetView.getLocationInWindow(targetPos);

        // The captured copy is added to an overlay at its own window position so it can travel
        // above both grids.
        final ViewGroup overlay = ViewUtils.createOverlay(this);
        ViewUtils.addViewAt(overlay, targetView, targetPos);


        // The arguments are fromX, toX, fromY, toY, taken from the window coordinates of the start
        // and end cells; with start (40, 900) and end (600, 300) the copy's x offset goes from 40
        // to 600 and its y offset from 900 to 300 over 250 ms.
        TranslateAnimation transAnimation = new TranslateAnimation(startPos[0], endPos[0], startPos[1], endPos[1]);
        transAnimation.setDuration(250);

        AnimationSet setAnimation = new AnimationSet(true);
        // No fill after: the copy is removed from the overlay at the end anyway, and the real cell
        // appears in its place.
        setAnimation.setFillAfter(false);
        setAnimation.addAnimation(transAnimation);

        targetView.startAnimation(setAnimation);
        setAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                overlay.removeView(targetView);
                // The source was the sorted grid: reveal the new last cell in the lacked grid and
                // drop the hidden cell from filterAdapter; otherwise do the reverse.
                if (targetDragView instanceof SortingFiltersDragView) {
                    lackedAdapter.setShowLast(true);
                    lackedAdapter.notifyDataSetChanged();
                    filterAdapter.removeHidden();
                } else {
                    filterAdapter.setShowLast(true);
                    filterAdapter.notifyDataSetChanged();
                    lackedAdapter.removeHidden();
                }

                isAnimating = false;
            }
        });
    }

    /**
     * 生成滤镜缩略图
     */
    class FilterLoadTask extends AsyncTask<Integer, Void, LinkedList<FilterItem>> {
        /**
         * Created in onPreExecute on the UI thread, then used in doInBackground only to filter
         * bitmaps.
         */
        private GPUImageView gpuImageView;

        @Override
        protected void onPreExecute() {
            gpuImageView = new GPUImageView(SortingFiltersActivity.this);
        }

        @Override
        protected LinkedList<FilterItem> doInBackground(Integer... params) {
            int size = params[0];
            LinkedList<FilterItem> filterItems = new LinkedList<>();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // inSampleSize 2 halves width and height, so a 400×400 sample decodes as 200×200 and
            // each thumbnail has a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sort_filter, options);
            for (int i = 0; i < size; i++) {
                FilterTable table = filterTables.get(i);
                // The algorithm name is used when present; the url is used only when algorithm is
                // null.
                String algoNameOrUrl = table.algorithm != null ? table.algorithm : table.url;
                Bitmap newBitmap = gpuImageView.filterBitmap(bitmap, algoNameOrUrl);
                FilterItem item = new FilterItem();
                item.setThumbnail(newBitmap);
                item.setTable(filterTables.get(i));
                filterItems.add(item);
            }

            return filterItems;
        }

        @Override
        protected void onPostExecute(LinkedList<FilterItem> result) {
            for (FilterItem item : result) {
                // psFlag 0 goes to the lacked grid and any other value to the sorted grid; each
                // list keeps the query order.
                if (item.getTable().psFlag == 0) {
                    lackedList.add(item);
                } else {
                    sortedList.add(item);
                }
            }
            filterAdapter.setUseImages(true);
            filterAdapter.setItems(sortedList);
            filterAdapter.notifyDataSetChanged();
            lackedAdapter.setUseImages(true);
            lackedAdapter.setItems(lackedList);
            lackedAdapter.notifyDataSetChanged();
            loadingDialog.dismiss();
        }
    }
}
