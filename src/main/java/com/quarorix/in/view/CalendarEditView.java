/*
 * A sliding panel for editing one calendar day's short summary text and choosing one of five icon
 * slots for it. setDay fills the shared icon list from CalendarIconContract and selects the first
 * entry whose hasSelect matches the day. It then binds the text and places the indicator, and taps
 * report back through OnEditListener. Keyboard visibility from the nearest
 * SizeChangeRelativeLayout ancestor drives updateEditState, which switches the right-hand button
 * between an edit icon and a revert icon. show() and hide() animate padding and use the expanded
 * and hiding flags to stop each other mid-run; setDay is ignored until inflation has found the
 * child views.
 */
package com.quarorix.in.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.ViewIds;

import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarIconContract;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarEditView extends LinearLayout {
    /**
     * Index set by callers through setColumn; -1 means unassigned and is restored by every
     * constructor, on detach and after hide() removes the view.
     */
    private int column;
    private View contentView;
    private EditText editText;
    private View.OnClickListener editClickListener;
    private View.OnClickListener recoverClickListener;
    private TextView countView;
    private CalendarDay day;
    private ImageView[] radioImages;
    private ImageView indicator;
    private TextView radioText;
    /**
     * Applied as the height of this view and of the inner content, and used as the slide distance
     * by show() and hide().
     */
    private int contentHeight;
    /**
     * Reused across setDay calls; refreshIcons reads its first five entries, one per slot in
     * radioImages.
     */
    private List<CalendarIconContract.CalendarEditDisplay> icons;
    /**
     * Position in icons of the chosen entry; the indicator rests at indicatorStep * selectedIndex.
     */
    private int selectedIndex;
    private OnEditListener listener;
    private int indicatorStep;
    /**
     * Only the indicator animator is kept, so a new selection can cancel the previous slide.
     */
    private ValueAnimator animator;
    private ImageView recoverButton;
    private TextWatcher textWatcher;
    /**
     * Last keyboard state reported by the IME listener; hide() clears it, and its end step hides
     * the soft input only if it is still false.
     */
    private boolean keyboardShown;
    /**
     * Read by bindSummary so that rebinding keeps the edit state matching the keyboard.
     */
    private boolean imeVisible;
    private boolean expanded;
    private boolean hiding;
    public CalendarEditView(Context context) {
        super(context);
        column = -1;
    }
    public int getColumn() {
        return column;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Walks up the ancestors and registers with the first SizeChangeRelativeLayout only; with
        // none, keyboard changes never reach updateEditState.
        ViewParent p = getParent();
        while(p != null) {
            if(p instanceof SizeChangeRelativeLayout) {
                ((SizeChangeRelativeLayout)p).setOnIMEListener(new SizeChangeRelativeLayout.OnImeListener() {
                    @Override
                    public void onKeyboardVisibilityChanged(final boolean visible) {
                        imeVisible = visible;
                        updateEditState(visible);
                        // Posted so the caret moves to the end on a later pass of the message
                        // queue, and only when the keyboard became visible.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if(visible && editText != null) {
                                    editText.setSelection(editText.getText().length());
                                }
                            }
                        });
                        keyboardShown = visible;
                    }
                });
                break;
            }
            p = p.getParent();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the panel so a later attach starts collapsed, not hiding and unassigned.
        column = -1;
        expanded = false;
        hiding = false;
        imeVisible = false;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // contentView is still null on this call, so only this view's own layout params can be
        // sized here.
        applyHeight();
        initViews();
        if(day != null) {
            setDay(day);
        }
    }
    public void setColumn(int column) {
        this.column = column;
    }
    public void setHeight(int height) {
        this.contentHeight = height;
        applyHeight();
    }
    public void setOnEditListener(OnEditListener listener) {
        this.listener = listener;
    }
    public void setSelected(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        refreshIcons();
        animateIndicator();
    }
    /**
     * Sets contentHeight on this view when it already has layout params, and on the inner content
     * once initViews has found it; reassigning the params requests a new layout.
     */
    private void applyHeight() {
        if(getLayoutParams() != null) {
            ViewGroup.LayoutParams layout = getLayoutParams();
            layout.height = contentHeight;
            setLayoutParams(layout);
        }
        if(contentView != null) {
            ViewGroup.LayoutParams layout = contentView.getLayoutParams();
            layout.height = contentHeight;
            contentView.setLayoutParams(layout);
        }
    }
    private void initViews() {
        contentView = findViewById(ViewIds.inner_content);
        editText = (EditText) findViewById(ViewIds.input_text);
        // Shared by the text field and by the right-hand button while it shows the edit icon: it
        // shows the cursor and the soft keyboard.
        editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setCursorVisible(true);
                ActivityUtils.showSoftInput4EditText(editText);
            }
        };
        editText.setOnClickListener(editClickListener);
        countView = (TextView) findViewById(ViewIds.input_count);
        // For example, a 1080 px wide screen gives 33 px.
        int textMargin = (int) (DeviceUtils.getScreenWidth() * 0.030667f);
        // width of one of the five icon slots
        indicatorStep = (int) (DeviceUtils.getScreenWidth() * 0.88f / 5.0f);
        int pading = DeviceUtils.dpToPx(1.5f);
        // The right padding is one pixel less than the others once the padding exceeds 3 px, so 4
        // px gives a right padding of 3; the bottom also adds textMargin.
        findViewById(ViewIds.input_recover_container).setPadding(pading, pading, pading > 3 ? pading - 1 : pading, pading + textMargin);
        View parentContainer = findViewById(ViewIds.input_text_bg_container);
        parentContainer.setPadding(0, 0, 0, textMargin);
        // On a 1080 px screen this gives 43 px on the left and 95 px on the right.
        editText.setPadding((int) (DeviceUtils.getScreenWidth() * 0.04f), 0, (int) (DeviceUtils.getScreenWidth() * 0.088f), textMargin);
        indicator = (ImageView) findViewById(ViewIds.radio_indicator);
        ViewGroup.LayoutParams layout = indicator.getLayoutParams();
        // On a 1080 px screen each slot is 190 px, so slot 3 puts the indicator at a left margin
        // of 570.
        layout.width = indicatorStep;
        indicator.setLayoutParams(layout);
        radioImages = new ImageView[5];
        radioImages[0] = (ImageView) findViewById(ViewIds.radio_image0);
        radioImages[1] = (ImageView) findViewById(ViewIds.radio_image1);
        radioImages[2] = (ImageView) findViewById(ViewIds.radio_image2);
        radioImages[3] = (ImageView) findViewById(ViewIds.radio_image3);
        radioImages[4] = (ImageView) findViewById(ViewIds.radio_image4);
        
        radioText = (TextView) findViewById(ViewIds.radio_text0);
        editText = (EditText) findViewById(ViewIds.input_text);
        
        recoverButton = (ImageView) findViewById(ViewIds.input_recover);
        final int len = radioImages.length;
        for(int n = 0; n < len; n++) {
            final int fn = n;
            // Tapping an unselected slot selects it and reports icons.get(fn). Tapping the
            // selected slot 2 goes back to slot 0 and reports icons.get(0). Tapping slot 0 while
            // it is selected keeps 0. When icons is null or shorter than fn + 1, null is reported
            // but the selection still changes.
            radioImages[n].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarIconContract.CalendarEditDisplay calEditDisplay = null;
                    if(icons != null) {
                        if(icons.size() > fn) {
                            if(selectedIndex == fn) {
                                calEditDisplay = icons.get(0);
                            } else {
                                calEditDisplay = icons.get(fn);
                            }
                        }
                    }
                    // Read before setSelected overwrites selectedIndex, so the toggle decision
                    // uses the selection as it was before the tap.
                    int temp = selectedIndex;
                    if(temp == fn && fn != 0) {
                        setSelected(0);
                    } else {
                        setSelected(fn);
                    }
                    if(listener != null) {
                        listener.onIconSelected(calEditDisplay);
                    }
                }
            });
        }
        // radioText takes the place of slot 0 when the first icon has no drawable; taps do nothing
        // while icons is null.
        radioText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(icons != null) {
                    CalendarIconContract.CalendarEditDisplay icon = icons.get(0);
                    setSelected(0);
                    if (listener != null) {
                        listener.onIconSelected(icon);
                    }
                }
            }
        });
        // Passes null to onTextEdited, refills the field from day.getDisplaySummary(), puts the
        // caret at the end and reopens the keyboard.
        recoverClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onTextEdited(null);
                }
                ActivityUtils.trackEvent("inpin_imgreview_canlendardateedit_textrevertclick");
                bindSummary();
                editText.setSelection(editText.getText().length());
                ActivityUtils.showSoftInput4EditText(editText);
            }
        };
    }
    
    /**
     * The watcher is created once. When it already exists it is detached before setText, so the
     * text set here does not reach onTextEdited, and it is attached again afterwards.
     */
    private void bindSummary() {
        if(day == null) {
            return;
        }
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable edit) {
                    if(listener != null) {
                        listener.onTextEdited(edit == null ? "" : edit.toString());
                    }
                    // Every user edit re-evaluates with canEdit true, so the button turns into the
                    // revert icon as soon as the text differs from the original summary and back
                    // when it matches.
                    updateEditState(true);
                }
            };
        } else {
            editText.removeTextChangedListener(textWatcher);
        }
        editText.setText(day.getDisplaySummary());
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(textWatcher);
        // Shows the current length over 10, for example "7/10".
        countView.setText(editText.getText().length() + "/10");
        updateEditState(imeVisible);
    }
    
    /**
     * Returns when the views are not found yet or selectedIndex falls outside icons. Slot 0 shows
     * either its drawable or, when there is none and the day of month is non-zero, that number in
     * radioText. If neither holds, the visibility of slot 0 is left unchanged. Selected slots are
     * drawn at half alpha or with another text color.
     */
    private void refreshIcons() {
        if(radioImages == null) {
            return;
        }
        if(selectedIndex < 0 || selectedIndex >= icons.size()) {
            return;
        }
        
        final int len = radioImages.length;
        for(int n = 0; n < len; n++) {
            CalendarIconContract.CalendarEditDisplay icon = icons.get(n);
            if(n == 0){
                if(icon.hasDrawable()){
                    radioImages[n].setVisibility(View.VISIBLE);
                    radioText.setVisibility(View.GONE);
                    radioImages[n].setImageResource(icon.getDrawableId());
                    if(n == selectedIndex) {
                        radioImages[n].setAlpha(0.5f);
                    } else {
                        radioImages[n].setAlpha(1f);
                    }
                }else{
                    if(icon.getDayOfMonth()!=0){
                        radioImages[n].setVisibility(View.GONE);
                        radioText.setVisibility(View.VISIBLE);
                        radioText.setText(""+ icon.getDayOfMonth());
                        if(n == selectedIndex) {
                            radioText.setTextColor(getResources().getColor(ColorRes.lofterin_blog_gallery_bucket_name));
                        } else {
                            radioText.setTextColor(getResources().getColor(ColorRes.lofterin_black));
                        }
                    }
                }
            }else{
                radioImages[n].setImageResource(icon.getDrawableId());
                if(n == selectedIndex) {
                    radioImages[n].setAlpha(0.5f);
                } else {
                    radioImages[n].setAlpha(1f);
                }
            }
        }
    }
    /**
     * Cancels a running slide first so that two animators never write the margin at once. It then
     * animates from the current left margin to indicatorStep * selectedIndex over 200 ms; with a
     * step of 190, going from slot 0 to slot 2 runs from 0 to 380.
     */
    private void animateIndicator() {
        if(indicator == null) {
            return;
        }
        if(animator != null) {
            animator.cancel();
        }
        int margin = ((LinearLayout.LayoutParams)indicator.getLayoutParams()).leftMargin;
        int destMargin = indicatorStep * selectedIndex;
        animator = ValueAnimator.ofInt(margin, destMargin);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int leftMargin = (Integer)animation.getAnimatedValue();
                setIndicatorLeft(leftMargin);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200L);
        animator.start();
    }
    
    /**
     * The params are reassigned rather than only mutated so that the new margin triggers a layout
     * pass.
     */
    private void setIndicatorLeft(int leftMargin) {
        if(indicator == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)indicator.getLayoutParams();
        params.leftMargin = leftMargin;
        indicator.setLayoutParams(params);
    }

    public CalendarEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = -1;
    }
    public boolean isExpanded() {
        return expanded;
    }
    // Slides the view in by animating its bottom padding.
    public void show() {
        // The bottom padding runs from -contentHeight to 0 over 300 ms, for example -600 to 0.
        // Clearing hiding makes a running hide animation cancel itself on its next frame.
        if(expanded) {
            return;
        }
        expanded = true;
        if(hiding) {
            hiding = false;
        }
        setPadding(0, 0, 0, - contentHeight);
        final ValueAnimator animator = ValueAnimator.ofInt(- contentHeight, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Forces visibility on the first frame, which is what makes the panel appear again
                // after hideThenShow set it to GONE.
                if(getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                // Stops writing padding once hide() has cleared expanded partway through this
                // animation.
                if(expanded) {
                    int paddingBottom = (Integer) animation.getAnimatedValue();
                    setPadding(0, 0, 0, paddingBottom);
                }
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300L);
        animator.start();
    }
    // Slides the view out by animating its top padding, then removes it from its parent.
    public void hide() {
        if(hiding) {
            return;
        }
        hiding = true;
        if(expanded) {
            expanded = false;
        }
        // The top padding runs from 0 to -contentHeight over 300 ms; clearing expanded above
        // freezes any running show animation.
        setPadding(0, 0, 0, 0);
        final ValueAnimator animator = ValueAnimator.ofInt(0, - contentHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once show() has cleared hiding, this listener stops writing padding and calls
                // cancel() on its animator.
                if(hiding) {
                    int paddingTop = (Integer) animation.getAnimatedValue();
                    setPadding(0, paddingTop, 0, 0);
                } else {
                    animator.cancel();
                }
            }
        });
        // Reset here so the end step hides the soft input unless the keyboard was reported open
        // again during the slide.
        keyboardShown = false;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after the animator callbacks and checks hiding again. ValueAnimator.cancel
                // calls onAnimationCancel, which clears hiding, before onAnimationEnd, so a hide
                // interrupted by show() neither removes the view nor hides the keyboard.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(!hiding) {
                            return;
                        }
                        if(!keyboardShown) {
                            try {
                                // Any exception, including a ClassCastException when the context
                                // is not an Activity, is ignored, and removal still goes ahead.
                                ActivityUtils.syncHideSoftInputFromWindow((Activity)getContext());
                            } catch (Exception e) {
                            }
                        }
                        if(getParent() != null) {
                            ((ViewGroup)getParent()).removeView(CalendarEditView.this);
                        }
                        // Clearing hiding lets a later hide() run again after the view has been
                        // removed from its parent.
                        setColumn(-1);
                        hiding = false;
                    }
                });
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // The posted end step then returns early without removing the view.
                hiding = false;
            }
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300L);
        animator.start();
    }
    /**
     * GONE takes effect at once, and clearing expanded lets the posted show() pass its guard; the
     * panel then slides in from -contentHeight and becomes visible on its first frame.
     */
    public void hideThenShow(){
        setVisibility(View.GONE);
        expanded = false;
        post(new Runnable(){
            @Override
            public void run(){
                CalendarEditView.this.show();
            }
        });
    }
    public CalendarEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        column = -1;
    }
    /**
     * The icon list is rebuilt and the selection defaults to 0 when no entry's hasSelect matches.
     * The summary is bound before selectedIndex changes, and the indicator jumps straight to the
     * slot without animating.
     */
    public void setDay(CalendarDay day) {
        if(contentView == null) {
            return;
        }
        this.day = day;
        if(icons == null) {
            icons = new ArrayList<CalendarIconContract.CalendarEditDisplay>();
        } else {
            icons.clear();
        }
        icons.addAll(CalendarIconContract.getIcons(day));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(day.getTime());
        int size = icons.size();
        int index = 0;
        for(int n = 0; n < size; n++) {
            if(icons.get(n).hasSelect(day)) {
                index = n;
                break;
            }
        }
        bindSummary();
        selectedIndex = index;
        refreshIcons();
        setSelectedImageIndicator(index);
    }

    /**
     * Places the indicator directly; for example, position 3 with a step of 190 gives a left
     * margin of 570.
     */
    private void setSelectedImageIndicator(final int position) {
        setIndicatorLeft(position * indicatorStep);
    }

    /**
     * onTextEdited receives the current text after each edit, or null when revert is tapped;
     * onIconSelected receives the chosen entry, or null when the tapped slot has no entry.
     */
    public interface OnEditListener {
        void onTextEdited(String newText);

        void onIconSelected(CalendarIconContract.CalendarEditDisplay iconIndex);
    }

    @SuppressWarnings("deprecation")
    private void updateEditState(boolean canEdit){
        if(recoverButton == null || editText == null)
            return;
        if(canEdit){
            countView.setText(editText.getText().length() + "/10");
            countView.setVisibility(View.VISIBLE);
            editText.setCursorVisible(true);
            editText.setTextColor(getResources().getColor(ColorRes.lofterin_normal_textcolor));
            if(day == null){
                return;
            }
            if(day.getOriSummary().equals(editText.getText().toString())){
                recoverButton.setBackgroundResource(DrawableRes.lofterin_round_shape);
                recoverButton.setImageResource(DrawableRes.lofterin_calendar_edit_icon);
                recoverButton.setOnClickListener(editClickListener);
                // setOnClickListener makes the view clickable, so this call must come after it to
                // leave the button inert.
                recoverButton.setClickable(false);
                setRightImageIconAlpha(122);
            }else{
                recoverButton.setBackgroundDrawable(null);
                recoverButton.setImageResource(DrawableRes.lofterin_calendar_recover_icon);
                recoverButton.setOnClickListener(recoverClickListener);
                setRightImageIconAlpha(255);
            }
        }
        else{
            editText.setTextColor(getResources().getColor(ColorRes.lofterin_calendar_input_text));
            recoverButton.setBackgroundResource(DrawableRes.lofterin_round_shape);
            recoverButton.setImageResource(DrawableRes.lofterin_calendar_edit_icon);
            recoverButton.setOnClickListener(editClickListener);
            recoverButton.setClickable(false);
            editText.setCursorVisible(false);
            countView.setVisibility(View.INVISIBLE);
            
            if(day != null && !day.getOriSummary().equals(editText.getText().toString())){
                recoverButton.setBackgroundDrawable(null);
                recoverButton.setImageResource(DrawableRes.lofterin_calendar_recover_icon);
                recoverButton.setOnClickListener(recoverClickListener);
            }
            setRightImageIconAlpha(255);
            
        }
    }

    @SuppressWarnings("deprecation")
    private void setRightImageBgColor(int paramInt) {
        if ((recoverButton.getBackground() != null) && (recoverButton.getBackground() instanceof GradientDrawable))
            ((GradientDrawable) recoverButton.getBackground()).setColor(paramInt);

    }

    /**
     * Applies only to BitmapDrawable images, with alpha from 0 to 255; 122 is about half opacity,
     * and any exception is ignored.
     */
    private void setRightImageIconAlpha(int paramInt) {
        if ((recoverButton.getDrawable() != null) && (recoverButton.getDrawable() instanceof BitmapDrawable))
            try {
                ((BitmapDrawable) recoverButton.getDrawable()).setAlpha(paramInt);
                return;
            } catch (Exception localException) {
                return;
            }
    }

}
