// Stand-in for the upload SDK's Callback (com.netease.cloud.nos.android, which no registry serves):
// what an upload reports. The first argument of onUploadContextCreate and onProcess is the file
// parameter given to WanAccelerator.putFileByHttp.
package com.netease.cloud.nos.android.core;

public interface Callback {

    void onUploadContextCreate(Object fileParam, String oldUploadContext, String newUploadContext);

    void onProcess(Object fileParam, long current, long total);

    void onSuccess(CallRet ret);

    void onFailure(CallRet ret);

    void onCanceled(CallRet ret);
}
