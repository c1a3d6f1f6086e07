/*
 * Provides three fixed text rows whose labels and colors come from two parallel arrays read at the
 * same position. getView reuses a recycled row through the holder kept in its tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ezxr.loftercam.R;

public class ResetAdapter extends BaseAdapter {




    private LayoutInflater inflater;
    /**
     * colors must stay the same length as labels, since getCount follows labels and getView
     * indexes both.
     */
    private static final String[] labels = {"保存", "放弃编辑", "取消"};
    /**
     * Opaque ARGB values; the last row gets a lighter color than the first two.
     */
    private static final int[] colors = {0xFF3B3B3B, 0xFF3B3B3B, 0xFF8E9793};

    public ResetAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object, so the position itself serves as item and id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ResetViewHolder holder;
        if (null == convertView) {
            holder = new ResetViewHolder();
            convertView = inflater.inflate(R.layout.item_reset, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.reset_name);
            convertView.setTag(holder);
        } else {
            holder = (ResetViewHolder) convertView.getTag();
        }
        holder.name.setText(labels[position]);
        holder.name.setTextColor(colors[position]);

        return convertView;
    }

    private class ResetViewHolder {
        TextView name;
    }

}
