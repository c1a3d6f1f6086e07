/*
 * Entry screen whose four buttons each open another screen: the coupon list in browse mode, the
 * coupon list in select mode awaiting a result, the add-address screen and the address management
 * screen.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class CouponEnterActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.lofterin_coupon_enter_layout);
        findViewById(ViewIds.btn_nomal_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponSelectActivity.start(CouponEnterActivity.this);
            }
        });
        findViewById(ViewIds.btn_select_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select mode goes through startForResult, which casts its context to Activity;
                // the 0 travels on as the "type" extra.
                CouponSelectActivity.startForResult(CouponEnterActivity.this,0);
            }
        });
        findViewById(ViewIds.btn_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressAddActivity.start(CouponEnterActivity.this);
            }
        });
        findViewById(ViewIds.btn_list_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressManageActivity.start(CouponEnterActivity.this);
            }
        });
    }
}
