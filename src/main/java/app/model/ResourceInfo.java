/*
 * Mutable holder for a resource's name and path, both null until their setters are called. These
 * two values are all it stores.
 */
package app.model;

import android.graphics.Bitmap;

public class ResourceInfo {

    private String name;
    private String path;


    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(Bitmap bmp) {

    }

    public void setTag(String tag) {
    }
}
