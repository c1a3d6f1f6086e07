/*
 * Groups a filter set's name, mode, level and path with a FilterConfig and a list of FilterItem.
 * Both objects are created together with the instance, so getConfig and getItems never return
 * null, and they return the live instances for callers to fill.
 */
package com.netease.loftercam.entity.filters;

import java.util.ArrayList;
import java.util.List;

public class FilterSettings {
    private String name;
    private int mode;
    private int level;
    private String path;
    private FilterConfig config = new FilterConfig(); 
    private List<FilterItem> items = new ArrayList<FilterItem>();
    
    public void setLevel(int level) {
        this.level = level;
    }
    public String getPath() {
        return path;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public List<FilterItem> getItems() {
        return items;
    }
    public int getLevel() {
        return level;
    }
    public int getMode() {
        return mode;
    }
    public String getName() {
        return name;
    }
    public void setPath(String file) {
        this.path = file;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setTimestamp(long timestamp) {
        
    }
    
    public void setCount(int count) {
        
    }
    public void setTag(String tag) {
    }
    
    public FilterConfig getConfig() {
        return config;
    }
}
