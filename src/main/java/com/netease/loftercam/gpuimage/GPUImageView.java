/*
 * Shows an image on a GLSurfaceView through a GPUImageRenderer and builds GPU filter chains for
 * it, either from a lookup-table path or from an XML preset document. loadPreset turns the
 * preset's elements into a GPUImageFilterGroup, hands it to the renderer and keeps the document,
 * so showOriginal can swap in a plain filter and showEdited can rebuild the chain. Every render
 * request is dropped while the renderer is not ready. onMeasure keeps the view at the
 * width-to-height ratio set by setRatio.
 */
package com.netease.loftercam.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;

import app.camera.AppUtils;

import com.netease.loftercam.widget.ContrastImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class GPUImageView extends GLSurfaceView implements
        ContrastImageView.OriginToggleListener {
    /**
     * Created by setup from either constructor and linked back to this view; every image, filter
     * and size call goes through it.
     */
    private GPUImageRenderer renderer;
    /**
     * Width divided by height; 0 leaves measuring to the parent's specs.
     */
    private float ratio = 0.f;
    private Context context;

    /**
     * requestLayout makes onMeasure run again with the new ratio, and the renderer is told so it
     * can refit the image.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
        renderer.onRatioChanged();
    }

    public void setImage(Uri uri) {
        AppUtils.prepareUri(context, uri);
        renderer.setImage(uri);
    }

    public void setImage(String path) {
        renderer.setImage(path);
    }


    public void setImageCrop(RectF rect) {
        renderer.setCrop(rect);
    }

    public void setImageBitmap(Bitmap bmp) {
        renderer.setImage(bmp);
    }

    public void setOnLoadingFinishListener(
            final GPUImageRenderer.OnLoadingFinishListener finishListener) {
        if (renderer != null) {
            renderer.setOnLoadingFinishListener(finishListener);
        }

    }

    /**
     * Runs bmp through the chain built by the last loadPreset. The field stays null until
     * loadPreset has run with a ready renderer, and in that case processBitmap receives null.
     */
    public Bitmap filterBitmap(Bitmap bmp) {

        return renderer.processBitmap(bmp, filter);

    }

    /**
     * Builds a one-off filter from textPath at intensity 1 using createFilter's path rules,
     * leaving the view's own filter untouched.
     */
    public Bitmap filterBitmap(Bitmap bmp, String textPath) {

        GPUImageFilter gpuFilter = createFilter(textPath, 1);
        return renderer.processBitmap(bmp, gpuFilter);

    }

    /**
     * Replaced as a whole by each loadPreset call. filterBitmap and getFilter read it, and it is
     * left as is when showOriginal swaps in a plain filter.
     */
    private GPUImageFilterGroup filter = null;

    /**
     * Reads a whole asset as a UTF-8 string, or returns null on IOException, such as a missing
     * asset. The buffer is sized by available(), so no more than that many bytes are read.
     */
    public String readAssetFile(String filename) {

        InputStream is = null;

        try {

            is = context.getResources().getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            int offset = 0;

            // read may return fewer bytes than asked, so it repeats until the buffer is full or
            // the stream ends with -1.
            while (offset < size) {
                int n = is.read(buffer, offset, size - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }

            // Only the bytes actually read are decoded, in case the stream ended before reaching
            // the size available() reported.
            return new String(buffer, 0, offset, "UTF-8");

        } catch (IOException e) {

            e.printStackTrace();

            return null;

        } finally {

            if (is != null) {

                try {

                    is.close();

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

        }

    }

    /**
     * Uses the same read loop as readAssetFile, but on the app's private files. Only the last path
     * segment is kept because openFileInput takes a bare name, so "/data/x/files/f.txt" opens
     * "f.txt".
     */
    public String readInternalFile(String filename) {

        String[] pathList = filename.split("/");

        String internalFileName = pathList[pathList.length - 1];

        FileInputStream is = null;

        try {

            is = context.openFileInput(internalFileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            int offset = 0;

            while (offset < size) {

                int n = is.read(buffer, offset, size - offset);
                if (n < 0) {
                    break;
                }
                offset += n;

            }

            return new String(buffer, 0, offset, "UTF-8");

        } catch (IOException e) {

            e.printStackTrace();

            return null;

        } finally {

            if (is != null) {

                try {

                    is.close();

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

        }

    }

    /**
     * Chooses the filter by substrings of res. null, or a path with neither ".txt" nor ".jpg",
     * gives a plain GPUImageFilter. ".txt" is checked first, so "a.jpg.txt" is read as text and
     * passed as source with flag true; otherwise a ".jpg" path is passed as is with flag false.
     */
    public GPUImageFilter createFilter(String res, float mintensity) {

        GPUImageFilter filter = null;

        if (res == null) {

            filter = new GPUImageFilter();

        } else if (res != null && res.contains(".txt")) {

            String source = null;

            // A path containing "assets" is read from the asset folder by its last segment, so
            // ".../assets/b001.txt" reads "b001.txt". Any other path goes to internal storage, and
            // a failed read leaves source null.
            if (res.contains("assets")) {

                String[] a = res.split("/");

                source = readAssetFile(a[a.length - 1]);

            } else {

                source = readInternalFile(res);

            }

            filter = new GPUImageLookupFilter(source, mintensity, true);

        } else if (res != null && res.contains(".jpg")) {

            filter = new GPUImageLookupFilter(res, mintensity, false);

        } else {

            filter = new GPUImageFilter();

        }

        return filter;

    }

    /**
     * Bound to the looper of the thread that builds the view; it runs renderNormal for
     * showOriginal.
     */
    private final Handler handler = new Handler();


    /**
     * Only constants with a case in createFilter build a filter there, and the two TINT constants
     * only in createTintFilter. Others, such as ROTATE or CROP, reach the default branch and throw
     * IllegalStateException.
     */
    public enum FilterType {
        NORMAL, B01, B02, B03, C1, F05, G3, G01, M5, P5, L01,
        G010, R001, M1, P1, P2, F2, G02, M3,
        C01, F01, G03, SE1,
        B04, B05, C03,
        Z01, Z02, Z03,
        PRESET, TEMPERATUREM, TEMPERATUREP, SATURATION, EXPOSUREM, EXPOSUREP,
        CONTRASTM, CONTRASTP, CLARITY, SHARPNESS, GRAIN, VIGNETTE, HIGHLIGHT, HIGHLIGHTTINT,
        DARKNESS, DARKNESSTINT, FADE, ROTATE, CROP,
        TS, LC, CS, GV,
        E02, LV1, LV3, F04
    }

    /**
     * Colour presets read their table text from assets with flag true. Adjustments load an image
     * under /assets/res through the two-argument constructor. SHARPNESS scales the intensity by
     * 0.4 and GRAIN by 0.5, so a sharpness of 0.5 becomes 0.2.
     */
    public GPUImageFilter createFilter(FilterType type, float mintensity) {
        switch (type) {
            case NORMAL:
                return new GPUImageFilter();

            case B01:
                return new GPUImageLookupFilter(readAssetFile("b001.txt"), mintensity, true);

            case B02:
                return new GPUImageLookupFilter(readAssetFile("b002.txt"), mintensity, true);

            case B03:
                return new GPUImageLookupFilter(readAssetFile("b003.txt"), mintensity, true);

            case C1:
                return new GPUImageLookupFilter(readAssetFile("vsco_c1.txt"), mintensity, true);

            case F05:
                return new GPUImageLookupFilter(readAssetFile("f005.txt"), mintensity, true);

            case G3:
                return new GPUImageLookupFilter(readAssetFile("vsco_g3.txt"), mintensity, true);

            case G01:
                return new GPUImageLookupFilter(readAssetFile("g001.txt"), mintensity, true);

            case M5:
                return new GPUImageLookupFilter(readAssetFile("vsco_m5.txt"), mintensity, true);

            case P5:
                return new GPUImageLookupFilter(readAssetFile("vsco_p5.txt"), mintensity, true);

            case L01:
                return new GPUImageLookupFilter(readAssetFile("l001.txt"), mintensity, true);

            case F2:
                return new GPUImageLookupFilter(readAssetFile("vsco_f2.txt"), mintensity, true);
            case G02:
                return new GPUImageLookupFilter(readAssetFile("g002.txt"), mintensity, true);
            case M3:
                return new GPUImageLookupFilter(readAssetFile("vsco_m3.txt"), mintensity, true);

            case B04:
                return new GPUImageLookupFilter(readAssetFile("b004.txt"), mintensity, true);

            case C03:
                return new GPUImageLookupFilter(readAssetFile("c003.txt"), mintensity, true);

            case Z03:
                return new GPUImageLookupFilter(readAssetFile("z003.txt"), mintensity, true);

            case E02:
                return new GPUImageLookupFilter(readAssetFile("lr_e002.txt"), mintensity, true);

            case LV1:
                return new GPUImageLookupFilter(readAssetFile("vsco_lv1.txt"), mintensity, true);

            case P2:
                return new GPUImageLookupFilter(readAssetFile("vsco_p2.txt"), mintensity, true);

            case LV3:
                return new GPUImageLookupFilter(readAssetFile("vsco_lv3.txt"), mintensity, true);

            case F04:
                return new GPUImageLookupFilter(readAssetFile("f004.txt"), mintensity, true);

            case TEMPERATUREM:
                return new GPUImageLookupFilter("/assets/res/temperaturem.jpg", mintensity);

            case TEMPERATUREP:
                return new GPUImageLookupFilter("/assets/res/temperaturep.jpg", mintensity);

            case SATURATION:
                return new GPUImageSaturationFilter(mintensity);

            case EXPOSUREM:
                return new GPUImageLookupFilter("/assets/res/exposurem.jpg", mintensity);

            case EXPOSUREP:
                return new GPUImageLookupFilter("/assets/res/exposurep.jpg", mintensity);

            case CONTRASTM:
                return new GPUImageLookupFilter("/assets/res/contrastm.jpg", mintensity);
            case CONTRASTP:
                return new GPUImageLookupFilter("/assets/res/contrastp.jpg", mintensity);

            case FADE:
                return new GPUImageLookupFilter("/assets/res/fade.jpg", mintensity);

            case SHARPNESS:
                return new GPUImageSharpenFilter(mintensity * 0.4f);

            case CLARITY:
                return new GPUImageLookupFilter("/assets/res/clarityp.jpg", mintensity);

            case GRAIN:
                return new GPUImageGrainFilter("/assets/res/grain.jpg", mintensity * 0.5f);

            case VIGNETTE:
                return new GPUImageVignetteFilter("/assets/res/vignette.jpg", mintensity);

            case HIGHLIGHT:
                return new GPUImageLookupFilter("/assets/res/highlight.jpg", mintensity);

            case DARKNESS:
                return new GPUImageLookupFilter("/assets/res/darkness.jpg", mintensity);

            default:
                throw new IllegalStateException("No filter of that type!");
        }

    }

    /**
     * Picks a tint image by colortype at a fixed 0.3 intensity, so HIGHLIGHTTINT with 3 loads
     * "/assets/res/highlight3.jpg"; loadPreset only passes 0 to 5.
     */
    private GPUImageFilter createTintFilter(FilterType type, int colortype) {
        switch (type) {

            case HIGHLIGHTTINT:
                return new GPUImageLookupFilter("/assets/res/highlight" + String.valueOf(colortype)
                        + ".jpg", 0.3f);

            case DARKNESSTINT:
                return new GPUImageLookupFilter("/assets/res/darkness" + String.valueOf(colortype)
                        + ".jpg", 0.3f);

            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    public GPUImageView(Context context) {
        super(context);
        this.setup(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

    /**
     * Posting with zero delay queues renderNormal on the handler's looper rather than running it
     * here, so showEdited can still remove it if it has not run yet.
     */
    @Override
    public void showOriginal() {
        handler.postDelayed(renderNormal, 0);



    }



    /**
     * The last non-empty preset given to a ready renderer; showEdited applies it again.
     */
    private Document doc = null;

    /**
     * Does nothing while the renderer is not ready, and then does not store the document either. A
     * null or empty document installs a pass-through group but keeps the previous doc, so
     * showEdited later rebuilds the earlier preset.
     */
    public void loadPreset(Document document, boolean isRepresentation) {

        if (!renderer.isReady()) {
            return;
        }

        if (document == null || !document.hasContent()) {

            filter = new GPUImageFilterGroup(null);

            filter.addFilter(new GPUImageFilter());
            renderer.setFilter(filter);
            requestRender();

            return;
        }

        doc = document;

        filter = new GPUImageFilterGroup(null);

        Element rootElem = document.getRootElement(); // 获取根节点

        // Preset
        Element presetElem = rootElem.element("PRESET");
        // The PRESET element and its type and ratio attributes are read without null checks, so a
        // preset missing any of them throws NullPointerException. ratio is a percentage: "80"
        // gives 0.8.
        String presetType = presetElem.attribute("type").getValue();
        String presetRatio = presetElem.attribute("ratio").getValue();
        float pFloat = Float.valueOf(presetRatio) / 100;

        // A zero or negative ratio adds no preset; otherwise type goes to createFilter(String) as
        // a path.
        if (pFloat > 0f) {
            filter.addFilter(createFilter(presetType, pFloat));
        }

        // Temperature
        Element tempElem = rootElem.element("TEMPERATURE");
        if (tempElem != null) {
            Attribute attrRatio = tempElem.attribute("ratio");
            String tempRatio = attrRatio.getValue();

            float tFloat = Float.valueOf(tempRatio) / 100;


            // The sign picks the table and the magnitude sets the intensity: ratio -30 gives -0.3,
            // so TEMPERATUREM is added at 0.3, and ratio 0 adds nothing.
            if (tFloat > 0f) {

                filter.addFilter(createFilter(FilterType.TEMPERATUREP, Math.abs(tFloat)));
            } else if (tFloat < 0f) {

                filter.addFilter(createFilter(FilterType.TEMPERATUREM, Math.abs(tFloat)));

            }
        }

        // Saturation
        Element saturElem = rootElem.element("SATURATION");
        if (saturElem != null) {
            Attribute attrRatio = saturElem.attribute("ratio");
            String saturRatio = attrRatio.getValue();
            float sFloat = Float.valueOf(saturRatio) / 100;
            // Saturation is added whenever the element exists, at 1 plus the ratio: -20 gives 0.8,
            // and 0 gives 1.0.
            sFloat = 1f + sFloat;

            filter.addFilter(createFilter(FilterType.SATURATION, sFloat));
        }

        // Exposure
        Element exposElem = rootElem.element("EXPOSURE");
        if (exposElem != null) {

            Attribute attrRatio = exposElem.attribute("ratio");
            String exposRatio = attrRatio.getValue();
            float eFloat = Float.valueOf(exposRatio) / 100;

            eFloat *= 1.0f;

            // Same sign rule as temperature: 25 adds EXPOSUREP at 0.25, and -25 adds EXPOSUREM at
            // 0.25. Contrast below follows it too.
            if (eFloat > 0f) {

                filter.addFilter(createFilter(FilterType.EXPOSUREP, Math.abs(eFloat)));
            } else if (eFloat < 0f) {

                filter.addFilter(createFilter(FilterType.EXPOSUREM, Math.abs(eFloat)));

            }

        }

        // Contrast
        Element contrElem = rootElem.element("CONTRAST");
        if (contrElem != null) {

            Attribute attrRatio = contrElem.attribute("ratio");
            String contrRatio = attrRatio.getValue();
            float cFloat = Float.valueOf(contrRatio) / 100;
            cFloat *= 1.0f;

            if (cFloat > 0f) {

                filter.addFilter(createFilter(FilterType.CONTRASTP, Math.abs(cFloat)));
            } else if (cFloat < 0f) {

                filter.addFilter(createFilter(FilterType.CONTRASTM, Math.abs(cFloat)));
            }

        }

        // Clarity
        Element clarElem = rootElem.element("CLARITY");
        if (clarElem != null) {

            Attribute attrRatio = clarElem.attribute("ratio");
            String clarRatio = attrRatio.getValue();
            float cFloat = Float.valueOf(clarRatio) / 100;
            cFloat *= 1.0f;

            // Clarity, sharpness, grain, vignette, highlight, darkness and fade only act on
            // positive ratios; zero or negative values add nothing.
            if (cFloat > 0f) {
                filter.addFilter(createFilter(FilterType.CLARITY, cFloat));
            }

        }

        // Sharpness
        Element sharpElem = rootElem.element("SHARPNESS");
        if (sharpElem != null) {

            Attribute attrRatio = sharpElem.attribute("ratio");
            String sharpRatio = attrRatio.getValue();
            float shFloat = Float.valueOf(sharpRatio) / 100;

            if (shFloat > 0f) {
                filter.addFilter(createFilter(FilterType.SHARPNESS, shFloat));
            }

        }

        // Grain
        Element grainElem = rootElem.element("GRAIN");
        if (grainElem != null) {

            Attribute attrRatio = grainElem.attribute("ratio");
            String grainRatio = attrRatio.getValue();
            float gFloat = Float.valueOf(grainRatio) / 100;

            if (gFloat > 0f) {
                // Grain is scaled down twice: ratio 100 gives 1.0, dividing by 5 here gives 0.2,
                // and createFilter halves that to 0.1.
                filter.addFilter(createFilter(FilterType.GRAIN, gFloat / 5));
            }

        }

        // Vignette
        Element vignElem = rootElem.element("VIGNETTE");
        if (vignElem != null) {

            Attribute attrRatio = vignElem.attribute("ratio");
            String vignRatio = attrRatio.getValue();
            float vFloat = Float.valueOf(vignRatio) / 100;

            if (vFloat > 0f) {
                filter.addFilter(createFilter(FilterType.VIGNETTE, vFloat));
            }

        }

        // Highlight
        Element highlightElem = rootElem.element("HIGHLIGHT");

        if (highlightElem != null) {

            // colortype is optional. A value outside 0..5 is ignored, and a non-integer throws
            // NumberFormatException. The tint enters the group before the highlight filter;
            // DARKNESS below uses the same rules.
            if (highlightElem.attribute("colortype") != null) {

                String htype = highlightElem.attribute("colortype").getValue();

                int htypeInt = Integer.valueOf(htype);

                if (htypeInt >= 0 && htypeInt < 6) {
                    filter.addFilter(createTintFilter(
                            FilterType.valueOf("HIGHLIGHTTINT"), htypeInt));
                }

            }

            if (highlightElem.attribute("ratio") != null) {

                String pHighlight = highlightElem.attribute("ratio").getValue();

                float hFloat = Float.valueOf(pHighlight) / 100;
                if (hFloat > 0f) {
                    filter.addFilter(createFilter(FilterType.HIGHLIGHT, hFloat));
                }

            }



        }

        // Darkness
        Element darknessElem = rootElem.element("DARKNESS");

        if (darknessElem != null) {

            if (darknessElem.attribute("colortype") != null) {

                String dtype = darknessElem.attribute("colortype").getValue();

                int dtypeInt = Integer.valueOf(dtype);

                if (dtypeInt >= 0 && dtypeInt < 6) {
                    filter.addFilter(createTintFilter(
                            FilterType.valueOf("DARKNESSTINT"), dtypeInt));
                }

            }

            if (darknessElem.attribute("ratio") != null) {

                String pDarkness = darknessElem.attribute("ratio").getValue();

                float dFloat = Float.valueOf(pDarkness) / 100;

                if (dFloat > 0f) {
                    filter.addFilter(createFilter(FilterType.DARKNESS, dFloat));
                }
            }

        }

        // Fade
        Element pFadeElem = rootElem.element("FADE");

        if (pFadeElem != null) {

            // Unlike HIGHLIGHT and DARKNESS, FADE must carry a ratio attribute, or this line
            // throws NullPointerException.
            String preserFade = pFadeElem.attribute("ratio").getValue();

            float fFloat = Float.valueOf(preserFade) / 100;

            if (fFloat > 0f) {

                filter.addFilter(createFilter(FilterType.FADE, fFloat));
            }

        }

        // Filters enter the group in the fixed order of this method, preset first and fade last,
        // whatever order the elements have in the XML.
        renderer.setFilter(filter);

        requestRender();

    }

    /**
     * Shows the unedited image by giving the renderer a plain filter. The filter field and doc are
     * left alone so showEdited can rebuild.
     */
    private final Runnable renderNormal = new Runnable() {
        @Override
        public void run() {

            renderer.setFilter(new GPUImageFilter());

            requestRender();
        }
    };

    /**
     * Runs for both constructors. The requestRender here goes through the override and is dropped
     * unless the renderer is already ready.
     */
    private void setup(Context context) {

        this.context = context;

        renderer = new GPUImageRenderer(context);
        renderer.setView(this);
        requestRender();
    }

    public int getImageRotation() {
        return rotation;
    }

    public void setScaleType(GPUImageRenderer.ScaleType scaleType) {
        renderer.setScaleType(scaleType);
    }

    private int rotation = 0;

    /**
     * Only multiples of 90 are kept. degrees %= 360 maps 450 to 90, but Java keeps the sign, so
     * -90 stays -90 and, like 45, is ignored, leaving the previous rotation.
     */
    public void setImageRotation(int degrees) {
        degrees %= 360;
        if (degrees == 0 || degrees == 90 || degrees == 180 || degrees == 270) {
            rotation = degrees;
            renderer.setRotation(degrees);
        }
    }

    public int getOutputHeight() {
        return renderer.getOutputHeight();
    }

    public int getOutputWidth() {
        return renderer.getOutputWidth();
    }

    public int getResizedHeight() {
        return renderer.getResizedHeight();
    }

    public int getResizedWidth() {
        return renderer.getResizedWidth();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Drops requests until renderer.isReady() is true, so anything asked for before then is not
     * drawn until a later request.
     */
    @Override
    public void requestRender() {

        if (!renderer.isReady()) {
            return;
        }

        super.requestRender();

    }

    /**
     * Cancels a pending show-original post and reapplies the stored preset through loadPreset.
     */
    @Override
    public void showEdited() {

        handler.removeCallbacks(renderNormal);

        loadPreset(doc, true);

    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        if (this.ratio != 0) {
            int width = MeasureSpec.getSize(widthSpec);
            int height = MeasureSpec.getSize(heightSpec);

            // Fits the ratio inside the given size. With 1080x1920 and ratio 0.75, 1080/0.75 =
            // 1440 < 1920, so height becomes 1440. With 1080x900 and ratio 1.0, width shrinks to
            // 900. Both sizes are then forced EXACTLY.
            if (width / ratio < height) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
