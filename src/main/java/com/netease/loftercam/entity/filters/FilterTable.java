/*
 * Maps one row of the filters table through ActiveAndroid, with _id as the row id and each public
 * field bound to its named column. FilterDownloader sets newFlag to 1 and calls save() on rows it
 * downloads again.
 */
package com.netease.loftercam.entity.filters;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "_id", name = "filters")
public class FilterTable extends Model {

    @Column(name = "fi_id")
    public int fiId;

    @Column(name = "fi_name")
    public String name;

    @Column(name = "fi_url")
    public String url;

    @Column(name = "fi_algorithm")
    public String algorithm;

    @Column(name = "fi_new")
    public int newFlag;

    @Column(name = "fi_color")
    public String color;

    @Column(name = "ps_order")
    public int psOrder;

    @Column(name = "ps_flag")
    public int psFlag;

    @Column(name = "js_order")
    public int jsOrder;

    @Column(name = "js_flag")
    public int jsFlag;
}
