package com.quarorix.in.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the picker grid: the items shown side by side.
 */
public class QuarorixGalleryImage {
    private List<QuarorixGalleryItem> imsList = new ArrayList<QuarorixGalleryItem>();

    public List<QuarorixGalleryItem> getImsList() {
        return imsList;
    }

    public void addGalleryItem(QuarorixGalleryItem item) {
        imsList.add(item);
    }
}
