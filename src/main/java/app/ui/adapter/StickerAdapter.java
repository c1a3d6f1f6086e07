/*
 * Shows sticker icons loaded from asset paths and reports taps by position to an optional
 * listener. The sticker list is held by reference from the constructor, and nothing here replaces
 * it.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.callbacks.ItemBoundListener;
import app.camera.BitmapUtils;
import app.model.StickerInfo;

import com.ezxr.loftercam.R;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ItemBoundListener itemListener;
    private List<StickerInfo> stickers;

    public StickerAdapter(Context context, List<StickerInfo> stickers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stickers = stickers;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        // The icon bitmap is loaded from assets on every bind, and this adapter keeps no cache.
        holder.image.setImageBitmap(BitmapUtils.loadAssetBitmapSampled(context, stickers.get(position).getIconPath(), 4));
        // The listener is checked at bind time, so setItemListener has to run before rows are
        // bound for those rows to get a click handler.
        if (itemListener != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the adapter position captured at bind time, not the sticker id.
                    itemListener.onItemBound(view, position);
                }
            });
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(itemView);
    }

    public void setItemListener(ItemBoundListener itemListener) {
        this.itemListener = itemListener;
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView image;

        public StickerViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.item_sticker);
            image = (ImageView) itemView.findViewById(R.id.sticker_image);
        }
    }
}
