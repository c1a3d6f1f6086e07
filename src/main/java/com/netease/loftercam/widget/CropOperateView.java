/*
 * Shows a panel with two modes, aspect-ratio choices and rotate or mirror actions, each in its own
 * area. The crop and rotate buttons fade one area out and the other in, and swap their own icons.
 * The six aspect items keep one highlighted choice tracked in selectedIndex, and each tap updates
 * the highlight before forwarding its index, 0 to 5, to an ItemBoundListener. The four rotate
 * items keep no state and only forward indices 0 to 3. Child views are resolved in
 * onFinishInflate, which also highlights item 0, so every listener setter needs that step to have
 * run.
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

import app.callbacks.ItemBoundListener;
import app.camera.ViewAnimator;

import com.ezxr.loftercam.R;

/**
 * Photo cutting view 
 *
 */
public class CropOperateView extends LinearLayout {

    /**
     * Kept for the ViewAnimator calls.
     */
    private Context context;

    /**
     * Holds the aspect items. The crop button shows it and the rotate button hides it.
     */
    private LinearLayout cropFunctionArea;
    /**
     * Holds the rotate and mirror items, shown and hidden the opposite way to cropFunctionArea.
     */
    private LinearLayout rotateFunctionArea;

    /**
     * Each aspect item is a layout that takes the clicks, plus an icon and a label that are
     * restyled on selection.
     */
    private RelativeLayout cropFreeLayout;
    private ImageView cropFreeImage;
    private TextView cropFreeText;
    private RelativeLayout crop1v1Layout;
    private ImageView crop1v1Image;
    private TextView crop1v1Text;
    private RelativeLayout crop4v3Layout;
    private ImageView crop4v3Image;
    private TextView crop4v3Text;
    private RelativeLayout crop3v4Layout;
    private ImageView crop3v4Image;
    private TextView crop3v4Text;
    private RelativeLayout crop16v9Layout;
    private ImageView crop16v9Image;
    private TextView crop16v9Text;
    private RelativeLayout crop9v16Layout;
    private ImageView crop9v16Image;
    private TextView crop9v16Text;

    /**
     * Rotate items report indices 0 to 3 in field order and change no styling.
     */
    private RelativeLayout rotateCounterclockwiseLayout;
    private RelativeLayout rotateClockwiseLayout;
    private RelativeLayout rotateHorizontalMirrorLayout;
    private RelativeLayout rotateVerticalMirrorLayout;

    /**
     * Mode switch buttons. resetFunctionIcons and the two mode listeners swap their icons.
     */
    private ImageView cropBtn;
    private ImageView rotateBtn;
    private ImageView cropCancelBtn;
    private ImageView cropOkBtn;

    /**
     * Index 0 to 5 of the highlighted aspect item, or -1 before any selection. onFinishInflate
     * sets it to 0.
     */
    private int selectedIndex = -1;

    public CropOperateView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_crop_operate, this);
        // The framework calls onFinishInflate only for views inflated from XML. A view built in
        // code calls it here once the layout's children exist; otherwise every child field would
        // stay null.
        onFinishInflate();
    }

    public CropOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // When this view is inflated from XML, the framework calls onFinishInflate after this
        // constructor, so no explicit call is made here.
        LayoutInflater.from(context).inflate(R.layout.view_crop_operate, this);
    }

    /**
     * Returns early when position is already selected, so repeated taps do not rebuild the icons.
     * Otherwise it resets all six items to their normal icon and label color, then highlights one.
     * For example, going from 1 to 4 restores crop1v1 and marks crop16v9 pressed, with
     * selectedIndex now 4. A position outside 0 to 5 clears every highlight and leaves
     * selectedIndex as it was.
     */
    private void setSelection(int position) {
        if (selectedIndex == position) {
            return;
        }

        resetAspectStyles();

        switch (position) {
            case 0:
                cropFreeImage.setImageResource(R.drawable.icon_crop_free_pressed);
                // Every selected label uses this same opaque ARGB color, and resetAspectStyles
                // restores the normal one.
                cropFreeText.setTextColor(0xff14c77f);
                selectedIndex = 0;
                break;

            case 1:
                crop1v1Image.setImageResource(R.drawable.icon_crop_1v1_pressed);
                crop1v1Text.setTextColor(0xff14c77f);
                selectedIndex = 1;
                break;

            case 2:
                crop4v3Image.setImageResource(R.drawable.icon_crop_4v3_pressed);
                crop4v3Text.setTextColor(0xff14c77f);
                selectedIndex = 2;
                break;

            case 3:
                crop3v4Image.setImageResource(R.drawable.icon_crop_3v4_pressed);
                crop3v4Text.setTextColor(0xff14c77f);
                selectedIndex = 3;
                break;

            case 4:
                crop16v9Image.setImageResource(R.drawable.icon_crop_16v9_pressed);
                crop16v9Text.setTextColor(0xff14c77f);
                selectedIndex = 4;
                break;

            case 5:
                crop9v16Image.setImageResource(R.drawable.icon_crop_9v16_pressed);
                crop9v16Text.setTextColor(0xff14c77f);
                selectedIndex = 5;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        cropFunctionArea = (LinearLayout) findViewById(R.id.crop_function_area);
        rotateFunctionArea = (LinearLayout) findViewById(R.id.rotate_function_area);

        cropFreeLayout = (RelativeLayout) findViewById(R.id.crop_free_layout);
        cropFreeImage = (ImageView) findViewById(R.id.crop_free_image);
        cropFreeText = (TextView) findViewById(R.id.crop_free_text);
        crop1v1Layout = (RelativeLayout) findViewById(R.id.crop_1v1_layout);
        crop1v1Image = (ImageView) findViewById(R.id.crop_1v1_image);
        crop1v1Text = (TextView) findViewById(R.id.crop_1v1_text);
        crop4v3Layout = (RelativeLayout) findViewById(R.id.crop_4v3_layout);
        crop4v3Image = (ImageView) findViewById(R.id.crop_4v3_image);
        crop4v3Text = (TextView) findViewById(R.id.crop_4v3_text);
        crop3v4Layout = (RelativeLayout) findViewById(R.id.crop_3v4_layout);
        crop3v4Image = (ImageView) findViewById(R.id.crop_3v4_image);
        crop3v4Text = (TextView) findViewById(R.id.crop_3v4_text);
        crop16v9Layout = (RelativeLayout) findViewById(R.id.crop_16v9_layout);
        crop16v9Image = (ImageView) findViewById(R.id.crop_16v9_image);
        crop16v9Text = (TextView) findViewById(R.id.crop_16v9_text);
        crop9v16Layout = (RelativeLayout) findViewById(R.id.crop_9v16_layout);
        crop9v16Image = (ImageView) findViewById(R.id.crop_9v16_image);
        crop9v16Text = (TextView) findViewById(R.id.crop_9v16_text);

        rotateCounterclockwiseLayout = (RelativeLayout) findViewById(R.id.rotate_counterclockwise_layout);
        rotateClockwiseLayout = (RelativeLayout) findViewById(R.id.rotate_clockwise_layout);
        rotateHorizontalMirrorLayout = (RelativeLayout) findViewById(R.id.rotate_horizontal_mirror_layout);
        rotateVerticalMirrorLayout = (RelativeLayout) findViewById(R.id.rotate_vertical_mirror_layout);

        cropBtn = (ImageView) findViewById(R.id.crop_function_btn);
        rotateBtn = (ImageView) findViewById(R.id.rotate_function_btn);
        cropCancelBtn = (ImageView) findViewById(R.id.crop_cancel_btn);
        cropOkBtn = (ImageView) findViewById(R.id.crop_ok_btn);

        // Highlights the first aspect item, so the panel starts with a visible choice and
        // selectedIndex is no longer -1.
        setSelection(0);
    }

    /**
     * Wraps the listener in a null check, so a null argument leaves the button clickable but
     * inert.
     */
    public void setCropCancelListener(final OnClickListener clickListener) {
        cropCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Attaches all six aspect listeners at once. Each one updates the highlight, then reports its
     * index with the tapped view. A tap on the already selected item still reaches the listener,
     * even though setSelection returns early.
     */
    public void setCropItemClickListener(final ItemBoundListener itemListener) {
        cropFreeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(0);

                if (null != itemListener) {
                    itemListener.onItemBound(view, 0);
                }
            }
        });

        crop1v1Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(1);

                if (null != itemListener) {
                    itemListener.onItemBound(view, 1);
                }
            }
        });

        crop4v3Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(2);

                if (null != itemListener) {
                    itemListener.onItemBound(view, 2);
                }
            }
        });

        crop3v4Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(3);

                if (null != itemListener) {
                    itemListener.onItemBound(view, 3);
                }
            }
        });

        crop16v9Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(4);

                if (null != itemListener) {
                    itemListener.onItemBound(view, 4);
                }
            }
        });

        crop9v16Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setSelection(5);

                if (null != itemListener) {
                    itemListener.onItemBound(view, 5);
                }
            }
        });
    }

    public void setCropListener(final OnClickListener clickListener) {
        cropBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Restores both mode icons first, so the pressed icon set next is the only one
                // shown.
                resetFunctionIcons();

                cropBtn.setImageResource(R.drawable.icon_crop_selected);

                // Falls back to item 0 only when selectedIndex still holds -1.
                if (-1 == selectedIndex) setSelection(0);

                // Hides the rotate area before fading in the crop area, so only one set of items
                // is shown.
                ViewAnimator.fadeOutInvisible(context, rotateFunctionArea, 0);
                ViewAnimator.fadeIn(context, cropFunctionArea, 0);

                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    public void setCropOkListener(final OnClickListener clickListener) {
        cropOkBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Reports 0 for rotateCounterclockwiseLayout, 1 for rotateClockwiseLayout, 2 for
     * rotateHorizontalMirrorLayout and 3 for rotateVerticalMirrorLayout. No selection styling is
     * kept.
     */
    public void setRotateItemClickListener(final ItemBoundListener itemListener) {
        rotateCounterclockwiseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    itemListener.onItemBound(view, 0);
                }
            }
        });

        rotateClockwiseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    itemListener.onItemBound(view, 1);
                }
            }
        });

        rotateHorizontalMirrorLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    itemListener.onItemBound(view, 2);
                }
            }
        });

        rotateVerticalMirrorLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    itemListener.onItemBound(view, 3);
                }
            }
        });
    }

    /**
     * Does the crop button's work in the other direction, swapping icons and areas. The aspect
     * selection is left as it was, so returning to crop shows the same highlight.
     */
    public void setRotateListener(final OnClickListener clickListener) {
        rotateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                resetFunctionIcons();

                rotateBtn.setImageResource(R.drawable.icon_rotate_pressed);

                ViewAnimator.fadeOutInvisible(context, cropFunctionArea, 0);
                ViewAnimator.fadeIn(context, rotateFunctionArea, 0);

                if (null != clickListener) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Puts both mode buttons back on their selector icons.
     */
    private void resetFunctionIcons() {
        cropBtn.setImageResource(R.drawable.icon_crop_selector);
        rotateBtn.setImageResource(R.drawable.icon_rotate_selector);
    }

    /**
     * Restores every aspect item's normal icon and label color. setSelection calls it before
     * applying a highlight.
     */
    private void resetAspectStyles() {
        cropFreeImage.setImageResource(R.drawable.icon_crop_free_selector);
        crop1v1Image.setImageResource(R.drawable.icon_crop_1v1_selector);
        crop4v3Image.setImageResource(R.drawable.icon_crop_4v3_selector);
        crop3v4Image.setImageResource(R.drawable.icon_crop_3v4_selector);
        crop16v9Image.setImageResource(R.drawable.icon_crop_16v9_selector);
        crop9v16Image.setImageResource(R.drawable.icon_crop_9v16_selector);
        cropFreeText.setTextColor(0xff8e9793);
        crop1v1Text.setTextColor(0xff8e9793);
        crop4v3Text.setTextColor(0xff8e9793);
        crop3v4Text.setTextColor(0xff8e9793);
        crop16v9Text.setTextColor(0xff8e9793);
        crop9v16Text.setTextColor(0xff8e9793);
    }
}
