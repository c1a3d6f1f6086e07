/*
 * Sets up the camera preview and maps touches to focus areas, using the screen size captured at
 * construction. applyPreviewLayout sets NV21 format, picks a supported preview size with
 * chooseSupportedSize and resizes the SurfaceView when the preview's aspect ratio differs from the
 * screen's. calcTouchFocusRect turns a touch point into a rectangle in the -1000..1000 Camera.Area
 * range. Both methods read the current camera parameters, so they need an open camera.
 */
package app.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.util.List;

public class CameraPreview {

    private int screenWidth;
    private int screenHeight;

    public CameraPreview(Context context) {
      screenWidth = ScreenUtils.getScreenWidth(context);
       screenHeight = ScreenUtils.getScreenHeight(context);
    }


    /**
     * 应用最匹配的预览view的图像分辨率
     *
     */
    public void applyPreviewLayout(Camera camera, int ratio, SurfaceView surfacePreview) {

        Camera.Parameters p = camera.getParameters();
        p.setPreviewFormat(ImageFormat.NV21);
        // Passing 0 or 1 as ratio chooses the search strategy.
        Size bestSize = chooseSupportedSize(p.getSupportedPreviewSizes(), screenWidth, screenHeight, ratio);
        p.setPreviewSize(bestSize.width, bestSize.height);
        camera.setParameters(p);

        // Both ratios are height over width. Example: a screen 1080 wide and 1920 high gives 1.78,
        // and a 1440x1080 preview gives 0.75, a difference above 0.1.
        double screenRatio = (double) screenHeight / screenWidth;
        double previewRatio = (double) (bestSize.height) / (bestSize.width);
        double diff = screenRatio - previewRatio ;

        //如果相机预览大小和屏幕的比例差距在0.1以上需要应用新大小
        if (diff < -0.1 || diff > 0.1) {
            // The view is screenHeight wide and screenHeight / previewRatio high: 1920 by 2560 in
            // the example, centered in the parent.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenHeight, (int)(screenHeight / previewRatio));;
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfacePreview.setLayoutParams(lp);
        } else {
            // -1 is MATCH_PARENT, so a preview within 0.1 of the screen ratio fills the parent.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfacePreview.setLayoutParams(lp);
        }

    }
    /**
     * ratio 为 0 时，先在宽高比相差 0.2 以内的分辨率中找高度最接近的，找不到再直接找高度最接近的；
     * ratio 为 1 时，先找高度相同且宽度最接近的，找不到再按 ratio 为 0 的方式查找。
     */
    private Size chooseSupportedSize(List<Size> sizes, int w, int h, int ratio) {
        // Every loop uses a strict "<", so among equal candidates the first in the list wins.
        // Example with ratio 0, w 1920 and h 1080: both 1280x720 and 1920x1080 have ratio 1.78,
        // and 1920x1080 wins with a height difference of 0.
        double screenRatio = (double) w / h;
        Size best = null;
        if (sizes == null) return null;
        if (0 == ratio) {
            Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;


            // 优先找高度相近且宽高比也相近的那个
            for (Size size : sizes) {
                double ratio2 = (double) size.width / size.height;
                //比例差在0.2以内的
                if (Math.abs(ratio2 - screenRatio) > 0.2) continue;
                //从比例差在0.2以内的中选择高度差最小的那个
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
            if (optimalSize != null) return optimalSize;


            // 如果未找到相近比例的清晰度，直接选择高度相近的那个
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }

            return optimalSize;
        } else if (1 == ratio) {
            // ratio 1 first requires an exact height match and then takes the nearest width.
            double result = Double.MAX_VALUE;
            for (Size size : sizes) {
                if(size.height!=h){
                    continue;
                }
                if (Math.abs(size.width - w) < result) {
                    best = size;
                    result = Math.abs(size.width - w);
                }
            }
            if (best == null) {
                result = Double.MAX_VALUE;
                for (Size size : sizes) {
                    double ratio2 = (double) size.width / size.height;
                    //比例差在0.2以内的
                    if (Math.abs(ratio2 - screenRatio) > 0.2) continue;
                    //从比例差在0.2以内的中选择高度差最小的那个
                    if (Math.abs(size.height - h) < result) {
                        best = size;
                        result = Math.abs(size.height - h);
                    }
                }
                // result is still MAX_VALUE here, because nothing was chosen in the filtered pass.
                if (best == null) {
                    for (Size size : sizes) {
                        if (Math.abs(size.height - h) < result) {
                            best = size;
                            result = Math.abs(size.height - h);
                        }
                    }
                }
            }
            return best;

        }
        // Any ratio other than 0 or 1 returns null.
        return best;
    }


    /**
     * Convert touch position x:y to {@link Camera.Area} position (将 x:y 触点坐标转成区域坐标位置 )-1000:-1000 to 1000:1000.
     * 根据聚焦框的宽度 focusViewWidth 将预览界面划分（使用小块方形区域聚焦）
     * */
    public Rect calcTouchFocusRect(float x, float y,float rate, Camera camera) {
        // The box side is 200 area units times rate.
        int focusViewWidth = Float.valueOf(200*rate).intValue();
        // 取不到预览尺寸时不聚焦
        Size size = getPreviewSize(camera);
        if (size == null) return null;
        // x is scaled against screenHeight and y against screenWidth. Example: x = 960 with
        // screenHeight 1920 maps to 0.
        int centerX = (int) (x / screenHeight * 2000 - 1000);
        int centerY = (int) (y / screenWidth * 2000 - 1000);

        // 从触点坐标将矩形区域的左上角和右下角都收缩 [矩形大小的一半]
        int left = clamp(centerX - (focusViewWidth / 2), -1000, 1000);
        int top = clamp(centerY - (focusViewWidth / 2), -1000, 1000);
        int right = clamp(left + focusViewWidth, -1000, 1000);
        int bottom = clamp(top + focusViewWidth, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }
    /**
     * 获取相机预览界面的宽高大小
     * */
    private Size getPreviewSize(Camera camera) {
        // Reads the live camera parameters each time; a null camera yields null, so no focus
        // rectangle is built.
        return camera != null ? camera.getParameters().getPreviewSize() : null;
    }
    /**
     * 限制取值在 [min, max] 之间
     * */
    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }
}
