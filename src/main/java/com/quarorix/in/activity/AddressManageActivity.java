/*
 * Lists the user's saved shipping addresses in a RecyclerView and loads them page by page.
 * onCreate binds the list and starts the first load. loadConsigns runs a LoadConsignsTask on a
 * worker thread, which posts an ApplyConsignsTask back to the UI thread to update the adapter.
 * Scrolling to the end calls onLoadMore for the next page. onActivityResult merges an address
 * returned by the edit screen into the list.
 */
package com.quarorix.in.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.quarorix.in.entity.YinConsign;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter2;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.AddressManageAdapter;

public class AddressManageActivity extends BaseTrackedActivity implements BaseRecyclerAdapter2.OnLoadMoreListener {
    public static final String TAG = AddressManageActivity.class.getSimpleName();
    RecyclerView addressList;
    TextView titleText;
    View backIcon;
    View loadingView;

    AddressManageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.trackEvent("inpin_shippingaddress_uv", false);
        setContentView(LayoutRes.lofterin_address_manage_layout);
        setupList();
        loadConsigns(false);
    }

    private void loadConsigns(boolean isLoadMore) {
        if (!isLoadMore) {
            // pageIndex is the request offset, which ApplyConsignsTask advances by the number of
            // items received. A full reload therefore starts again at 0.
            pageIndex = 0;
        }
        TaskExecutor.execute(new LoadConsignsTask(this, isLoadMore));
    }

    private void setupList() {
        findViews();
        bindBackListener();
        titleText.setText("收货信息");

        adapter = new AddressManageAdapter(this, LayoutRes.lofterin_address_manage_item, null);
        // The adapter gets the same pageSize that LoadConsignsTask sends as the request limit.
        adapter.setLoadMoreEnabled(pageSize, true);
        adapter.setOnLoadMoreListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        addressList.setLayoutManager(layoutManager);
        addressList.setHasFixedSize(true);
        addressList.setAdapter(adapter);
    }

    private void bindBackListener() {
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving through the back icon reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void findViews() {
        addressList = (RecyclerView) findViewById(ViewIds.recycler_address);
        titleText = (TextView) findViewById(ViewIds.nav_bar_title);
        backIcon = findViewById(ViewIds.back_icon);
        loadingView = findViewById(ViewIds.address_loadingview);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddressManageActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Reads the consign under the same extra key that AddressAddActivity uses for its
            // result; returns early when none is present.
            YinConsign consign = (YinConsign) data.getSerializableExtra("YinConsigh");
            if(consign==null){
                return;
            }
            // Request code 100 puts a new address at the top, 101 replaces an edited one in place,
            // and any other code is ignored.
            switch (requestCode) {
            case 100:
                adapter.getItems().add(0, consign);
                adapter.notifyDataSetChanged();
                break;
            case 101:
                adapter.replaceConsign(consign);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Appends the next page without resetting the offset.
        loadConsigns(true);
    }
}
