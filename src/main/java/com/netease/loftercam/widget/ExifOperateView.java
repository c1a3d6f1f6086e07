/*
 * Shows six image metadata rows (dimension, size, focus, aperture, exposure and ISO) from one
 * inflated layout, each row a name label and a value label, plus a confirm button and a tappable
 * mask. onFinishInflate resolves the views and applies the same font asset to every label and to
 * the confirm button. After that, setExifValues only writes text into the six value labels.
 * Callers supply click handling for the confirm button and the mask through the two listener
 * setters.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.ExifUtils;

import com.ezxr.loftercam.R;

/**
 * Exif information display view
 *
 */
public class ExifOperateView extends LinearLayout {

    /**
     * ExifUtils needs the context to load the font asset.
     */
    private Context context;

    /**
     * Mask image whose clicks go to the listener passed to setExifMaskListener.
     */
    private ImageView archiveMask;
    /**
     * Value labels written by setExifValues. The matching name labels are held only as locals in
     * onFinishInflate, because their text is never changed here.
     */
    private TextView dimensionValue;
    private TextView sizeValue;
    private TextView focusValue;
    private TextView apertureValue;
    private TextView exposureValue;
    private TextView isoValue;
    private TextView confirmBtn;

    /**
     * Constructor with context
     *
     * @param context - context
     */
    public ExifOperateView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_archive_exif_operate, this);
        // The framework does not call onFinishInflate for views built in code, so it is called
        // here after the children are inflated; without it every field would stay null.
        onFinishInflate();
    }

    /**
     * Constructor with context and attributes
     *
     * @param context - context
     * @param attrs   - attributes
     */
    public ExifOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // When this view is inflated from XML, the framework calls onFinishInflate after
        // construction, so no explicit call is made here.
        LayoutInflater.from(context).inflate(R.layout.view_archive_exif_operate, this);
    }

    /**
     * Set necessary exif information to corresponding widgets
     *
     * @param dimension - image dimension
     * @param size      - image size
     * @param focus     - focus value
     * @param aperture  - aperture value
     * @param exposure  - exposure value
     * @param iso       - ISO value
     */
    public void setExifValues(String dimension, String size, String focus, String aperture, String exposure, String iso) {
        // Strings are shown exactly as given, with no formatting, so any units must already be in
        // them.
        dimensionValue.setText(dimension);
        sizeValue.setText(size);
        focusValue.setText(focus);
        apertureValue.setText(aperture);
        exposureValue.setText(exposure);
        isoValue.setText(iso);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // initialize widgets and connect them to the corresponding positions
        archiveMask = (ImageView) findViewById(R.id.archive_exif_mask);

        TextView dimensionName = (TextView) findViewById(R.id.exif_dimension_name);
        dimensionValue = (TextView) findViewById(R.id.exif_dimension_value);
        // The name and value labels get the same asset font, so each row renders in one typeface.
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", dimensionName);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", dimensionValue);

        TextView sizeName = (TextView) findViewById(R.id.exif_size_name);
        sizeValue = (TextView) findViewById(R.id.exif_size_value);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", sizeName);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", sizeValue);

        TextView focusName = (TextView) findViewById(R.id.exif_focus_name);
        focusValue = (TextView) findViewById(R.id.exif_focus_value);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", focusName);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", focusValue);

        TextView apertureName = (TextView) findViewById(R.id.exif_aperture_name);
        apertureValue = (TextView) findViewById(R.id.exif_aperture_value);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", apertureName);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", apertureValue);

        TextView exposureName = (TextView) findViewById(R.id.exif_exposure_name);
        exposureValue = (TextView) findViewById(R.id.exif_exposure_value);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", exposureName);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", exposureValue);

        TextView isoName = (TextView) findViewById(R.id.exif_iso_name);
        isoValue = (TextView) findViewById(R.id.exif_iso_value);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", isoName);
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", isoValue);

        confirmBtn = (TextView) findViewById(R.id.exif_confirm_btn);
        // The confirm button uses the same font as the labels.
        ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", confirmBtn);
    }

    /**
     * Connect listener to confirm button on exif view
     *
     * @param exifClickListener - confirm button click listener
     */
    public void setExifConfirmListener(OnClickListener exifClickListener) {
        confirmBtn.setOnClickListener(exifClickListener);
    }

    /**
     * Connect listener to mask view
     *
     * @param exifMaskListener - mask click listener
     */
    public void setExifMaskListener(OnClickListener exifMaskListener) {
        archiveMask.setOnClickListener(exifMaskListener);
    }
}
