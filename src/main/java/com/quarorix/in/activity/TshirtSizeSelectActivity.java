/*
 * Lets the user pick shirt sizes and quantities, then submits them together with the uploaded
 * print image. onCreate reads the current product and builds the views and size list. It then
 * sorts the selected gallery items into the two preview images and into the print URL and md5
 * fields that submitOrder later sends. The size adapter's callbacks keep commitButton enabled only
 * while some size is chosen, and they drive currentTab through selectTab, which decides which
 * preview shows and which thumbnail URL is submitted. submitOrder posts the request on a
 * background executor and returns to the main thread to open the next screen or show an error.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;
import app.http.HttpUtils;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.YinAttrGroup;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.TshirtSizeAdapter;
import com.quarorix.in.view.TshirtSizePopup;
import com.netease.mobidroid.DATracker;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Size selection screen for a shirt order. It splits the selected gallery items by crop-file
 * suffix into a man preview, a woman preview and the print image. It then submits the chosen
 * quantity for each attribute group. It closes itself when a "com.quarorix.in.pay" broadcast
 * arrives.
 */
public class TshirtSizeSelectActivity extends Activity {

    private static String TAG = TshirtSizeSelectActivity.class.getSimpleName();

    private ListView listView;
    private TshirtSizeAdapter adapter;
    private Button commitButton;
    private RelativeLayout displayLayout;
    private ImageView manImage;
    private ImageView womanImage;
    private TextView navBarTitle;
    private View backButton;
    private ScrollView scrollView;
    private View sizeChartButton;
    private ProgressDialog2 loadingDialog;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the submit worker run on the main thread.
     */
    private Handler handler = new Handler();
    private ArrayList<QuarorixGalleryItem> selectedGalleryItems;
    private String imageUrl = null;
    private String manThumbnailUrl = null;
    private String womanThumbnailUrl = null;
    private ProductInfo productInfo;
    private String productId;
    private String md5;
    /**
     * 0 shows only the man preview, 1 only the woman preview and 2 both; it is changed only
     * through selectTab.
     */
    private int currentTab = 0;
    /**
     * The adapter callbacks set and clear these flags, and they are read to choose between tab 2
     * and a single-preview tab.
     */
    private boolean manSelected;
    private boolean womanSelected;
    /**
     * Filled once by parseSizeItems in setupViews and shared with the adapter, whose quantity
     * changes submitOrder later reads from its worker thread.
     */
    private List<SizeItem> sizeItems = new ArrayList<SizeItem>();

    /**
     * Finishes without an animation and clears cached files in the background; it is registered at
     * the end of onCreate and removed in onDestroy.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        TshirtSizeSelectActivity.this.finish();
        TshirtSizeSelectActivity.this.overridePendingTransition(0, 0);
        CacheFileUtils.clearCacheInBackground(context);
      }
    };

    @Override
    public void onBackPressed() {
        // An enabled commit button means at least one size has a quantity, so leaving asks for
        // confirmation first; the cancel action passes null, so the screen stays.
        if (commitButton.isEnabled()) {
            final ConfirmPopup popup = new ConfirmPopup(this, null, "返回后将清空你的选择,\n确认返回吗?", "确定", "取消");
            popup.showWithOkAndCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // Calls the superclass directly, because calling this class's onBackPressed
                    // here would show the confirmation again.
                    TshirtSizeSelectActivity.super.onBackPressed();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", HttpUtils.platformVersion, QuarorixInApplication.getInstance().getAppId());
        ActivityUtils.trackEvent("inpin_teesizeselet_uv", false);
        // A missing extra gives the string "0" rather than null.
        productId = "" + getIntent().getLongExtra("productId", 0);
        getIntent().getIntExtra("productType", 2);
        // Read before setupViews, since parseSizeItems and the size chart popup both use
        // productInfo.
        productInfo = QuarorixInApplication.getInstance().getCurrentProduct().getProductInfo();
        setContentView(LayoutRes.lofterin_tshirt_size_select_layout);
        // Must run before the gallery loop below, which draws into manImage and womanImage, and
        // those are only found here.
        setupViews();
        loadingDialog = new ProgressDialog2(this, null);

        // Saved state takes priority over the launching intent, so a recreated activity keeps the
        // list that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            selectedGalleryItems = 
                    (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("selGalleryItems");
        } else {
            selectedGalleryItems = 
                    (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
        }
        // When several items have neither thumbnail suffix, the last one sets imageUrl and md5; a
        // null list leaves both previews empty and all three URLs null.
        if (selectedGalleryItems != null) {
            for (int i = 0 ; i < selectedGalleryItems.size(); i++) {
                if (selectedGalleryItems.get(i).getCropFilePath().endsWith(
                        ".thumbman")) {
                    Bitmap oldBitmap = BitmapFileUtils.decodeFile(selectedGalleryItems.get(i).getCropFilePath());
                    // Only the scaled copy is displayed, so the decoded original is recycled at
                    // once unless it is that copy itself.
                    Bitmap bitmap = Bitmap.createScaledBitmap(oldBitmap, DeviceUtils.dpToPx(155.0F), DeviceUtils.dpToPx(165.0F),true);
                    if (bitmap != oldBitmap) oldBitmap.recycle();
                    manImage.setImageBitmap(bitmap);
                    manThumbnailUrl = selectedGalleryItems.get(i).getNosUrl();
                } else if (selectedGalleryItems.get(i).getCropFilePath().endsWith(
                        ".thumbwoman")) {

                    Bitmap oldBitmap = BitmapFileUtils.decodeFile(selectedGalleryItems.get(i).getCropFilePath());
                    // The woman preview is scaled to 175 by 185 dp, larger than the man preview's
                    // 155 by 165 dp.
                    Bitmap bitmap = Bitmap.createScaledBitmap(oldBitmap, DeviceUtils.dpToPx(175.0F), DeviceUtils.dpToPx(185.0F),true);
                    if (bitmap != oldBitmap) oldBitmap.recycle();
                    womanImage.setImageBitmap(bitmap);
                    womanThumbnailUrl = selectedGalleryItems.get(i).getNosUrl();
                } else {
                    imageUrl = selectedGalleryItems.get(i).getNosUrl();
                    md5 = selectedGalleryItems.get(i).getMd5();
                }
            }
        }
        IntentFilter filter = new IntentFilter(
                "com.quarorix.in.pay");
        registerReceiver(payReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after unregistering so that a second pass through here does not unregister it
        // twice.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putSerializable("selGalleryItems", selectedGalleryItems);
    }

    private void bindListeners() {
        // 提交按钮
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.trackEvent ( "inpin_teesizeselet_submitclick");
                submitOrder();
            }
        });

        sizeChartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    TshirtSizePopup popup = new TshirtSizePopup(TshirtSizeSelectActivity.this,
                            productInfo.getExt());
                    // With NO_GRAVITY the popup sits at fixed pixel offsets of 550 and 50 from the
                    // window's top left corner.
                    popup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 550, 50);
                } catch (Exception e) {
                }
                ActivityUtils.trackEvent ( "inpin_teesizeselet_viewsizechartclick");
            }
        });

        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        // UI初始化
        listView = (ListView) findViewById(ViewIds.listview);
        commitButton = (Button) findViewById(ViewIds.btn_commit);
        sizeChartButton = findViewById(ViewIds.btn_pop);
        displayLayout = (RelativeLayout) findViewById(ViewIds.ll_display);
        manImage = (ImageView) findViewById(ViewIds.iv_man);
        womanImage = (ImageView) findViewById(ViewIds.iv_woman);
        backButton = findViewById(ViewIds.back_icon);
        navBarTitle = (TextView) findViewById(ViewIds.nav_bar_title);
        scrollView = (ScrollView) findViewById(ViewIds.scroll_view);
    }

    private void submitOrder() {
        // Shown on the main thread before the work starts; every path through the worker, success
        // or error, cancels it again on the main thread.
        loadingDialog.show();
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                StringBuilder scb = new StringBuilder();
                boolean error = false;
                final boolean hasConsign;
                boolean tof = true;
                // Builds two comma lists in matching order from sizes with a nonzero quantity; for
                // ids 11, 12 and 13 with quantities 2, 0 and 1 they become "11,13" and "2,1". tof
                // marks the first entry so that no leading comma is written.
                for (int i = 0; i < sizeItems.size(); i++) {
                    if (sizeItems.get(i).getQuantity() != 0) {
                        if (tof) {
                            sb.append(sizeItems.get(i).getId());
                            scb.append(sizeItems.get(i).getQuantity());
                            tof = false;
                        } else {
                            sb.append(",").append(sizeItems.get(i).getId());
                            scb.append(",").append(sizeItems.get(i).getQuantity());
                        }
                    }
                }
                Map<String, String> args = new HashMap<String, String>();
                args.put("method", "submitImage");
                args.put("productId", productId);
                args.put("images", imageUrl);
                args.put("md5s", md5);
                args.put("imageNums", "1");
                // Tab 1 sends the woman thumbnail; tabs 0 and 2 both send the man thumbnail.
                args.put("thumbnail", currentTab == 1 ? womanThumbnailUrl : manThumbnailUrl);
                args.put("attrGroupIds", sb.toString());
                args.put("attrGroupIdNums", scb.toString());
                // The same print image URL is sent as both images and originImages.
                args.put("originImages", imageUrl);
                // Returns the server reply synchronously, which is why this whole block runs on
                // the executor rather than on the main thread.
                String response = ActivityUtils.postDataToServerRefreshToken(
                        TshirtSizeSelectActivity.this, "update.api?", args);
                try {
                    JSONObject data = new JSONObject(response);
                    // Any status other than 200, and any parse or lookup failure below, ends in
                    // the finally block as an error.
                    if (data.getJSONObject("meta").getInt("status") == 200) {
                        // A hasConsign of 1 leads to the payment screen; any other value leads to
                        // adding an address first.
                        hasConsign = data.getJSONObject("response").getInt("hasConsign") == 1;

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (hasConsign) {
                                    Intent intent = new Intent(TshirtSizeSelectActivity.this,
                                            OrderPayActivity.class);
                                    startActivity(intent);
                                } else {
                                    AddressAddActivity.startFromOrder(TshirtSizeSelectActivity.this);
                                }
                                loadingDialog.cancel();
                            }
                        });
                    } else {
                        error = true;
                    }
                } catch (JSONException e) {
                    error = true;
                    Log.e(TAG, "error: " + e);
                } catch (Exception e) {
                    error = true;
                    Log.e(TAG, "error: " + e);
                } finally {
                    // The error path shows a toast on the main thread and closes the dialog; the
                    // chosen quantities stay, so the user can submit again.
                    if (error) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ActivityUtils.showToastWithIcon(TshirtSizeSelectActivity.this,
                                        "网络错误，请稍候重试", false);
                                loadingDialog.cancel();
                            }
                        });
                    }
                }
            }

        });
    }

    private void setupViews() {
        initViews();
        bindListeners();
        navBarTitle.setText("选择尺码");


        // Starts on the tab the caller passed, 0 by default, before any size has been chosen.
        selectTab(getIntent().getIntExtra("curTab", 0));

        sizeItems.addAll(parseSizeItems(productInfo));
        adapter = new TshirtSizeAdapter(this, LayoutRes.lofterin_tshirt_size_select_item,
                sizeItems);
        // Besides toggling commitButton, these callbacks keep manSelected and womanSelected
        // current and move between tabs so that the previews match the genders that have a
        // selection.
        adapter.setSelectionListener(new TshirtSizeAdapter.SizeSelectionListener() {
            @Override
            public void onFirstSelected() {
                commitButton.setEnabled(true);
            }

            @Override
            public void onLastDeselected() {
                commitButton.setEnabled(false);
            }

            @Override
            public void onFirstZeroSelected() {
                // If only the woman preview is showing, this moves to both previews when
                // womanSelected is also true, otherwise to the man preview alone; on tabs 0 and 2
                // nothing changes.
                manSelected = true;
                if (currentTab == 1) {
                    if (womanSelected) {
                        selectTab(2);
                    } else {
                        selectTab(0);
                    }
                }
            }

            @Override
            public void onLastZeroDeselected() {
                // Only tab 2 falls back to the woman preview; on tab 0 the man preview stays.
                manSelected = false;
                if (currentTab == 2) {
                    selectTab(1);
                }
            }

            @Override
            public void onLastNonZeroDeselected() {
                // Mirrors onLastZeroDeselected: from tab 2 it falls back to the man preview.
                womanSelected = false;
                if (currentTab == 2) {
                    selectTab(0);
                }
            }

            @Override
            public void onFirstNonZeroSelected() {
                // Mirrors onFirstZeroSelected: from the man tab it goes to both previews if
                // manSelected is true, else to the woman preview alone.
                womanSelected = true;
                if (currentTab == 0) {
                    if (manSelected) {
                        selectTab(2);
                    } else {
                        selectTab(1);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // Posted so that it runs after layout, when the scroll view and its child have measured
        // bottoms.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int avaHeight = getExtraHeight(scrollView);
                // Grows the display area only when there is spare space; otherwise the layout
                // keeps its size.
                if (avaHeight > 0) {
                    // The height is 249 dp converted to pixels plus the spare pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth(),
                            DeviceUtils.dpToPx(249.0F) + avaHeight);
                    displayLayout.setLayoutParams(params);
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Returns the scroll view's bottom minus its child's bottom, its vertical padding and 21% of
     * getAvailableHeight. For a bottom of 1800, a child bottom of 1400, no padding and an
     * available height of 200, that is 1800 - (1400 + 42) = 358 pixels. A scroll view with no
     * child gives 0.
     */
    private int getExtraHeight(ScrollView scrollView) {
        View view = scrollView.getChildAt(0);

        if (view != null) {
            int diff = scrollView.getBottom() - (view.getBottom() + scrollView.getPaddingTop()
                    + scrollView.getPaddingBottom() + (int) (getAvailableHeight(this) * 0.21f));
            return diff;
        }
        return 0;
    }

    /**
     * Real display height from getScreenHeight minus DeviceUtils.getScreenHeight(); if the
     * reflective lookup fails, the first term is 0 and the result is negative.
     */
    public static int getAvailableHeight(Context activity) {
        return getScreenHeight(activity) - DeviceUtils.getScreenHeight();
    }

    /**
     * Index 2 makes both previews visible; an unknown index changes no visibility but is still
     * stored in currentTab, so submitOrder then sends the man thumbnail.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                womanImage.setVisibility(View.GONE);
                manImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                manImage.setVisibility(View.GONE);
                womanImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (manImage.getVisibility() == View.GONE) {
                    manImage.setVisibility(View.VISIBLE);
                }
                if (womanImage.getVisibility() == View.GONE) {
                    womanImage.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        currentTab = index;
    }

    /**
     * Calls Display.getRealMetrics through reflection and returns its heightPixels; it returns 0
     * if the method cannot be found or invoked.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            return displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each attribute group's name is parsed as a JSON array of objects, and the object named "性别"
     * sets the item's gender, while the item keeps the raw name text. A group whose name is not
     * valid JSON is skipped, and a null productInfo gives an empty list. Without a "性别" entry,
     * gender stays 0.
     */
    public List<SizeItem> parseSizeItems(ProductInfo productInfo) {
        List<SizeItem> items = new ArrayList<SizeItem>();
        if (productInfo == null) {
            return items;
        }
        for (YinAttrGroup attr : productInfo.getYinAttrGroup()) {

            try {
                JSONArray ar = new JSONArray(attr.getName());
                SizeItem item = new SizeItem(attr.getId(), attr.getName());
                for(int i = 0 ;i < ar.length();i++){
                    JSONObject obj =(JSONObject) ar.get(i);
                    if(((String) obj.get("name")).equals("性别")){
                        item.setGender((String) obj.get("value"));
                        break;
                    }
                }
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * One attribute group row; quantity starts at 0 and changes through setQuantity, and only rows
     * with a nonzero quantity are submitted.
     */
    public class SizeItem implements Serializable{
        String name;

        long id;

        int quantity;

        int gender;

        public SizeItem(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getGender() {
            return gender;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setGender(String genger) {
            // Any value starting with "男" maps to 0, and every other value maps to 1.
            this.gender = genger.startsWith("男") ? 0 : 1;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

}
