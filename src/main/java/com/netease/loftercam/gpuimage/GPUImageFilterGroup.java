package com.netease.loftercam.gpuimage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after the other, in the order they were added. An empty group leaves the
 * picture as it is.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    /**
     * @param filters the first filters, or null to start empty
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
    }

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    protected void filterPixels(Context context, int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters) {
            filter.filterPixels(context, pixels, width, height);
        }
    }
}
