/*
 * A CursorLoader preset to query external MediaStore images with MIME type image/jpeg,
 * newest-modified first. It returns id, file path, bucket id and name, date added, width and
 * height. Both album loaders read these columns; LoftAlbumLoader reads width and height by the
 * literal names "width" and "height".
 */
package app.camera;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class ImageCursorLoader extends CursorLoader {

    final String[] projection = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    public ImageCursorLoader(Context context) {
        super(context);
        setProjection(projection);
        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Descending order puts each bucket's most recently modified image first, and the loaders
        // take that row as the album title and date.
        setSortOrder(MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        setSelection(MediaStore.Images.Media.MIME_TYPE + "=?");
        setSelectionArgs(new String[] { "image/jpeg" });
    }
}
