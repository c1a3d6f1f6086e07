/*
 * Runs on the UI thread to apply one page of loaded addresses to the owning activity. It hides the
 * loading view, advances the offset, and either appends the page or replaces the whole list.
 */
package com.quarorix.in.activity;

import android.view.View;

import com.quarorix.in.entity.YinConsign;

import java.util.List;

class ApplyConsignsTask implements Runnable {
    final LoadConsignsTask task;
    final List<YinConsign> consigns;

    ApplyConsignsTask(LoadConsignsTask task, List<YinConsign> consigns) {
        this.task = task;
        this.consigns = consigns;
    }

    @Override
    public void run() {
        task.activity.loadingView.setVisibility(View.GONE);
        // For example, 10 items received at offset 0 make the next request use offset 10.
        task.activity.pageIndex += consigns.size();
        if (task.isLoadMore) {
            task.activity.adapter.addItems(consigns);
            // An empty page during load-more marks the end, and the adapter stops offering more.
            if (consigns.size() == 0) {
                task.activity.isEmpty = true;
            }
            task.activity.adapter.setHasMore(!task.activity.isEmpty);
        } else {
            // A full load replaces the items without changing the has-more state.
            task.activity.adapter.setItems(consigns);
        }
    }
}
