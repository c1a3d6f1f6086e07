package app.model;

/**
 * One share target: the string resource of its name and the drawable resource of its icon, which
 * also serves as its id.
 */
public class ShareItem {

    private int name;
    private int id;

    public ShareItem(int name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
