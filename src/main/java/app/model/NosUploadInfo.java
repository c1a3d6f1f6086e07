package app.model;

/**
 * Upload token of the feedback service: the bucket and object a screenshot is stored under and the
 * token that allows it.
 */
public class NosUploadInfo {

    private String bucketName;
    private String objectName;
    private String token;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
