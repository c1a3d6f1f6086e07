/*
 * Reads MediaStore through the ContentResolver to build an album list and the contents of one
 * album, returning each row as a map from column name to string value. queryBuckets reduces images
 * or videos to one row per bucket, with the bucket holding the newest item first, and moves the
 * camera bucket to the end. queryMedia lists one bucket's items by BUCKET_ID, with orientation and
 * size for images or duration for videos. Both return null when no cursor comes back or an
 * exception happens before the list is created.
 */
package media.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaQuery {
    
    /**
     * 查询bucket
     */
    public static List<Map<String, String>> queryBuckets(Context context, boolean isVideo) {
        // The image column constants serve both tables. Images append ORIENTATION, giving five
        // columns against four for video.
        String[] buckets = new String[] {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN, 
                MediaStore.Images.Media.DATA
        };
        
        String[] destBuckets;
        Uri imageMediaUri;
        if (isVideo) {
            destBuckets = buckets;
            imageMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            destBuckets = new String[buckets.length + 1];
            for (int i = 0; i < buckets.length; i++) {
                destBuckets[i] = buckets[i];
            }
            destBuckets[destBuckets.length - 1] = MediaStore.Images.Media.ORIENTATION;
            imageMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        
        List<Map<String, String>> list = null;
        Cursor cursor = null;
        Map<String, String> defaultMap = null;
        String cameraDirHash = CameraPaths.cameraDirHash;
        // Only the CN country code renames the camera bucket below.
        boolean isChinese = "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
        try {
            // 排序,按日期的最大值排序
            String sortOrder = "MAX(datetaken) DESC";

            // 通过 selection 拼接 GROUP BY, 按前两列分组
            String groupBy = "1) GROUP BY 1,(2";
            
            // When the provider wraps the selection in parentheses, this reads WHERE (1) GROUP BY
            // 1,(2). That groups on the first two projected columns, bucket id and display name,
            // so each bucket becomes one row, and MAX(datetaken) DESC puts the bucket with the
            // newest item first.
            cursor = context.getContentResolver().query(
                    imageMediaUri,
                    destBuckets, groupBy, null, sortOrder);

            // A null cursor leaves list null; a query with no rows gives an empty list.
            if (cursor != null) {
                list = new ArrayList<Map<String,String>>();
                
                while (cursor.moveToNext()) {
                    Map<String, String> bucketMap = new HashMap<String, String>();
                    bucketMap.put(MediaStore.Images.Media.BUCKET_ID, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
                    bucketMap.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    bucketMap.put(MediaStore.Images.Media.DATA, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    if (!isVideo) {
                        bucketMap.put(MediaStore.Images.Media.ORIENTATION, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                    }
                    // The row whose BUCKET_ID equals CameraPaths.cameraDirHash is held back and,
                    // on CN locales, renamed to 相册. It is appended after all the others, so when
                    // present it is always last; if several rows matched, only the last one would
                    // be kept.
                    if (("" + cameraDirHash).equalsIgnoreCase(bucketMap.get(MediaStore.Images.Media.BUCKET_ID))) {
                        if (isChinese) {
                            bucketMap.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "相册");
                        }
                        defaultMap = bucketMap;
                        continue;
                    }
                    list.add(bucketMap);
                }
                if (defaultMap != null) {
                    list.add(defaultMap);
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An exception part way through the loop returns the rows read so far, without the
        // held-back camera bucket.
        return list;
    }
    
    /**
     * 查询媒体
     */
    public static List<Map<String, String>> queryMedia(Context context, String bucketId, boolean isVideo, boolean asc) {
        String[] mediaProjection = new String[] { BaseColumns._ID, 
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_MODIFIED, 
                MediaStore.Images.Media.DATA
        };
        
        String[] callDestProjection;
        String sortOrder = null;
        Uri imageMediaUri;
        // The bucket id is bound through selectionArgs rather than placed into the SQL text.
        String selection = MediaStore.Images.Media.BUCKET_ID + " = ? ";
        
        if (isVideo) {
            imageMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            callDestProjection = new String[] {BaseColumns._ID,MediaStore.Video.VideoColumns.TITLE,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DURATION};
            // 排除时长超过半小时的视频
            final int locommingMaxDuration = 1000 * 60 * 30;
            // 1000 × 60 × 30 = 1,800,000 ms, so videos longer than 30 minutes are filtered out by
            // the query itself.
            selection += " AND " + MediaStore.Video.VideoColumns.DURATION + " <= " + locommingMaxDuration;
        } else {
            // Images add ORIENTATION, WIDTH and HEIGHT after the four shared columns, 4 + 3 = 7 in
            // all. i continues from 4, so each one lands in the next free cell.
            callDestProjection = new String[mediaProjection.length + 3];
            int i = 0;
            for (; i < mediaProjection.length; i++) {
                callDestProjection[i] = mediaProjection[i];
            }
            
            callDestProjection[i ++] = MediaStore.Images.Media.ORIENTATION;
            callDestProjection[i ++] = MediaStore.Images.Media.WIDTH;
            callDestProjection[i ++] = MediaStore.Images.Media.HEIGHT;
            
            imageMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        
        String[] selectionArgs = new String[] {bucketId};

        // The Images DATE_TAKEN name is used for both tables. asc set to true sorts oldest first.
        sortOrder = MediaStore.Images.Media.DATE_TAKEN + (asc ? " ASC" : " DESC");
        
        //查询的结果
        List<Map<String, String>> list = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    imageMediaUri,
                    callDestProjection, selection, selectionArgs, sortOrder);
            
            if (cursor != null) {
                list = new ArrayList<Map<String, String>>();
                
                while (cursor.moveToNext()) {
                    Map<String, String> mediaMap = new HashMap<String, String>();
                    // Every value is read with getString, so numeric columns such as width or
                    // duration arrive as text and callers must parse them.
                    mediaMap.put(BaseColumns._ID, cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));
                    mediaMap.put(MediaStore.Images.Media.TITLE, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
                    mediaMap.put(MediaStore.Images.Media.DATA, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    
                    if (isVideo) {
                        mediaMap.put(MediaStore.Video.Media.DURATION, cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    } else {
                        mediaMap.put(MediaStore.Images.Media.ORIENTATION, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                        mediaMap.put(MediaStore.Images.Media.WIDTH, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                        mediaMap.put(MediaStore.Images.Media.HEIGHT, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                    }
                    list.add(mediaMap);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null when no cursor was returned. An exception during the loop returns the rows read
        // before it.
        return list;
    }
}
