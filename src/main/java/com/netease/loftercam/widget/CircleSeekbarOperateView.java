/*
 * Builds a panel of six circular swatch buttons, each with a selection overlay, plus a 0 to 100
 * seek bar, a label and OK and cancel buttons, all inflated from one layout into this
 * LinearLayout. Child views are looked up in onFinishInflate, so every setter and color method
 * depends on that lookup having run first. A tap on swatch N first moves the overlay to N through
 * setSelection, then forwards the click to the caller's listener. Swatch fill colors switch as a
 * group between two parallel six-entry palettes, where entry i goes to button i.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.ViewAnimator;

import com.ezxr.loftercam.R;

public class CircleSeekbarOperateView extends LinearLayout {

    /**
     * Palette applied by applyDefaultColors. Entry i is the color string for circleBtn i, so the
     * array must keep six entries in button order.
     */
    private static final String[] DEFAULT_COLORS = {"#F0AB9E", "#EBD8B9", "#F2E694", "#BBEDC3", "#A1DFE6", "#D5AEE6"};
    /**
     * Palette applied by applySelectedColors, indexed the same way as DEFAULT_COLORS.
     */
    private static final String[] SELECTED_COLORS = {"#96398E", "#FF4D4D", "#F48022", "#FFCD03", "#81D281", "#70C4D5"};

    /**
     * Kept for the ViewAnimator calls, which take a context.
     */
    private Context context;
    /**
     * Tappable containers. The swatch click listeners are attached to these layouts, not to the
     * circle views inside them.
     */
    private RelativeLayout circleBtnView0Layout;
    private RelativeLayout circleBtnView1Layout;
    private RelativeLayout circleBtnView2Layout;
    private RelativeLayout circleBtnView3Layout;
    private RelativeLayout circleBtnView4Layout;
    private RelativeLayout circleBtnView5Layout;
    /**
     * Drawn circles whose fill comes from one of the two palettes.
     */
    private CircularButton circleBtn0;
    private CircularButton circleBtn1;
    private CircularButton circleBtn2;
    private CircularButton circleBtn3;
    private CircularButton circleBtn4;
    private CircularButton circleBtn5;
    /**
     * Overlay indicators. setSelection fades at most one of them in at a time.
     */
    private ImageView circleBtnSelected0;
    private ImageView circleBtnSelected1;
    private ImageView circleBtnSelected2;
    private ImageView circleBtnSelected3;
    private ImageView circleBtnSelected4;
    private ImageView circleBtnSelected5;
    private StartPointSeekBar seekBar;
    private ImageView okBtn;
    private ImageView cancelBtn;
    private TextView detailText;

    public CircleSeekbarOperateView(Context context) {
        super(context);

        this.context = context;
        // Inflating with this as the parent attaches the layout's children directly under this
        // view.
        LayoutInflater.from(context).inflate(R.layout.view_circle_seekbar_operate, this);
    }

    public CircleSeekbarOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_circle_seekbar_operate, this);

    }

    /**
     * Fades out all six overlays so setSelection can start from a blank state.
     */
    private void resetSelectedIcons() {
        ViewAnimator.fadeOut(this.context, circleBtnSelected0, 0);
        ViewAnimator.fadeOut(this.context, circleBtnSelected1, 0);
        ViewAnimator.fadeOut(this.context, circleBtnSelected2, 0);
        ViewAnimator.fadeOut(this.context, circleBtnSelected3, 0);
        ViewAnimator.fadeOut(this.context, circleBtnSelected4, 0);
        ViewAnimator.fadeOut(this.context, circleBtnSelected5, 0);
    }

    /**
     * setCircleColor only stores the string, and CircularButton reads it in onDraw. Each button is
     * therefore invalidated afterwards; without that, the old color stays until some other redraw.
     */
    public void applySelectedColors() {
        circleBtn0.setCircleColor(SELECTED_COLORS[0]);
        circleBtn1.setCircleColor(SELECTED_COLORS[1]);
        circleBtn2.setCircleColor(SELECTED_COLORS[2]);
        circleBtn3.setCircleColor(SELECTED_COLORS[3]);
        circleBtn4.setCircleColor(SELECTED_COLORS[4]);
        circleBtn5.setCircleColor(SELECTED_COLORS[5]);
        circleBtn0.invalidate();
        circleBtn1.invalidate();
        circleBtn2.invalidate();
        circleBtn3.invalidate();
        circleBtn4.invalidate();
        circleBtn5.invalidate();
    }

    /**
     * Works like applySelectedColors but uses DEFAULT_COLORS. The two can be called in any order,
     * and the last call wins.
     */
    public void applyDefaultColors() {
        circleBtn0.setCircleColor(DEFAULT_COLORS[0]);
        circleBtn1.setCircleColor(DEFAULT_COLORS[1]);
        circleBtn2.setCircleColor(DEFAULT_COLORS[2]);
        circleBtn3.setCircleColor(DEFAULT_COLORS[3]);
        circleBtn4.setCircleColor(DEFAULT_COLORS[4]);
        circleBtn5.setCircleColor(DEFAULT_COLORS[5]);
        circleBtn0.invalidate();
        circleBtn1.invalidate();
        circleBtn2.invalidate();
        circleBtn3.invalidate();
        circleBtn4.invalidate();
        circleBtn5.invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        circleBtnView0Layout = (RelativeLayout) findViewById(R.id.circle_btn_view_0);
        circleBtnView1Layout = (RelativeLayout) findViewById(R.id.circle_btn_view_1);
        circleBtnView2Layout = (RelativeLayout) findViewById(R.id.circle_btn_view_2);
        circleBtnView3Layout = (RelativeLayout) findViewById(R.id.circle_btn_view_3);
        circleBtnView4Layout = (RelativeLayout) findViewById(R.id.circle_btn_view_4);
        circleBtnView5Layout = (RelativeLayout) findViewById(R.id.circle_btn_view_5);
        circleBtn0 = (CircularButton) findViewById(R.id.circle_btn_0);
        circleBtn1 = (CircularButton) findViewById(R.id.circle_btn_1);
        circleBtn2 = (CircularButton) findViewById(R.id.circle_btn_2);
        circleBtn3 = (CircularButton) findViewById(R.id.circle_btn_3);
        circleBtn4 = (CircularButton) findViewById(R.id.circle_btn_4);
        circleBtn5 = (CircularButton) findViewById(R.id.circle_btn_5);
        circleBtnSelected0 = (ImageView) findViewById(R.id.circle_btn_selected_0);
        circleBtnSelected1 = (ImageView) findViewById(R.id.circle_btn_selected_1);
        circleBtnSelected2 = (ImageView) findViewById(R.id.circle_btn_selected_2);
        circleBtnSelected3 = (ImageView) findViewById(R.id.circle_btn_selected_3);
        circleBtnSelected4 = (ImageView) findViewById(R.id.circle_btn_selected_4);
        circleBtnSelected5 = (ImageView) findViewById(R.id.circle_btn_selected_5);

        seekBar = (StartPointSeekBar) findViewById(R.id.circle_seekbar);
        // Fixes the slider range at 0 to 100, so values passed to setCircleSeekbarValue are
        // expected on that scale.
        seekBar.setRange(Integer.valueOf(0), Integer.valueOf(100));

        cancelBtn = (ImageView) findViewById(R.id.circle_seekbar_cancel_btn);
        okBtn = (ImageView) findViewById(R.id.circle_seekbar_ok_btn);
        detailText = (TextView) findViewById(R.id.circle_seekbar_detail_text);
    }

    /**
     * Wraps the caller's listener so the overlay moves to swatch 0 before the listener runs. A
     * null argument keeps the selection behavior and only skips the forward.
     */
    public void setCircleBtnView0Listener(final OnClickListener clickListener) {
        circleBtnView0Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Runs before the callback, so code in the callback already sees the overlay on
                // this swatch.
                setSelection(0);

                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Follows the same pattern as swatch 0, selecting index 1.
     */
    public void setCircleBtnView1Listener(final OnClickListener clickListener) {
        circleBtnView1Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(1);

                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Follows the same pattern, selecting index 2.
     */
    public void setCircleBtnView2Listener(final OnClickListener clickListener) {
        circleBtnView2Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(2);

                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Follows the same pattern, selecting index 3.
     */
    public void setCircleBtnView3Listener(final OnClickListener clickListener) {
        circleBtnView3Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(3);

                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Follows the same pattern, selecting index 4.
     */
    public void setCircleBtnView4Listener(final OnClickListener clickListener) {
        circleBtnView4Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(4);

                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Follows the same pattern, selecting index 5.
     */
    public void setCircleBtnView5Listener(final OnClickListener clickListener) {
        circleBtnView5Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(5);

                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Hands the listener straight to the seek bar with no wrapper, so slider changes leave the
     * selection overlays alone.
     */
    public void setCircleSeekbarListener(StartPointSeekBar.SeekBarListener siaWidgetSeekBarListener) {
        seekBar.setOnSeekBarChangeListener(siaWidgetSeekBarListener);
    }

    public void setCircleSeekbarValue(int value) {
        // Moves the slider, on the 0 to 100 range set in onFinishInflate.
        seekBar.setProcessValue(value);
    }

    /**
     * Takes a string resource id rather than text, and TextView.setText(int) resolves it from
     * resources.
     */
    public void setCircleSeekbarName(int idResource) {
        detailText.setText(idResource);
    }

    public void setCircleSeekbarOkListener(OnClickListener clickListener) {
        okBtn.setOnClickListener(clickListener);
    }

    public void setCircleSeekbarCancelListener(OnClickListener clickListener) {
        cancelBtn.setOnClickListener(clickListener);
    }

    /**
     * Clears every overlay, then fades in the one for position. For example, setSelection(2)
     * leaves only circleBtnSelected2 visible. No index is stored, so calling it twice with the
     * same position repeats the fade out and fade in.
     */
    public void setSelection(int position) {
        resetSelectedIcons();

        switch (position) {
            case 0:
                ViewAnimator.fadeIn(this.context, circleBtnSelected0, 0);
                break;

            case 1:
                ViewAnimator.fadeIn(this.context, circleBtnSelected1, 0);
                break;

            case 2:
                ViewAnimator.fadeIn(this.context, circleBtnSelected2, 0);
                break;

            case 3:
                ViewAnimator.fadeIn(this.context, circleBtnSelected3, 0);
                break;

            case 4:
                ViewAnimator.fadeIn(this.context, circleBtnSelected4, 0);
                break;

            case 5:
                ViewAnimator.fadeIn(this.context, circleBtnSelected5, 0);
                break;

            // A position outside 0 to 5 lands here after all overlays were already cleared, so
            // none stays visible.
            default:
                break;
        }
    }
}
