/*
 * GridView that measures itself with an unbounded AT_MOST height, so it sizes to all of its rows
 * and shows them at once instead of scrolling inside itself.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SortingFiltersStaticView extends GridView {

    public SortingFiltersStaticView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
