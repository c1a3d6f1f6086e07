/*
 * Carries one picked photo through cropping, framing and upload: source path and size, crop file
 * and last crop matrix, md5 and remote url, upload state and progress, print count and thumb data.
 * Identity rests on imgId alone, since equals and hashCode read only it, so two items with
 * different crops are equal and collapse into one in sets and maps; isSameCrop also compares the
 * crop matrices. clone copies the matrix array, so editing a copy's matrix leaves the source
 * untouched.
 */
package com.quarorix.in.entity;

import com.quarorix.in.util.CacheFileUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One photo picked for a product: the source file, its crop/frame/thumb files and its upload
 * state. Put into Intents and Bundles, so it is Serializable; equal when the image id is equal.
 */
public class QuarorixGalleryItem implements Serializable, Cloneable {
    private String imgId;
    private String filePath;
    private String imgTitle;
    private int width;
    private int height;
    private int orientation;
    private String cropFilePath;
    /**
     * The getter and setter pass this array itself; only clone makes a separate copy.
     */
    private float[] lastCropMatrix;
    private String md5;
    private String nosUrl;
    // 0 wait, 1 uploading, 2 done, 3 failed, 4 cancelled
    private int state;
    /**
     * -1 means no progress reported yet; UploadGalleryGroup.getProgress counts any negative value
     * as 0.
     */
    private int progress = -1;
    /**
     * Each new item starts at one print.
     */
    private int washNum = 1;
    private String thumbFilePath;
    private int thumbOrientation;
    private String uploadGroupImgId;
    private String frameFilePath;
    private int extraNum;
    private boolean isHidden;

    public QuarorixGalleryItem() {
    }

    /**
     * Landscape as shown, i.e. after the 90/270 degree rotation is applied.
     */
    public static boolean isLandscape(int width, int height, int orientation) {
        // Example: width 4000, height 3000, orientation 90 gives 90 % 180 = 90, so the shown image
        // is landscape only if 3000 > 4000, which is false, so it is portrait; with orientation
        // 180 the raw 4000 > 3000 holds and it is landscape.
        if (orientation % 180 != 0) {
            return height > width;
        }
        return width > height;
    }

    /**
     * The same image framed with the same crop matrix.
     */
    public static boolean isSameCrop(QuarorixGalleryItem a, QuarorixGalleryItem b) {
        // False when either item is null or a has no id, even if both ids are null.
        if (a == null || b == null || a.getImgId() == null) {
            return false;
        }
        // Arrays.equals counts two null matrices as equal, so two uncropped items with the same id
        // match.
        return a.getImgId().equals(b.getImgId()) && Arrays.equals(a.getLastCropMatrix(), b.getLastCropMatrix());
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies every field by value, so without the next step the copy and the
            // source would share one matrix array.
            QuarorixGalleryItem copy = (QuarorixGalleryItem) super.clone();
            if (lastCropMatrix != null) {
                copy.lastCropMatrix = lastCropMatrix.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not reached; wrapping the
            // exception keeps clone free of the checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An item whose id is null equals only itself, which keeps equals in line with the
        // hashCode of 0.
        if (!(o instanceof QuarorixGalleryItem) || imgId == null) return false;
        return imgId.equals(((QuarorixGalleryItem) o).imgId);
    }

    @Override
    public int hashCode() {
        return imgId == null ? 0 : imgId.hashCode();
    }

    /**
     * The cache copy of the image (see AppUtils.cacheItemImage).
     */
    public String getLomoPath() {
        // The path depends only on imgId, not on filePath or the crop.
        return CacheFileUtils.getCachePath(imgId);
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImgTitle(String imgTitle) {
        this.imgTitle = imgTitle;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getCropFilePath() {
        return cropFilePath;
    }

    public void setCropFilePath(String cropFilePath) {
        this.cropFilePath = cropFilePath;
    }

    public float[] getLastCropMatrix() {
        return lastCropMatrix;
    }

    public void setLastCropMatrix(float[] lastCropMatrix) {
        this.lastCropMatrix = lastCropMatrix;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getNosUrl() {
        return nosUrl;
    }

    public void setNosUrl(String nosUrl) {
        this.nosUrl = nosUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getWashNum() {
        return washNum;
    }

    public void setWashNum(int washNum) {
        this.washNum = washNum;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
    }

    public int getThumbOrientation() {
        return thumbOrientation;
    }

    public void setThumbOrientation(int thumbOrientation) {
        this.thumbOrientation = thumbOrientation;
    }

    public String getUploadGroupImgId() {
        return uploadGroupImgId;
    }

    public void setUploadGroupImgId(String uploadGroupImgId) {
        this.uploadGroupImgId = uploadGroupImgId;
    }

    public String getFrameFilePath() {
        return frameFilePath;
    }

    public void setFrameFilePath(String frameFilePath) {
        this.frameFilePath = frameFilePath;
    }

    public int getExtraNum() {
        return extraNum;
    }

    public void setExtraNum(int extraNum) {
        this.extraNum = extraNum;
    }

    public boolean getIsHidden() {
        return isHidden;
    }
}
