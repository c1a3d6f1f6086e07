// Stand-in for the upload SDK's WanNOSObject (com.netease.cloud.nos.android, which no registry
// serves): where an upload goes (bucket, object), the token that allows it and the content type.
package com.netease.cloud.nos.android.core;

public class WanNOSObject {

    private String nosBucketName;
    private String nosObjectName;
    private String uploadToken;
    private String contentType;

    public void setNosBucketName(String nosBucketName) {
        this.nosBucketName = nosBucketName;
    }

    public void setNosObjectName(String nosObjectName) {
        this.nosObjectName = nosObjectName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    String getNosBucketName() {
        return nosBucketName;
    }

    String getNosObjectName() {
        return nosObjectName;
    }

    String getUploadToken() {
        return uploadToken;
    }

    String getContentType() {
        return contentType;
    }
}
