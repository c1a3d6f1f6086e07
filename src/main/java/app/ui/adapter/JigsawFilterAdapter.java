/*
 * Shows a row of filter thumbnails with fixed labels and a highlight frame behind the chosen one.
 * A tap on a thumbnail records its position and rebinds all rows, so only that row's frame is
 * visible. It then reports the position to the ItemBoundListener. selectedPosition starts at 0, so
 * the first filter is highlighted until another is chosen.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezxr.loftercam.R;

import java.util.List;

import app.callbacks.ItemBoundListener;
import app.model.FilterItem;

public class JigsawFilterAdapter extends RecyclerView.Adapter<JigsawFilterAdapter.JigsawFilterViewHolder> {

    private LayoutInflater inflater;
    private List<FilterItem> templates;
    private int selectedPosition = 0;
    private ItemBoundListener itemClickListener;
    /**
     * Labels are picked by adapter position, so the filter list must have no more than these 11
     * entries, in matching order.
     */
    private String[] names = new String[]{"原", "盐", "简", "夏", "青", "盐2", "盐3", "墨2", "灰", "萤", "暮"};

    public JigsawFilterAdapter(Context context, List<FilterItem> filterItems) {
        this.templates = filterItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return null == templates ? 0 : templates.size();
    }

    @Override
    public JigsawFilterAdapter.JigsawFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_jigsaw_filter, parent, false);
        return new JigsawFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JigsawFilterViewHolder holder, final int position) {
        FilterItem template = templates.get(position);
        // The background is set on every bind; only its visibility marks the selection.
        holder.frameLayout.setBackgroundColor(0xFF14C77F);
        holder.image.setImageBitmap(template.getThumbnail());
        holder.label.setText(names[position]);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound.
                selectedPosition = position;
                // A full rebind hides the old selection's frame and shows the new one.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemBound(v, position);
                }
            }
        });
        if (selectedPosition == position) {
            holder.frameLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the frame's space, so rows do not shift when the highlight moves.
            holder.frameLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only stores the value; call notifyDataSetChanged for the highlight to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItemClickListener(ItemBoundListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class JigsawFilterViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frameLayout;
        private ImageView image;
        private TextView label;

        public JigsawFilterViewHolder(View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.item_jigsaw_filter_layout);
            image = (ImageView) itemView.findViewById(R.id.item_jigsaw_filter_image);
            label = (TextView) itemView.findViewById(R.id.tv_jigsaw_filter_name);
        }
    }

}
