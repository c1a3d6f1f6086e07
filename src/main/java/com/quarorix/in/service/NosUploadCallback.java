/*
 * Receives upload events for one gallery item and mirrors each one in two places: a local
 * broadcast through the owning UploadLomoThread, and the item's record in that thread's data
 * store. Each event writes a state code with a progress value: 1 with the percentage while
 * sending, 2 with 100 on success, 3 with -1 on failure and 4 with -1 on cancel. The store record
 * is looked up fresh by image id each time, and the update is skipped when the record is absent.
 */
package com.quarorix.in.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;

/**
 * nos上传状态
 */
class NosUploadCallback implements Callback {

    @Override
    public void onCanceled(CallRet callret) {
        this.uploadThread.sendItemBroadcast(this.intent, this.index, item.getImgId(), 4, -1);// 中断

        // mark cancel
        QuarorixGalleryItem item2 = this.uploadThread.getDataStore().getItem(item.getImgId());
        if (item2 != null) {
            item2.setState(4);
            item2.setProgress(-1);
            this.uploadThread.getDataStore().updateItem(item.getImgId(), item2);
        }
    }

    @Override
    public void onFailure(CallRet callret) {
        this.uploadThread.sendItemBroadcast(this.intent, this.index, item.getImgId(), 3, -1);// 失败

        // mark failed
        QuarorixGalleryItem item2 = this.uploadThread.getDataStore().getItem(item.getImgId());
        if (item2 != null) {
            item2.setState(3);
            item2.setProgress(-1);
            this.uploadThread.getDataStore().updateItem(item.getImgId(), item2);
        }
    }

    @Override
    public void onProcess(Object uploadContext, long current, long total) {
        // The cast rounds the percentage down, so current 50 of total 200 gives 25. A zero total
        // makes the float division NaN or infinite, which the cast turns into 0 or
        // Integer.MAX_VALUE.
        int progress = (int) (1.0F * current / total * 100F);
        // A broadcast goes out only after a rise of at least 4 points since the last one sent, and
        // reaching 100 resets that baseline to 0. The store is still written on every call.
        if ((progress - lastProgress) >= 4) {
            this.uploadThread.sendItemBroadcast(this.intent, this.index, item.getImgId(), 1, progress);
            lastProgress = progress == 100 ? 0 : progress;
        }
        QuarorixGalleryItem item2 = this.uploadThread.getDataStore().getItem(item.getImgId());
        if (item2 != null) {
            item2.setState(1);
            item2.setProgress(progress);
            this.uploadThread.getDataStore().updateItem(item.getImgId(), item2);
        }
    }

    @Override
    public void onSuccess(CallRet callret) {
        // When the controller has a handler, the success broadcast is posted to it through
        // SuccessRunnable. The store is updated right away below, so it can show success before
        // the posted broadcast runs.
        Handler handler = this.uploadThread.controller.getHandler();
        if (handler != null)
            handler.post(new SuccessRunnable(this));
        else
            this.uploadThread.sendItemBroadcast(this.intent, this.index, item.getImgId(), 2,
                    100);// 成功

        Log.d("UploadLomoThread", "onSuccess curImgId=" + item.getImgId());
        // mark success
        QuarorixGalleryItem item2 = this.uploadThread.getDataStore().getItem(item.getImgId());
        if (item2 != null) {
            item2.setState(2);
            item2.setProgress(100);
            this.uploadThread.getDataStore().updateItem(item.getImgId(), item2);
        }
    }
    
    @Override
    public void onUploadContextCreate(Object fileParam, String oldUploadContext, String newUploadContext) {
    }

    int lastProgress;
    final UploadLomoThread uploadThread;
    final Intent intent;
    final int index;
    final QuarorixGalleryItem item;
    

    NosUploadCallback(UploadLomoThread photoThumbThread, Intent intent2, int index2, QuarorixGalleryItem item2) {
        uploadThread = photoThumbThread;
        intent = intent2;
        index = index2;
        item = item2;
        lastProgress = 0;
    }
}
