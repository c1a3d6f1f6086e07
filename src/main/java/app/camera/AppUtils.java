package app.camera;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * File, uri and package helpers of the camera app.
 */
public class AppUtils {

    /**
     * Creates the folder and its parents when missing.
     */
    public static void initStorage(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The MediaStore uri of the image at this path, or null when the media store does not list it.
     */
    public static Uri getUriFromPath(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{path}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * The media store uri of the file, else its file uri; null when the file does not exist.
     */
    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Uri uri = getUriFromPath(context, path);
        return uri != null ? uri : Uri.fromFile(file);
    }

    /**
     * The file path behind a file or media store uri; null for a null uri or one without a path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * True for a non-null path of an existing file.
     */
    public static boolean isValidPath(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Lets this app read a content uri it was handed (e.g. by a picker) before the picture behind
     * it is decoded; file uris need nothing.
     */
    public static void prepareUri(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Draws the view at its laid-out size; null while it has no size.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
