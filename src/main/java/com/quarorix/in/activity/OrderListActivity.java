/*
 * Shows a paged list of orders in a RecyclerView with pull-to-refresh and load-more.
 * onOrdersLoaded destroys loader 0 after every result, and reloadOrders destroys and re-inits it,
 * so each request builds a new OrderListLoader. The loader's refresh flag only records whether a
 * Bundle was passed. A null bundle loads the first page and replaces the list, while the empty
 * Bundle from onLoadMore appends the next page. The paging fields pageIndex, pageSize, isEmpty and
 * isFirstLoad sit on the activity: the loader's worker thread writes them and the main thread
 * reads them.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.entity.YinOrder;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter2;
import com.quarorix.in.pull2refresh.EmptyView;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.ImageRecyclerAdapter;
import com.quarorix.in.view.OrderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged order list driven by loader id 0. The screen closes itself on the "com.quarorix.in.pay"
 * broadcast.
 */
public class OrderListActivity extends BaseTrackedActivity implements LoaderManager.LoaderCallbacks, BaseRecyclerAdapter2.OnLoadMoreListener {

    private View backView;
    private View loadingView;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private OrderListAdapter adapter;
    private EmptyView emptyView;

    /**
     * Any broadcast with this action closes the screen without an exit animation.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OrderListActivity.this.finish();
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.trackEvent("inpin_myorder_uv", false);
        setContentView(LayoutRes.lofterin_common_list);

        backView = findViewById(ViewIds.back_icon);
        loadingView = findViewById(ViewIds.loading_view);
        setLoadingVisible(true);
        titleView = (TextView) findViewById(ViewIds.nav_bar_title);
        titleView.setText("我的订单");
        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.swipe_layout);

        adapter = new OrderListAdapter(this, LayoutRes.lofterin_myorder_item, null);
        // The adapter shows this view when it has no items; onOrdersLoaded fills its image, text
        // and retry button.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(LayoutRes.lofterin_empty, refreshLayout, false));
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Load-more is enabled at start and again on each pull-to-refresh, after an earlier
        // end-of-list may have turned it off.
        adapter.setLoadMoreEnabled(0, true);
        adapter.setOnLoadMoreListener(this);
        adapter.setListener(new ImageRecyclerAdapter.VisibleHolderListener() {
            @Override
            public void onHolderVisible(BaseImageAdapter.ImageViewHolder viewHolder) {
                adapter.bindHolder(viewHolder);
            }
        });
        emptyView = (EmptyView) adapter.getEmptyView();
        emptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: loader 0 was destroyed after the previous result, so initLoader starts a
                // fresh first-page load.
                getSupportLoaderManager().initLoader(0, null, OrderListActivity.this);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A null bundle means a first-page load that replaces the list.
                reloadOrders(null);
                adapter.setLoadMoreEnabled(0, true);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle and dragging both count as not scrolling, so visible holders bind during
                // finger drags; only settling defers binding.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    adapter.setScrolling(false);
                    adapter.refreshVisibleHolders(recyclerView);
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        // Unregistered in onDestroy.
        registerReceiver(payReceiver, filter);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<YinOrder>> onCreateLoader(int i, Bundle bundle) {
        // refresh is true only for a non-null bundle, i.e. a load-more request.
        return new OrderListLoader(this, bundle != null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            // Nulled after unregistering so a repeated onDestroy does not unregister again.
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        onOrdersLoaded(loader, (List<YinOrder>) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clearing the flag lets onLoadMore request pages again.
        isFirstLoad = false;
    }

    private static class OrderListLoader extends AsyncTaskLoader {

        /**
         * Always starts at 0, since every request gets a new loader.
         */
        private int offset = 0;
        private boolean refresh;
        private boolean loaded = false;
        private OrderListActivity activity;

        public OrderListLoader(OrderListActivity activity, boolean refresh) {
            super(activity);
            this.activity = activity;
            this.refresh = refresh;
        }

        @Override
        public Object loadInBackground() {
            return loadOrders();
        }

        @Override
        public void onCanceled(Object data) {
            finishCancel((List<YinOrder>) data);
        }

        @Override
        protected void onStartLoading() {
            // Nothing is cached, so every start goes to the network.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        public List<YinOrder> loadOrders() {
            List<YinOrder> orders = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("method", "orders");

            if (refresh) {
                // Blocks onLoadMore until onOrdersLoaded clears the flag. offset becomes
                // pageIndex: with pageSize 10 after the first page, pageIndex is 10, so the
                // request asks for offset 10 and limit 10, and success raises pageIndex to 20.
                activity.isFirstLoad = true;
                offset += activity.pageIndex;
            } else {
                // First page always starts at offset 0.
                offset = 0;
            }
            params.put("offset", "" + offset);
            params.put("limit", String.valueOf(activity.pageSize));

            JSONObject respObject = null;
            JSONArray orderArray = null;
            String resp = ActivityUtils.postDataToServerRefreshToken(activity, "show.api?", params);
            try {
                JSONObject root = new JSONObject(resp);
                JSONObject meta = root.getJSONObject("meta");
                // Only status 200 is parsed. Any other status, or an exception, returns an empty
                // list with loaded still false, which onOrdersLoaded shows as a failure with a
                // retry button.
                if (meta.getInt("status") == 200) {
                    respObject = root.getJSONObject("response");
                    Gson gson = new Gson();
                    orderArray = respObject.getJSONArray("orders");
                    orders = gson.fromJson(orderArray.toString(), new TypeToken<List<YinOrder>>() {
                    }.getType());
                    if (orders == null) {
                        return new ArrayList<YinOrder>();
                    }
                    // A first page resets paging before advancing, so pageIndex ends at exactly
                    // one pageSize.
                    if (offset == 0) {
                        activity.pageIndex = 0;
                        activity.isEmpty = false;
                    }
                    activity.pageIndex += activity.pageSize;
                    loaded = true;
                }
            } catch (Exception e) {
                Log.e("OrderListActivity", "error: " + e);
            }
            // A successful response with no orders marks the end of the list, and the adapter then
            // gets hasMore false.
            if (loaded && (respObject == null || orderArray == null || (orderArray != null && orderArray.length() == 0))) {
                activity.isEmpty = true;
            }
            return orders;
        }

        public void finishCancel(List<YinOrder> data) {
            super.onCanceled(data);
        }
    }

    @Override
    public void onLoadMore() {
        // Skipped while a next-page request is in flight; otherwise the reload runs 190 ms after
        // the next frame.
        if (!isFirstLoad) {
            recyclerView.post(new Runnable() {
                public void run() {
                    recyclerView.postDelayed(new Runnable() {
                        public void run() {
                            reloadOrders(new Bundle());
                        }
                    }, 190L);
                }
            });
        }
    }

    public void onOrdersLoaded(Loader<List<YinOrder>> loader, List<YinOrder> data) {
        // LoaderManager reuses a live loader of the same id and ignores new arguments, so
        // destroying it here makes the next initLoader build one with the new bundle.
        getSupportLoaderManager().destroyLoader(0);
        OrderListLoader orderListLoader = (OrderListLoader) loader;
        if (!orderListLoader.refresh) {
            setLoadingVisible(false);
            // loaded separates a real empty result (no orders, no retry) from a failed request
            // (error text, retry button).
            if (data.size() == 0) {
                if (orderListLoader.loaded) {
                    emptyView.setImageView(DrawableRes.lofterin_order_list_empty);
                    emptyView.setContent("您没有相关订单");
                    emptyView.setButtonVisible(false);
                } else {
                    emptyView.setImageView(DrawableRes.lofterin_exclamation_mark);
                    emptyView.setContent("加载失败");
                    emptyView.setButtonVisible(true);
                }
            }
            adapter.setItems(data);
        } else {
            adapter.addItems(data);
            // Appends the page and stops load-more once the loader flagged an empty page.
            adapter.setHasMore(!isEmpty);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Cleared after every result, so the next load-more can run.
        isFirstLoad = false;
    }

    private void reloadOrders(Bundle params) {
        // Destroying first makes the new bundle take effect, as initLoader alone would keep the
        // old loader.
        getSupportLoaderManager().destroyLoader(0);
        getSupportLoaderManager().initLoader(0, params, this);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
