/*
 * Hosts the home product list in a simple container screen whose title is the application's source
 * tag and whose back icon acts like the back key. The list itself is a HomeProductListFragment
 * placed in the content frame.
 */
package com.quarorix.in.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.homeproduct.HomeProductListFragment;

public class HomeProductListActivity extends BaseTrackedActivity {

    private View backIcon;
    private HomeProductListFragment listFragment;
    private TextView titleText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.lofterin_container);
        backIcon = findViewById(ViewIds.back_icon);
        titleText = (TextView) findViewById(ViewIds.nav_bar_title);
        titleText.setText(QuarorixInApplication.getInstance().getSourceTag());
        backIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // On a fresh start the fragment is added under a fixed tag. After recreation the fragment
        // manager has already restored it, so it is looked up by that tag instead of being added a
        // second time.
        if (savedInstanceState == null) {
            listFragment = new HomeProductListFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(ViewIds.content_frame, listFragment, "HomeProductListFragment_tag").commit();
        } else {
            listFragment = (HomeProductListFragment) getSupportFragmentManager().findFragmentByTag("HomeProductListFragment_tag");
        }
    }
    
}
