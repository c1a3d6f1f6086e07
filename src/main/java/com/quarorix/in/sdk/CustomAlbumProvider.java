package com.quarorix.in.sdk;

import com.quarorix.in.entity.QuarorixGalleryBucket;

/**
 * An album source for the picker, paged by a cursor (lastIndex): getItem answers an
 * ArrayList&lt;QuarorixGalleryItem&gt; page, getBucket an ArrayList&lt;QuarorixGalleryBucket&gt;.
 * The host may give its own; DefaultAlbumProvider is used otherwise.
 */
public interface CustomAlbumProvider {
    void reset();

    void setLastIndex(Object lastIndex);

    Object getLastIndex();

    Object getItem(Object lastIndex, QuarorixGalleryBucket bucket);

    boolean isEnd();

    Object getBucket();

    boolean supportCategory();
}
