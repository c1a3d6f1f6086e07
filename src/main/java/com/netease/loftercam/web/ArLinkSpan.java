/*
 * A clickable text span that opens its URL in NEAIWebActivity when tapped, and draws the linked
 * text in the given color, optionally faux-bold, with no underline.
 */
package com.netease.loftercam.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ArLinkSpan extends ClickableSpan{
    public String   url;
    int	textColor = Color.rgb(0x88, 0x88, 0x88);
    boolean bold = true;

    public ArLinkSpan(String url , int textColor , boolean bold){
        this.url = url;
        this.textColor = textColor;
        this.bold = bold;
    }


    @Override
    public void onClick(View view) {
        Context context = view.getContext();

        Intent intent = new Intent(context, NEAIWebActivity.class);
        intent.putExtra("ar_redirect_url", url);
        // NEW_TASK is needed because the view's context may not be an Activity, and starting an
        // activity from a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(this.textColor);
        ds.setFakeBoldText(this.bold);
        ds.setUnderlineText(false);
    }
}
