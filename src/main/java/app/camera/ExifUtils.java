/*
 * Static helpers for image orientation and EXIF data, plus one typeface helper. Rotation is read
 * either from MediaStore's ORIENTATION column or from the EXIF orientation tag, and can be written
 * back to the tag. copyExifMetadata merges all EXIF fields of one JPEG into another. It gets a
 * writable set for each file from readOutputSet and matches directories by type through
 * findOrCreateDirectory. It then rewrites the target losslessly through a temporary file.
 */
package app.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class ExifUtils {

    /**
     * Loads the font from the asset path on every call, with no caching. A missing asset makes
     * createFromAsset throw a RuntimeException.
     */
    public static void applyAssetTypeface(Context context, String typeface, TextView textView) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), typeface);
        textView.setTypeface(tf);
    }

    /**
     * Returns the ORIENTATION column of the first row, in degrees. It returns 0 when the query
     * yields a null cursor or no rows.
     */
    public static int getOrientationFromUri(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                null, null, null);
        int result = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. For example, ORIENTATION_ROTATE_90 gives
     * 90. A missing tag, the flip and transpose values, a null path and an IOException all give 0,
     * so callers cannot tell them apart.
     */
    public static int getExifOrientation(String path) {
        int result = 0;
        if (path == null) {
            return result;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int value = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (value) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    result = 0;
                    break;
            }
        } catch (IOException e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The inverse of getExifOrientation. 90, 180 and 270 map to the rotate tags, and any other
     * value, such as -90 or 360, writes ORIENTATION_NORMAL. saveAttributes rewrites the file in
     * place, and IO errors are only printed.
     */
    public static void setExifOrientation(String path, int degree) {
        if (path == null) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            switch (degree) {
                case 90:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                case 0:
                default:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 将srcFile的exif数据无损写入distFile
    public static boolean copyExifMetadata(File srcFile, File distFile) {
        // Returns true only when the rewrite, the delete of distFile and the rename of the temp
        // file all succeed. The temp path is distFile plus ".tmp", so any file already there is
        // overwritten.
        File tempFile = null;
        FileOutputStream fos = null;
        OutputStream os = null;
        boolean result = false;
        try {
            String tempPath = distFile.getAbsolutePath() + ".tmp";
            tempFile = new File(tempPath);

            // 获取exif，默认字节序为Intel('I' = 73)
            TiffOutputSet srcSet = readOutputSet(srcFile, 73);
            // The source's byte order is the default here, so a target without EXIF gets a fresh
            // set in matching order. A target whose own EXIF uses the other order makes the method
            // return false before anything is written.
            TiffOutputSet distSet = readOutputSet(distFile, srcSet.byteOrder);
            if (srcSet.byteOrder != distSet.byteOrder) {
                return result;
            }
            distSet.getOrCreateExifDirectory();

            List<?> directories = srcSet.getDirectories();
            // Each source directory is merged into the target directory of the same type, which is
            // created when absent. A null means adding failed, and that directory is skipped.
            for (int i = 0; i < directories.size(); i++) {
                TiffOutputDirectory release = (TiffOutputDirectory) directories
                        .get(i);
                TiffOutputDirectory dst = findOrCreateDirectory(distSet,
                        release);
                if (dst == null) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                List<TiffOutputField> fields = release.getFields();
                for (int j = 0; j < fields.size(); j++) {
                    TiffOutputField field = fields.get(j);
                    // Removing before adding makes a source field replace a target field with the
                    // same tag instead of duplicating it. Target fields the source lacks are kept.
                    dst.removeField(field.tagInfo);
                    dst.add(field);
                }
            }
            // 输出到临时文件
            fos = new FileOutputStream(tempFile);
            os = new BufferedOutputStream(fos);
            // ExifRewriter copies distFile's image data unchanged and writes it with the merged
            // set into the temp file, so no pixels are recompressed.
            new ExifRewriter().updateExifMetadataLossless(distFile, os, distSet);
            // 删除目标文件，重命名临时文件
            if (distFile.delete()) {
                if (tempFile.renameTo(distFile)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            // After a successful rename the temp file no longer exists. After any failure, this
            // removes partial output, including on the early byte-order return.
            if (tempFile != null) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
        return result;
    }

    /**
     * Returns the file's EXIF as a writable set. When the file has no metadata or no EXIF, it
     * returns a new empty set. The cast expects JPEG metadata; other formats throw a
     * ClassCastException, which copyExifMetadata's catch turns into false.
     */
    private static TiffOutputSet readOutputSet(File f, int defaultByteOrder)
            throws IOException, ImageReadException, ImageWriteException {
        TiffOutputSet result = null;
        JpegImageMetadata metadata = (JpegImageMetadata) Sanselan
                .getMetadata(f);
        TiffImageMetadata exif = null;
        if (metadata != null) {
            exif = metadata.getExif();
            if (exif != null) {
                result = exif.getOutputSet();
            }
        }
        // If EXIF was read but gave no output set, the new set keeps that EXIF's byte order;
        // otherwise defaultByteOrder (73 from copyExifMetadata) applies.
        if (result == null) {
            int exifByteOrder = defaultByteOrder;
            if (exif != null) {
                exifByteOrder = exif.contents.header.byteOrder;
            }
            result = new TiffOutputSet(exifByteOrder);
        }
        return result;
    }

    /**
     * Looks up the directory by type and adds an empty one when none exists. An
     * ImageWriteException from addDirectory yields null, which the caller skips.
     */
    private static TiffOutputDirectory findOrCreateDirectory(TiffOutputSet os,
                                                             TiffOutputDirectory directory) {
        TiffOutputDirectory dst = os.findDirectory(directory.type);
        if (dst == null) {
            dst = new TiffOutputDirectory(directory.type);
            try {
                os.addDirectory(dst);
            } catch (ImageWriteException e) {
                dst = null;
            }
        }
        return dst;
    }
}
