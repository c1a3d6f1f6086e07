/*
 * Saves a captured JPEG off the UI thread. startSave swaps the preview for the progress bar and
 * runs SaveTask, whose background step calls processAndSave. It then shows a thumbnail or a
 * placeholder and calls the callback. The progress bar, preview view, orientation and crop rect
 * must be set through the setters before startSave. processAndSave keeps the raw bytes in a temp
 * file for their EXIF, rotates, mirrors and crops the decoded bitmap, and re-encodes it under a
 * timestamp name. It then copies the EXIF across and broadcasts a media scan. savedPath carries
 * the result from the background step to onPostExecute.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ezxr.loftercam.R;
import com.netease.loftercam.widget.ScaleMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PhotoSaver {

    /**
     * Both the temp file and every saved photo go in the LOFTCamera folder under the public
     * Pictures directory.
     */
    private static final String saveDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + File.separator + "LOFTCamera";

    private Context context;
    private ProgressBar progressBar;
    private ImageView previewView;
    /**
     * Used both as the rotation angle passed to processAndSave and to decide how cropRect's axes
     * map onto the image.
     */
    private int orientation;

    private PhotoCallback callback;

    /**
     * Written on the background thread by processAndSave and read in onPostExecute after the task
     * finishes.
     */
    private String savedPath;

    /**
     * Holds fractions of the processed image's width and height; null skips cropping.
     */
    private RectF cropRect;

    /**
     * A value of 1 flips the image horizontally; any other value leaves it as is.
     */
    private int mirror;

    public PhotoSaver(Context context) {
        this.context = context;
    }

    /**
     * AsyncTask.execute must be called on the UI thread. The callback is replaced on each call, so
     * it belongs to the latest save.
     */
    public void startSave(int mirror, byte[] data, PhotoCallback callback) {
        this.mirror = mirror;
        previewView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        this.callback = callback;
        (new SaveTask(data)).execute();
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setPreviewView(ImageView previewView) {
        this.previewView = previewView;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public class SaveTask extends AsyncTask<Void, Bitmap, Boolean> {

        private byte[] data;

        public SaveTask(byte[] data) {
            this.data = data;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch for a
            // large decode to end as a plain failure.
            Boolean saved = false;
            try {
                saved = processAndSave(data, orientation);
            } catch (Exception e) {
                saved = false;
            } catch (OutOfMemoryError e) {
                saved = false;
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressBar.setVisibility(View.INVISIBLE);
            if (success) {
                // The thumbnail is read back from the saved file at 200x200 in FIT mode instead of
                // reusing the full bitmap.
                Bitmap b = BitmapUtils.decodeFileScaled(savedPath, 200, 200, ScaleMode.FIT);
                previewView.setVisibility(View.VISIBLE);
                previewView.setImageBitmap(b);
                callback.onSuccess(savedPath);
            } else {
                previewView.setVisibility(View.VISIBLE);
                previewView.setImageResource(R.drawable.take_photos_blur);
                callback.onFailure();
            }
        }
    }

    public boolean processAndSave(byte[] data, int realOrientation) {
        // The untouched camera bytes are written to temp.jpg so their EXIF tags can later be
        // copied onto the re-encoded file. A failed write is logged and the save goes on.
        File tmpPicture = prepareFile(saveDir, "temp");
        FileOutputStream out = null;
        if (tmpPicture != null) {
            try {
                out = new FileOutputStream(tmpPicture);
                out.write(data);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        // Rotation applies only to a landscape decode. A 4000x3000 frame with realOrientation 90
        // becomes 3000x4000, while an already portrait frame is left unrotated.
        if (0 != realOrientation && bitmap.getWidth() > bitmap.getHeight()) {
            matrix.postRotate(realOrientation);
        }
        if (1 == mirror) {
            // Applied after the rotation, so the flip acts on the already rotated image.
            matrix.postScale(-1, 1);
        }
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        // createBitmap can hand back its source when nothing changes, so the source is recycled
        // only when a new bitmap was made.
        if (!b.equals(bitmap) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (cropRect != null) {
            RectF trueRect;
            // For 90 or 270 the rect is used as is. Otherwise its axes are swapped, so top 0.1 and
            // left 0.2 become left 0.1 and top 0.2.
            if (orientation == 90 || orientation == 270) {
                trueRect = cropRect;
            } else {
                trueRect = new RectF(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
            }

            // Fractions are truncated to pixels. On a 4000-wide image, left 0.25 and right 0.75
            // start at x 1000 with width 2000.
            Bitmap cropped = Bitmap.createBitmap(b, (int) (trueRect.left * b.getWidth()), (int) (trueRect.top * b.getHeight()),
                    (int) ((trueRect.right - trueRect.left) * b.getWidth()), (int) ((trueRect.bottom - trueRect.top) * b.getHeight()));
            if (!cropped.equals(b) && !b.isRecycled()) {
                b.recycle();
            }
            b = cropped;
        }

        long timestamp = System.currentTimeMillis();
        // The timestamp gives each save its own name, and prepareFile deletes any file already
        // using it.
        File photoFile = prepareFile(saveDir, String.valueOf(timestamp));
        if (photoFile == null) {
            return false;
        }
        out = null;
        try {
            out = new FileOutputStream(photoFile);
            boolean written = b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

            // The bitmap is recycled after encoding whether compress succeeded or not.
            if (!b.isRecycled()) {
                b.recycle();
            }
            if (!written) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tmpPicture != null) {
            // Tags from the camera bytes are carried over to the re-encoded file, and the temp
            // file is then removed. Both steps are skipped when the temp file could not be
            // prepared.
            ExifUtils.copyExifMetadata(tmpPicture, photoFile);
            tmpPicture.delete();
        }

        ExifUtils.setExifOrientation(photoFile.getPath(), -1);

        // Broadcast the registration.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan request lets the media store pick up the new file so galleries can list it.
        intent.setData(Uri.fromFile(photoFile));
        context.sendBroadcast(intent);

        // Set only on success; on failure onPostExecute never reads it.
        savedPath = photoFile.getAbsolutePath();

        return true;
    }

    /**
     * Creates the folder if needed and removes any existing file with that name. Returns null when
     * either step fails, so an existing file is never reused.
     */
    private File prepareFile(String path, String fileName) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        fileName += ".jpg";
        File file = new File(dir.getPath(), fileName);
        if (!file.exists() || file.delete()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Picks the size whose ratio is within 0.1 of width/height and whose height is closest to
     * width, with both sides above 499. With 720x540, sizes 1280x960 and 960x720 both pass, and
     * 960x720 wins because its height equals 720.
     */
    public Size chooseOptimalSize(List<Size> sizeList, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        if (sizeList == null)
            return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Size size : sizeList) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (size.width > 499 && size.height > 499) {
                if (Math.abs(size.height - width) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - width);
                }
            }
        }

        // When no size is close in ratio, the ratio test is dropped and the closest height among
        // sizes above 499 wins. The result stays null if nothing passes even that.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizeList) {
                if (size.width > 499 && size.height > 499) {
                    if (Math.abs(size.height - width) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - width);
                    }
                }
            }
        }

        return optimalSize;
    }

    public interface PhotoCallback {
        void onSuccess(String path);

        void onFailure();
    }

}
