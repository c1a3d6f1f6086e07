/*
 * Lists share targets from the static ShareItemList.shareItems, showing each target's image and
 * name, and reports taps to an optional listener. Each item's getId value serves both as the image
 * resource to display and as the value passed to the listener.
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
import app.camera.ShareItemList;

import com.ezxr.loftercam.R;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder>{
    private LayoutInflater inflater;
    private ItemBoundListener itemListener;

    public ShareAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount(){
        // The row count comes straight from the static list, so if that list changes, the adapter
        // must be notified for the rows to match.
        return ShareItemList.shareItems.size();
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, final int position){
        holder.image.setImageResource(ShareItemList.shareItems.get(position).getId());
        holder.name.setText(ShareItemList.shareItems.get(position).getName());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setItemListener may be called before or
                // after rows are bound.
                if (itemListener != null){
                    // Passes the item's id rather than its position, so the listener receives the
                    // same value that was used as the image resource.
                    itemListener.onItemBound(v, ShareItemList.shareItems.get(position).getId());
                }
            }
        });
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = inflater.inflate(R.layout.item_share, parent, false);
        return new ShareViewHolder(itemView);
    }

    public void setItemListener(ItemBoundListener itemListener){
        this.itemListener = itemListener;
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout container;
        private ImageView image;
        private TextView name;

        public ShareViewHolder(View itemView){
            super(itemView);
            this.container = (RelativeLayout) itemView.findViewById(R.id.share_view);
            this.image = (ImageView) itemView.findViewById(R.id.share_image);
            this.name = (TextView) itemView.findViewById(R.id.share_name);
        }
    }
}
