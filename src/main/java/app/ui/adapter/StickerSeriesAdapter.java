/*
 * Lists sticker packs, drawing each with its name and a cover bitmap loaded from its asset path,
 * and reports taps by position to an optional listener. The pack list comes from the constructor
 * and is held by reference.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.ItemBoundListener;
import app.camera.BitmapUtils;
import app.model.PackCover;

import com.ezxr.loftercam.R;

import java.util.List;

public class StickerSeriesAdapter extends RecyclerView.Adapter<StickerSeriesAdapter.StickerSeriesViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ItemBoundListener itemListener;
    private List<PackCover> seriesList;

    public StickerSeriesAdapter(Context context, List<PackCover> seriesList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.seriesList = seriesList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return seriesList == null ? 0 : seriesList.size();
    }

    @Override
    public void onBindViewHolder(StickerSeriesViewHolder holder, final int position) {
        // The cover is loaded from assets again on every bind, and nothing is cached here.
        holder.image.setImageBitmap(BitmapUtils.loadAssetBitmapSampled(context, seriesList.get(position).getCoverPath(), 4));
        holder.name.setText(seriesList.get(position).getName());
        // Unlike StickerAdapter, the click handler is always set and checks the listener only when
        // tapped, so setItemListener can be called at any time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // Passes the position captured at bind time, so the listener has to map it
                    // back to the pack list itself.
                    itemListener.onItemBound(v, position);
                }
            }
        });
    }

    @Override
    public StickerSeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_sticker_series, parent, false);
        return new StickerSeriesViewHolder(itemView);
    }

    public void setItemListener(ItemBoundListener itemListener) {
        this.itemListener = itemListener;
    }

    public static class StickerSeriesViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView image;
        private TextView name;

        public StickerSeriesViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.sticker_series_layout);
            image = (ImageView) itemView.findViewById(R.id.sticker_series_image);
            name = (TextView) itemView.findViewById(R.id.sticker_series_name);
        }
    }
}
