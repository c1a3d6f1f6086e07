/*
 * Groups the device's JPEG images into albums by MediaStore bucket and adds a leading "ALL"
 * category that holds every image. loadAlbums registers callbacks with the activity's support
 * LoaderManager, and ImageCursorLoader supplies the cursor. onLoadFinished walks the rows and
 * builds one FilterCategory per bucket. It then hands the list to AlbumCallback, with "ALL" at
 * index 0.
 */
package app.camera;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.ezxr.loftercam.R;

import java.util.ArrayList;
import java.util.List;

import app.model.FilterCategory;

public class AlbumLoader {

    /**
     * Receives the built album list on each load the loader delivers.
     */
    public interface AlbumCallback {
        void onAlbumsLoaded(List<FilterCategory> data);
    }

    /**
     * Uses loader id 0, the same id LoftAlbumLoader uses, in the activity's LoaderManager.
     */
    public static void loadAlbums(FragmentActivity context, AlbumCallback callback) {
        LoaderManager lm = context.getSupportLoaderManager();
        lm.initLoader(0, null, new AlbumLoaderCallbacks(context, callback));
    }

    static class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        Context context;
        AlbumCallback callback;

        public AlbumLoaderCallbacks(Context context, AlbumCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new ImageCursorLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cor) {
            // A null cursor ends the pass without invoking the callback.
            if (cor == null) {
                return;
            }

            List<FilterCategory> albums = new ArrayList<FilterCategory>();
            // Collects every row of the cursor and is inserted at index 0 only after the loop.
            FilterCategory allCategory = new FilterCategory();
            allCategory.setSubtitle(context.getString(R.string.all_image));
            allCategory.setKey("ALL");

            // Rows arrive newest-modified first, per ImageCursorLoader's sort. So the first row
            // seen for a bucket sets that album's title path and its DATE_ADDED duration.
            while (cor.moveToNext()) {
                int id = cor.getInt(cor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                String key = cor.getString(cor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                String name = cor.getString(cor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                String path = cor.getString(cor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                FilterCategory category = new FilterCategory();
                category.setKey(key);
                category.setSubtitle(name);
                // contains and indexOf compare this fresh category, holding only key and subtitle,
                // against existing ones through FilterCategory's equals. On a match the image is
                // appended to the existing album, so the lookup is a linear scan for each row.
                if (!albums.contains(category)) {
                    category.setTitle(path);
                    category.addOption(id, path);
                    long time = cor.getLong(cor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
                    category.setDuration(time);
                    albums.add(category);
                } else {
                    int index = albums.indexOf(category);
                    albums.get(index).addOption(id, path);
                }
                allCategory.addOption(id, path);
            }
            // With no rows, "ALL" keeps no title but is still added. A non-null cursor therefore
            // always yields at least one entry.
            if (allCategory.getOptionNames().size() > 0) {
                // The title becomes the first name added, which comes from the first and newest
                // row.
                allCategory.setTitle(allCategory.getOptionNames().get(0));
            }
            albums.add(0, allCategory);

            // A null callback makes the load run with no result delivered.
            if (callback != null) {
                callback.onAlbumsLoaded(albums);
            }
        }

        /**
         * Nothing is released here; CursorLoader manages the cursor it produced.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
