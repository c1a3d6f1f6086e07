// Stand-in for the upload SDK's UploadTaskExecutor (com.netease.cloud.nos.android, which no registry
// serves): an upload running in the background. get() waits for it, reports its outcome through the
// callback (onSuccess or onFailure, once, on the thread that calls get()) and returns it.
package com.netease.cloud.nos.android.core;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class UploadTaskExecutor {

    private final Future<CallRet> task;
    private final Callback callback;
    private boolean reported;

    UploadTaskExecutor(Future<CallRet> task, Callback callback) {
        this.task = task;
        this.callback = callback;
    }

    public CallRet get() {
        CallRet ret;
        try {
            ret = task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            ret = new CallRet(null, null, -1, "interrupted", null);
        } catch (ExecutionException e) {
            ret = new CallRet(null, null, -1, String.valueOf(e.getCause()), null);
        }
        synchronized (this) {
            if (reported) {
                return ret;
            }
            reported = true;
        }
        if (ret.isOK()) {
            callback.onSuccess(ret);
        } else {
            callback.onFailure(ret);
        }
        return ret;
    }
}
