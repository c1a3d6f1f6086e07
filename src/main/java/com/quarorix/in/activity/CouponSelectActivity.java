/*
 * Lists the user's coupons in one of two modes set by the "Mode" intent extra: 0 browses them, and
 * 1 picks one for an order and reports back through the activity result. onCreate builds the
 * RecyclerView and CouponAdapter. loadCoupons then fetches the list on a TaskExecutor thread and
 * hands it to the adapter on the UI thread. In select mode the confirm button sends the chosen
 * coupon's id to the server through confirmSelection, which closes the screen on success and
 * reloads the list when the server rejects the coupon. setConfirmBarVisible and markConfirmed let
 * other code show the confirm bar and flag a choice.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.ProgressDialog2;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.entity.CouponInfo;
import com.quarorix.in.entity.YinCouponCode;
import com.quarorix.in.pull2refresh.EmptyView;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.CouponAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponSelectActivity extends BaseTrackedActivity{
    public static final String TAG = CouponSelectActivity.class.getSimpleName();

    /**
     * Select mode maps to the order page label for tracking events, and browse mode to the home
     * page label.
     */
    public static String trackingPage(boolean selectMode){
        return selectMode?"OrderPage":"HomePage";
    }

    RecyclerView recyclerView2;
    LinearLayoutManager layoutManager;
    CouponAdapter adapter;
    View confirmBar;
    View nextButton;
    /**
     * True only when launched with Mode 1; it picks the API method, the title, whether the confirm
     * bar shows and which result back returns.
     */
    private boolean selectMode;
    private ProgressDialog2 loadingDialog;
    View loadingView;
    /**
     * Written on the loader thread and read on the UI thread; stays null if the request or parsing
     * fails before it is assigned.
     */
    List<YinCouponCode> couponCodes;
    YinCouponCode selectedCoupon;
    /**
     * A value of -1 means no coupon is chosen; it is still sent, and a 200 reply for it closes the
     * screen without a validity check.
     */
    private long selectedCouponId;
    private String errorMessage;
    /**
     * Set on the worker thread in confirmSelection and read in its finally block to decide whether
     * to show errorMessage.
     */
    boolean hasError = false;

    /**
     * Set only by markConfirmed; in select mode, back reports RESULT_OK only once this is true.
     */
    private boolean confirmed = false;

    @Override
    public void onBackPressed() {
        // Browse mode always returns RESULT_OK on back. Select mode does so only after
        // markConfirmed; otherwise the caller gets the default RESULT_CANCELED.
        if(selectMode){
            ActivityUtils.trackEvent("inpin_coupon_backclick",null,"OrderPage");
            if(confirmed){
                setResult(RESULT_OK);
            }
        }else{
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before selectMode is set, so it reads the Mode extra directly.
        ActivityUtils.trackEvent("inpin_coupon_uv",
                null,trackingPage(getIntent().getIntExtra("Mode",0)==1),false);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.lofterin_coupon_select_layout);
        int type = getIntent().getIntExtra("Mode",0);
        selectMode = type ==1;
        initViews();

        loadingDialog = new ProgressDialog2(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView2.setLayoutManager(layoutManager);
        recyclerView2.setHasFixedSize(true);
        adapter = new CouponAdapter(this,selectMode);
        // The empty view sits in the adapter as a hidden head view, and loadCoupons shows it when
        // no coupons arrive.
        EmptyView emptyView = (EmptyView) LayoutInflater.from(this).inflate(LayoutRes.lofterin_empty,null);
        emptyView.setButtonVisible(false);
        emptyView.setContent("你没有可以使用的优惠券\n可使用优惠码兑换");
        emptyView.setImageView(DrawableRes.lofterin_coupon_empty);
        adapter.setHeadView(emptyView);
        adapter.setHeadVisible(false);
        recyclerView2.setAdapter(adapter);
        loadCoupons();
    }

    private void loadCoupons(){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {

                Map<String,String> params = new HashMap<>();
                // Select mode asks for "coupons" and browse mode for "mycoupons", both at the same
                // show endpoint.
                params.put("method",selectMode?"coupons":"mycoupons");
                String data = ActivityUtils.postDataToServerRefreshToken(CouponSelectActivity.this,"show"+".api?",params);
                try{
                    JSONObject root = new JSONObject(data);
                    JSONObject meta = root.getJSONObject("meta");
                    int status = meta.getInt("status");
                    if(status==200){
                        JSONObject response = root.getJSONObject("response");
                        Gson gson = new Gson();
                        // The TypeToken keeps the List element type for Gson. couponCodes is
                        // assigned before selectedCouponCode is read, so if that second lookup
                        // throws, the list still shows.
                        couponCodes = gson.fromJson(response.getJSONArray("couponCodes").toString() , new TypeToken<List<YinCouponCode>>(){}.getType());
                        if(selectMode){
                            selectedCoupon = gson.fromJson(response.getJSONObject("selectedCouponCode").toString() , new TypeToken<YinCouponCode>(){}.getType());
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG,"error:"+e);
                }catch(Exception e){
                    Log.e(TAG,"error:"+e);
                }finally {
                    // The finally block posts the UI update in every outcome, so the loading view
                    // and dialog are dismissed even on failure; couponCodes may then be null, and
                    // the empty head view is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setCoupons(couponCodes);
                            adapter.selectCoupon(selectedCoupon);
                            if(selectMode){
                                // The confirm bar is shown only in select mode with at least one
                                // coupon; this code never hides it again.
                                if(couponCodes!=null){
                                    if(couponCodes.size()!=0){
                                        confirmBar.setVisibility(View.VISIBLE);
                                    }
                                }

                            }

                            if(couponCodes==null||couponCodes.size()==0){
                                adapter.setHeadVisible(true);
                            }
                            loadingView.setVisibility(View.GONE);
                            loadingDialog.cancel();
                        }
                    });
                }
            }
        });
    }

    private void initViews(){
        recyclerView2 = (RecyclerView) findViewById(ViewIds.recycler_coupon);
        TextView titleView = (TextView) findViewById(ViewIds.nav_bar_title);
        View backView = findViewById(ViewIds.back_icon);
        confirmBar = findViewById(ViewIds.rl_confirm);
        nextButton = findViewById(ViewIds.btn_next);
        loadingView = findViewById(ViewIds.coupon_loadingview);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection(adapter.getSelectedCoupon());
            }
        });

        if(selectMode){
            titleView.setText("选择优惠券");
        }else{
            titleView.setText("我的优惠券");
            confirmBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens browse mode (Mode 0) with a plain start, so no result comes back.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,CouponSelectActivity.class);
        intent.putExtra("Mode",0);
        context.startActivity(intent);
    }

    /**
     * context must be an Activity because of this cast; opens select mode with request code 101
     * and puts value in the "type" extra.
     */
    public static void startForResult(Context context,int value){
        Intent intent = new Intent(context,CouponSelectActivity.class);
        intent.putExtra("Mode",1);
        intent.putExtra("type",value);
        Activity activity = ((Activity)context);
        activity.startActivityForResult(intent,101);
    }

    private void confirmSelection(final CouponInfo coupon)
    {
        // Reset before each request so that an absent coupon sends codeId "-1".
        selectedCouponId = -1;
        if(coupon!=null){
            selectedCouponId = coupon.getId();
        }
        ActivityUtils.trackEvent("inpin_coupon_confirmclick"
                ,null,coupon==null?"Unselected":"Selected");
        loadingDialog.show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                hasError = false;
                Map<String,String> params = new HashMap<>();
                params.put("method","selectCoupon");
                params.put("codeId",selectedCouponId+"");
                String data = ActivityUtils.postDataToServerRefreshToken(CouponSelectActivity.this,"update"+".api?",params);
                try {
                    JSONObject root = new JSONObject(data);
                    JSONObject meta = root.getJSONObject("meta");
                    int status = meta.getInt("status");
                    if(status==200){
                        // Clearing the selection needs no validity check. The return still runs
                        // the finally block, which cancels the dialog.
                        if(selectedCouponId==-1){
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        JSONObject response = root.getJSONObject("response");
                        // A reply without couponCodeValid counts as 0, which takes the invalid
                        // branch.
                        int valid = response.has("couponCodeValid")?response.getInt("couponCodeValid"):0;
                        if(valid==1){
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CouponSelectActivity.this,"优惠券无效",Toast.LENGTH_SHORT).show();
                                    // Reloads on the UI thread so the list reflects the server's
                                    // state after the rejection; the outer finally block cancels
                                    // the dialog as well.
                                    loadCoupons();
                                }
                            });
                        }

                    }else {
                        hasError = true;
                        // The numeric status is read back as a string, so the toast shows the
                        // status code itself.
                        errorMessage = meta.getString("status");
                    }
                } catch (JSONException e) {
                    hasError = true;
                    errorMessage = e.getMessage();
                }catch(Exception e){
                    hasError = true;
                    errorMessage = e.getMessage();
                }finally {
                    // Cancels the dialog in every outcome, including the early returns above.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.cancel();
                                    if(hasError){
                                        Toast.makeText(CouponSelectActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }

    public void setConfirmBarVisible(boolean visible ){
        if(visible){
            confirmBar.setVisibility(View.VISIBLE);
        }else{
            confirmBar.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the confirm bar and sets confirmed, so a later back press in select mode reports
     * RESULT_OK.
     */
    public void markConfirmed(){
        setConfirmBarVisible(true);
        confirmed = true;
    }
}
