/*
 * Sends the success broadcast, state 2 with progress 100, for its callback's item on whichever
 * thread runs it.
 */
package com.quarorix.in.service;

class SuccessRunnable implements Runnable {

    @Override
    public void run() {
        this.callback.uploadThread.sendItemBroadcast(this.callback.intent, this.callback.index, this.callback.item.getImgId(),
                2, 100);
    }

    final NosUploadCallback callback;

    SuccessRunnable(NosUploadCallback nosuploadcallback) {
        callback = nosuploadcallback;
    }
}
