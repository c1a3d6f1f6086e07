/*
 * Builds the same bucket albums as AlbumLoader, with two differences. It skips images under 200 px
 * in either dimension. It also moves images from the bucket named "LOFTCam" into a separate
 * category, keeping them out of the album list and out of "ALL". Both results go to
 * LoftAlbumCallback together.
 */
package app.camera;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.ezxr.loftercam.R;

import java.util.ArrayList;
import java.util.List;

import app.model.FilterCategory;

public class LoftAlbumLoader {

    public interface LoftAlbumCallback {
        /**
         * loftCategory is null when no "LOFTCam" image passed the size filter.
         */
        void onLoftAlbumsLoaded(List<FilterCategory> data, FilterCategory loftCategory);
    }

    /**
     * Uses loader id 0, the same id AlbumLoader uses, in the activity's LoaderManager.
     */
    public static void loadLoftAlbums(FragmentActivity context, LoftAlbumCallback callback) {
        LoaderManager lm = context.getSupportLoaderManager();
        lm.initLoader(0, null, new LoftAlbumLoaderCallbacks(context, callback));
    }

    static class LoftAlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        Context context;
        LoftAlbumCallback callback;

        public LoftAlbumLoaderCallbacks(Context context, LoftAlbumCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new ImageCursorLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cor) {
            if (cor == null) {
                return;
            }

            List<FilterCategory> albums = new ArrayList<FilterCategory>();
            FilterCategory allCategory = new FilterCategory();
            allCategory.setSubtitle(context.getString(R.string.all_pic_start));
            allCategory.setKey("ALL");

            // The rewind below matters because a loader can deliver the same cursor again. That
            // cursor would otherwise still sit past its last row from the previous pass and yield
            // nothing.
            FilterCategory loftCategory = null;

            // 重置游标，从第一条开始遍历
            cor.moveToPosition(-1);

            while (cor.moveToNext()) {
                String path = cor.getString(cor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                // 过滤尺寸低于200*200的图片
                int width = cor.getInt(cor.getColumnIndexOrThrow("width"));
                int height = cor.getInt(cor.getColumnIndexOrThrow("height"));
                // Both sizes at 0 means MediaStore lacks them. Only the bounds are then decoded
                // from the file, without loading pixels. A failed decode sets them to -1, so the
                // image is skipped.
                if (width == 0 && height == 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    width = options.outWidth;
                    height = options.outHeight;
                }
                // Both sides must be at least 200; for example, 1920×150 is skipped.
                if (width < 200 || height < 200) {
                    continue;
                }

                int id = cor.getInt(cor.getColumnIndex(MediaStore.Images.Media._ID));
                String key = cor.getString(cor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String name = cor.getString(cor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                // Null key or name become "" so that the equality lookups and the "LOFTCam" check
                // never see null.
                key = (key == null) ? "" : key;
                name = (name == null) ? "" : name;
                // An exact, case-sensitive match on the bucket display name. The continue below
                // keeps these images out of "ALL" as well.
                if ("LOFTCam".equals(name)) {
                    // Title path and date come from the first, newest matching row. No key or
                    // subtitle is ever set on this category.
                    if (loftCategory == null) {
                        loftCategory = new FilterCategory();
                        loftCategory.setTitle(path);
                        loftCategory.setDuration(cor.getLong(cor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)));
                    }
                    loftCategory.addOption(id, path);
                    continue;
                } else {
                    FilterCategory category = new FilterCategory();
                    category.setKey(key);
                    category.setSubtitle(name);
                    // Same grouping as AlbumLoader: FilterCategory's equals on the
                    // key-and-subtitle category finds an existing album, or else this row starts a
                    // new one.
                    if (!albums.contains(category)) {
                        category.setTitle(path);
                        category.addOption(id, path);
                        category.setDuration(cor.getLong(cor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)));
                        albums.add(category);
                    } else {
                        int index = albums.indexOf(category);
                        albums.get(index).addOption(id, path);
                    }
                }
                allCategory.addOption(id, path);
            }
            // "ALL" is titled with its first added name; with no qualifying image it stays
            // untitled but is still placed first.
            if (allCategory.getOptionNames().size() > 0) {
                allCategory.setTitle(allCategory.getOptionNames().get(0));
            }
            albums.add(0, allCategory);

            if (callback != null) {
                callback.onLoftAlbumsLoaded(albums, loftCategory);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
