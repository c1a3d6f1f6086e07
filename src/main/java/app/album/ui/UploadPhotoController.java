/*
 * Coordinates uploading a chosen set of gallery photos and submitting them as an order: it reads
 * the selection and product details from an Intent, runs a background upload thread, and reflects
 * its progress on one registered view. The upload thread reports through local broadcasts, which
 * the receiver turns into per-group state and progress on item holders and into an overall
 * progress display; an end broadcast either settles that display or, after 500 ms, restarts
 * uploading. A main-looper Handler created in onReady serves the delayed and main-thread posts, so
 * onReady must run before broadcasts arrive or sendProgress or scheduleRefresh is called. The
 * submit listener either hands the items to a size-selection screen or, off the main thread, posts
 * the uploaded URLs, print counts and MD5s to the server and opens payment or address entry
 * depending on the reply. A static helper also renders a crop onto a white frame and saves it as a
 * JPEG.
 */
package app.album.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.gallery.state.UploadDataAccesser;

import com.quarorix.in.activity.AddressAddActivity;
import com.quarorix.in.activity.OrderPayActivity;
import com.quarorix.in.activity.TshirtSizeSelectActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.UploadGalleryGroup;
import com.quarorix.in.service.UploadLomoThread;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.ProductTypeUtils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.BaseImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadPhotoController extends ViewBinderBase {
    /**
     * The thread started by the most recent startUploadAt; a finished thread stays referenced, and
     * isUploading only reports true while it is alive.
     */
    private UploadLomoThread uploadThread;
    /**
     * Holds the selected items and their groups, and tracks per-item and per-group upload state,
     * progress and success counts.
     */
    private UploadDataAccesser galleryModel = new UploadDataAccesser();

    /**
     * Key of the currently registered view, used with findViewByCode to look it up; it is reset to
     * 0 on unregister.
     */
    private int viewPosition;

    private LocalBroadcastManager broadcastManager;
    private Handler handler;

    /**
     * Overwritten from every upload broadcast, so a broadcast without the productInfo extra leaves
     * it null.
     */
    public ProductInfo productInfo;
    public int productType;
    public long productId;
    /**
     * Set by readIntent to the number of groups, not items, and used as the total in every
     * progress display.
     */
    public int imageCount;


    public boolean isUploading() {
        return uploadThread != null && uploadThread.isAlive();
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            boolean isEnd = intent.getBooleanExtra("isEnd", false);
            // The success count is read before this broadcast's update is applied to the model, so
            // the progress sent below lags by at most this item.
            productInfo = (ProductInfo) intent.getSerializableExtra("productInfo");
            boolean shouldRetryWait = intent.getBooleanExtra("shouldRetryWait", false);
            int finishedNum = getGalleryModel().getSuccessCount();
            if (!isEnd) {
                int state = intent.getIntExtra("state", -1);
                String currentId = null;
                if (intent.hasExtra("curImgId")) {
                    currentId = intent.getStringExtra("curImgId");
                }
                int progress = intent.getIntExtra("progress", -1);
                int parentIndex = intent.getIntExtra("index", -1);
                UploadPhotoView view = (UploadPhotoView) findViewByCode(viewPosition);
                // Drops the broadcast when it names no image, carries a state and progress pair
                // the upload thread rejects, or no view is registered.
                if (TextUtils.isEmpty(currentId) || !UploadLomoThread.isValidState(state, progress) || view == null) {
                    Log.e("UploadPhotoController", "onReceive break: state=" + state + ", progress=" + progress + ", curImgId=" + currentId);
                    return;
                }
                UploadDataAccesser galleryModel = getGalleryModel();
                // Progress is recorded before the group value is read, so the group progress
                // already includes this item; state follows the same order below.
                galleryModel.updateProgress(currentId, progress, state);
                int groupProgress = galleryModel.getGroupProgress(currentId);
                galleryModel.updateState(currentId, state);
                int groupState = galleryModel.getGroupState(currentId);
                // The holder is looked up by the item's group id, so one on-screen cell shows the
                // combined state of every item in that group.
                BaseImageAdapter.ImageViewHolder imageItem = view.findGalleryItem(getGalleryModel().getGroupId(currentId));
                view.showItem(imageItem, groupState, groupProgress);
                // Overall progress is refreshed only when the broadcast carries a non-negative
                // index.
                if (parentIndex >= 0) {
                    sendProgress(1, finishedNum, imageCount);
                }
                Log.d("UploadPhotoController", "onReceive success: state=" + state + ", progress=" + progress + ", curImgId=" + currentId);

            } else {
                // An end broadcast without shouldRetryWait settles the progress display; with it,
                // uploading restarts after 500 ms with index -2, and startUploadAt ignores this if
                // a thread is still alive or everything is uploaded.
                if (!shouldRetryWait) {
                    notifyProgress(finishedNum, imageCount);
                } else {
                    Log.e("UploadPhotoController", "call thread to upload waiting list");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startUploadAt(context, -2);
                        }
                    }, 500);
                }
            }
        }
    };

    public int getProductType() {
        return productType;
    }

    public String getProductIdText() {
        // Converts the numeric id for the request parameters, e.g. 42 becomes "42".
        return "" + productId;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The generic view hooks below cast to UploadPhotoView and delegate to the typed methods of
     * this class.
     */
    @Override
    protected Object createViewState(AttachableView view) {
        return createExtra((UploadPhotoView) view);
    }

    @Override
    protected void onViewDetached(AttachableView view) {
        unregisterView((UploadPhotoView)view);
    }

    @Override
    protected void onViewAttached(AttachableView view) {
        registerView((UploadPhotoView)view);
    }

    /**
     * Restarts uploading and reloads the gallery only when the network is available, otherwise
     * shows a disconnected toast; the click is tracked in both cases.
     */
    private View.OnClickListener reuploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UploadPhotoView view = (UploadPhotoView) findViewByCode(viewPosition);
            if (ActivityUtils.isNetworkAvailable(view.getActivity())) {
                startUpload(view.getActivity());
                view.reloadGallery();
            } else {
                ActivityUtils.showToastWithIcon(view.getActivity(), "网络已断开", false);
            }
            ActivityUtils.trackEvent("inpin_imgupload_reuploadclick", null,
                    ProductTypeUtils.getCurrentLabel(productType));
        }
    };

    /**
     * A view not yet attached triggers a fresh upload first; when no thread is running afterwards,
     * the progress display is derived from the success count instead of waiting for broadcasts.
     */
    protected void bindView(UploadPhotoView view) {
        if (!view.isAttached()) {
            startUpload(view.getActivity());
        }
        view.initView();
        if (!isUploading()) {
            notifyProgress(getGalleryModel().getSuccessCount(), imageCount);
        }
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type-two products skip the server submission: the items plus all extras of the
            // current activity's Intent go to the size-selection screen.
            if (ProductTypeUtils.isTypeTwo(productType)) {
                ArrayList<QuarorixGalleryItem> shouldDoMD5 = (ArrayList<QuarorixGalleryItem>) getGalleryModel().getItems();
                UploadPhotoView view = (UploadPhotoView) findViewByCode(viewPosition);
                if (view != null) {
                    Intent intent = new Intent(view.getActivity(), TshirtSizeSelectActivity.class);
                    intent.putExtras(view.getActivity().getIntent());
                    intent.putExtra("selGalleryItems", shouldDoMD5);
                    ActivityUtils.trackEvent("inpin_imgupload_doneclick", null,
                            ProductTypeUtils.getCurrentLabel(productType));
                    view.getActivity().startActivity(intent);
                }
                return;
            }


            // The server call runs on the executor, so the result handling below switches back to
            // the main thread through the Handler or runOnUiThread before touching the UI.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<QuarorixGalleryItem> items = getGalleryModel().getItems();
                    final UploadPhotoView postItemView = (UploadPhotoView) findViewByCode(viewPosition);
                    if (postItemView == null) {
                        return;
                    }
                    boolean success = true;
                    StringBuilder sbUrls = new StringBuilder();
                    StringBuilder sbNums = new StringBuilder();
                    StringBuilder sbMD5s = new StringBuilder();
                    // Builds three parallel comma-separated lists; e.g. URLs a, b, c with print
                    // counts 2, 1, 3 give "a,b,c" and "2,1,3". An item without an uploaded URL or
                    // with a print count below 1 shows a toast and aborts the submission.
                    for (int i = 0; i < items.size(); i++) {
                        QuarorixGalleryItem item = items.get(i);
                        if (TextUtils.isEmpty(item.getNosUrl())) {
                            ActivityUtils.showToastWithIcon(postItemView.getActivity(), "图片上传出错了，请确认网络环境并重试", false);
                            success = false;
                            break;
                        }

                        sbUrls.append(item.getNosUrl());
                        sbNums.append("" + item.getWashNum());
                        sbMD5s.append(item.getMd5());
                        if (item.getWashNum() >= 1) {
                            // The separator is skipped after the last item, so the lists carry no
                            // trailing comma.
                            if (i != items.size() - 1) {//不能是最后一个
                                sbUrls.append(",");
                                sbNums.append(",");
                                sbMD5s.append(",");
                            }
                        } else {
                            ActivityUtils.showToastWithIcon(postItemView.getActivity(), "请重新设置照片冲洗张数", false);
                            success = false;
                            break;
                        }
                    }

                    if (success) {
                        //更新到服务器端
                        Map<String, String> postParams = new HashMap<String, String>();
                        postParams.put("method", "submitImage");
                        postParams.put("productId", getProductIdText());
                        postParams.put("productType", getProductType() + "");
                        postParams.put("images", sbUrls.toString());
                        postParams.put("originImages", sbUrls.toString());
                        postParams.put("imageNums", sbNums.toString());
                        // The first item's URL is the default thumbnail, so this path expects at
                        // least one item.
                        postParams.put("thumbnail", items.get(0).getNosUrl());
                        // Type-three products replace these defaults: the second item becomes both
                        // image and thumbnail and the first becomes the origin image, so at least
                        // two items are expected.
                        if (ProductTypeUtils.isTypeThree(getProductType())) {
                            postParams.put("images", items.get(1).getNosUrl());
                            postParams.put("thumbnail", items.get(1).getNosUrl());
                            postParams.put("originImages", items.get(0).getNosUrl());
                        }
                        postParams.put("md5s", sbMD5s.toString());
                        // A missing attribute group id from readIntent arrives here as 0 and is
                        // sent as "0".
                        postParams.put("attrGroupIds", attrGroupId == 0 ? "0" : (attrGroupId + ""));
                        postParams.put("attrGroupIdNums", "1");
                        Log.d("upload", sbUrls.toString());
                        String postResult = ActivityUtils.postDataToServerRefreshToken(
                                postItemView.getActivity(), "update.api?", postParams);
                        boolean pass = false;
                        try {
                            JSONObject jo = new JSONObject(postResult);
                            JSONObject meta = jo.getJSONObject("meta");
                            int code = meta.getInt("status");

                            // Only meta.status 200 counts as success; the response's hasConsign
                            // then chooses the next screen: above 0 opens payment, otherwise
                            // address entry flagged to continue to the order.
                            if (code == 200) {
                                JSONObject response = jo.getJSONObject("response");
                                final int hasConsign = response.getInt("hasConsign");

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityUtils.trackEvent("inpin_imgupload_doneclick", null,
                                                ProductTypeUtils.getCurrentLabel(productType));
                                        //上传成功，跳转到支付或地址页面
                                        Intent intent;
                                        if (hasConsign > 0) {
                                            intent = new Intent(postItemView.getActivity(), OrderPayActivity.class);
                                        } else {
                                            intent = new Intent(postItemView.getActivity(), AddressAddActivity.class);
                                            intent.putExtra("NEXT_TO_ORDER", true);
                                        }
                                        postItemView.getActivity().startActivity(intent);

                                    }
                                });

                                // Any other status, a parse error or a missing field leaves pass
                                // false, and the finally block shows a network-error toast on the
                                // UI thread.
                                pass = true;
                            }
                        } catch (Exception e) {
                            Log.e("UploadPhotoController", "error: " + e);
                        } finally {
                            if (!pass) {
                                postItemView.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityUtils.showToastWithIcon(postItemView.getActivity(), "网络错误，请稍候重试", false);
                                    }
                                });
                            }

                        }
                    }
                }
            });


        }
    };

    protected void registerView(UploadPhotoView view) {
        // Registration and unregistration must pair up, because the receiver is registered here
        // and removed in unregisterView with the same broadcast manager.
        viewPosition = getViewKey(view);

        broadcastManager = LocalBroadcastManager.getInstance(view.getActivity());
        // Only broadcasts with this exact action reach uploadReceiver; the upload thread has to
        // send with the same action.
        IntentFilter filter = new IntentFilter("com.quarorix.in.service.UploadPhotoThread");
        broadcastManager.registerReceiver(uploadReceiver, filter);

        // On first registration the view gets its initial progress state before any broadcast
        // arrives.
        if (!view.isAttached()) {
            refreshUploadState();
        }
    }

    @Override
    protected void onReady() {
        super.onReady();
        // Created here on the main looper rather than at construction, so the delayed posts in
        // this class run on the UI thread only after onReady.
        handler = new Handler(Looper.getMainLooper());
    }

    protected void unregisterView(UploadPhotoView view) {
        viewPosition = 0;
        // The receiver is unregistered before the view goes away, so later broadcasts cannot
        // update a detached view.
        broadcastManager.unregisterReceiver(uploadReceiver);
    }

    private void refreshUploadState() {
        // State 1 while uploads are outstanding, 2 once all are done; e.g. 3 successes of 5 groups
        // sends sendProgress(1, 3, 5).
        if (getGalleryModel().getSuccessCount() < imageCount) {
            sendProgress(1, getGalleryModel().getSuccessCount(), imageCount);
        } else {
            sendProgress(2, getGalleryModel().getSuccessCount(), imageCount);
        }
    }


    // 状态1且全部完成时，1秒后切换为状态2
    public void sendProgress(int state, final int successCount, final int totalCount) {
        // The view is captured now, so the delayed switch to state 2 updates this view even if
        // another one registers within that second.
        final UploadPhotoView view = (UploadPhotoView) findViewByCode(viewPosition);
        // For example, sendProgress(1, 5, 5) shows 5 of 5 in state 1, then state 2 a second later;
        // any other combination is shown once as given.
        if (state == 1 && successCount == totalCount) {
            view.showProgress(state, successCount, totalCount);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showProgress(2, totalCount, totalCount);
                }
            }, 1000);
        } else {
            view.showProgress(state, successCount, totalCount);
        }
    }

    /**
     * @param done 当前已完成的数量
     * @param total 需要上传的总数
     */
    public void notifyProgress(int done, int total) {
        // Returns quietly without a registered view.
        final UploadPhotoView view = (UploadPhotoView) findViewByCode(viewPosition);
        if (view == null) {
            return;
        }
        // Completion is shown only when no pending uploads remain in the view; done equal to total
        // with pending uploads, or done above total, changes nothing.
        if (done == total && !view.hasPendingUploads()) {
            sendProgress(1, total, total);
        } else if (done < total) {
            sendProgress(3, done, total);
        }
    }

    public View.OnClickListener getReuploadClickListener() {
        return reuploadClickListener;
    }

    public View.OnClickListener getSubmitClickListener() {
        return submitClickListener;
    }

    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public UploadDataAccesser getGalleryModel() {
        return galleryModel;
    }


    /**
     * Read from the "attrGroupIds" extra and sent back as the attrGroupIds parameter on submit.
     */
    private long attrGroupId;//写真属性组id
    public boolean readIntent(Intent intent) {
        ArrayList<QuarorixGalleryItem> selGalleryItems = (ArrayList<QuarorixGalleryItem>) intent.getSerializableExtra("selGalleryItems");
        // The item list replaces the model's selection, and the total then comes from its group
        // count; missing product extras default to 0. The method always returns true.
        getGalleryModel().setItems(selGalleryItems);
        imageCount = getGalleryModel().getGroupCount();
        productType = intent.getIntExtra("productType", 0);
        productId = intent.getLongExtra("productId", 0);
        attrGroupId = intent.getLongExtra("attrGroupIds", 0);
        return true;
    }


    public void startUpload(Context context) {
        startUploadAt(context, -1);
    }

    public void startUploadAt(Context context, int index) {
        // Does nothing while a thread is alive or when every item is uploaded; otherwise the
        // model's state is reset for the given index before the new thread starts. Index -1 comes
        // from startUpload and -2 from the retry-wait path.
        if (!isUploading() && !getGalleryModel().isAllUploaded()) {
            uploadThread = new UploadLomoThread(context, this);
            getGalleryModel().resetState(index);
            uploadThread.start();
        }
    }

    /**
     * Marks the group state 0 and restarts each of its items not in state 2, mapped to its
     * position in the flat item list; calls later in the loop start nothing while the thread
     * started by an earlier call is still alive.
     */
    public void retryGroup(Activity context, int index) {
        UploadGalleryGroup group = getGalleryModel().getGroups().get(index);
        group.setState(0);
        List<QuarorixGalleryItem> items = group.getGalleryItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getState() == 2) {
                continue;
            }
            int i2 = getGalleryModel().getItems().indexOf(items.get(i));
            if (i2 != -1) {
                startUploadAt(context, i2);
            }
        }
    }

    public void setPaused(boolean paused) {
        // Pausing only reaches a running thread; with no live thread the request is dropped.
        if (uploadThread != null && uploadThread.isAlive()) {
            uploadThread.setStopRequested(paused);
        }
    }

    /**
     * Returns false when the crop cannot be decoded or drawing fails; on success the JPEG is
     * written to the item's lomo path with ".frame" appended and that path is stored on the item.
     */
    public static boolean addWhiteFrame(QuarorixGalleryItem item)
    {
        Bitmap bitmap = null;

        bitmap = BitmapFileUtils.decodeFile(item.getCropFilePath());

        if(bitmap == null || bitmap.isRecycled())
        {
            Log.e("UploadPhotoController", "can't get origin crop bitmap from file");
            return false;
        }

        Bitmap whiteFrameBase = null;
        try {
            // The crop is drawn 65 px in from the top-left of this white canvas, so pixels beyond
            // 927 wide or 1151 high (992 − 65, 1216 − 65) fall outside the canvas and are clipped.
            whiteFrameBase = Bitmap.createBitmap(992, 1216, Bitmap.Config.ARGB_8888);
            Canvas whiteFrameCanvas = new Canvas(whiteFrameBase);
            // 抗锯齿
            whiteFrameCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            whiteFrameCanvas.drawColor(Color.WHITE);

            int halfFrameWidth = 65;
            int halfFrameHeight = 65;
            Matrix matrix = new Matrix();
            matrix.postTranslate(halfFrameWidth, halfFrameHeight);
            whiteFrameCanvas.drawBitmap(bitmap, matrix, null);
            whiteFrameCanvas.save(Canvas.ALL_SAVE_FLAG);
            whiteFrameCanvas.restore();
            // The decoded source is recycled only after drawing, because the canvas copies its
            // pixels into the frame bitmap.
            bitmap.recycle();
        } catch (Exception e) {
            Log.e("UploadPhotoController", "Error adding white frame for photo");
            return false;
        }

        if(whiteFrameBase == null || whiteFrameBase.isRecycled())
        {
            return false;
        }

        String photoSaveFilePath = item.getLomoPath() + ".frame";
        BitmapFileUtils.saveJpeg(whiteFrameBase, photoSaveFilePath);
        item.setFrameFilePath(photoSaveFilePath);
        return true;
    }


    public interface UploadExtra {
    }

    /**
     * Contract for the single view this controller drives: per-item and overall progress
     * rendering, gallery reload and opening, and a check for uploads still pending in the view.
     */
    public interface UploadPhotoView extends AttachableView<UploadExtra> {
        BaseImageAdapter.ImageViewHolder findGalleryItem(String groupId);

        void showItem(BaseImageAdapter.ImageViewHolder item, int state, int progress);

        void showProgress(int state, int successCount, int totalCount);

        void openGallery();

        Activity getActivity();

        void reloadGallery();

        void initView();

        boolean hasPendingUploads();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the gallery only if a view is still registered.
            UploadPhotoView view = (UploadPhotoView) findViewByCode(viewPosition);
            if (view != null) {
                view.openGallery();
            }
        }
    };
    public View.OnClickListener getRetryClickListener() {
        return retryClickListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    protected void onViewRefreshed(AttachableView view) {
        bindView((UploadPhotoView) view);
    }

    protected UploadExtra createExtra(UploadPhotoView view) {
        // The view state carries no data; each call returns a new empty instance.
        return new UploadExtra() {};
    }

    public void scheduleRefresh() {
        // Reloads the registered view's gallery after 200 ms, looking the view up at run time so a
        // view unregistered meanwhile is skipped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UploadPhotoView view = (UploadPhotoView) findViewByCode(viewPosition);
                if (view != null) {
                    view.reloadGallery();
                }
            }
        }, 200);
    }
}
