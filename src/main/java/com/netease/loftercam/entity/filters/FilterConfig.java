/*
 * Holds a filter configuration's name, url, cover and a list of FilterContact items; the list
 * starts empty, and getItems returns that same list, so callers fill it in place.
 */
package com.netease.loftercam.entity.filters;

import java.util.ArrayList;
import java.util.List;

public class FilterConfig {
    private String name;
    private String url;
    private String cover;
    private List<FilterContact> items = new ArrayList<FilterContact>();

    /**
     * Returns url up to its first '?', so "a.jpg?v=2" gives "a.jpg"; with no '?', or a '?' at
     * index 0, it returns null, and a null url throws NullPointerException.
     */
    private String getLocalData(String url) {
        int idx = url.indexOf("?");
        if (idx > 0) {
            return url.substring(0, idx);
        } else {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public List<FilterContact> getItems() {
        return items;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRevision(long revision) {

    }

    public void setTimestamp(long timestamp) {

    }

    public void setUrl(String url) {
        this.url = url;
        getLocalData(this.url);
    }


}
