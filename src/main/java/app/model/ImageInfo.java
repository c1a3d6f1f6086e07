/*
 * Mutable holder for an image's id, name and path, each filled in through setters after
 * construction. The id stays 0 and the strings stay null until they are set.
 */
package app.model;

public class ImageInfo {

    private int id;
    private String name;
    private String path;

    public int getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setIndex(int index) {}
}
