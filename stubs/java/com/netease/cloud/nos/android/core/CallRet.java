// Stand-in for the upload SDK's CallRet (com.netease.cloud.nos.android, which no registry serves): the
// outcome of an upload: the upload host's HTTP code and reply, the upload context, the caller's file
// parameter and the decoded callback message the host returns for a finished object.
package com.netease.cloud.nos.android.core;

public class CallRet {

    private final Object fileParam;
    private final String uploadContext;
    private final int httpCode;
    private final String response;
    private final String callbackRetMsg;

    CallRet(Object fileParam, String uploadContext, int httpCode, String response, String callbackRetMsg) {
        this.fileParam = fileParam;
        this.uploadContext = uploadContext;
        this.httpCode = httpCode;
        this.response = response;
        this.callbackRetMsg = callbackRetMsg;
    }

    public boolean isOK() {
        return httpCode == 200;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }

    public String getUploadContext() {
        return uploadContext;
    }

    public Object getFileParam() {
        return fileParam;
    }

    public String getCallbackRetMsg() {
        return callbackRetMsg;
    }
}
