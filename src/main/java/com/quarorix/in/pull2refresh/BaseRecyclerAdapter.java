/*
 * Maps a list of items, a set of header views and an optional empty view onto RecyclerView rows,
 * and gives each kind of row its own range of view types. Types below 0x10000 are item layouts
 * registered with addItemType, 0x10000 plus the header index marks a header, and 0x20000 marks the
 * empty row. onCreateViewHolder reuses the given header and empty views, while onBindViewHolder
 * wires click, drag and load-more for item rows before handing them to convert. setItems,
 * addItems, notifyDataAppended and setHasMore all clear the shared loadingMore flag, so the next
 * page can be asked for.
 */
package com.quarorix.in.pull2refresh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.in.pull2refresh.item.ListItem;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.ImageRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the SDK's list adapters. Rows are the header views, then one row per item (or the
 * empty view when there is no item). An item that is a ListItem picks its layout by its view type
 * (see addItemType); other items use the layout of type 0. Subclasses bind a row in convert.
 */
public abstract class BaseRecyclerAdapter<T> extends ImageRecyclerAdapter {
    /**
     * Header types are this value plus the header's index, so each header gets its own type and so
     * its own holder; item view types must stay below it.
     */
    private static final int TYPE_HEADER = 0x10000;
    /**
     * Any type at or above this is the empty row; it is also above TYPE_HEADER, which is why it is
     * always checked first.
     */
    private static final int TYPE_EMPTY = 0x20000;

    /**
     * The constructor keeps the caller's list by reference, so both see each other's changes;
     * setItems copies instead.
     */
    protected List<T> items;
    /**
     * Maps view type to layout resource id; get answers 0 for a type that was never registered.
     */
    private final SparseIntArray layouts = new SparseIntArray();
    private final List<View> headerViews = new ArrayList<>();
    private View emptyView;
    private OnItemClickListener itemClickListener;

    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private int pageSize;
    /**
     * Stays true until setHasMore(false); setLoadMoreEnabled sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Set when a load-more request is posted, so binding the last row again does not ask twice; it
     * is cleared when data arrives or setHasMore is called.
     */
    private boolean loadingMore;

    private ItemTouchHelper dragHelper;
    private int dragViewId;
    private boolean dragOnLongPress;

    public BaseRecyclerAdapter(List<T> data) {
        // A null list becomes an empty one, so items is never null.
        items = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    /**
     * Binds a header row; a subclass overrides it to wire its header views.
     */
    protected void convertHeader(BaseViewHolder holder) {
    }

    public void addItemType(int viewType, int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setItems(List<T> data) {
        // The list is copied, so later changes to the caller's list are not seen here.
        items = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void addItems(List<T> data) {
        // Appends to the held list, which may be the caller's own list if it was given to the
        // constructor.
        items.addAll(data);
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * For a subclass that appended to getItems() itself.
     */
    public void notifyDataAppended(boolean showLoading) {
        loadingMore = false;
        notifyDataSetChanged();
    }

    /**
     * The item index of a holder's row: its adapter position less the header rows.
     */
    public int getPosition(RecyclerView.ViewHolder holder) {
        // The adapter position is preferred; when it is NO_POSITION (for example while a layout is
        // pending), the layout position is used. Example: with 2 headers, adapter position 5 gives
        // item 3.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = holder.getLayoutPosition();
        }
        return position - getHeaderCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * When enabled, binding the last item of a list of at least pageSize items asks the listener
     * for the next page, until setHasMore(false).
     */
    public void setLoadMoreEnabled(int pageSize, boolean enabled) {
        this.pageSize = pageSize;
        loadMoreEnabled = enabled;
        // Re-enabling restarts paging, with hasMore and loadingMore back at their first values.
        hasMore = true;
        loadingMore = false;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loadingMore = false;
    }

    /**
     * Rows drag by the child viewId of each row: on a long press, or on touch when
     * dragOnLongPress is false.
     */
    public void setDragHelper(ItemTouchHelper helper, int viewId, boolean dragOnLongPress) {
        dragHelper = helper;
        dragViewId = viewId;
        this.dragOnLongPress = dragOnLongPress;
    }

    public void onItemAttached(BaseImageAdapter.ImageViewHolder holder) {
    }

    public void onItemLongPress(RecyclerView.ViewHolder holder) {
    }

    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    }

    public void onItemReset(RecyclerView.ViewHolder holder) {
    }

    /**
     * True only for item rows; header and empty rows have types at or above TYPE_HEADER, and the
     * drag callback uses this to leave them in place.
     */
    boolean isItemRow(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        return type < TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        // The empty row counts only when there are no items and an empty view is set. Example: 2
        // headers, no items and an empty view give 3 rows; with no empty view, 2.
        int rows = items.isEmpty() && emptyView != null ? 1 : items.size();
        return headerViews.size() + rows;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        if (items.isEmpty()) {
            return TYPE_EMPTY;
        }
        // Items start after the headers, so the item index is the position less the header count.
        T item = items.get(position - headerViews.size());
        // Every item that is not a ListItem shares type 0.
        return item instanceof ListItem ? ((ListItem) item).getViewType() : 0;
    }

    @Override
    public BaseImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty type is tested before the header type because it is also >= TYPE_HEADER.
        if (viewType >= TYPE_EMPTY) {
            return new BaseViewHolder(detach(emptyView));
        }
        if (viewType >= TYPE_HEADER) {
            // Subtracting TYPE_HEADER gives back the header index that getItemViewType added.
            return new BaseViewHolder(detach(headerViews.get(viewType - TYPE_HEADER)));
        }
        return createHolder(parent, viewType);
    }

    /**
     * A view can have only one parent, so a header or empty view that is already in a layout must
     * be removed before a new holder wraps it.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attachToRoot is false because the
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseImageAdapter.ImageViewHolder viewHolder, int position) {
        final BaseViewHolder holder = (BaseViewHolder) viewHolder;
        int type = holder.getItemViewType();
        if (type >= TYPE_EMPTY) {
            return;
        }
        if (type >= TYPE_HEADER) {
            convertHeader(holder);
            return;
        }
        // Stores the adapter position, headers included, not the item index.
        holder.position = position;
        // A new listener is set on each bind; it reads the position at click time through
        // getPosition, so the index stays right after rows move.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getPosition(holder));
                }
            });
        }
        if (dragHelper != null) {
            bindDrag(holder);
        }
        int index = position - headerViews.size();
        convert(holder, items.get(index));
        // Asks for the next page only when the last item is bound, paging is on, more data may
        // exist, no request is pending and the list fills at least one page. Example: with
        // pageSize 20 and 20 items, binding index 19 triggers a request; with 15 items nothing
        // happens.
        if (loadMoreEnabled && hasMore && !loadingMore && loadMoreListener != null
                && index == items.size() - 1 && items.size() >= pageSize) {
            // Set before posting, so binds that happen before the data arrives do not ask again.
            loadingMore = true;
            // Posted rather than called directly, so the listener runs after the current bind
            // pass, when changing the adapter's data is allowed.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    private void bindDrag(final BaseViewHolder holder) {
        // getView caches the lookup; a row whose layout lacks this child gets no drag listener.
        View handle = holder.getView(dragViewId);
        if (handle == null) {
            return;
        }
        if (dragOnLongPress) {
            handle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no other long-click handling
                    // follows.
                    dragHelper.startDrag(holder);
                    return true;
                }
            });
        } else {
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts on the first touch; returning false leaves the event to the
                    // handle's own handling.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dragHelper.startDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseImageAdapter.ImageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Lets subclasses react each time a row is attached, after the base class has done its own
        // attach work.
        onItemAttached(holder);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
