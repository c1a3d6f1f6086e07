/*
 * Carries a filter table and an intensity that starts at 100.
 */
package app.model;

import com.netease.loftercam.entity.filters.FilterTable;

public class FilterParams implements Cloneable {

    private int intensity = 100;

    private FilterTable table;

    public FilterParams() {

    }

    public FilterParams(FilterTable table) {
        this.table = table;
    }

    public int getIntensity() {
        return intensity;
    }

    public FilterTable getTable() {
        return table;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    @Override
    public FilterParams clone() {
        FilterParams params = null;
        try {
            params = (FilterParams) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return params;
    }
}
