/*
 * Wraps an option id and name. Equality is by id alone, so equals and hashCode ignore the name,
 * and options with id 3 and names "a" and "b" are equal.
 */
package app.model;

public class FilterOption {

    private int id;
    private String name;

    public String getName() {
        return name;
    }

    public FilterOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public FilterOption() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterOption)) return false;
        FilterOption that = (FilterOption) o;
        return this.id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
