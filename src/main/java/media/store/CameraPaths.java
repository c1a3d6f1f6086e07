package media.store;

import android.annotation.TargetApi;
import android.os.Environment;

/**
 * 相机路径
 */
@TargetApi(8)
public class CameraPaths {
	
	/**
	 * dcim路径
	 */
	public static final String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
	
	/**
	 * 相机目录
	 */
	public static final String cameraDir = (dcimDir == null || !dcimDir.endsWith("/Camera")) ? dcimDir + "/Camera" : dcimDir;
	
	/**
	 * 相机目录的hashCode
	 */
	public static final String cameraDirHash = String.valueOf(cameraDir.toLowerCase().hashCode());
}
