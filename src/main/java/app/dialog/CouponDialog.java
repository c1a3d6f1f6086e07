/*
 * Shows a dialog for entering a coupon code and passes non-empty input to a CouponSubmitListener.
 * The confirm button and the keyboard's Done action both go through submit, and cancel simply
 * dismisses. After the layout is set up, a posted task focuses the input field and asks the input
 * method to show the soft keyboard.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.resources.ViewIds;

/**
 * 兑换优惠券
 * 
 */
public class CouponDialog extends Dialog {

    Context context;
    CouponSubmitListener listener;
    EditText input;
    Button cancelButton;
    Button confirmButton;

    public CouponDialog(final Context context) {
        super(context, StyleRes.lofterin_coupon_pop_window);
        // initViews runs before context is assigned. The posted keyboard task still sees a set
        // context because it runs later on the message loop.
        initViews();
        this.context = context;
    }

    /**
     * An empty entry is ignored without calling the listener. Any other text, including whitespace
     * only, is passed on as typed.
     */
    private void submit() {
        final String couponNum = input.getText().toString();
        if(couponNum == null || couponNum.equals("")){
        }else{
            listener.onSubmit(couponNum);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The stored context is cleared on dismiss, so the keyboard task reads it only while the
        // dialog is open.
        context = null;
    }

    public void setListener(final CouponSubmitListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        setContentView(LayoutRes.lofterin_coupon_convert_dialog_layout);

        input = (EditText)findViewById(ViewIds.et_input);
        cancelButton = (Button)findViewById(ViewIds.btn_cancle);
        confirmButton = (Button)findViewById(ViewIds.btn_comfirm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
     // 设置actionDone为确认键
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        
        //手动显示输入法
        input.post(new Runnable() {
            @Override
            public void run() {
                if (input.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public static interface CouponSubmitListener {
        void onSubmit(String couponNum);
    }
}
