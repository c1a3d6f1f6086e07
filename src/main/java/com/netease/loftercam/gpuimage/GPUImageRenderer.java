// Stand-in for the editor's GPU renderer (OpenGL does not run under Robolectric): the filters run
// on the pixels and the GL surface is only cleared, so a device shows no live preview.
package com.netease.loftercam.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the picture a GPUImageView shows, its current filter chain and its sizes. The filters run
 * on the pixels (GPUImageFilter.apply), so processBitmap needs no GL context: it works on any
 * thread and for views that are never on screen. The GL surface is only cleared.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    public interface OnLoadingFinishListener {
        void onLoadingFinish();
    }

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    /**
     * Longest side of the picture kept for display.
     */
    private static final int MAX_SIDE = 1280;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView view;
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private OnLoadingFinishListener loadingFinishListener;

    public GPUImageRenderer(Context context) {
        this.context = context;
    }

    public void setView(GLSurfaceView view) {
        this.view = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Ready once the view is wired: the chain can be built and applied from then on.
     */
    public boolean isReady() {
        return view != null;
    }

    public void setOnLoadingFinishListener(OnLoadingFinishListener listener) {
        this.loadingFinishListener = listener;
    }

    public void setImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        loaded(BitmapFactory.decodeFile(path, options));
    }

    public void setImage(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            is = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            loaded(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            loaded(null);
        }
    }

    /**
     * Shows the bitmap at once; no loading-finished call, as nothing was loaded.
     */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        render();
    }

    private static int sampleSize(int w, int h) {
        int sample = 1;
        while (Math.max(w, h) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The listener is called on the main thread once the picture's size is known.
     */
    private void loaded(Bitmap bitmap) {
        image = bitmap;
        render();
        if (loadingFinishListener != null && bitmap != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingFinishListener.onLoadingFinish();
                }
            });
        }
    }

    /**
     * @param rect fractions (0..1) of the current picture to keep
     */
    public void setCrop(RectF rect) {
        if (image == null) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        image = Bitmap.createBitmap(image, (int) (rect.left * w), (int) (rect.top * h),
                (int) (rect.width() * w), (int) (rect.height() * h));
        render();
    }

    /**
     * Turns the picture by 0, 90, 180 or 270 degrees.
     */
    public void setRotation(int degrees) {
        if (image == null || degrees == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        render();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        render();
    }

    public void onRatioChanged() {
        render();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * The bitmap through the given chain; the bitmap itself when the chain is null.
     */
    public Bitmap processBitmap(Bitmap bitmap, GPUImageFilter filter) {
        if (bitmap == null || filter == null) {
            return bitmap;
        }
        return filter.apply(context, bitmap);
    }

    public int getOutputWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getOutputHeight() {
        return image == null ? 0 : image.getHeight();
    }

    /**
     * Width of the picture as fitted into the view (CENTER_INSIDE) or filling it (CENTER_CROP).
     */
    public int getResizedWidth() {
        return Math.round(getOutputWidth() * fitScale());
    }

    public int getResizedHeight() {
        return Math.round(getOutputHeight() * fitScale());
    }

    private float fitScale() {
        if (image == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return 1f;
        }
        float sw = (float) view.getWidth() / image.getWidth();
        float sh = (float) view.getHeight() / image.getHeight();
        return scaleType == ScaleType.CENTER_CROP ? Math.max(sw, sh) : Math.min(sw, sh);
    }

    private void render() {
        if (view != null) {
            view.requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
