/*
 * Runs one upload pass on a daemon thread over every group in the controller's data store. An item
 * is prepared when it is in state 0 and its group state is 0 or 1. For product type zero a white
 * frame is added first; otherwise the crop file is used as it is. The file's MD5 is stored on the
 * item, and the file is uploaded through NosUploader, whose NosUploadCallback reports progress.
 * Item events go out as local broadcasts built on one shared Intent. The pass ends with an isEnd
 * broadcast that says whether any item still waits for a retry, unless setStopRequested cut the
 * pass short.
 */
package com.quarorix.in.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.album.ui.UploadPhotoController;
import app.gallery.state.UploadDataAccesser;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.UploadGalleryGroup;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.Md5Utils;
import com.quarorix.in.util.ProductTypeUtils;

import java.io.File;
import java.util.List;

/**
 * 线程, lomo接口上传
 */
public class UploadLomoThread extends Thread {


    public UploadLomoThread(Context context, UploadPhotoController controller) {
        this.context = context;
        this.controller = controller;
        // As a daemon, this thread does not keep the JVM from exiting.
        this.setDaemon(true);
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        boolean shouldRetryWait = false;
        Intent uploadIntent = new Intent("com.quarorix.in.service.UploadPhotoThread");

        List<QuarorixGalleryItem> items = this.getDataStore().getItems();

        Log.d(TAG, "try upload user edit bitmap...");
        List<UploadGalleryGroup> groupList = this.getDataStore().getGroups();
        for (int j = 0; j < groupList.size(); j++) {
            items = groupList.get(j).getGalleryItems();
            for (int i = 0; i < items.size(); i++) {
                // The flag is checked only before each item, so an upload already under way runs
                // to its end, and returning here skips the end broadcast.
                if (stopRequested)
                    return;

                QuarorixGalleryItem item = items.get(i);
                try {
                    // This is a 5 ms pause before each item; an interrupt is only logged and the
                    // pass goes on.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Log.e(TAG, "sleep: " + e);
                }

                int groupState = this.getDataStore().getGroupState(item.getUploadGroupImgId());
                // A group in any other state stops the rest of that group's items, but later
                // groups are still visited.
                if ((groupState == 0 || groupState == 1)) {
                    // 按item上传
                    if (item.getState() == 0 && ActivityUtils.isNetworkAvailable(context)) {
                        // An item whose crop file is gone is skipped without a broadcast and stays
                        // in state 0.
                        File file = new File(item.getCropFilePath());
                        if (!file.exists() || (item.getState() == 2 && !TextUtils.isEmpty(item.getNosUrl()))) {
                            continue;
                        }

                        if (ProductTypeUtils.isTypeZero(controller.getProductType())) {
                            // A framing failure or a missing frame file is broadcast as state 3,
                            // but the item's stored state is left unchanged.
                            boolean ret = UploadPhotoController.addWhiteFrame(item); // 加白边
                            if (ret == false || item.getFrameFilePath() == null) {
                                sendItemBroadcast(uploadIntent, i, item.getUploadGroupImgId(), 3, -1);// 失败
                                continue;
                            }
                            file = new File(item.getFrameFilePath());
                            if (!file.exists()) {
                                sendItemBroadcast(uploadIntent, i, item.getUploadGroupImgId(), 3, -1);// 失败
                                continue;
                            }
                            
                        } else {
                            // Other product types upload the crop file itself, so the frame path
                            // is pointed at it for the MD5 step and the upload.
                            item.setFrameFilePath(item.getCropFilePath());
                            file = new File(item.getFrameFilePath());
                            if (!file.exists()) {
                                sendItemBroadcast(uploadIntent, i, item.getUploadGroupImgId(), 3, -1);// 失败
                                continue;
                            }
                        }

                        // calc md5
                        try {
                            File md5File = new File(item.getFrameFilePath());
                            if (md5File.exists()) {
                                String md5 = Md5Utils.fileMd5Hex(md5File);
                                item.setMd5(md5);
                            }
                        } catch (Exception e) {
                            // An MD5 failure is logged and the upload still goes ahead, with the
                            // item's MD5 left as it was.
                            Log.e(TAG, "md5 calc error: " + e);
                            System.gc();
                        }

                        uploadToNos(i, item, file, uploadIntent, null, null, null);
                    } else if (item.getState() == 0 && (!ActivityUtils.isNetworkAvailable(context))) {
                        // 检查网络, 如果无网络则设为失败
                        QuarorixGalleryItem item4 = this.getDataStore().getItem(item.getImgId());
                        if (item4 != null) {
                            item4.setState(3);
                            item4.setProgress(-1);
                            this.getDataStore().updateItem(item.getImgId(), item4);
                        }
                    }
                } else {
                    break;
                }
            }

        }

        if (!ActivityUtils.isNetworkAvailable(context)) {
            controller.scheduleRefresh();
        }
        // A retry is wanted when any item object from this pass is still in state 0 and its group,
        // fetched fresh from the store, is also in state 0. The first match ends both loops.
        retryCheck:
        for (UploadGalleryGroup group : groupList) {
            for (QuarorixGalleryItem item : group.getGalleryItems()) {
                if (item.getState() == 0) {
                    UploadGalleryGroup item2 = this.getDataStore().getGroup(item.getUploadGroupImgId());
                    if (item2.getState() == 0) {
                        shouldRetryWait = true;
                        break retryCheck;
                    }
                }
            }
        }

        // send intent
        Log.d(TAG, "sendEndIntent retry=" + shouldRetryWait);
        sendEndBroadcast(uploadIntent, shouldRetryWait);

        Log.d(TAG, " cost time: " + (System.currentTimeMillis() - startTime));
    }

    public void setStopRequested(boolean value) {
        stopRequested = value;
    }

    /**
     * Throws a NullPointerException with its own message when there is no controller. Every store
     * access in this class and in NosUploadCallback goes through here.
     */
    final UploadDataAccesser getDataStore() {
        if (controller == null) {
            throw new NullPointerException("UploadLomoThread: DataAccesser is null");
        }
        return controller.getGalleryModel();
    }

    /**
     * 功能:
     *    给主线程发送上传图片进度消息
     */
    final void sendItemBroadcast(Intent intent, int index, String curImgId, int state, int progress) {
        // One Intent is shared by every broadcast of a run. Each call rewrites the four item
        // extras and resets isEnd to false, and sends a copy: the local broadcast is delivered
        // later on the main thread, after the next call has rewritten the shared one.
        if (intent.hasExtra("curImgId")) {
            intent.removeExtra("curImgId");
        }

        if (intent.hasExtra("state")) {
            intent.removeExtra("state");
        }

        if (intent.hasExtra("progress")) {
            intent.removeExtra("progress");
        }

        if (intent.hasExtra("index")) {
            intent.removeExtra("index");
        }

        intent.putExtra("curImgId", curImgId);
        intent.putExtra("state", state);
        intent.putExtra("progress", progress);
        intent.putExtra("index", index);
        intent.putExtra("isEnd", false);
        controller.getBroadcastManager().sendBroadcast(new Intent(intent));
    }
    private Context context;

    private void sendEndBroadcast(Intent intent, boolean shouldRetryWait) {
        // These extras are written onto the shared Intent, so the item extras of the last item
        // broadcast are still on the end broadcast.
        intent.putExtra("isEnd", true);
        intent.putExtra("shouldRetryWait", shouldRetryWait);
        controller.getBroadcastManager().sendBroadcast(new Intent(intent));
    }

    UploadPhotoController controller;
    /**
     * It is volatile so that a value set from another thread is seen by the loop in run.
     */
    private volatile boolean stopRequested;

    /**
     * 功能:
     *   上传Nos
     */
    private void uploadToNos(int index, QuarorixGalleryItem item, File file, Intent uploadIntent, String uploadGroupImgId,
            String entity, String queueId) {
        try {
            // The returned URL is saved on the stored copy. That copy's URL, state and progress,
            // which the callback writes, are then copied onto this item object so that run's retry
            // check sees them.
            NosUploader nosUploader = NosUploader.create();
            // The final argument is true only for product type two when the item is not hidden.
            String nosUrl = nosUploader.upload(file, uploadGroupImgId, entity, queueId, new NosUploadCallback(this,
                    uploadIntent, index, item),
                    ProductTypeUtils.isTypeTwo(controller.getProductType()) && !item.getIsHidden());
            // mark success
            QuarorixGalleryItem item3 = this.getDataStore().getItem(item.getImgId());
            if (item3 != null) {
                item3.setNosUrl(nosUrl);
                Log.d(TAG, "nos upload finish: " + nosUrl);
                item.setNosUrl(item3.getNosUrl());
                item.setProgress(item3.getProgress());
                item.setState(item3.getState());
            }
            // The group is marked done as soon as one of its items has a non-empty URL.
            if (!TextUtils.isEmpty(item.getNosUrl())) {
                this.getDataStore().markGroupDone(item.getUploadGroupImgId());
            }
        } catch (Exception e) {
            Log.e(TAG, "nos upload error: " + e);
            // Any exception from creating the uploader or from the upload is broadcast as state 3;
            // the stored item is not updated here.
            this.sendItemBroadcast(uploadIntent, index, item.getUploadGroupImgId(), 3, -1);// 失败
        }
    }

    /**
     * 功能:
     *    item是否有效
     */
    public static boolean isValidState(int state, int progress) {
        // Negative states are invalid, as is state 1 with negative progress, and anything else
        // passes. For example (1, -1) gives false, while (3, -1) and (1, 40) give true.
        return state < 0 ? false : !(state == 1 && progress < 0);
    }

    private static final String TAG = "UploadLomoThread";
}
