/*
 * Backs a RecyclerView of month cells of view type 2, each a CalendarMonthView bound to a
 * CalendarMonthItem. convert fills the view, wires taps to the month editor and the cover photo
 * editor, and loads the month's cover image through the holder fields and bindHolder. A long press
 * enlarges a cell and a reset shrinks it back. A drag swaps the two months' cover images rather
 * than the months themselves. highlighted chooses between the image layout and the month layout,
 * and the nested item lazily builds a DayRenderAdapter for its day grid.
 */
package com.quarorix.in.view;

import com.quarorix.in.view.CalendarView.CalendarAdapter;
import com.quarorix.in.view.CalendarView.RenderData;
import com.quarorix.in.view.CalendarView.DayData;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.quarorix.in.activity.CalendarEditActivity;
import com.quarorix.in.activity.CalendarPhotoEditActivity;
import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.pull2refresh.item.BaseItem;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 {@link CalendarMonthView} 配合使用，实现万年历布局
 */

public class CalendarMonthAdapter extends BaseRecyclerAdapter<CalendarMonthAdapter.CalendarMonthItem> {
    private Context context;
    /**
     * When true, cells show their image layout; otherwise they show their month layout. Both
     * convert and onItemAttached apply it.
     */
    private boolean highlighted;
    /**
     * Cover load size in dp, taken from the screen width minus 54 dp. The height is that width
     * multiplied by 0.637072.
     */
    private int cellHeight;
    private int cellWidth;
    /**
     * Set by onItemReset. Together with flagAccepted and flagClicked it decides isReady.
     */
    private boolean animated;
    /**
     * Set when a cell's cover image is tapped.
     */
    private boolean flagClicked;
    /**
     * Set by setHighlighted(false) and by resetFlags.
     */
    private boolean flagAccepted;

    public CalendarMonthAdapter(Context context, List data) {
        super(data);
        this.context = context;
        this.addItemType(2, LayoutRes.lofterin_calendar_month_item);
        // Computed once at construction from the screen width at that moment.
        cellWidth = DeviceUtils.pxToDp(DeviceUtils.getScreenWidth() - DeviceUtils.dpToPx(54));
        // height is a fixed fraction of the available width
        cellHeight = DeviceUtils.pxToDp((DeviceUtils.getScreenWidth() - DeviceUtils.dpToPx(54)) * 0.637072f);
    }

    @Override
    public void onItemAttached(BaseImageAdapter.ImageViewHolder holder) {
        // A cell that scrolls back into view gets the current highlight mode again, even if
        // highlighted changed while the cell was off screen.
        super.onItemAttached(holder);
        View itemView = holder.itemView;
        if (itemView != null && itemView instanceof CalendarMonthView) {
            CalendarMonthView monthView = (CalendarMonthView) itemView;
            if (highlighted) {
                monthView.showImageLayout();
            } else {
                monthView.showMonthLayout();
            }
        }
    }

    @Override
    public void onItemReset(RecyclerView.ViewHolder holder) {
        super.onItemReset(holder);
        // Shrinks the cell from 110% back to 100% about its centre over 300 ms. This undoes
        // onItemLongPress, which left the cell at 110% with fillAfter. With fillAfter false the
        // cell ends at its normal size.
        ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f
                , 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(false);
        holder.itemView.startAnimation(anim);
        animated = true;
    }

    public boolean isReady() {
        // Uses the non-short-circuit & on booleans, so the result is true only when all three
        // flags are set.
        return animated & flagAccepted & flagClicked;
    }

    /**
     * Sets all three flags, so isReady returns true right after this call.
     */
    public void resetFlags() {
        animated = true;
        flagAccepted = true;
        flagClicked = true;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    protected void convert(BaseViewHolder holder, final CalendarMonthItem item) {
        switch (holder.getItemViewType()) {
            case 2:
                final CalendarMonthView monthView = (CalendarMonthView) holder.itemView;
                // Bind calendar data
                monthView.setCalendarDisplayMonth(item);
                // Bind position data
                int position = items.indexOf(item);
                // indexOf returns the first equal entry in items. Its result serves as the cell's
                // index, the holder position and the label order used by MonthLabelDecoration.
                monthView.setIndex(position);
                monthView.updateTitle();
                // Bind image data

                ImageView imageView = (ImageView) holder.getView(ViewIds.calendar_image);
                // Set Click listener
                holder.getView(ViewIds.event_layer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The month is read from the view at click time rather than from the bound
                        // item, so a swap made by onItemMove is respected. The month editor then
                        // opens with request code 10.
                        if (monthView.getCalendarDisplayMonth() != null) {
                            CalendarMonth data = monthView.getCalendarDisplayMonth().getData();

                            Intent i = new Intent(context, CalendarEditActivity.class);
                            i.putExtra("time", data.getMonthTime());
                            i.putExtra("id", data.getIdentification());
                            i.putExtra("items", data.getCalendarDays());
                            ((Activity) context).startActivityForResult(i, 10);
                        }
                    }
                });
                holder.getView(ViewIds.calendar_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (monthView.getCalendarDisplayMonth() != null) {
                            // The cell's current index is stamped into the cover's extraNum and
                            // sent to the photo editor, which opens with request code 101.
                            QuarorixGalleryItem mData = monthView.getCalendarDisplayMonth().getData().getCoverImage();
                            mData.setExtraNum(monthView.getIndex());
                            Intent i = new Intent(context, CalendarPhotoEditActivity.class);
                            i.putExtra("galleryItem", mData);
                            ((Activity) context).startActivityForResult(i, 101);
                            flagClicked = true;
                        }
                    }
                });
                // bindHolder reads these fields to load the cover into calendar_image at cell
                // size, with caching and priority 2.
                holder.height = cellHeight;
                holder.width = cellWidth;
                holder.imageView = imageView;
                holder.cacheEnabled = true;
                holder.position = position;
                // The cropped file is preferred; when no crop path is set, the original file path
                // is used.
                if (TextUtils.isEmpty(item.getData().getCoverImage().getCropFilePath())) {
                    holder.url = item.getData().getCoverImage().getFilePath();
                } else {
                    holder.url = item.getData().getCoverImage().getCropFilePath();
                }
                holder.rotation = item.getData().getCoverImage().getOrientation();
                holder.priority = 2;
                holder.scaleType = ImageView.ScaleType.CENTER_CROP;
                // A one-shot reload: the item flag is cleared and the holder's loadedUrl is nulled
                // before bindHolder runs.
                if (item.isFlagged()) {
                    item.setFlagged(false);
                    holder.loadedUrl = null;
                }
                bindHolder(holder);
                // Show Layout
                if (highlighted) {
                    monthView.showImageLayout();
                } else {
                    monthView.showMonthLayout();
                }
                break;
        }
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {
        super.onItemLongPress(holder);
        // Grows the cell to 110% about its centre and keeps it there because of fillAfter, until
        // onItemReset shrinks it.
        ScaleAnimation anim = new ScaleAnimation(1, 1.1f
                , 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        holder.itemView.startAnimation(anim);
        ActivityUtils.trackEvent("inpin_imgreview_canlendarpic_longpress");
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // Turning highlight mode off also sets flagAccepted.
        if (!highlighted) {
            flagAccepted = true;
        }
    }


    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only the cover images are exchanged between the two month items; the months keep their
        // places in items. The views' display months and indices are then swapped as well. For
        // example, dragging cell 0 onto cell 1 gives month 0 the old cover of month 1 and gives
        // month 1 the old cover of month 0.
        int sourcePos = getPosition(source);
        int targetPos = getPosition(target);
        CalendarMonthItem sourceItem = items.get(sourcePos);
        CalendarMonthItem targetItem = items.get(targetPos);
        QuarorixGalleryItem sourceCover = sourceItem.getData().getCoverImage();
        QuarorixGalleryItem targetCover = targetItem.getData().getCoverImage();
        sourceItem.getData().setCoverImage(targetCover);
        targetItem.getData().setCoverImage(sourceCover);

        CalendarMonthView sourceView = (CalendarMonthView) source.itemView;
        CalendarMonthView targetView = (CalendarMonthView) target.itemView;
        CalendarMonthItem sourceData = sourceView.getCalendarDisplayMonth();
        sourceView.setCalendarDisplayMonth(targetView.getCalendarDisplayMonth());
        targetView.setCalendarDisplayMonth(sourceData);

        int sourceInd = sourceView.getIndex();
        sourceView.setIndex(targetView.getIndex());
        targetView.setIndex(sourceInd);

        // Animates the move using the two holders' current adapter positions.
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }


    /**
     * A month entry for the list. When flagged is set, the next convert reloads the cover image
     * and clears the flag.
     */
    public static class CalendarMonthItem extends BaseItem<CalendarMonth> {

        private boolean flagged;

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }

        /**
         * Built on the first call to getDayAdapter and kept until refreshDayAdapter replaces it.
         */
        private CalendarAdapter dayAdapter;

        public CalendarAdapter getDayAdapter() {
            if (dayAdapter == null) {
                dayAdapter = new DayRenderAdapter(getData().getCalendarDays());
            }
            return dayAdapter;
        }

        /**
         * Needed after the month's day list changes, because a DayRenderAdapter copies the days
         * once when it is created.
         */
        public void refreshDayAdapter() {
            dayAdapter = new DayRenderAdapter(getData().getCalendarDays());
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    public static class DayRenderAdapter extends CalendarAdapter {

        /**
         * Filled once in the constructor, in the same order as the CalendarDay list, with each day
         * passed through toDayRenderData.
         */
        protected ArrayList<DayData> renderDays = new ArrayList<>();

        public DayRenderAdapter(ArrayList<CalendarDay> days) {
            super();
            for (CalendarDay day : days) {
                renderDays.add(day.toDayRenderData());
            }
        }

        /**
         * Same result as getDay, returned as RenderData to satisfy CalendarAdapter.
         */
        @Override
        public RenderData getItem(int position) {
            return getDay(position);
        }

        public DayData getDay(int position) {
            return renderDays.get(position);
        }

        @Override
        public int getCount() {
            return renderDays.size();
        }
    }
}
