/*
 * Lists the adjustment tools from the static AdjustmentList.adjustItems, each row an icon and a
 * name. A tap reports the row's position to an ItemBoundListener. Row count and content are read
 * from that shared list on every call, so the adapter holds no copy of its own.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callbacks.ItemBoundListener;
import app.camera.AdjustmentList;

import com.ezxr.loftercam.R;

public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder>{

    private LayoutInflater inflater;
    private ItemBoundListener itemClickListener;

    public StyleAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Follows the static list directly; a change to that list only shows after this adapter is
        // refreshed.
        return AdjustmentList.adjustItems.size();
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, final int position) {
        // getTop supplies the drawable resource id for the icon.
        holder.icon.setImageResource(AdjustmentList.adjustItems.get(position).getTop());
        holder.name.setText(AdjustmentList.adjustItems.get(position).getName());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; with no listener set, taps do
                // nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemBound(v, position);
                }
            }
        });
    }

    @Override
    public StyleAdapter.StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ps, parent, false);
        return new StyleViewHolder(view);
    }

    public void setItemClickListener(ItemBoundListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class StyleViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView icon;
        private TextView name;

        public StyleViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.ps_layout);
            icon = (ImageView) itemView.findViewById(R.id.ps_image);
            name = (TextView) itemView.findViewById(R.id.ps_name);
        }
    }

}
