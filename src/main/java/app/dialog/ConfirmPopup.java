/*
 * Builds a full-width confirmation popup with a title, a message and an OK button. A cancel button
 * is added only when cancel text is given. The constructor picks one of two layouts by whether
 * cancelTxt is empty, and every later lookup of cancel views depends on that choice. Listeners are
 * attached at show time, and cancel closes the popup by default unless a listener is supplied.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.resources.ViewIds;

/**
 * 确认弹出窗口
 * 
 */
public class ConfirmPopup extends PopupWindow {
    private View contentView;
    
    private TextView titleText;
    private TextView contentText;
    private View noRemindLayout;
    /**
     * This is assigned only in the two-button layout; with no cancel text it stays null.
     */
    private ImageView noRemindChoice; // 不在提醒选框
    private View okButton;
    private TextView okText;
    /**
     * This is null when the no-cancel layout was inflated, so users must check it before use.
     */
    private View cancelButton;
    private TextView cancelText;
    
    public ConfirmPopup(Context context, String title, String content, final String okTxt, final String cancelTxt) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //根据文本内容, 加载两个按钮或者只加载ok按钮
        boolean showCancelButton = true;
        // Both null and empty cancel text select the single-button layout.
        if(TextUtils.isEmpty(cancelTxt)){
            showCancelButton = false;
        }
        //根据参数, 选择是否显示取消按钮
        
        if(showCancelButton){
            contentView = inflater.inflate(LayoutRes.lofterin_confirm_window, null);
        }else{
            contentView = inflater.inflate(LayoutRes.lofterin_confirm_window_no_cancel, null);
        }
        setContentView(contentView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // 设置背景，按返回键可以使它消失
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        titleText = (TextView) contentView.findViewById(ViewIds.confirm_title);
        
        // An empty title hides the title view entirely, so it takes no space.
        if(TextUtils.isEmpty(title)){
            titleText.setVisibility(View.GONE);
        }else{
            titleText.setText(title);
        }
        contentText = (TextView) contentView.findViewById(ViewIds.confirm_content);
        contentText.setText(content);
        
        noRemindLayout = contentView.findViewById(ViewIds.no_remind_layout);
        if(showCancelButton){
            //隐藏不再提醒
            noRemindLayout.setVisibility(View.INVISIBLE);
            noRemindChoice = (ImageView)contentView.findViewById(ViewIds.no_remind_choice);
            noRemindChoice.setSelected(true);
            
        }
        okButton = contentView.findViewById(ViewIds.ok_btn);
        okText = (TextView) contentView.findViewById(ViewIds.ok_text);
        okText.setText(okTxt);
        
        if(showCancelButton){
            cancelButton = contentView.findViewById(ViewIds.cancel_btn);
            cancelText = (TextView) contentView.findViewById(ViewIds.cancel_text);
            cancelText.setText(cancelTxt);
            cancelText.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            cancelText.getPaint().setFakeBoldText(true);
            // This default listener only closes the popup; showWithOkAndCancel can replace it.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmPopup.this.dismiss();
                }
            });
        }
        titleText.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
        titleText.getPaint().setFakeBoldText(true);
        okText.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
        okText.getPaint().setFakeBoldText(true);
        // 设置弹出窗体的动画效果
        this.setAnimationStyle(StyleRes.lofterin_search_popup_animation_style);
    }
    
    /**
     * 设置标题
     * @param title
     */
    public void setTitle(final String title) {
        titleText.setText(title);
    }
    
    /**
     * 设置内容
     * @param content
     */
    public void setContent(final String content) {
        contentText.setText(content);
    }
    
    /**
     * 弹出窗体, 只显示ok按钮
     * @param okListener
     */
    public void showWithOk(final OnClickListener okListener) {
        okButton.setOnClickListener(okListener);
        showAtLocation(contentView, Gravity.CENTER_VERTICAL, 0, 0);
    }
    
    /**
     * 弹出窗体, 显示ok按钮和取消按钮
     * @param okListener
     * @param cencelListener
     */
    public void showWithOkAndCancel(final OnClickListener okListener, final OnClickListener cencelListener) {
        // A null cancel listener keeps the default close behaviour, and in the single-button
        // layout there is no cancel button to attach to.
        if(cencelListener != null){
            if(cancelButton != null){
                cancelButton.setOnClickListener(cencelListener);
            }
        }
        showWithOk(okListener);
    }
}
