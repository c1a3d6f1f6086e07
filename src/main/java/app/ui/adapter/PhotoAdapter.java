/*
 * Shows the photos of one album as a selectable grid, in one of two modes set by the constructor.
 * Mode 0 reads from a list of albums through the base class's selectedIndex; mode 1 reads from a
 * single album. Each bind loads the photo file with Glide, marks it selected or not, and wires two
 * clicks. A photo tap goes to the ToggleListener with the bind-time selection state. A checkbox
 * tap asks the SelectionFilter before toggling, then passes the selected paths to the
 * SelectionListener.
 */
package app.ui.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ezxr.loftercam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.callbacks.SelectionFilter;
import app.callbacks.SelectionListener;
import app.callbacks.ToggleListener;
import app.model.FilterCategory;
import app.model.FilterOption;

public class PhotoAdapter extends BaseSelectionAdapter<PhotoAdapter.PhotoViewHolder>{

    /**
     * 0 when built from an album list, 1 when built from a single album; only the constructors set
     * it.
     */
    private int mode;
    private FilterCategory album;
    private LayoutInflater inflater;
    private SelectionFilter photoSelectListener = null;
    private ToggleListener photoClickListener = null;
    private View.OnClickListener headerClickListener = null;
    private SelectionListener selectionChangeListener = null;
    private Context context;

    /**
     * When false, the selection marks stay hidden even for selected photos.
     */
    private boolean showCheckbox = false;

    public PhotoAdapter(Context context, List<FilterCategory> albums) {
        super();
        this.albums = albums;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mode = 0;
    }

    public PhotoAdapter(Context context, FilterCategory album) {
        super();
        this.album = album;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mode = 1;
    }

    public void setPhotoSelectListener(SelectionFilter photoSelectListener) {
        this.photoSelectListener = photoSelectListener;
    }

    public void setPhotoClickListener(ToggleListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void setSelectionChangeListener(SelectionListener listener) {
        this.selectionChangeListener = listener;
    }

    //获取选中了的照片数据
    public ArrayList<String> getSelectedPaths() {
        // Uses each option's name as its path, the same value bind loads as a File. The order
        // follows selection order: photos picked as B then A give [B, A].
        ArrayList<String> paths = new ArrayList<>(getSelectedCount());
        for (FilterOption photo : selectedPhotos) {
            paths.add(photo.getName());
        }
        return paths;
    }

    @Override
    public int getItemCount() {
        if (mode == 0) {
            // Checking for no albums first avoids calling size on the null that getAlbumPhotos
            // returns for an empty list.
            return albums.size() == 0 ? 0 : getAlbumPhotos().size();
        } else {
            // In mode 1, a null album gives no rows.
            return album != null ? album.getOptionCount() : 0;
        }
    }

    /**
     * Activity.isDestroyed exists from API 17 on. Glide refuses to start a load for a destroyed
     * activity, so binding stops early in that case.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindViewHolder(PhotoAdapter.PhotoViewHolder holder, final int position) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) return;
        }

        FilterOption photo = null;
        if (mode == 0) {
            photo = getAlbumPhotos().get(position);
        } else {
            photo = album.getOptions().get(position);
        }
        // getName holds a file path. Placeholder and error share one drawable, and a copy at a
        // tenth of the size shows first.
        RequestBuilder<Drawable> builder = Glide.with(context).load(new File(photo.getName()));
        builder.apply(new RequestOptions().placeholder(R.drawable.collections_selections_placeholder)
                .error(R.drawable.collections_selections_placeholder).centerCrop());
        builder.thumbnail(0.1f);
        builder.into(holder.photoView);

        // Computed once per bind, so both click handlers see the state as of this bind, not a
        // later toggle.
        final boolean selected = isSelected(photo);
        if (selected) {
            if (showCheckbox) {
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.frame.setVisibility(View.VISIBLE);
            } else {
                holder.checkbox.setVisibility(View.GONE);
                holder.frame.setVisibility(View.GONE);
            }
        } else {
            holder.checkbox.setVisibility(View.GONE);
            holder.frame.setVisibility(View.GONE);
        }
        holder.photoView.setSelected(selected);
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onItemToggled(v, position, selected);
                }
            }
        });

        final FilterOption captured = photo;
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canProcess = true;
                if (photoSelectListener != null) {
                    // The filter gets the count from before the toggle and can veto it; without a
                    // filter, every tap toggles.
                    canProcess = photoSelectListener.isSelectable(position, captured, selected,
                            getSelectedPhotos().size());
                }
                if (canProcess) {
                    toggleSelection(captured);
                    // Rebinding this row refreshes the marks and the captured selected flag.
                    notifyItemChanged(position);
                }
                // The listener is told even when the filter refused the change, and then gets the
                // unchanged list.
                if (selectionChangeListener != null) {
                    selectionChangeListener.onSelectionChanged(getSelectedPaths());
                }
            }
        });
    }

    public FilterCategory getAlbum() {
        return album;
    }

    /**
     * Only stores the album; getItemCount reads it only in mode 1.
     */
    public void setAlbum(FilterCategory album) {
        this.album = album;
    }

    @Override
    public PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_photo, parent, false);
        PhotoAdapter.PhotoViewHolder holder = new PhotoAdapter.PhotoViewHolder(itemView);
        holder.checkbox.setVisibility(View.GONE);
        holder.frame.setVisibility(View.GONE);
        // onBindViewHolder sets its own click listener on photoView, replacing this one at each
        // bind.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerClickListener != null) {
                    headerClickListener.onClick(v);
                }
            }
        });
        return holder;
    }


    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private View checkbox;
        private View frame;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            checkbox = itemView.findViewById(R.id.iv_checkbox_selected);
            frame = itemView.findViewById(R.id.iv_frame_selected);
        }
    }

}
