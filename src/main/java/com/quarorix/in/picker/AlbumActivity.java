/*
 * Shows one album grid screen. onCreate turns the launching intent's extras into fragment
 * arguments, or after recreation restores the shared selection and finds the fragment again by its
 * tag. All picker state lives in the application-wide AlbumPresenter, so its selection manager is
 * saved in onSaveInstanceState and read back in onCreate. When a child screen returns,
 * onActivityResult updates the product and presenter, then either goes back with the child's
 * result or redraws the grid.
 */
package com.quarorix.in.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.album.ui.AlbumPresenter;
import com.quarorix.in.activity.BaseTrackedActivity;
import com.quarorix.in.activity.QuarorixInApplication;

/**
 * Hosts one AlbumFragment in content_frame, tagged with its class name, and closes itself when a
 * "com.quarorix.in.pay" broadcast arrives.
 */
public class AlbumActivity extends BaseTrackedActivity {

    /**
     * Set on both paths of onCreate. onActivityResult and onDestroy use it without a null check,
     * so after recreation the tag lookup must find the fragment.
     */
    private AlbumFragment galleryFragment;



    /**
     * Registered in onCreate and unregistered in onDestroy. Calling overridePendingTransition(0,
     * 0) after finish removes the exit animation.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Copies only the extras the fragment reads. enableSubUi is always false here, whatever the
     * intent holds.
     */
    private Bundle buildFragmentArgs(Intent intent) {
        Bundle bundle2 = new Bundle();

        if (intent.hasExtra("mode")) {
            bundle2.putInt("mode", intent.getIntExtra("mode", 0));
        }

        // "loadCmd" 2 -> 0, 3 -> 1, any other value is passed on unchanged
        int loadCmd = intent.getIntExtra("loadCmd", 2);
        // Example: a missing extra defaults to 2 and is stored as 0. An extra of 1 stays 1.
        if ( loadCmd == 2) {
            loadCmd = 0;
        } else if (loadCmd == 3) {
            loadCmd = 1;
        }
        bundle2.putInt("loadCmd", loadCmd);

        bundle2.putBoolean("enableSubUi", false);

        // getSerializableExtra returns null for an absent extra, so these three keys are always in
        // the bundle, possibly holding null.
        bundle2.putSerializable("galleryBucket", intent.getSerializableExtra("galleryBucket"));
        bundle2.putSerializable("banGalleryItems", intent.getSerializableExtra("banGalleryItems"));
        bundle2.putSerializable("removeGalleryItem", intent.getSerializableExtra("removeGalleryItem"));

        return bundle2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 set the product's pick index to the same number and put the
        // presenter back in mode 0. Any other code leaves both as they are.
        if (requestCode == 0) {
            QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(0);
            QuarorixInApplication.getInstance().getHelper().getPhotobookState().setMode(0);
        } else if (requestCode == 1) {
            QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(1);
            QuarorixInApplication.getInstance().getHelper().getPhotobookState().setMode(0);
        }

        // Runs for every request and result. It reapplies this screen's original fragment
        // arguments to the shared presenter, so the mode checks below reflect this screen.
        getPickerState().restoreState(this.galleryFragment.getArguments(), false);
        if (resultCode == RESULT_OK) {
            if (getPickerState().isPreviewMode()) {
                // Returns a copy of the child's data, or null when it sent none, then goes back
                // with that result.
                setResult(RESULT_OK, data == null ? null : new Intent(data));
                super.onBackPressed();
            } else if (getPickerState().isSelectingMode()) {
                // In selecting mode the screen only goes back when the current config is visible.
                // Otherwise it stays and redraws the grid so new selection marks appear.
                if (QuarorixInApplication.getInstance().getCurrentProduct().getCurConfig().isVisible()) {
                    setResult(RESULT_OK, data == null ? null : new Intent(data));
                    super.onBackPressed();
                } else {
                    this.galleryFragment.getListAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.lofterin_content_frame);


        final FragmentManager supportFragmentManager = getSupportFragmentManager();

        // A fresh start builds the fragment from the intent. After recreation the fragment manager
        // has already re-added it, so it is found by the same tag rather than replaced.
        if (savedInstanceState == null) {
            this.galleryFragment = new AlbumFragment();
            Bundle bundle2 = buildFragmentArgs(getIntent());

            this.galleryFragment.setArguments(bundle2);
            supportFragmentManager.beginTransaction().replace(ViewIds.content_frame, this.galleryFragment, AlbumFragment.class.getName()).commit();
        } else {
            // Reads back the selection that onSaveInstanceState wrote into this bundle.
            getPickerState().getSelectionManager().restoreState(savedInstanceState);
            this.galleryFragment = (AlbumFragment) supportFragmentManager.findFragmentByTag(AlbumFragment.class.getName());
        }

        IntentFilter intentFilter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        this.galleryFragment.getRecyclerView().setOnScrollListener(null);
        super.onDestroy();

        // Setting the field to null after unregistering means the receiver is unregistered at most
        // once.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle2) {
        getPickerState().getSelectionManager().saveState(bundle2);
        super.onSaveInstanceState(bundle2);
    }


    /**
     * Fetched from the application on every call, so this screen and PickerActivity work on the
     * same presenter.
     */
    private AlbumPresenter getPickerState() {
        return QuarorixInApplication.getInstance().getHelper().getPhotobookState();
    }
}
