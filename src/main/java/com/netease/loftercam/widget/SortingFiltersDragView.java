/*
 * Grid of filter items that the user reorders by long-pressing an item and dragging it. A
 * touch-down seen in onInterceptTouchEvent installs a long-click listener that holds a copy of
 * that down event. The long click turns the item into a bitmap shown in a separate floating
 * window, hides the real item and lets onTouchEvent start tracking. Each move slides the floating
 * image and, while no shift animation runs, animates the items between the start and hover cells
 * one slot over. When the hover item's animation ends, the adapter's moveItem commits the change,
 * and a lift or cancel removes the floating window and lets the adapter redraw.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import app.ui.adapter.SortingFilterAdapter;
import app.camera.DensityUtils;

public class SortingFiltersDragView extends GridView {
    private Vibrator vibrator;

    //拖拽起始位置与当前悬停位置
    private int startPosition;
    private int hoverPosition;

    /**
     * Gaps between cells, given in dp here and turned into pixels by initVibratorAndSizes; the
     * reorder animation uses them to size one cell step.
     */
    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    /**
     * Size of the long-pressed item, captured at long-press time and used to express the spacing
     * as a fraction of the item's own size.
     */
    private int itemWidth;
    private int itemHeight;

    //触摸点相对于被拖拽 item 左上角的偏移量
    private int touchOffsetX;
    private int touchOffsetY;


    /**
     * Down position in this view's coordinates, written on every touch-down; the long-click
     * handler subtracts the item's left and top from it to get touchOffsetX and touchOffsetY.
     */
    public int downX;
    public int downY;
    //拖拽参数
    public int dragPosition;
    //拖拽View
    private View dragView = null;
    /**
     * Window manager and layout params of the floating snapshot; dragParams.x and dragParams.y are
     * the floating window's top-left corner in screen pixels.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragParams = null;

    /**
     * Offset between the raw screen and view-local coordinates of the down event, set on long
     * press.
     */
    int rawDragX;
    int rawDragY;

    /**
     * True from the start of a shift animation until the hover item's animation ends; while it is
     * set, moves do not reorder and a drop keeps the last hover position.
     */
    private boolean animating = false;
    /**
     * toString of the animation started on the hover item; the end listener compares against it so
     * that only that one animation commits the move.
     */
    private String lastAnimationKey;

    public SortingFiltersDragView(Context context) {
        super(context);
        initVibratorAndSizes(context);
    }

    public SortingFiltersDragView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initVibratorAndSizes(context);
    }

    public SortingFiltersDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVibratorAndSizes(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //记录按下的位置，用于计算dragView的位置
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Stored before the long press fires, because the long-click handler reads downX and
            // downY to place the snapshot under the finger; a fresh listener is installed on every
            // touch-down so it holds this gesture's event.
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            //设置长按时候的监听
            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The AT_MOST spec with Integer.MAX_VALUE >> 2, the largest size that fits beside the two
        // mode bits of a MeasureSpec, lets the grid measure every row, so its height is the full
        // content height and it shows all rows at once rather than scrolling inside itself.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only after a long press has created the floating view; otherwise
        // events go straight to GridView.
        if (dragView != null) {
            if (dragPosition != INVALID_POSITION) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // The floating image follows raw screen coordinates, while reordering uses
                        // view-local x and y for pointToPosition.
                        updateDragPosition((int) ev.getRawX(), (int) ev.getRawY());
                        //停止动画前，禁止reorder
                        if (!animating){
                            reorderItems(x,y);
                        }
                        pointToPosition(x, y);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        //记录按下位置，拖拽View的位置依赖它
                        ev.getX();
                        downX = (int) ev.getX();
                        ev.getY();
                        downY = (int) ev.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // The floating window is removed first, then beginDrop reads the hover
                        // cell and tells the adapter to redraw; with dragView null, later events
                        // skip drag handling.
                        removeDragView();
                        beginDrop(x, y);
                        //放手之后才允许手势切换
                        requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
        }
        return super.onTouchEvent(ev);
    }


    /**
     * MotionEvent.obtain copies the down event so its coordinates can still be read when the long
     * press fires later.
     */
    public void setOnItemClickListener(MotionEvent ev) {
        final MotionEvent event = MotionEvent.obtain(ev);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                //拖动的坐标起点;
                int x = (int) event.getX();
                int y = (int) event.getY();

                startPosition = position;
                dragPosition = startPosition;

                // getChildAt takes an index among the visible children, so the first visible
                // position is subtracted from the adapter position.
                ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                itemHeight = item.getHeight();
                itemWidth = item.getWidth();
                if (dragPosition !=
                        AdapterView.INVALID_POSITION) {
                    //触摸点在item内部的偏移
                    touchOffsetX = downX - (item.getLeft());
                    touchOffsetY = downY - (item.getTop());

                    //屏幕的偏移量
                    rawDragX = (int) (event.getRawX() - x);
                    rawDragY = (int) (event.getRawY() - y);

                    //获得了触点所在item长按时刻的镜像
                    item.destroyDrawingCache();
                    //缓存item的元素
                    item.setDrawingCacheEnabled(true);
                    Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
                    //震动提示
                    vibrator.vibrate(50);
                    // Placed at the raw touch point minus the touch offset, which is the item's
                    // own top-left on screen, so the snapshot starts exactly over the item.
                    showDragView(bm, (int) event.getRawX(), (int) event.getRawY());
                    // Clears the adapter's keepDragged flag while the drag runs; beginDrop sets it
                    // again on drop.
                    endAdapterDrag();
                    //隐藏拖拽中的view对应位置的item
                    item.setVisibility(View.INVISIBLE);
                    // Resets the flag so the first move can reorder.
                    animating = false;
                    //拖拽item View时候禁用手势切换
                    requestDisallowInterceptTouchEvent(true);
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                } else
                    return false;
            }
        });
    }

    private void updateDragPosition(int x, int y) {
        if (dragView != null) {
            // Each move redraws the snapshot at 60% opacity, keeping the finger at the same point
            // inside it.
            dragParams.alpha = 0.6f;
            dragParams.x = x - touchOffsetX;
            dragParams.y = y - touchOffsetY;
            windowManager.updateViewLayout(dragView, dragParams);
        }
    }


    /**
     * Drop: the hover cell is recorded unless a shift animation is running, and the adapter
     * redraws with keepDragged true.
     */
    private void beginDrop(int x, int y) {
        // While an animation is running, the earlier hover position is kept, because the pending
        // end listener will still commit the move to it.
        if (!animating) {
            hoverPosition = pointToPosition(x, y);
        }
        // Assumes the adapter is a SortingFilterAdapter; the cast fails for any other adapter.
        SortingFilterAdapter adapter = (SortingFilterAdapter) getAdapter();
        adapter.setKeepDragged(true);
        adapter.notifyDataSetChanged();
    }

    public void initVibratorAndSizes(Context context) {
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Converts the dp defaults to pixels; another call would scale the already converted
        // values again.
        horizontalSpacing = DensityUtils.dpToPx(context, horizontalSpacing);
        verticalSpacing = DensityUtils.dpToPx(context, verticalSpacing);
    }

    public void showDragView(Bitmap bm, int x, int y) {
        // Any earlier floating view is removed first, so at most one snapshot window exists.
        removeDragView();
        dragParams = new WindowManager.LayoutParams();
        // TOP|LEFT gravity makes x and y offsets from the top-left corner, matching the raw
        // coordinates used in updateDragPosition.
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;

        //拖拽View位置计算
        dragParams.x = x - touchOffsetX;
        dragParams.y = y - touchOffsetY;
        //设置拖拽对象大小
        dragParams.width = (int) (1.0 * bm.getWidth());
        dragParams.height = (int) (1.0 * bm.getHeight());
        //不获取焦点、不接收触摸，拖拽过程不会阻断事件派发
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragParams.format = PixelFormat.TRANSLUCENT;
        // No window animation, so the snapshot appears at once on top of the item it replaces.
        dragParams.windowAnimations = 0;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, dragParams);
        dragView = imageView;
    }

    private void removeDragView() {
        // Nulling dragView prevents a second removal and makes onTouchEvent stop drag handling.
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    private void endAdapterDrag() {
        SortingFilterAdapter adapter = (SortingFilterAdapter) getAdapter();
        adapter.setKeepDragged(false);
    }

    public Animation createMoveAnimation(float toX, float toY) {
        // toX and toY are fractions of the view's own width and height (RELATIVE_TO_SELF),
        // measured from 0; fillAfter keeps the item at its end point until the adapter redraws.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setFillAfter(true);
        animation.setDuration(300);
        return animation;
    }

    //根据x,y所在的Item判断是否需要排序，并为受影响的Item产生移动动画
    public void reorderItems(int x, int y) {
        // Only a move onto a different, valid cell starts shifts; pointToPosition returns -1 over
        // gaps or outside items, and that case is ignored.
        int newPosition = pointToPosition(x, y);
        if (newPosition != -1) {
            if (newPosition != dragPosition) {
                hoverPosition = newPosition;
                // Shifts are computed from the committed position, startPosition, so items slide
                // relative to the real data order.
                if (dragPosition != startPosition) {
                    dragPosition = startPosition;
                }
                int diff = hoverPosition - dragPosition;

                //位置未变化时无需动画
                if (diff == 0) {
                    return;
                }

                // One neighbouring item moves per step between start and hover. For example, with
                // six columns, start 3 and hover 7 give diff 4: items 4, 5 and 7 slide one cell
                // left, and item 6, first in its row, jumps to the last column of the row above.
                int intervalCount = Math.abs(diff);
                //隐藏拖拽 item 原位置的 View
                if (newPosition != dragPosition) {
                    ViewGroup item = (ViewGroup) getChildAt(dragPosition);
                    item.setVisibility(View.INVISIBLE);
                }

                /*
                动画按 item 自身尺寸的比例移动，
                一格的距离为 itemWidth + horizontalSpacing（horizontalSpacing 已由dp转为px），
                即 horizontalSpacing / itemWidth + 1
                */
                float movingXUnit = ((float) horizontalSpacing / itemWidth) + 1;
                // Same rule vertically, verticalSpacing / itemHeight + 1. For example, a 30 px gap
                // and a 150 px wide item give 0.2 + 1 = 1.2 of the item's width, that is 180 px
                // horizontally.
                float movingYUnit = ((float) verticalSpacing / itemHeight) + 1;

                for (int i = 0; i < intervalCount; i++) {
                    float toX;
                    float toY;
                    int movingIndex;
                    if (diff > 0) {

                        //向后拖拽：中间的 item 前移一格，行首的 item 移到上一行行尾
                        movingIndex = dragPosition + i + 1;

                        // Six columns are assumed: index % 6 == 0 is the first column, so that
                        // item travels five cells right and one row up to the previous row's last
                        // slot.
                        if ((movingIndex % 6 == 0)) {
                            toX = movingXUnit * 5;
                            toY = -movingYUnit;
                        } else {
                            toX = -movingXUnit;
                            toY = 0.0f;
                        }

                    } else {

                        //向前拖拽：中间的 item 后移一格，行尾的 item 移到下一行行首
                        movingIndex = dragPosition - i - 1;
                        // (index + 1) % 6 == 0 marks the last column, and that item goes five
                        // cells left and one row down. For example, start 8 and hover 4 move items
                        // 7, 6, 5 and 4; item 5 wraps to column 0 of the next row, and the others
                        // shift right.
                        if (((movingIndex + 1) % 6 == 0)) {
                            toX = -movingXUnit * 5;
                            toY = movingYUnit;
                        } else {
                            toX = movingXUnit;
                            toY = 0.0f;
                        }
                    }


                    final ViewGroup moveItem = (ViewGroup) getChildAt(movingIndex);
                    Animation animation = createMoveAnimation(toX, toY);
                    moveItem.startAnimation(animation);

                    // Only the animation on the hover item is remembered; the others run to
                    // completion without touching the data.
                    if (movingIndex == hoverPosition) {
                        lastAnimationKey = animation.toString();
                    }

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Any animation start blocks further reordering until the hover item's
                            // animation ends.
                            animating = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Once the hover item has arrived, the adapter moves the data item,
                            // and start and drag positions both jump to the hover cell, ready for
                            // the next reorder.
                            if (animation.toString().equalsIgnoreCase(lastAnimationKey)) {
                                SortingFilterAdapter adapter = (SortingFilterAdapter) getAdapter();
                                adapter.moveItem(startPosition, hoverPosition);
                                startPosition = hoverPosition;
                                dragPosition = hoverPosition;
                                animating = false;
                            }
                        }
                    });
                }
            }
        }
    }

}
