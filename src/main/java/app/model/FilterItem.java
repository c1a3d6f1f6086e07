/*
 * Pairs a filter table with a preview bitmap. The grid adapters read the table's name and color
 * for the label, and they show the thumbnail only when image mode is on.
 */
package app.model;

import android.graphics.Bitmap;

import com.netease.loftercam.entity.filters.FilterTable;

public class FilterItem {

    private FilterTable table;
    private Bitmap thumbnail;

    public FilterItem() {}

    public void setTable(FilterTable table) {this.table = table;}

    public FilterTable getTable() {
        return table;
    }

    public FilterItem(FilterTable table, Bitmap thumbnail) {
        this.table = table;
        this.thumbnail = thumbnail;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
