/*
 * Downloads a list of filter images in parallel, one DownloadThread per FilterItem, and reports
 * their combined byte progress. Each thread saves its image to app-private storage, re-encodes it
 * with BitmapCodec into a .txt file, deletes the .jpg, and then marks or inserts the filter's
 * database row through FilterQuery. The threads are created only by startDownloads, so it must run
 * before getProgress. Failures are reported to the shared Handler.
 */
package com.netease.loftercam.entity.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import app.camera.common.util.BitmapCodec;
import app.camera.FilterQuery;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FilterDownloader {
    private Context context;
    private List<FilterItem> items;
    private DownloadThread[] threads;
    private Handler handler;
    private int count = 0;

    /**
     * Worker for one item. totalBytes and downloaded are volatile because this thread writes them
     * while getProgress reads them from another thread.
     */
    private class DownloadThread extends Thread {
        private String baseName;
        private String url;
        private Context context;
        private String filterName;
        private int filterId;

        public volatile int totalBytes = 0, downloaded = 0;

        /**
         * baseName receives the item's thumb URL and names both the .jpg and the .txt file; id
         * receives the item's sort order and is the FilterQuery key.
         */
        public DownloadThread(Context context, String url, String baseName,
                              String name, int id) {
            super();
            this.baseName = baseName;
            this.url = url;
            this.context = context;
            this.filterName = name;
            this.filterId = id;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(this.url);

                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(5 * 1000);
                con.setRequestMethod("GET");
                con.setDoInput(true);
                con.connect();
                // getContentLength returns -1 when the server sends no length; the total then
                // stays one byte ahead of what has arrived until the whole body has been read.
                int length = con.getContentLength();
                totalBytes = length < 0 ? 1 : length;
                String filename = baseName + ".jpg";
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = con.getInputStream();
                    // Mode 0 is MODE_PRIVATE, so a file left by an earlier download with the same
                    // name is overwritten.
                    os = context.openFileOutput(filename, 0);
                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    while ((offset = is.read(buffer)) > 0) {
                        os.write(buffer, 0, offset);
                        // With no content length, after a first 1024-byte read totalBytes is 1025
                        // while downloaded is 1024, so the progress ratio stays below 1.
                        if (length < 0) {
                            totalBytes = downloaded + offset + 1;
                        }
                        downloaded += offset;
                    }
                    // When the stream ends, the unknown-length total is set to the bytes read, so
                    // this thread then reports exactly 1.
                    if (length < 0) {
                        totalBytes = downloaded;
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    con.disconnect();
                }

                String imagePath = context.getFileStreamPath(filename).toString();
                Bitmap pic = BitmapFactory.decodeFile(imagePath);
                //save jpg as txt (remove extension jpg, add txt )
                String b64 = BitmapCodec.encodeToString(pic);
                os = context.openFileOutput(baseName + ".txt",
                        Context.MODE_PRIVATE);
                os.write(b64.getBytes());
                os.close();
                context.deleteFile(baseName + ".jpg");
                String textPath = context.getFileStreamPath(baseName + ".txt")
                        .toString();

                // The row is matched by the item's sort order. An existing row is flagged as new;
                // otherwise rows are renumbered from 1 before the new one is inserted.
                FilterTable filter = FilterQuery.findRandomById(this.filterId);

                if (filter != null) {
                    filter.newFlag = 1;
                    filter.save();
                } else {
                    // filter not exists in db, insert new filter
                    FilterQuery.renumberFrom(1);
                    FilterQuery.insertFilter(textPath, this.filterName, this.filterId, this.baseName, 1, imagePath, 1, 1, 0, 0);
                }

            } catch (Exception e) {
                // report the failed download to the handler
                handler.sendEmptyMessage(4658);
                // An exception without a message is still reported to the handler but is not
                // logged.
                if (e.getMessage() != null) {
                    Log.e("ImageFilterEngine", e.getMessage());
                }
            }
        }
    }

    /**
     * A null list gives count 0 and an empty thread array. The list is kept by reference: items
     * added later are not downloaded, and removed ones make items.get(i) throw.
     */
    public FilterDownloader(Context context, List<FilterItem> items,
                            Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
        if (this.items != null) {
            this.count = items.size();
        }
        threads = new DownloadThread[count];
    }

    /**
     * Returns false only for a null list; otherwise it starts every thread and returns at once
     * without waiting for them.
     */
    public boolean startDownloads() {
        if (this.items == null) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            FilterItem item = items.get(i);
            threads[i] = new DownloadThread(context, item.getUrl(),
                    item.getThumbUrl(), item.getName(), item.getSortOrder());
            threads[i].start();
        }

        return true;
    }

    /**
     * Returns the fraction of bytes received across all items. Call it only after startDownloads,
     * since the thread slots are null before then. With no items the result is NaN (0/0), and a
     * thread that has not connected yet adds 0 to both sums.
     */
    public double getProgress() {
        int max = 0, total = 0;
        for (int i = 0; i < count; i++) {
            // downloaded is read first: totalBytes is raised before it, so total never passes max
            total += threads[i].downloaded;
            max += threads[i].totalBytes;
        }
        return 1.0 * total / max;
    }
}
