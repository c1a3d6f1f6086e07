/*
 * Shows a full-width popup for choosing a payment method, with one option row for each of two
 * providers. The second provider's row is shown only when the application reports payment support.
 * Tapping the popup's background or outside the popup dismisses it. The row listeners are attached
 * only when showWithPayListeners is called.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.resources.ViewIds;
import com.quarorix.in.activity.QuarorixInApplication;

/**
 * 购买时显示的选择支付方式的对话框
 * 
 */
public class PayChoicePopup extends PopupWindow {

    private View contentView;
    private View zhifubaoLayout;
    private View weixinLayout;

    public PayChoicePopup(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutRes.lofterin_pay_sel_window, null);
        setContentView(contentView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // 设置背景，按返回键可以使它消失
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb2000000));

        // 设置弹出窗体的动画效果
        this.setAnimationStyle(StyleRes.lofterin_search_popup_animation_style);
        
        zhifubaoLayout = contentView.findViewById(ViewIds.zhifubao_layout);
        weixinLayout = contentView.findViewById(ViewIds.wexin_layout);
        // When payment support is reported false, the row is GONE, so its later click listener has
        // nothing visible to receive taps.
        weixinLayout.setVisibility(QuarorixInApplication.getInstance().isPaySupported() ? View.VISIBLE : View.GONE);
        this.setOutsideTouchable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayChoicePopup.this.dismiss();
            }
        });
    }

    /**
     * The listeners do not dismiss the popup themselves, so each one must close it if needed.
     */
    public void showWithPayListeners(final OnClickListener zhifubaoListener, final OnClickListener wexinListener) {
        zhifubaoLayout.setOnClickListener(zhifubaoListener);
        weixinLayout.setOnClickListener(wexinListener);
        showAtLocation(contentView, Gravity.CENTER_VERTICAL, 0, 0);
    }
}
