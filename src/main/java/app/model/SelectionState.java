/*
 * Tracks one selectable entry. The selected flag is given at construction and can be changed
 * later, while the title and icon path stay null until they are set.
 */
package app.model;

public class SelectionState {

    private String title;
    private String iconPath;
    private boolean selected;

    public SelectionState(boolean isSelected) { selected = isSelected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
