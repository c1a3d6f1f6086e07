/*
 * Shows a full-screen action sheet anchored at the bottom, with one row per item added through
 * addItem. show rebuilds the rows from the stored items each time it is called, adding a one-pixel
 * divider between consecutive rows. Closing always goes through an animation. dismiss starts the
 * hide animation on the menu container, and that animation's end listener posts the real
 * PopupWindow dismissal followed by any pending dismissal callbacks. The close button and taps on
 * the surrounding backdrop both route through that animated dismiss.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.quarorix.in.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionMenuPopup extends PopupWindow {
    /**
     * customView and label are alternatives: show places customView as-is when it is set, and
     * otherwise builds a Button from the label, colour, size and enabled state.
     */
    private static class MenuItem{
        View customView;
        String label;
        /**
         * textColor holds a colour resource id, not a colour value; show resolves it through
         * Resources.getColor.
         */
        int textColor;
        OnClickListener clickListener;
        /**
         * A textSize of 0 means unset, and show then uses 18dip.
         */
        int textSize;
        boolean enabled;
        MenuItem(String label, int textColor, OnClickListener clickListener, int textSize, boolean enabled) {
            super();
            this.label = label;
            this.textColor = textColor;
            this.clickListener = clickListener;
            this.textSize = textSize;
            this.enabled = enabled;
        }
    }
    
    private Context context;
    private View contentView;
    private ViewGroup menuContainer;
    private ViewGroup actionList;
    private Button closeButton;
    private List<MenuItem> items;
    private Animation hideAnimation, showAnimation;
    /**
     * dismissAction runs first and afterDismissAction runs second, both after the window is really
     * dismissed. Each is cleared after running, so it fires only once.
     */
    private Runnable dismissAction;
    private Runnable afterDismissAction;
    
    public ActionMenuPopup(Context context) {
        super(context);
        this.context = context;
        items = new ArrayList<ActionMenuPopup.MenuItem>();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutRes.lofterin_popup_window, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // 设置背景，按返回键可以使它消失
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(ColorRes.lofterin_popup_window_bg)));
        hideAnimation = AnimationUtils.loadAnimation(context, AnimRes.lofterin_popup_window_hide);
        showAnimation = AnimationUtils.loadAnimation(context, AnimRes.lofterin_popup_window_show);
        final View content = contentView;
        hideAnimation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the real dismissal and the callbacks to a later turn of the
                // message loop, after this animation callback has returned.
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        // This calls the superclass method because this class's own dismiss() only
                        // starts the hide animation, and calling it here would loop back into the
                        // animation.
                        ActionMenuPopup.super.dismiss();
                        if (dismissAction != null){
                            dismissAction.run();
                            dismissAction = null;
                        }
                        
                        if (afterDismissAction != null){
                            afterDismissAction.run();
                            afterDismissAction = null;
                        }
                    }
                });
            }
        });
        
        showAnimation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        
        menuContainer = (ViewGroup) contentView.findViewById(ViewIds.popup_menu);
        actionList = (ViewGroup) contentView.findViewById(ViewIds.action_list);
        
        closeButton = (Button) contentView.findViewById(ViewIds.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActionMenuPopup.this.dismiss();
            }
        });
        // The content view fills the window, so tapping anywhere outside the menu's own clickable
        // views reaches this listener and closes the menu.
        contentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActionMenuPopup.this.dismiss();
            }
        });
    }
    
    @Override
    public void dismiss() {
        menuContainer.startAnimation(hideAnimation);
    }
    
    public void show(){
        // Clearing first makes repeated show calls rebuild the list rather than append duplicate
        // rows.
        actionList.removeAllViews();
        actionList.setBackgroundColor(context.getResources().getColor(ColorRes.lofterin_white_opacity));
        for(int i=0;i<items.size();i++){
            MenuItem it = items.get(i);
            if (it.customView != null){
                // Passing i == 0 suppresses the divider before the first row, so dividers appear
                // only between rows.
                addDivider(i == 0);
                actionList.addView(it.customView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // After any custom view is added, the list background switches to the gap colour
                // for the rest of this show.
                actionList.setBackgroundColor(context.getResources().getColor(ColorRes.lofterin_menu_gap_color));
            } else {
                Button btn = new Button(actionList.getContext());
                btn.setBackgroundResource(DrawableRes.lofterin_popup_reblog_selector);
                btn.setText(it.label);
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(0, 0, 0, 0);
                btn.setTextColor(context.getResources().getColor(it.textColor));
                if(0 != it.textSize){
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, it.textSize);
                }else{
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
                btn.setEnabled(it.enabled);
                addDivider(i == 0);
                // Rows are 55dp high and span the full width.
                actionList.addView(btn, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(55)));
                btn.setOnClickListener(it.clickListener);
            }
        }
        // setAnimation rather than startAnimation, so the show animation begins when the container
        // is first drawn in the newly shown window.
        menuContainer.setAnimation(showAnimation);
        showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentView.requestFocus();
    }
    
    /**
     * Items added here use the normal text colour, the 18dip default size and the enabled state.
     */
    public void addItem(String label, OnClickListener clickListener){
        items.add(new MenuItem(label, ColorRes.lofterin_normal_textcolor, clickListener,0,true));
        
    }
    
    private void addDivider(boolean isFirst){
        if(!isFirst){
            View divider = new View(context);
            divider.setBackgroundColor(context.getResources().getColor(ColorRes.lofterin_wheel_timebtn_pre));
            actionList.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
    }
}
