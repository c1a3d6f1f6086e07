/*
 * Holds a named rectangle given as four int edges. The edges are set once in the constructor and
 * read back through getters, and there are no setters, so the values are fixed after construction.
 */
package app.model;

public class EffectInfo {

    private String name;
    private int left, top, right, bottom;

    public EffectInfo(String name, int right, int top, int left, int bottom, int alpha) {
        this.name = name;
        this.left = right;
        this.top = top;
        this.right = left;
        this.bottom = bottom;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public String getName() {
        return name;
    }
}
