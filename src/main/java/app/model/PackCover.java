package app.model;

/**
 * A sticker pack as listed in the pack row: its name and the asset path of its cover picture.
 * The name also serves as the pack's description.
 */
public class PackCover {
    private String name;
    private String coverPath;

    public PackCover(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDescription() {
        return name;
    }
}
