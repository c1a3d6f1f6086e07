/*
 * Describes a sticker whose title, id, asset icon path, premium flag and description are all set
 * in the constructor and only read afterwards. StickerAdapter loads each icon from its path.
 */
package app.model;

public class StickerInfo {

    private String title;
    private int id;
    private String iconPath;
    private boolean premium;
    private String description;

    public StickerInfo(String title, int id, String iconPath, boolean premium, String description) {
        this.title = title;
        this.id = id;
        this.iconPath = iconPath;
        this.premium = premium;
        this.description = description;
    }

    public String getDescription() { return description; }

    public String getTitle() { return title; }

    public int getId() {
        return id;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isPremium() {
        return premium;
    }
}
