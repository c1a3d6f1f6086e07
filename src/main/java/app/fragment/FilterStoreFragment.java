/*
 * Lists filter packs fetched from a server five at a time, with an optional ad row ahead of them,
 * in a ListView built once and cached. On creation, if the network is up, AdFetchTask loads the ad
 * and then starts FilterListTask at offset 0. Later pages load when scrolling stops at the bottom.
 * Both tasks append to the filters list that the adapter shares, and positions counts the ad rows
 * at its head. Tapping an ad opens its web page; tapping a pack opens its detail page and records
 * it as clicked in the NEW_TAG preferences, which drive the new badge.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.AppUtils;
import app.camera.ExifUtils;
import app.camera.HttpUtils;
import app.camera.NetworkUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.FilterTeamDetailActivity;
import com.netease.loftercam.activity.PopularizedWebActivity;
import com.netease.loftercam.entity.filters.LutFilter;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterStoreFragment extends Fragment {
    /**
     * onCreateView builds everything only while this is null, and afterwards returns it unchanged.
     */
    private View rootView;
    private Context context;
    private FilterAdapter filterAdapter;
    /**
     * Set when a page returns fewer than five items. It stops both the chained first load and
     * scroll-triggered loads.
     */
    private boolean endReached = false;
    /**
     * Offset of the last requested page. It moves by five per request and moves back when a
     * request yields nothing.
     */
    private int pageOffset = 0;
    /**
     * The same list object the adapter reads, holding ad rows first and then packs in load order.
     */
    private List<LutFilter> filters;
    /**
     * Holds one entry per ad added. Only its size is read, as the number of leading ad rows.
     */
    protected ArrayList<Integer> positions = new ArrayList<Integer>();
    /**
     * Pack ids already added, used as a set so that a pack repeated on a later page is skipped.
     */
    private SparseIntArray seenIds;
    // new feature judge
    private SharedPreferences newTagPrefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    /**
     * Holds the IS_FIRST_RUN value read by the latest getView; onResume clears that preference
     * once this is true.
     */
    private boolean firstRun;
    /**
     * Default preferences, read for each pack's "<id>_download" flag.
     */
    private SharedPreferences prefs = null;

    public static FilterStoreFragment newInstance() {
        return new FilterStoreFragment();
    }

    /**
     * The Handler binds to the looper of the thread that constructs the fragment. This lets
     * fetchPage post message 4657 from the worker thread and have the toast shown on that looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler errorHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 4657)
                Toast.makeText(getActivity(), "获取服务器信息失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The adapter gets the filters reference itself, so later appends need only
     * notifyDataSetChanged to appear.
     */
    private void setupList() {
        ListView gridView = (ListView) rootView.findViewById(R.id.more_list_view);
        filterAdapter = new FilterAdapter(context);
        filterAdapter.setFilters(filters);
        gridView.setAdapter(filterAdapter);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(scrollListener);
    }

    /**
     * The row's view type picks the target. Ad rows carry the ad's web address in tag. Pack rows
     * carry the pack id in strength, which keys both the clicked flag and the detail page extra.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int type = filterAdapter.getItemViewType(position);
            if (type == filterAdapter.ITEM_VIEW_TYPE_AD) {
                Intent intent = new Intent(context, PopularizedWebActivity.class);
                intent.putExtra("advertisement_url", filters.get(position).getTag());
                intent.putExtra("source_activity", 2);
                DATracker.getInstance().trackEvent("广告监测");
                startActivity(intent);
            } else {
                DATracker.getInstance().trackEvent("打开id为" + filters.get(position).getStrength() + "的滤镜详情页");
                if (prefsEditor != null) {
                    // A pack marked clicked loses its new badge the next time its row is bound.
                    prefsEditor.putBoolean("FILTER_" + filters.get(position).getStrength() + "_IS_CLICKED", true);
                    prefsEditor.commit();
                }
                Intent intent = new Intent(context, FilterTeamDetailActivity.class);
                intent.putExtra("aft_id", filters.get(position).getStrength());
                startActivityForResult(intent, 1);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Whether the last row was on screen at the latest onScroll call.
        boolean lastItemVisible = false;

        // True when the visible window reaches the last row of a non-empty list, e.g. first row 3
        // plus 4 visible equals 7 total.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount)
                    && (totalItemCount > 00);
        }

        // Loads only when scrolling comes to rest with the last row visible and more pages may
        // exist. From offset 0, the next request is for offset 5.
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (lastItemVisible && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !endReached) {
                pageOffset += 5;
                new FilterListTask().execute(pageOffset);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view with its loaded items, without refetching.
        if (rootView == null) {
            context = inflater.getContext();
            rootView = inflater.inflate(R.layout.fragment_filters_store, null);
            filters = new ArrayList<>();
            seenIds = new SparseIntArray();

            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            newTagPrefs = context.getSharedPreferences("NEW_TAG", Context.MODE_PRIVATE);
            // The editor writes to NEW_TAG, where the first-run flag and the per-pack clicked
            // flags live.
            prefsEditor = newTagPrefs.edit();

            setupList();
            // The first page is requested only from AdFetchTask.onPostExecute, so with no
            // connection here, no page is requested at creation.
            if (NetworkUtils.isNetworkConnected(context))
                new AdFetchTask().execute();
        }

        return rootView;
    }

    /**
     * The ad request runs off the main thread; onPostExecute then adds the ad and chains the first
     * page load. This keeps any ad ahead of the packs in filters, which getItemViewType depends
     * on.
     */
    private class AdFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String ret = fetchAdJson();
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            parseAd(result);
            filterAdapter.notifyDataSetChanged();
            AsyncTask<Integer, Void, List<LutFilter>> execute = new FilterListTask();
            if (!endReached)
                execute.execute(pageOffset);
        }

        /**
         * Returns null if the post throws, and parseAd treats that as no ad.
         */
        String fetchAdJson() {
            String jsonString = null;
            /***********************请求后台数据开始*************************/
            //不传参数
            try {
                jsonString = HttpUtils.httpPost("http://ads.example/api/ad/get/1001", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            /***********************请求后台数据结束*************************/

            return jsonString;
        }

        /**
         * Accepts only status "000000" and uses only the first detail entry. label holds the image
         * address, kind and positions hold the position field, and tag holds the web address. A
         * missing key throws JSONException, which is caught, so nothing is added.
         */
        void parseAd(String json) {
            if (json == null) return;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                String status = jsonObject.getString("status");
                if (!status.equals("000000"))
                    return;
                JSONArray jsonArray = jsonObject.getJSONArray("detail");
                LutFilter filter = new LutFilter();
                JSONObject ad = jsonArray.getJSONObject(0);
                filter.setLabel(ad.getString("img"));
                filter.setKind(ad.getInt("position"));
                filter.setTag(ad.getString("web"));
                // If the package named by apk is installed on the device, the ad is dropped.
                String apk = ad.getString("apk");
                if (apk != null && AppUtils.isAppInstalled(context, apk))
                    return;
                filters.add(filter);
                positions.add(ad.getInt("position"));
                filterAdapter.setFilters(filters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches and parses one page off the main thread, then appends it on the main thread.
     */
    private class FilterListTask extends AsyncTask<Integer, Void, List<LutFilter>> {
        @Override
        protected List<LutFilter> doInBackground(Integer... params) {
            List<LutFilter> parsedList = null;
            String jsnoString = fetchPage(params[0]);
            parsedList = parseFilters(jsnoString);
            return parsedList;
        }

        @Override
        protected void onPostExecute(List<LutFilter> result) {
            // A null result means a failure or no data. Rolling the offset back by five makes the
            // next bottom scroll ask for the same page again: 10 goes back to 5, and the next
            // scroll requests 10. An empty list, where every item was a duplicate, counts as
            // success and keeps the offset.
            if (result != null) {
                filters.addAll(result);
                filterAdapter.setFilters(filters);
                filterAdapter.notifyDataSetChanged();
            } else if (pageOffset > 0) {
                pageOffset -= 5;
            }
        }

        /**
         * Returns null on any exception. The error toast appears only for pages after the first.
         */
        public String fetchPage(int offset) {
            String jsonString = null;
            /**********************请求后台数据开始*************************/
            try {
                String p = buildQuery(offset);
                jsonString = HttpUtils.httpPost("http://filters.example/Server/FilterTeams", p);
            } catch (Exception e) {
                if (offset > 0)
                    errorHandler.sendEmptyMessage(4657);
                e.printStackTrace();
            }
            /**********************请求后台数据结束*************************/
            return jsonString;
        }

        /**
         * Produces the encoded form body; offset 10 gives page_size=5&offset=10.
         */
        private String buildQuery(int offset) {
            return new Uri.Builder().appendQueryParameter("page_size", String.valueOf(5))
                    .appendQueryParameter("offset", String.valueOf(offset))
                    .build().getEncodedQuery();
        }

        /**
         * Returns null for a null body, a code other than 200, an empty result array or any parse
         * error. onPostExecute treats each of these as a failed page.
         */
        public List<LutFilter> parseFilters(String jsnoString) {
            if (jsnoString == null)
                return null;
            JSONObject jsonObject;
            List<LutFilter> filterList = null;
            try {
                jsonObject = new JSONObject(jsnoString);
                if (200 != jsonObject.getInt("code")) {// 请求后台出错
                    return null;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                int itemlenghth = jsonArray.length();
                if (itemlenghth <= 0) {// 数据为0
                    return null;
                }
                // A short page is taken as the last one: 3 items against a page size of 5 set
                // endReached.
                if (itemlenghth < 5)
                    endReached = true;

                filterList = new ArrayList<LutFilter>();
                for (int i = 0; i < itemlenghth; i++) {// 请求到最新数据不进行更新
                    JSONObject infoObject = (JSONObject) jsonArray.get(i);
                    int filterId = infoObject.getInt("aft_id");
                    // Ids are recorded as they are read, so ids read before an entry that throws
                    // stay recorded even though the page returns null.
                    if (seenIds.indexOfKey(filterId) >= 0) continue;
                    seenIds.put(filterId, filterId);

                    LutFilter filter = new LutFilter();
                    filter.setTimestamp(infoObject.getLong("aft_up_date"));
                    filter.setName(infoObject.getString("aft_name"));
                    filter.setSource(infoObject.getString("aft_simple_instruction"));
                    filter.setLutPath(infoObject.getString("au_msg"));
                    filter.setFallbackPath(infoObject.getString("aft_show_pic"));
                    // strength stores the pack id and blend stores the sort value; getView shows
                    // the new badge only for a blend of 0.
                    filter.setStrength(filterId);
                    filter.setBlend(infoObject.getInt("aft_sort"));
                    filter.setUrl(infoObject.getString("au_head_small"));
                    filter.setRevision(infoObject.getLong("aft_version"));
                    filterList.add(filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return filterList;
        }
    }

    @Override
    public void onPause() {
        DATracker.getInstance().close();
        super.onPause();
    }

    @Override
    public void onResume() {
        DATracker.getInstance().resume();
        super.onResume();
        // firstRun reflects what the latest getView read, so the preference is cleared on a resume
        // that follows rows bound during the first run.
        if (firstRun) {
            prefsEditor.putBoolean("IS_FIRST_RUN", false);
            prefsEditor.commit();
        }
        // Rebinding rereads the clicked and download flags, so changes made while away appear.
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * ListView adapter over the shared filters list, with ad rows and pack rows.
     */
    private class FilterAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<LutFilter> filterList;

        public FilterAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the ListView recycle ad and pack rows separately, and the holder casts
            // in getView rely on that.
            return 2;
        }

        public void setFilters(List<LutFilter> filters) {
            filterList = filters;
        }

        public int getCount() {
            return filterList.size();
        }

        /**
         * Item and id are both the position itself; clicks look the item up in filters by
         * position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        final int ITEM_VIEW_TYPE_AD = 0;
        final int ITEM_VIEW_TYPE_FILTER = 1;

        /**
         * Example: one ad gives positions.size() 1, so row 0 is the ad and rows 1 onward are
         * packs.
         */
        @Override
        public int getItemViewType(int position) {
            // parseAd adds the ad before the packs load, so the rows before positions.size() are ads
            if (position < positions.size()) {
                return ITEM_VIEW_TYPE_AD;
            } else
                return ITEM_VIEW_TYPE_FILTER;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LutFilter filter = null;
            FilterViewHolder holder = null;
            AdViewHolder adViewHolder = null;

            if (filterList != null) {
                filter = filterList.get(position);
            }

            int type = getItemViewType(position);

            // New views are inflated per type and get a holder in their tag; a recycled view
            // already has a holder of the matching type.
            if (convertView == null) {
                switch (type) {
                    case ITEM_VIEW_TYPE_AD:
                        adViewHolder = new AdViewHolder();
                        convertView = inflater.inflate(R.layout.item_filter_teams2, null);
                        adViewHolder.image = (ImageView) convertView.findViewById(R.id.more_item_model_image);
                        convertView.setTag(adViewHolder);
                        break;
                    case ITEM_VIEW_TYPE_FILTER:
                        holder = new FilterViewHolder();
                        convertView = inflater.inflate(R.layout.item_filter_teams, null);
                        holder.modelImage = (ImageView) convertView.findViewById(R.id.more_item_model_image);
                        holder.nameText = (TextView) convertView.findViewById(R.id.more_item_filter_name);
                        holder.descText = (TextView) convertView.findViewById(R.id.more_item_filter_des);
                        holder.downloadIcon = (ImageView) convertView.findViewById(R.id.more_item_download_image);
                        holder.newTag = (ImageView) convertView.findViewById(R.id.more_item_model_new_tag);
                        holder.authorImage = (ImageView) convertView.findViewById(R.id.ivAuthorImg);

                        // Typefaces are applied once per inflated row, not on every bind.
                        ExifUtils.applyAssetTypeface(context, "fonts/largeSize.ttf", holder.nameText);
                        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", holder.descText);
                        convertView.setTag(holder);
                        break;
                }

            } else {
                switch (type) {
                    case ITEM_VIEW_TYPE_AD: {
                        adViewHolder = (AdViewHolder) convertView.getTag();
                        break;
                    }
                    case ITEM_VIEW_TYPE_FILTER: {
                        holder = (FilterViewHolder) convertView.getTag();
                        break;
                    }
                }

            }

            switch (type) {
                case ITEM_VIEW_TYPE_AD:
                    if (filter != null) {
                        RequestBuilder<Drawable> bitmapRequestBuilder = Glide.with(context).load(filter.getLabel());
                        bitmapRequestBuilder.apply(new RequestOptions().placeholder(R.drawable.more_model_stub));
                        bitmapRequestBuilder.into(adViewHolder.image);
                    }

                    break;
                case ITEM_VIEW_TYPE_FILTER:
                    // While IS_FIRST_RUN is true or unset, binding a pack resets its clicked flag
                    // to false. Every pack therefore starts unclicked until onResume clears the
                    // flag.
                    firstRun = newTagPrefs.getBoolean("IS_FIRST_RUN", true);
                    if (firstRun) {
                        prefsEditor.putBoolean("FILTER_" + filters.get(position).getStrength() + "_IS_CLICKED", false);
                        prefsEditor.commit();
                    }
                    if (filter != null) {
                        if (filter.getLutPath() != null) {
                            holder.nameText.setText(filter.getName());
                            holder.descText.setText(filter.getSource());
                            RequestBuilder<Drawable> mFullRequestBuilder = Glide.with(context).load(filter.getUrl());
                            mFullRequestBuilder.apply(new RequestOptions().placeholder(R.drawable.more_author_stub));
                            mFullRequestBuilder.into(holder.authorImage);

                            if (newTagPrefs != null) {
                                // The badge shows only for packs with sort value 0 that have not
                                // been clicked.
                                if (filter.getBlend() == 0 && !newTagPrefs.getBoolean("FILTER_" + filters.get(position).getStrength() + "_IS_CLICKED", false)) {
                                    holder.newTag.setVisibility(View.VISIBLE);
                                } else {
                                    holder.newTag.setVisibility(View.GONE);
                                }
                            }

                            RequestBuilder<Drawable> thumbnailBuilder = Glide.with(context).load(filter.getFallbackPath());
                            thumbnailBuilder.apply(new RequestOptions().placeholder(R.drawable.more_model_stub));
                            thumbnailBuilder.into(holder.modelImage);
                            // This check runs after the badge check, so a downloaded pack hides
                            // its badge and shows the download icon instead.
                            if (prefs != null) {
                                boolean download = prefs.getBoolean(String.valueOf(filter.getStrength()) + "_download", false);
                                if (download) {
                                    holder.downloadIcon.setVisibility(View.VISIBLE);
                                    holder.newTag.setVisibility(View.GONE);
                                } else {
                                    holder.downloadIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Caches a pack row's child views so binding skips repeated lookups.
         */
        private class FilterViewHolder {
            ImageView modelImage;
            TextView nameText;
            TextView descText;
            ImageView downloadIcon;
            ImageView newTag;
            ImageView authorImage;
        }

        private class AdViewHolder {
            ImageView image;
        }
    }
}
