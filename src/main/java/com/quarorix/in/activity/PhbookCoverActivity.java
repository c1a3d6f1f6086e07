/*
 * Hosts the photobook cover editor as the view side of a PhotobookCoverController, fetched from
 * the application helper on each getPresenter call. The presenter is restored from the launching
 * intent before the views are built, attached in onResume and detached in onPause. It drives the
 * screen through the interface methods: applying templates and titles, showing the photo,
 * refreshing the picker, and reading the crop matrix and view size. Results from other activities
 * are stored in onActivityResult and handed over once through takePendingResult. A horizontal
 * RecyclerView lists the templates, and a clip hint slides in and out when titles shrink.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.lib.main.animation.animator.AnimatorBase;
import app.lib.main.animation.animator.PropertyAnimator;
import app.animation.transform.TranslationCompat;
import app.album.ui.PhotobookCoverController;
import app.crop.ImageViewTouch;
import app.dialog.ProgressDialog2;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.ImageRecyclerAdapter;
import com.quarorix.in.view.PhBookCoverView;

public class PhbookCoverActivity extends BaseTrackedActivity implements PhotobookCoverController.PhotobookCoverView {

    private TextView titleView;
    private TextView backView;
    private TextView nextView;
    private PhBookCoverView coverView;
    private RecyclerView coversPicker;
    private TextView replaceView;
    private TextView addTitlesView;

    private Intent pendingResult;
    private PropertyAnimator showAnimator;
    private PropertyAnimator hideAnimator;
    private View clipHintLayout;
    private View clipHintClose;
    private ProgressDialog2 progressDialog;

    /**
     * Main-thread handler that delays hideRunnable; the close button and notifyTitleShrunk both
     * remove pending posts before starting a new animation.
     */
    private Handler handler = new Handler();
    private boolean resumed;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAnimator.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getIntExtra("productType", 4);
        getIntent().getLongExtra("productId", 0);

        // Has to come before initViews, which asks the presenter for the template count and the
        // current template.
        getPresenter().restoreFromIntent(getIntent());

        setContentView(LayoutRes.lofterin_photobook_cover);
        initViews();
        bindListeners();

        // A "com.quarorix.in.pay" broadcast closes this screen without an exit animation and clears
        // the file cache in the background. It is registered here and unregistered in onDestroy.
        // Nulling the field there keeps it from being unregistered twice.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarorix.in.pay");
        registerReceiver(closeReceiver, filter);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            finish();
            overridePendingTransition(0, 0);
            CacheFileUtils.clearCacheInBackground(context);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().removeView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter pulls any stored result through takePendingResult here. resumed is still
        // false during the first of these calls. It is never reset in onPause, so after the first
        // resume isAttached stays true.
        getPresenter().addView(this);
        resumed = true;
    }

    @Override
    public boolean isAttached() {
        return resumed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Nothing is cached in the activity; each call goes back to the application helper for the
     * cover state.
     */
    public PhotobookCoverController getPresenter() {
        return QuarorixInApplication.getInstance().getHelper().getCoverState();
    }

    private void initViews() {

        progressDialog = new ProgressDialog2(this, null);

        clipHintLayout = findViewById(ViewIds.clip_hint_layout);
        clipHintClose = findViewById(ViewIds.clip_hint_close);

        titleView = (TextView) findViewById(ViewIds.nav_bar_title);
        titleView.setText("编辑封面");
        backView = (TextView) findViewById(ViewIds.back_icon);
        nextView = (TextView) findViewById(ViewIds.next_txt);
        nextView.setText("确认");
        nextView.setVisibility(View.VISIBLE);

        // Without the "replacePhbookCover" extra, the back button shows text with no icon and the
        // confirm label changes; with it, the labels set above stay.
        if (!getIntent().hasExtra("replacePhbookCover")) {
            backView.setText("放弃");
            backView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nextView.setText("完成");
        }
        coverView = (PhBookCoverView) findViewById(ViewIds.cover_view);
        coversPicker = (RecyclerView) findViewById(ViewIds.covers_picker);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        coversPicker.setLayoutManager(layoutManager);

        // Horizontal so the templates scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        coversPicker.setLayoutManager(layoutManager);
        coversPicker.setAdapter(new ImageRecyclerAdapter() {

            @Override
            public int getItemCount() {
                // The count comes from the presenter's model on each call, so notifyDataSetChanged
                // picks up a changed template list.
                return getPresenter().getModel().getTemplateCount();
            }

            @Override
            public void onBindViewHolder(BaseImageAdapter.ImageViewHolder holder, int position) {
                bindImageViewHolder(holder, position);
            }

            @Override
            public BaseImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createImageViewHolder(parent, viewType);
            }

            public BaseImageAdapter.ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
                // Each cell is 95 by 98 dp with 15 dp above and below and half of 15 dp in pixels
                // on each side; bindImageViewHolder widens the outer margins of the first and last
                // cells. The -1 sizes below are MATCH_PARENT.
                int horizontalMargin = DeviceUtils.dpToPx(15);
                int width = DeviceUtils.dpToPx(95);
                int height = DeviceUtils.dpToPx(98);

                RelativeLayout rootLayout = new RelativeLayout(getActivity());
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, height);
                int verticalMargin = horizontalMargin;
                layoutParams.topMargin = verticalMargin;
                layoutParams.bottomMargin = verticalMargin;
                layoutParams.leftMargin = horizontalMargin / 2;
                layoutParams.rightMargin = horizontalMargin / 2;
                rootLayout.setLayoutParams(layoutParams);

                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                imageView.setBackgroundColor(getResources().getColor(ColorRes.lofterin_white_opacity));
                rootLayout.addView(imageView);

                // Added after the thumbnail so the selection drawable sits on top of it;
                // bindImageViewHolder shows it only for the selected cell.
                ImageView coverView = new ImageView(parent.getContext());
                coverView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                coverView.setBackgroundResource(DrawableRes.lofterin_phbc_thumb_sel);
                rootLayout.addView(coverView);

                BaseImageAdapter.ImageViewHolder viewHolder = new BaseImageAdapter.ImageViewHolder(rootLayout);
                viewHolder.imageView = imageView;
                viewHolder.coverView = coverView;

                return viewHolder;
            }

            public void bindImageViewHolder(BaseImageAdapter.ImageViewHolder holder, final int position) {
                holder.position = position;
                holder.imageView.setImageResource(getPresenter().getModel().getThumbResid(position));
                int horizontalMargin = DeviceUtils.dpToPx(15);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Outer cells get a full 15 dp on their outer side. With 15 dp at 30 px, the list
                // edges get 30 px and two neighbouring cells give 15 + 15 = 30 px between them, so
                // all gaps match. A list of one item takes only the first branch.
                if (position == 0) {
                    layoutParams.leftMargin = horizontalMargin;
                    layoutParams.rightMargin = horizontalMargin / 2;
                } else if (position == getItemCount() - 1) {
                    layoutParams.leftMargin = horizontalMargin / 2;
                    layoutParams.rightMargin = horizontalMargin;
                } else {
                    layoutParams.leftMargin = horizontalMargin / 2;
                    layoutParams.rightMargin = horizontalMargin / 2;
                }
                holder.itemView.setLayoutParams(layoutParams);
                // Every cell gets the presenter's scroll listener, and the holder with its
                // position is stored as the view tag.
                holder.itemView.setOnClickListener(getPresenter().getScrollListener());
                holder.itemView.setTag(holder);
                // refreshCover rebinds all cells, which moves this overlay to the newly selected
                // index.
                holder.coverView.setVisibility(position == getPresenter().getSelectedIndex() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        replaceView = (TextView) findViewById(ViewIds.replace_photo);
        addTitlesView = (TextView) findViewById(ViewIds.add_titles);

        coverView.applyTemplate(getPresenter().getCurrentTemplate());

        // The clip hint starts hidden above its place and slides in and out
        TranslationCompat.setTranslationY(clipHintLayout, DeviceUtils.dpToPx(-30));
        // Show slides the hint to 0 and hide slides it back to -30 dp, each over 500 ms; the hint
        // starts at the hidden offset.
        showAnimator = PropertyAnimator.ofFloat(clipHintLayout, "translationY", new float[]{0.0F});
        hideAnimator = PropertyAnimator.ofFloat(clipHintLayout, "translationY", new float[]{DeviceUtils.dpToPx(-30)});
        showAnimator.setDuration(500);
        hideAnimator.setDuration(500);
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        replaceView.setOnClickListener(getPresenter().getReplaceListener());
        addTitlesView.setOnClickListener(getPresenter().getAddTitleListener());
        nextView.setOnClickListener(getPresenter().getConfirmListener());
        coverView.setTitleClickListener(getPresenter().getAddTitleListener());
        clipHintClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any running slide and drops the show listener and any pending
                // hideRunnable, so an earlier show cannot post a second hide after this one.
                showAnimator.cancel();
                hideAnimator.cancel();
                showAnimator.removeAllListeners();
                handler.removeCallbacks(hideRunnable);
                hideAnimator.start();
            }
        });
    }

    @Override
    public Intent takePendingResult() {
        // Returns a copy and clears the field, so each stored result is handed over once; null
        // when nothing is waiting.
        if (pendingResult != null) {
            Intent resultIntent = new Intent(pendingResult);
            pendingResult = null;
            return resultIntent;
        }
        return null;
    }

    @Override
    public ImageViewTouch getImageView() {
        return coverView.getTouchImage();
    }

    @Override
    public void refreshCover() {
        coversPicker.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void updateTemplate(PhbcTemplate template) {
        coverView.applyTemplate(template);
    }

    @Override
    public void showTemplate(final PhbcTemplate template) {
        coverView.applyTemplateTitles(template);
        coverView.relayoutTitles();
    }

    @Override
    public int[] getViewSize() {
        return coverView.getViewSize();
    }

    @Override
    public float[] getCropMatrix() {
        return coverView.getImageViewMatrixValues();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return coversPicker;
    }

    @Override
    public void setPresenter(PhotobookCoverController.PhotobookCoverState action) {
    }

    @Override
    public void showCover(Bitmap bitmap, QuarorixGalleryItem item) {
        // Only the original size, orientation and last crop matrix come from the item; the other
        // size values are fixed for every photo.
        coverView.setOriWidth(item.getWidth());
        coverView.setOriHeight(item.getHeight());
        coverView.setOrientation(item.getOrientation());
        coverView.setEnableScale(true);
        coverView.setLomoWidth(2007);
        coverView.setLomoHeight(2058);
        coverView.setMinLomoWidth(2000);
        coverView.setMinLomoHeight(2000);
        // The item's last crop matrix is set before the drawable, so it is already in place when
        // setPhotoDrawable runs.
        coverView.setLastCropMatrix(item.getLastCropMatrix());
        BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), bitmap);
        coverView.setPhotoDrawable(photoDrawable, false, true);
    }

    @Override
    public void setTitleButtonText(String textHint) {
        addTitlesView.setText(textHint);
    }

    @Override
    public void notifyTitleShrunk() {
        // Cancelling and removing listeners first keeps repeated calls from stacking start
        // listeners that would each post another hide.
        showAnimator.cancel();
        hideAnimator.cancel();
        showAnimator.removeAllListeners();
        handler.removeCallbacks(hideRunnable);
        showAnimator.start();
        showAnimator.addListener(new AnimatorBase.Listener() {

            @Override
            public void onStart(AnimatorBase animator) {
                // Once the show animation starts, the hint is hidden 1500 ms later: 500 ms to
                // slide in, then about 1 s fully shown before it slides out.
                handler.postDelayed(hideRunnable, 1500);
            }

            @Override
            public void onEnd(AnimatorBase animator) {
            }

            @Override
            public void onCancel(AnimatorBase animator) {
            }

            @Override
            public void onRepeat(AnimatorBase animator) {
            }
        });
    }

    @Override
    public ProgressDialog2 getProgressDialog() {
        return progressDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is stored, replacing any earlier result, and null data becomes an empty
        // intent carrying the request and result codes as extras. Android delivers this before
        // onResume, so the presenter's addView there can pull it through takePendingResult.
        if (resultCode == Activity.RESULT_OK) {
            pendingResult = data != null ? data : new Intent();
            pendingResult.putExtra("requestCode", requestCode);
            pendingResult.putExtra("resultCode", resultCode);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
