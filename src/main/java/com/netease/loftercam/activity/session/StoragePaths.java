/*
 * Builds the app's folder paths once, when the class loads: the public Pictures directory plus
 * "/LOFTCam", and an "/Avatar" subfolder beneath that.
 */
package com.netease.loftercam.activity.session;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static final String loftcamDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/LOFTCam";
    static final String avatarDir = loftcamDir + "/Avatar";

    static {
        String avatarPath = avatarDir + File.separator + "avatar.jpg";
        String oldAvatarPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "loftcam_avatar.jpg";
    }
}
