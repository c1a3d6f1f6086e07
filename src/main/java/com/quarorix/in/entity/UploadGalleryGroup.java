package com.quarorix.in.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The items uploaded as one row (one shown image and the files made from it). Its progress is the
 * mean of its items' progress, finished items counting as 100; it is complete once every item has
 * been marked done.
 */
public class UploadGalleryGroup {
    private List<QuarorixGalleryItem> galleryItems;
    // 0 wait, 1 uploading, 2 done, 3 failed, 4 cancelled
    private int state;
    private int sucNumber;
    private Map<String, Integer> progresses = new HashMap<String, Integer>();
    private Set<String> finishedIds = new HashSet<String>();

    public UploadGalleryGroup(ArrayList<QuarorixGalleryItem> galleryItems) {
        this.galleryItems = galleryItems;
    }

    public List<QuarorixGalleryItem> getGalleryItems() {
        return galleryItems;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void incSucNumber() {
        sucNumber++;
    }

    public boolean isCompleteUpload() {
        return sucNumber >= galleryItems.size();
    }

    public void addFinishStateItem(String imgId) {
        finishedIds.add(imgId);
    }

    /**
     * Records one item's progress (percent) as the upload broadcast reports it with its state.
     */
    public void updateProgress(String imgId, int progress, int state) {
        if (state == 2) {
            finishedIds.add(imgId);
        }
        progresses.put(imgId, progress);
    }

    /**
     * An item's state moves the group: a finished item leaves the group uploading until all
     * items are done.
     */
    public void updateState(int state) {
        if (state == 2 && !isCompleteUpload()) {
            this.state = 1;
        } else {
            this.state = state;
        }
    }

    public int getProgress() {
        if (galleryItems.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (QuarorixGalleryItem item : galleryItems) {
            if (finishedIds.contains(item.getImgId())) {
                sum += 100;
            } else {
                Integer p = progresses.get(item.getImgId());
                sum += (p == null || p < 0) ? 0 : p;
            }
        }
        return sum / galleryItems.size();
    }

    /**
     * The item shown for the group: the one whose id is the group id.
     */
    public QuarorixGalleryItem getDisplayGalleryItem() {
        for (QuarorixGalleryItem item : galleryItems) {
            if (item.getImgId() != null && item.getImgId().equals(item.getUploadGroupImgId())) {
                return item;
            }
        }
        return galleryItems.get(0);
    }
}
