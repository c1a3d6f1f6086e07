package app.core.base.listener;

import android.view.View;

/**
 * Tap on a filter in a collage slot's popup: the filter's position in the list and its key (the
 * lookup table path a GPUImageView filters with).
 */
public interface OnFilterItemClickListener {
    void onFilterItemClick(View view, int position, String filterName);
}
