/*
 * Feeds an AdapterView with one row per FilterCategory, showing an image, the category's subtitle
 * and its option count. getView inflates a row only when no recycled view is passed in. It stores
 * a DirectoryViewHolder in the view's tag and rebinds that holder on every call. The list passed
 * to the constructor is kept by reference, so edits to it show once the view is refreshed.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ezxr.loftercam.R;

import java.util.ArrayList;
import java.util.List;

import app.camera.ExifUtils;
import app.model.FilterCategory;

public class DirectoryAdapter extends BaseAdapter {

    private List<FilterCategory> albums = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public DirectoryAdapter(Context context, List<FilterCategory> albums) {
        this.context = context;
        this.albums = albums;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public FilterCategory getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the category's hashCode, so it follows however FilterCategory defines
        // hashCode.
        return albums.get(i).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        DirectoryViewHolder holder;
        // A recycled row already carries its holder in the tag, which skips the inflate and the
        // view lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.item_directory, viewGroup, false);
            holder = new DirectoryViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) view.getTag();
        }
        holder.bind(albums.get(position));
        return view;
    }


    private class DirectoryViewHolder {

        public ImageView thumbnail;
        public TextView label;
        public TextView countLabel;

        public DirectoryViewHolder(View v) {
            thumbnail = (ImageView) v.findViewById(R.id.ivPhotosThumbnail);
            label = (TextView) v.findViewById(R.id.label);
            countLabel = (TextView) v.findViewById(R.id.tvLabelNum);
            // Typefaces from the asset font are applied once, when the holder is made, not on
            // every bind.
            ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", label);
            ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", countLabel);
        }

        public void bind(FilterCategory album) {
            // The category title is the Glide load source. thumbnail(0.1f) first shows a copy at a
            // tenth of the target size until the full image arrives.
            RequestBuilder<Drawable> builder = Glide.with(context).load(album.getTitle());
            builder.thumbnail(0.1f);
            builder.into(thumbnail);
            label.setText(album.getSubtitle());
            // The count label shows getOptionCount, not the size of any list held here.
            countLabel.setText(String.valueOf(album.getOptionCount()));
        }
    }
}
