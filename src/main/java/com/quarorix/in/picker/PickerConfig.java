/*
 * Holds picker settings such as a selection limit, minimum image size and messages. Subclasses set
 * them in configure, which the constructor calls before filling in any message left empty.
 * isValidSize checks an image against the minimum width and height. It reads the dimensions from
 * the file when the item has none.
 */
package com.quarorix.in.picker;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.entity.QuarorixGalleryItem;

public abstract class PickerConfig {

    private Class<?> targetClass;

    private boolean selectable;

    private boolean enabled;

    private boolean visible;

    private int limit;

    private int minWidth;

    private int minHeight;

    private String unavailableMessage;

    private String sizeHint;

    /**
     * configure runs before subclass field initializers, so it must set values directly rather
     * than rely on subclass fields. The defaults are applied only where configure left the text
     * empty.
     */
    public PickerConfig() {
        configure();
        if(TextUtils.isEmpty(getUnavailableMessage())) {
            setUnavailableMessage("选择图片不可用");
        }
        if(TextUtils.isEmpty(getSizeHint())) {
            // The minimums are read after configure, so a subclass setting 1000 and 800 gets a
            // hint naming "1000 x 800 px".
            setSizeHint("为保证图片的印刷质量，\n请选择尺寸不小于"+getMinWidth()+" x "+getMinHeight() +" px的图片。");
        }
    }

    public abstract void configure();

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getSizeHint() {
        return sizeHint;
    }

    public String getUnavailableMessage() {
        return this.unavailableMessage;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSizeHint(String sizeHint) {
        this.sizeHint = sizeHint;
    }

    public void setUnavailableMessage(String unavailableMessage) {
        this.unavailableMessage = unavailableMessage;
    }

    public boolean isValidSize(QuarorixGalleryItem item) {
        int width = item.getWidth();
        // A width or height of 0 counts as unknown. Only the file header is decoded, without
        // pixels, and the result is written back so later calls skip the decode.
        if(width == 0 || item.getHeight() == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getFilePath(), options);
            item.setWidth(options.outWidth);
            item.setHeight(options.outHeight);
            Log.d("ProductBase", "decode file size for bad phone: "+ item.getWidth()+"x"+item.getHeight());
        }
        // Both minimums are inclusive: with 1000 x 1000 required, 1000 x 1000 passes and 1000 x
        // 999 fails.
        return !(item.getWidth() < minWidth || item.getHeight() < minHeight);
    }
}
