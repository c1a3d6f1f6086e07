/*
 * Feeds a grid of filter items, drawing each one as an icon and a label colored from its filter
 * table. The caller supplies the list with setItems, then can append items or mark one position as
 * hidden. The hidden slot stays in the list, invisible, until removeHidden deletes it. Rows are
 * recycled through a view holder stored in each view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.ColorParser;
import app.model.FilterItem;

import com.ezxr.loftercam.R;

import java.util.List;

public class FilterGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and shared with the caller, because setItems stores the reference, so outside changes
     * show up after the next notifyDataSetChanged.
     */
    public List<FilterItem> items;
    boolean showLast = true;
    /**
     * -1 means no position is hidden.
     */
    public int hiddenPosition = -1;
    private boolean useImages;

    public FilterGridAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
    }

    public void removeHidden() {
        // Needs a prior setHiddenPosition with a valid index, because with -1 the remove call
        // throws IndexOutOfBoundsException.
        items.remove(hiddenPosition);
        hiddenPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public FilterItem getItem(int position) {
        // Returns null for an empty list; otherwise an out-of-range position throws from List.get.
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parents) {
        FilterViewHolder viewHolder = new FilterViewHolder();
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(R.layout.adapter_filter_gridview, null);
            viewHolder.icon = (ImageView) convertview.findViewById(R.id.ivFilterToAdd);

            viewHolder.label = (TextView) convertview.findViewById(R.id.tvItemText);
            convertview.setTag(viewHolder);
        } else {
            // For a reused view, the holder was stored in the tag when the view was first
            // inflated.
            viewHolder = (FilterViewHolder) convertview.getTag();
        }

        if (!useImages) {
            viewHolder.icon.setImageResource(R.drawable.sort_filter);
        } else {
            viewHolder.icon.setImageBitmap(items.get(position).getThumbnail());
        }
        viewHolder.label.setText(items.get(position).getTable().name);
        viewHolder.label.setBackgroundColor(ColorParser.parseColor(items.get(position).getTable().color));
        // set invisible or visible
        if (!showLast && position == items.size() - 1) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.label.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.label.setVisibility(View.VISIBLE);
        }
        if (hiddenPosition == position) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.label.setVisibility(View.INVISIBLE);
        }
        return convertview;
    }

    public void setUseImages(boolean useImages) {
        this.useImages = useImages;
    }

    class FilterViewHolder {
        ImageView icon;
        TextView label;
    }

    public List<FilterItem> getItems() {
        return items;
    }

    public void addItem(FilterItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void setShowLast(boolean value) {
        this.showLast = value;
    }

    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }
}
