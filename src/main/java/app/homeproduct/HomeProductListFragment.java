/*
 * Shows the home product list. When the view is built it starts loader 0, whose ProductLoader
 * posts a "home" request on a background thread, parses the JSON reply into products filtered by
 * app version, records the coupon count and hands the list to showProducts. showProducts updates
 * the coupon badge, fills HomeProductAdapter and destroys loader 0. Because of that, each later
 * initLoader call (from the empty-view button or a successful result from another screen) runs a
 * fresh request instead of reusing the finished loader. On first creation only, the activity's
 * intent URI is checked and may open the coupon list or a product screen.
 */
package app.homeproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.activity.CouponSelectActivity;
import com.quarorix.in.activity.HomeProductActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.OrderListActivity;
import com.quarorix.in.entity.YinHomePage;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.pull2refresh.EmptyView;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.HomeProductAdapter;
import com.quarorix.in.view.ImageRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeProductListFragment
        extends Fragment
        implements LoaderManager.LoaderCallbacks<List<YinHomeProduct>> {

    /**
     * Log tag shared by the fragment and its loader.
     */
    private static final String TAG = "HomeProductListFragment";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HomeProductAdapter productAdapter;

    private View loadingView;
    private View couponEntry;
    private View orderEntry;
    private View couponClearView;

    private TextView couponCountView;
    /**
     * Last coupon count delivered by a loader; it is kept when a load reports no count, and shown
     * only when above zero.
     */
    private int couponCount;
    /**
     * True once the intent's deep link has been acted on, so rebuilding the view does not open the
     * target screen again.
     */
    private boolean deepLinkHandled;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the homepage view event on every activity creation, including recreation.
        ActivityUtils.trackEvent("inpin_homepage_uv", false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment is being restored, so the earlier instance
        // already handled the deep link and no screen should open again.
        deepLinkHandled = savedInstanceState != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, as onCreateView requires; initViews then wires the views and
        // starts the first load.
        View rootView = inflater.inflate(LayoutRes.lofterin_product_list, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Reads the host activity's intent URI and acts only on the one host checked below. After one
     * trailing slash is stripped, "/inpin" and "/yin" stay on this list and "/inpin/coupon" opens
     * coupon selection. A path containing "/inpin/<digits>" opens HomeProductActivity for that id,
     * e.g. "/inpin/42/" becomes "/inpin/42" and id 42; other paths do nothing.
     */
    private void handleDeepLink() {
        Uri data = getActivity().getIntent()
                .getData();
        // 处理深入链接
        if (data != null) {
            if ("www.photoprint.example".equals(data.getHost())) {
                String path = data.getPath();
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                if ("/inpin".equals(path) || "/yin".equals(path)) {
                    //in拼 首页
                } else if ("/inpin/coupon".equals(path)) {
                    openCouponSelect();
                    //优惠券列表
                } else {
                    // find() searches anywhere in the path rather than matching it whole, so
                    // "/inpin/42/detail" also yields id 42.
                    Pattern pattern = Pattern.compile("/inpin/(\\d+)");
                    final Matcher matcher = pattern.matcher(path);
                    if (matcher.find()) {
                        Intent intent = new Intent(getActivity(), HomeProductActivity.class);
                        // A new product with only its id set is passed under the "YinHomeProduct"
                        // extra key.
                        YinHomeProduct product = new YinHomeProduct();
                        // Long.valueOf throws NumberFormatException when the digit run is beyond
                        // the long range, e.g. twenty nines; the error is logged and no screen
                        // opens.
                        try {
                            product.setId(Long.valueOf(matcher.group(1)));
                            intent.putExtra("YinHomeProduct", product);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "error: " + e);
                        }
                    }
                }
            }
        }
    }

    private void initViews(View view) {
        // The coupon and order bar is hidden only when both the user id and the token are empty;
        // either one being set shows it.
        if (TextUtils.isEmpty(QuarorixInApplication.getInstance()
                .getConfig2()
                .getUserId()) &&
                TextUtils.isEmpty(QuarorixInApplication.getInstance()
                        .getConfig2()
                        .getUserToken())) {
            view.findViewById(ViewIds.myorder_coupon_layout)
                    .setVisibility(View.GONE);
        } else {
            view.findViewById(ViewIds.myorder_coupon_layout)
                    .setVisibility(View.VISIBLE);
        }

        recyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.swipe_layout);
        // Pull-to-refresh is off; reloads come from the empty-view button or a returned OK result
        // instead.
        swipeRefreshLayout.setEnabled(false);

        couponEntry = view.findViewById(ViewIds.tab_btn_0);
        orderEntry = view.findViewById(ViewIds.tab_btn_1);
        couponCountView = (TextView) view.findViewById(ViewIds.coupon_num);
        couponClearView = view.findViewById(ViewIds.coupon_x);
        loadingView = view.findViewById(ViewIds.loading_view);
        // The loading indicator stays visible until showProducts runs.
        loadingView.setVisibility(View.VISIBLE);

        // The adapter starts with no items; showProducts supplies them.
        productAdapter = new HomeProductAdapter(getActivity(), null);
        final View emptyView = LayoutInflater.from(getActivity())
                .inflate(LayoutRes.lofterin_empty, swipeRefreshLayout, false);
        productAdapter.setEmptyView(emptyView);
        // Holders reported visible are handed back to the same adapter to bind.
        productAdapter.setListener(new ImageRecyclerAdapter.VisibleHolderListener() {
            @Override
            public void onHolderVisible(BaseImageAdapter.ImageViewHolder holder) {
                productAdapter.bindHolder(holder);
            }
        });
        recyclerView.setAdapter(productAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        ((EmptyView) productAdapter.getEmptyView()).setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts a load from the empty view. This works because showProducts destroyed
                // the previous loader, so initLoader creates a new ProductLoader instead of
                // returning the finished one.
                loaders().initLoader(0, null, HomeProductListFragment.this);
            }
        });

        couponEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCouponSelect();
            }
        });

        orderEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.trackEvent("inpin_homepage_myorderclick");
                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                startActivity(intent);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is idle and 1 is dragging, so only the settling phase of a fling (2)
                // marks the adapter as scrolling. Leaving that phase refreshes the holders
                // currently on screen.
                if (newState == 0 || 1 == newState) {
                    productAdapter.setScrolling(false);
                    productAdapter.refreshVisibleHolders(recyclerView);
                } else {
                    productAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The load starts before the deep link is handled, so the list still loads behind any
        // screen the link opens.
        loaders().initLoader(0, null, this);
        if (!deepLinkHandled) {
            deepLinkHandled = true;
            handleDeepLink();
        }
    }

    /**
     * Opens CouponSelectActivity with Mode 0 and request code 100; onActivityResult reloads on any
     * OK result, not only for this code.
     */
    private void openCouponSelect() {
        ActivityUtils.trackEvent("inpin_homepage_couponclick");
        Intent intent = new Intent(getActivity(), CouponSelectActivity.class);
        intent.putExtra("Mode", 0);
        startActivityForResult(intent, 100);
    }

    @Override
    public Loader<List<YinHomeProduct>> onCreateLoader(int id, Bundle args) {
        // Builds a new loader on each call; the id and args are not read.
        return new ProductLoader(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result reloads the list and the coupon count, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            loaders().initLoader(0, null, this);
        }

    }

    @Override
    public void onLoadFinished(Loader<List<YinHomeProduct>> loader, List<YinHomeProduct> data) {
        showProducts(loader, data);
    }

    /**
     * Also serves as the body of the loader callback. data must be non-null, which ProductLoader
     * ensures by returning an empty list on every failure.
     */
    public void showProducts(Loader<List<YinHomeProduct>> loader, List<YinHomeProduct> data) {
        if (loader instanceof ProductLoader && ((ProductLoader) loader).couponCount != null) {
            couponCount = ((ProductLoader) loader).couponCount;
        }
        // Destroying loader 0 here is what lets the next initLoader call run a fresh request
        // rather than redeliver this result.
        loaders().destroyLoader(0);
        loadingView.setVisibility(View.GONE);
        // couponCount takes the count the loader found while it parsed this same response.
        if (couponCount > 0) {
            couponCountView.setText(String.valueOf(couponCount));
            couponCountView.setVisibility(View.VISIBLE);
            couponClearView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            couponCountView.setVisibility(View.INVISIBLE);
            couponClearView.setVisibility(View.INVISIBLE);
        }
        List<HomeProductAdapter.HomeProductItem> items = new ArrayList<>();
        for (YinHomeProduct item : data) {
            HomeProductAdapter.HomeProductItem productItem = new HomeProductAdapter.HomeProductItem(
                    item);
            // Every home product row uses adapter view type 2.
            productItem.setViewType(2);
            items.add(productItem);
        }
        Log.d(TAG, "onLoadFinished data size: " + items.size());
        // A reload replaces the rows, so the list is not shown twice.
        productAdapter.setItems(items);
    }

    @Override
    public void onLoaderReset(Loader<List<YinHomeProduct>> loader) {

    }

    /**
     * The fragment's own LoaderManager, used for every load start and for the destroy in
     * showProducts.
     */
    public LoaderManager loaders() {
        return getLoaderManager();
    }

    /**
     * Keeps the coupon count found in the response for the fragment to read when the load ends.
     */
    private static class ProductLoader extends AsyncTaskLoader<List<YinHomeProduct>> {
        private HomeProductListFragment fragment;
        /**
         * Stays null until a reply contains couponCodeNum; showProducts keeps its old count while
         * this is null.
         */
        private Integer couponCount;

        public ProductLoader(HomeProductListFragment fragment) {
            // The host activity supplies the loader's context.
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        @Override
        public List<YinHomeProduct> loadInBackground() {
            String url = "show.api?";
            Map<String, String> params = new HashMap<>();
            params.put("method", "home");
            // The request asks for method "home" with checkRemote 1 and is posted through the
            // token-refreshing helper.
            params.put("checkRemote", String.valueOf(1));
            String result = ActivityUtils.postDataToServerRefreshToken(getContext(), url,
                    params);
            Log.d(TAG, "loadInBackground result: " + result);
            try {
                JSONObject ob = new JSONObject(result);
                JSONObject metaOb = ob.getJSONObject("meta");
                int status = metaOb.getInt("status");
                // Only status 200 reads the body; other statuses fall through to the empty list.
                if (status == 200) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = ob.getJSONObject("response");
                    JSONObject homeJsonOB = jsonObject.getJSONObject("home");
                    String homeStr = homeJsonOB.toString();

                    YinHomePage homePage = gson.fromJson(homeStr,
                            new TypeToken<YinHomePage>() {
                            }.getType());
                    // couponCodeNum is optional; when it is absent couponCount stays null and the
                    // fragment keeps its previous count.
                    if (jsonObject.has("couponCodeNum")) {
                        couponCount = jsonObject.getInt("couponCodeNum");
                    }

                    List<YinHomeProduct> productList = homePage.getHomeProductList();

                    Log.d(TAG,
                            "loadInBackground ori list: " + (productList == null ? null : productList
                                    .size()));
                    if (productList == null) {
                        return new ArrayList<>();
                    }
                    List<YinHomeProduct> realList = new ArrayList<>();
                    Log.d(TAG, "loadInBackground filter list: " + realList.size());
                    for (YinHomeProduct product : productList) {
                        // the first image is the home image, the rest are detail images
                        try {
                            // imageUrls is parsed as a JSON array of objects with a "url" field. A
                            // failure for one product is logged, and that product still goes on to
                            // the version check with whatever urls were read before the error.
                            JSONArray array = new JSONArray(product.getImageUrls());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                if (i == 0) {
                                    product.setHomeUrl(obj.getString("url"));
                                } else {
                                    product.getDetailUrls()
                                            .add(obj.getString("url"));
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "urls error: " + e);
                        }

                        // A product is kept only when compareVersions of the installed version
                        // name against its onlineVersion returns zero or more; all other products
                        // are dropped from the list.
                        if (AppUtils.compareVersions(QuarorixInApplication.getQuarorixInVersionName(),
                                product.getOnlineVersion()) >= 0) {
                            realList.add(product);
                        }
                    }
                    Log.d(TAG, "loadInBackground filter list: " + realList.size());
                    return realList;
                }
            } catch (Exception e) {
                Log.e(TAG, "error: " + e);
            }
            return new ArrayList<>();
        }

        @Override
        public void onCanceled(List<YinHomeProduct> data) {
            super.onCanceled(data);
        }

        @Override
        protected void onStartLoading() {
            // No result is cached: every start, including each initLoader, forces a new network
            // load.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // Stopping the fragment cancels a running load, so that result goes to onCanceled
            // instead of being delivered.
            cancelLoad();
        }
    }
}
