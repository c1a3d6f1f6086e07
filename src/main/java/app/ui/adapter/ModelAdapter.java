/*
 * Lists jigsaw layout choices as small previews. Each row builds a fresh TouchSlotLayout from one
 * ImageInfo and the shared image path list, sized to a 130 by 130 dp square. Layouts and image
 * paths are set separately and only stored, so both should be set before the list is refreshed.
 * Taps on a row report its bind-time position to the ItemTapListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ezxr.loftercam.R;
import com.netease.loftercam.widget.JigsawFrameLayout;
import com.netease.loftercam.widget.TouchSlotLayout;

import java.util.List;

import app.callbacks.ItemTapListener;
import app.camera.DensityUtils;
import app.model.ImageInfo;

public class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.ModelViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<ImageInfo> layouts;
    private List<String> imagePaths;
    private int slotWidth;
    private int slotHeight;
    private ItemTapListener modelClickListener;

    public ModelAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Both sides use the same 130 dp value, converted once to pixels for this context's
        // density.
        slotWidth = DensityUtils.dpToPx(context, 130.0F);
        slotHeight = DensityUtils.dpToPx(context, 130.0F);
    }

    public void setLayouts(List<ImageInfo> layouts) {
        this.layouts = layouts;
    }

    @Override
    public int getItemCount() {
        // No layouts set yet means no rows.
        return null == layouts ? 0 : layouts.size();
    }

    @Override
    public void onBindViewHolder(ModelAdapter.ModelViewHolder holder, final int position) {
        // A recycled container still holds the slot view from its previous position. Clearing it
        // first keeps exactly one preview per row.
        holder.container.removeAllViews();
        TouchSlotLayout slotLayout = new TouchSlotLayout(context, false);
        // Every row gets the same path list, so each preview shows the same images placed by a
        // different layout.
        slotLayout.setImagePathList(imagePaths);
        slotLayout.setPositionList(layouts.get(position));
        slotLayout.setLayoutSize(slotWidth, slotHeight);
        holder.container.addView(slotLayout);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modelClickListener != null) {
                    modelClickListener.onItemTapped(v, position);
                }
            }
        });
    }

    @Override
    public ModelAdapter.ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_model, parent, false);
        return new ModelViewHolder(view);
    }

    public void setImagePaths(List<String> paths) {
        this.imagePaths = paths;
    }

    public void setModelClickListener(ItemTapListener modelClickListener) {
        this.modelClickListener = modelClickListener;
    }

    public static class ModelViewHolder extends RecyclerView.ViewHolder {

        private JigsawFrameLayout container;

        public ModelViewHolder(View itemView) {
            super(itemView);
            container = (JigsawFrameLayout) itemView.findViewById(R.id.item_model_layout);
        }
    }

}
