/*
 * Lists T-shirt size options, each with a quantity the user picks. Tapping a row whose quantity is
 * 0 sets it to 1 and reveals the plus/minus selector; the buttons then change the quantity, and
 * reaching 0 hides the selector again. increaseCount and decreaseCount keep running totals,
 * overall and split by gender 0 versus any other gender. They notify the SizeSelectionListener
 * whenever a total moves between 0 and 1. Each item's name is a JSON array whose entries' value
 * fields fill the sex, size and length texts.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ViewIds;
import com.quarorix.in.activity.TshirtSizeSelectActivity.SizeItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TshirtSizeAdapter extends ArrayAdapter<SizeItem>{

    int layoutResId;
    List<SizeItem> items;
    SizeSelectionListener listener;
    /**
     * Selected pieces among items whose gender is not 0, and among items whose gender is 0.
     */
    private int nonZeroSizeCount;
    private int zeroSizeCount;
    /**
     * Pieces selected across all items. atZeroTotal is true while none are selected, and while it
     * is true decreaseCount skips all counters and callbacks.
     */
    int totalCount = 0;
    boolean atZeroTotal = true;

    public TshirtSizeAdapter(Context context, int layoutResourceId,
                         List<SizeItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final SizeViewHolder viewHolder;

        if(view != null){
            viewHolder = (SizeViewHolder)view.getTag();
        }else{
            view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new SizeViewHolder(view);
            view.setTag(viewHolder);
        }

        int quantity = items.get(position).getQuantity();
        viewHolder.countText.setText(String.valueOf(quantity));
        // The selector shows only for positive quantities and the row is enabled only at 0, so a
        // row tap adds the first piece and later changes go through the buttons.
        viewHolder.selectorLayout.setVisibility(quantity > 0 ? View.VISIBLE : View.INVISIBLE);
        viewHolder.root.setEnabled(quantity < 1);

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the live quantity, because the listener runs after binding and the
                // item may have changed since then.
                if (items.get(position).getQuantity() < 1) {
                    increaseCount(position, viewHolder);
                    viewHolder.selectorLayout.setVisibility(View.VISIBLE);
                    viewHolder.root.setEnabled(false);
                }
            }
        });

        // The position is kept as the button's tag and rewritten on every bind, so a recycled view
        // acts on its current item.
        viewHolder.addButton.setTag(position);
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseCount(((Integer)v.getTag()), viewHolder);
            }
        });

        viewHolder.cutButton.setTag(position);
        viewHolder.cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseCount((Integer) v.getTag(), viewHolder);
            }
        });

        // For example, [{"value":"M"},{"value":"L"},{"value":"70"},{"value":"cm"}] gives sex M,
        // size L and length 70cm. Any parse error is printed, and the texts keep whatever the
        // recycled view last showed.
        try{
            String nameStr = items.get(position).getName();
            JSONArray array = new JSONArray(nameStr);
            StringBuilder buffer = new StringBuilder();
            for(int i = 0; i < array.length(); i++){
                switch (i){
                    case 0:
                        viewHolder.sexText.setText(extractValue(array.get(i)));
                        break;
                    case 1:
                        viewHolder.sizeText.setText(extractValue(array.get(i)));
                        break;
                    default:
                        buffer.append(extractValue(array.get(i)));
                        break;
                }
            }
            viewHolder.lengthText.setText(buffer.toString());
        }catch(Exception e){
            e.printStackTrace();
        }

        return viewHolder.root;
    }

    /**
     * Clamps the quantity at 0, where the selector is hidden and the row is re-enabled. The
     * counters then fall only if atZeroTotal is false. A total of 1 going to 0 fires
     * onLastDeselected, and a per-gender counter at 1 fires its matching last-deselected callback.
     */
    private void decreaseCount(int position, SizeViewHolder viewHolder) {
        int currentCount = items.get(position).getQuantity();
        int count = currentCount - 1;
        if (count < 1) {
            count = 0;
            viewHolder.selectorLayout.setVisibility(View.INVISIBLE);
            viewHolder.root.setEnabled(true);
        }
        items.get(position).setQuantity(count);
        viewHolder.countText.setText(String.valueOf(count));

        if (atZeroTotal) {
            return;
        }
        if (totalCount == 1) {
            listener.onLastDeselected();
            atZeroTotal = true;
        }
        totalCount--;
        if (items.get(position).getGender() == 0) {
            if (zeroSizeCount == 1) {
                listener.onLastZeroDeselected();
            }
            zeroSizeCount--;
        } else {
            if (nonZeroSizeCount == 1) {
                listener.onLastNonZeroDeselected();
            }
            nonZeroSizeCount--;
        }
    }

    /**
     * Must be set before any selection, because both count methods call the listener without a
     * null check.
     */
    public void setSelectionListener(SizeSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the entry's value as a string, or an empty string if it has no value key. A
     * non-object entry throws ClassCastException, which getView catches.
     */
    private String extractValue(Object o) {
        String value = "";
        try{
            value = ((JSONObject)o).get("value").toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Quantity has no upper limit. The first piece overall fires onFirstSelected and clears
     * atZeroTotal. The first piece of gender 0, or of any other gender, fires the matching
     * first-selected callback before that counter increments.
     */
    private void increaseCount(int position, SizeViewHolder viewHolder) {
        int currentCount = items.get(position).getQuantity();
        int count = currentCount + 1;
        items.get(position).setQuantity(count);
        viewHolder.countText.setText(String.valueOf(count));

        if (totalCount == 0) {
            listener.onFirstSelected();
            atZeroTotal = false;
        }
        totalCount++;
        if (items.get(position).getGender() == 0) {
            if (zeroSizeCount == 0) {
                listener.onFirstZeroSelected();
            }
            zeroSizeCount++;
        } else {
            if (nonZeroSizeCount == 0) {
                listener.onFirstNonZeroSelected();
            }
            nonZeroSizeCount++;
        }
    }

    /**
     * Callbacks for the transitions between zero and one selected piece, overall and for each
     * gender group.
     */
    public interface SizeSelectionListener {
        void onFirstSelected();

        void onLastDeselected();

        void onFirstZeroSelected();

        void onLastZeroDeselected();

        void onLastNonZeroDeselected();

        void onFirstNonZeroSelected();
    }

    /**
     * Caches a row's views once per inflated row; the holder is stored as the view's tag.
     */
    private class SizeViewHolder{
        View root;
        LinearLayout selectorLayout;
        ImageView cutButton;
        ImageView addButton;
        TextView countText;
        TextView sexText;
        TextView sizeText;
        TextView lengthText;

        public SizeViewHolder(View view){
            root = view;
            selectorLayout = (LinearLayout)view.findViewById(ViewIds.ll_count_selector);
            cutButton = (ImageView)view.findViewById(ViewIds.iv_cut);
            addButton = (ImageView)view.findViewById(ViewIds.iv_add);
            countText = (TextView)view.findViewById(ViewIds.tv_count);
            sexText = (TextView)view.findViewById(ViewIds.tv_sex);
            sizeText = ((TextView)view.findViewById(ViewIds.tv_size));
            lengthText = ((TextView)view.findViewById(ViewIds.tv_long));
        }
    }

}
