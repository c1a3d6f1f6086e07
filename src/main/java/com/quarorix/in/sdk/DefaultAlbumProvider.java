package com.quarorix.in.sdk;

import app.gallery.state.GallerySelectionState;

import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.entity.QuarorixGalleryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The album source used when the host gives none: the device's own photos, one album (bucket)
 * at a time, each album in a single page.
 */
public class DefaultAlbumProvider implements CustomAlbumProvider {
    private final GallerySelectionState photos = new GallerySelectionState();
    private Object lastIndex;
    private boolean end;

    public DefaultAlbumProvider() {
    }

    @Override
    public void reset() {
        lastIndex = null;
        end = false;
    }

    @Override
    public void setLastIndex(Object lastIndex) {
        this.lastIndex = lastIndex;
        end = false;
    }

    @Override
    public Object getLastIndex() {
        return lastIndex;
    }

    @Override
    public Object getItem(Object lastIndex, QuarorixGalleryBucket bucket) {
        ArrayList<QuarorixGalleryItem> items = new ArrayList<QuarorixGalleryItem>();
        if (end) {
            return items;
        }
        if (bucket == null) {
            // no album chosen: the first one (the camera album comes first)
            List<QuarorixGalleryBucket> buckets = photos.loadBuckets();
            bucket = buckets.isEmpty() ? null : buckets.get(0);
        }
        if (bucket != null) {
            items.addAll(photos.loadItems(bucket, 0));
        }
        this.lastIndex = items.size();
        end = true;
        return items;
    }

    @Override
    public boolean isEnd() {
        return end;
    }

    @Override
    public Object getBucket() {
        return new ArrayList<QuarorixGalleryBucket>(photos.loadBuckets());
    }

    @Override
    public boolean supportCategory() {
        return true;
    }
}
