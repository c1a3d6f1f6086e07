/*
 * Backs a drag-to-reorder grid of filter items and records in a changed flag whether the list was
 * edited. moveItem reorders the list in place and marks the drop target, so its next draw is blank
 * unless keepDragged is set. A position can also be hidden and later removed. Every getView
 * inflates a fresh view, so no visibility state carries over between rows.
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

public class SortingFilterAdapter extends BaseAdapter {

    /**
     * Set to true by addItem, moveItem and removeHidden, and only the constructor sets it false.
     */
    private boolean changed;
    private Context context;
    public List<FilterItem> items;
    /**
     * Index where the last moved item landed, read by getView together with justMoved.
     */
    private int dragOrigin;
    private boolean keepDragged = false;
    private boolean justMoved = false;
    boolean showLast = true;
    public int hiddenPosition = -1;
    private boolean useImages = false;

    public SortingFilterAdapter(Context context) {
        changed = false;
        this.context = context;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
    }

    public boolean isChanged() {
        return changed;
    }

    public void removeHidden() {
        items.remove(hiddenPosition);
        hiddenPosition = -1;
        changed = true;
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
    public FilterItem getItem(int position) {
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parents) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_sorting_filters_drag, null);
        ImageView image = (ImageView) view.findViewById(R.id.item_image);
        TextView text = (TextView) view.findViewById(R.id.item_text);

        if (!useImages) {
            image.setImageResource(R.drawable.sort_filter);
        } else {
            image.setImageBitmap(items.get(position).getThumbnail());
        }
        text.setText(items.get(position).getTable().name);
        text.setBackgroundColor(ColorParser.parseColor(items.get(position).getTable().color));
        if(justMoved && position == dragOrigin && !keepDragged){
            text.setVisibility(View.INVISIBLE);
            image.setVisibility(View.INVISIBLE);
            // Cleared after the first draw of that position, so the landed item is blank once and
            // shown on later redraws.
            justMoved = false;
        }
        // Hides the last item's image and text with GONE, so they take no space inside the cell.
        if (!showLast && position == items.size() - 1) {
            text.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        }
        if (hiddenPosition == position) {
            text.setVisibility(View.INVISIBLE);
            image.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void addItem(FilterItem item) {
        items.add(item);
        changed = true;
        notifyDataSetChanged();
    }

    public void setKeepDragged(boolean keepDragged){
        this.keepDragged = keepDragged;
    }

    public List<FilterItem> getItems() {
        return items;
    }

    public void setShowLast(boolean value) {
        this.showLast = value;
    }

    public void moveItem(int oldPosition, int newPosition) {
        this.dragOrigin = newPosition;
        FilterItem item = getItem(oldPosition);
        // For a move from 1 to 3 in [A,B,C,D], adding B at 4 gives [A,B,C,D,B], and removing index
        // 1 gives [A,C,D,B], so B ends at 3. Inserting first shifts the later indices, which is
        // why the +1 is on the add here and on the remove in the other branch.
        if (oldPosition < newPosition) {
            items.add(newPosition+1, item);
            items.remove(oldPosition);
        } else {
            // For a move from 3 to 1 in [A,B,C,D], adding D at 1 gives [A,D,B,C,D], and removing
            // index 4 gives [A,D,B,C].
            items.add(newPosition, item);
            items.remove(oldPosition+1);
        }
        justMoved = true;
        changed = true;
        notifyDataSetChanged();
    }

    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    public void setUseImages(boolean value) {
        this.useImages = value;
    }
}
