// Stand-in for the phone's MediaStore images provider (authority "media"), which Robolectric leaves
// empty: an SQLite table over the image files of a folder (each sub-folder an album, or bucket), with
// the columns the app reads. It answers queries on content://media/external/images/media and on one
// image's uri, wrapping the selection in parentheses as the platform does (MediaQuery's GROUP BY rides
// on that), and deletes rows with their files. A file announced by ACTION_MEDIA_SCANNER_SCAN_FILE is
// added, as the phone's media scanner does.
package stubs.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory only, so its rows last only as long as this provider, where
        // the platform keeps them on disk across runs.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                + " _display_name TEXT, mime_type TEXT, _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " width INTEGER, height INTEGER, orientation INTEGER, datetaken INTEGER, date_added INTEGER,"
                + " date_modified INTEGER)");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** Lists the image (JPEG or PNG) files under this folder, or this one file; a file listed already is read again. */
    public void scan(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                scan(child);
            }
            return;
        }
        String name = file.getName();
        String lower = name.toLowerCase(Locale.ROOT);
        // The type comes from the file name's extension alone, and only JPEG and PNG are listed,
        // where the phone's scanner also takes other image formats such as GIF and WebP.
        String mimeType = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png" : null;
        if (mimeType == null || !file.isFile()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int orientation = 0;
        long dateTaken = file.lastModified();
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            orientation = tag == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : tag == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : tag == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (taken != null) {
                dateTaken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT).parse(taken).getTime();
            }
        } catch (IOException | ParseException e) {
            // no readable EXIF: orientation 0, taken when last modified
        }
        File folder = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        values.put(MediaStore.Images.Media.WIDTH, Math.max(options.outWidth, 0));
        values.put(MediaStore.Images.Media.HEIGHT, Math.max(options.outHeight, 0));
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        db.insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(IMAGES, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        if (where == null) {
            return null;
        }
        String columns = projection == null ? "*" : String.join(", ", projection);
        Cursor cursor = db.rawQuery("SELECT " + columns + " FROM images WHERE " + where
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder), args.toArray(new String[0]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        if (where == null) {
            return 0;
        }
        String[] whereArgs = args.toArray(new String[0]);
        Cursor cursor = db.rawQuery("SELECT _data FROM images WHERE " + where, whereArgs);
        try {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        } finally {
            cursor.close();
        }
        int count = db.delete("images", where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(IMAGES, null);
        }
        return count;
    }

    /** The where clause for an images uri (all, or one by its id), or null for any other uri. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String where;
        String id = uri.getLastPathSegment();
        if (uri.equals(IMAGES)) {
            where = "1";
        } else if (id != null && id.matches("\\d+") && Uri.withAppendedPath(IMAGES, id).equals(uri)) {
            where = "_id = ?";
            args.add(id);
        } else {
            // Any other uri, such as a thumbnail or video one, gives null from query and 0 from
            // delete, where the platform's provider serves those tables.
            return null;
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the platform gives a directory type for the images collection
        // and the image's MIME type for one image.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("images enter through scan() or ACTION_MEDIA_SCANNER_SCAN_FILE");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
