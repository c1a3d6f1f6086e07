/*
 * Panel holding a list of reset options. onFinishInflate creates its own ResetAdapter from the
 * stored context and attaches it, and callers only supply the item click listener.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.adapter.ResetAdapter;

import com.ezxr.loftercam.R;

public class ResetOperateView extends LinearLayout {

    private Context context;
    private ListView list;

    public ResetOperateView(Context context) {
        super(context);
        // Stored before inflating so the adapter created in onFinishInflate has a context.
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_reset_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        list = (ListView) findViewById(R.id.reset_list);
        ResetAdapter adapter = new ResetAdapter(context);
        list.setAdapter(adapter);
    }

    public ResetOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_reset_operate, this);
    }

    public void setResetListener(AdapterView.OnItemClickListener listener) {
        // The listener receives the tapped row's position in the ResetAdapter's order.
        list.setOnItemClickListener(listener);
    }
}
