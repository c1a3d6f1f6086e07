/*
 * Groups a list of filter options under a key, a title and a subtitle. Options are appended
 * through addOption and read back either as the live list or as a fresh list of their names.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class FilterCategory {

    private String key;
    private String title;
    private String subtitle;
    /**
     * Starts empty and no member replaces it, so callers of getOptions see and change this same
     * list.
     */
    private List<FilterOption> options = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Copies the option names in list order into a new list, so changing the result leaves the
     * options untouched.
     */
    public List<String> getOptionNames() {
        List<String> names = new ArrayList<>(options.size());
        for (FilterOption option : options) {
            names.add(option.getName());
        }
        return names;
    }

    public int getOptionCount() {
        if(options == null) return 0;
        return options.size();
    }

    public List<FilterOption> getOptions() {
        return options;
    }

    public void addOption(int id, String name) {
        options.add(new FilterOption(id, name));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterCategory)) return false;
        FilterCategory that = (FilterCategory) o;
        // Equal only when both keys and both subtitles are non-null and match, and title and
        // options are ignored. Two distinct categories with a null key never compare equal.
        return
                this.key != null && this.key.equals(that.key) &&
                        this.subtitle != null && this.subtitle.equals(that.subtitle);
    }

    @Override
    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) * 31 + (subtitle == null ? 0 : subtitle.hashCode());
    }
}
