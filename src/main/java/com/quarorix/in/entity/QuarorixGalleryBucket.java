/*
 * Plain Serializable bean for one photo album: an id, a display name, a thumb id and an
 * orientation, all kept as strings and set without checks.
 */
package com.quarorix.in.entity;

import java.io.Serializable;

/**
 * One album of the photo store: its id, name and the path of its cover image.
 */
public class QuarorixGalleryBucket implements Serializable {
    /**
     * Nothing here checks that ids are unique or non-null.
     */
    private String bucketId;
    private String bucketName;
    private String bucketThumbId;
    /**
     * A String here, unlike the int orientation of QuarorixGalleryItem, so callers comparing the
     * two must convert.
     */
    private String orientation;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketThumbId() {
        return bucketThumbId;
    }

    public void setBucketThumbId(String bucketThumbId) {
        this.bucketThumbId = bucketThumbId;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
