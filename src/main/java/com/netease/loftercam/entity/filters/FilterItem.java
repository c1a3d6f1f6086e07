/*
 * Holds one downloadable filter's name, sort order, image url, thumb url and local path;
 * FilterDownloader reads these to start its threads.
 */
package com.netease.loftercam.entity.filters;

public class FilterItem {
    private String name;
    private int sortOrder;
    private String url;
    private String thumbUrl;
    private String localPath;
    
    public String getName() {
        return name;
    }
    public String getUrl() {
        return url;
    }
    public int getSortOrder() {
        return sortOrder;
    }
    /**
     * Returns url cut before its first '?', or null when there is no '?' or it comes first. setUrl
     * and setLocalPath both call it, so either setter throws NullPointerException when given null.
     */
    private String getLocalData(String url) {
        int idx = url.indexOf("?");
        if (idx > 0) {
            return url.substring(0, idx);
        } else {
            return null;
        }
    }
    
    public void setLocalPath(String path) {
        this.localPath = path;
        getLocalData(this.localPath);
    }
    public String getThumbUrl() {
        return thumbUrl;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public void setUrl(String url) {
        this.url = url;
        getLocalData(this.url);
    }
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
    public String getLocalPath() {
        return localPath;
    }
}
