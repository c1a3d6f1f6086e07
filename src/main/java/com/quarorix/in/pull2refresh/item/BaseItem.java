package com.quarorix.in.pull2refresh.item;

/**
 * A row that carries one data object.
 */
public class BaseItem<T> extends ListItem {
    private T data;

    public BaseItem() {
    }

    public BaseItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
