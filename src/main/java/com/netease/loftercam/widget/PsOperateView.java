/*
 * Bottom panel for choosing a style: a horizontal RecyclerView of StyleAdapter items plus cancel
 * and OK buttons. The two-argument constructor inflates the layout into this view, and
 * onFinishInflate then finds the children and sets up the list. Only after that can callers attach
 * the adapter and the button listeners.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.adapter.StyleAdapter;

import com.ezxr.loftercam.R;

public class PsOperateView extends LinearLayout {

    /**
     * Set before inflation so onFinishInflate can build the layout manager with it.
     */
    private Context context;
    private RecyclerView list;
    private ImageView cancelButton;
    private ImageView okButton;

    public PsOperateView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        list = (RecyclerView) findViewById(R.id.ps_horizontal_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Declares that the list's own size does not depend on its contents, so adapter changes do
        // not trigger a relayout of the list's bounds.
        list.setHasFixedSize(true);
        cancelButton = (ImageView) findViewById(R.id.ps_cancel_btn);
        okButton = (ImageView) findViewById(R.id.ps_ok_btn);
    }

    public PsOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_ps_operate, this);
    }

    /**
     * 设置Adapter
     *
     * @param adapter adapter
     */
    public void setAdapter(StyleAdapter adapter) {
        list.setAdapter(adapter);
        // Refreshes right after attaching so the current styles are drawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置ps界面点击取消按钮监听器
     *
     * @param listener 监听器
     */
    public void setPsCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * 设置ps界面点击保存按钮监听器
     *
     * @param listener 监听器
     */
    public void setPsOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

}
