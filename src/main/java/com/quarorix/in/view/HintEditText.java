/*
 * An EditText that, in placeholder mode, shows a cached hint only while the given text is empty
 * and blanks the hint otherwise.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

public class HintEditText extends EditText {
    private String cacheHint;



    public HintEditText(Context context) {
        super(context);
    }

    public void setTextAndHint(CharSequence text, boolean isPlaceholder) {
        // Outside placeholder mode the current hint is left unchanged.
        if(!isPlaceholder){
            // 不是占位，直接设置文案
            setText(text);
            return;
        }
        if(TextUtils.isEmpty(text)){
            setHint(cacheHint);
        }else{
            setHint("");
        }
        setText(text);
    }

    public void setCacheHint(String text) {
        this.cacheHint = text;
    }
}
