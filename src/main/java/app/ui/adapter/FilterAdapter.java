/*
 * Shows a list of filters behind one fixed sort entry: position 0 is the sort entry (view type
 * 100) and position n shows items[n - 1] (type 101). onCreateViewHolder sets up the sort entry's
 * icon visibility and routes its clicks to footerClickListener once. onBindViewHolder fills each
 * filter row on every bind from items, the selected position, and either the shared preview bitmap
 * or the per-filter bitmaps. The setters only store state, so callers must refresh the adapter for
 * changes to show.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ezxr.loftercam.R;

import java.util.ArrayList;

import app.callbacks.ItemBoundListener;
import app.camera.ColorParser;
import app.model.FilterParams;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<FilterParams> items;
    private int selectedPosition;
    /**
     * Per-filter thumbnails indexed like items; read only when showPreview is false.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * When true, every unselected filter from position 2 on shows previewBitmap instead of its own
     * bitmap.
     */
    private boolean showPreview = true;
    private Bitmap previewBitmap;
    private ItemBoundListener itemClickListener;
    private View.OnClickListener footerClickListener;

    public FilterAdapter(Context context, ArrayList<FilterParams> mItems) {
        inflater = LayoutInflater.from(context);
        this.items = mItems;
    }



    //返回列表长度
    @Override
    public int getItemCount() {
        // One extra row for the sort entry; a null list gives no rows at all, not even the sort
        // entry. Example: 5 filters give 6 rows.
        return null == items ? 0 : items.size() + 1;
    }

    //数据绑定
    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        int itemType = getItemViewType(position);
        // 101: filter item, 100: sort entry at position 0
        if (101 == itemType) {
            // Shift past the sort entry: position 3 reads items.get(2).
            final int itemIndex = position - 1;
            FilterParams item = items.get(itemIndex);
            holder.itemLayout.setBackgroundColor(ColorParser.parseColor(item.getTable().color));
            holder.name.setText(item.getTable().name);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Passes the adapter position, not itemIndex, so the listener must
                        // subtract 1 to reach items.
                        itemClickListener.onItemBound(v, position);
                    }
                }
            });
            // Position 1, the first filter, skips the selection check and always shows
            // previewBitmap with no badge or icon. Selection marking applies only from position 2
            // on.
            if (position > 1) {
                // The selected filter hides its image and new badge and shows psIcon in their
                // place.
                if (selectedPosition == position) {
                    holder.image.setVisibility(View.GONE);
                    holder.newFlag.setVisibility(View.GONE);
                    holder.psIcon.setVisibility(View.VISIBLE);
                } else {
                    if (showPreview) {
                        if (previewBitmap != null) {
                            holder.image.setImageBitmap(previewBitmap);
                        }
                    } else {
                        // bitmaps must hold an entry for every itemIndex once previews are off. A
                        // null entry leaves the image view with whatever it showed before, which
                        // on a recycled holder can be another filter's bitmap.
                        Bitmap bitmap = bitmaps.get(itemIndex);
                        if (bitmap != null) {
                            holder.image.setImageBitmap(bitmap);
                        }
                    }
                    holder.image.setVisibility(View.VISIBLE);
                    // A newFlag above zero shows the new badge.
                    if (item.getTable().newFlag > 0) {
                        holder.newFlag.setVisibility(View.VISIBLE);
                    } else {
                        holder.newFlag.setVisibility(View.GONE);
                    }
                    holder.psIcon.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(previewBitmap);
                holder.image.setVisibility(View.VISIBLE);
                holder.psIcon.setVisibility(View.GONE);
                holder.newFlag.setVisibility(View.GONE);
            }
        } else {
            holder.psIcon.setImageResource(R.drawable.filter_sort_order);
            // The sort entry's colors and label are set on each bind; its icon and hidden views
            // were set when the holder was created.
            holder.imageLayout.setBackgroundColor(0xFFDEDEDE);
            holder.name.setText(R.string.sorted);
            holder.name.setBackgroundColor(0xFFC0C0C0);
        }
    }

    @Override
    public FilterAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter, parent, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        // Holders are pooled by view type, so this type-100 holder is only ever bound at position
        // 0. That makes one-time setup of its visibility and click here enough.
        boolean isFooter = 100 == viewType;
        if (isFooter) {
            holder.psIcon.setVisibility(View.VISIBLE);
            holder.newFlag.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onClick(v);
                    }
                }
            });
        }
        return holder;
    }

    /**
     * Takes an adapter position, so the first filter is 1 and marking only shows for values of 2
     * or more.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        // The previous list is emptied in place before being dropped, so any other holder of it
        // sees it empty. Passing the list already held keeps it as it is.
        if (this.bitmaps != null && this.bitmaps != bitmaps) {
            this.bitmaps.clear();
        }
        this.bitmaps = bitmaps;
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public void setItemClickListener(ItemBoundListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //设置position和type之间的关系
    @Override
    public int getItemViewType(int position) {
        return 0 == position ? 100 : 101;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView image;
        private ImageView newFlag;
        private ImageView psIcon;
        private RelativeLayout imageLayout;
        private LinearLayout itemLayout;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.filter_item);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.filter_image_layout);
            psIcon = (ImageView) itemView.findViewById(R.id.filter_ps_icon);
            image = (ImageView) itemView.findViewById(R.id.filter_image);
            newFlag = (ImageView) itemView.findViewById(R.id.filter_image_new_flag);
            name = (TextView) itemView.findViewById(R.id.filter_name);
        }
    }

}
