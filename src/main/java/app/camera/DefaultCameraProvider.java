/*
 * Opens the camera with the framework's Camera.open(int), which requires API level 9.
 */
package app.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(9)
public class DefaultCameraProvider implements CameraHolder.CameraProvider {
    @Override
    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }
}
