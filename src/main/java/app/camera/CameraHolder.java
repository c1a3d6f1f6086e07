/*
 * Opens cameras by id through a CameraProvider, here always a new DefaultCameraProvider.
 */
package app.camera;

import android.hardware.Camera;

public class CameraHolder {
    public interface CameraProvider {
        Camera openCamera(int cameraId);
    }

    private final CameraProvider provider = new DefaultCameraProvider();

    public Camera openCamera(int cameraId) {
        return provider.openCamera(cameraId);
    }
}
