package com.quarorix.in.entity;

import java.util.List;

/**
 * The home page of the print shop (show.api method=home, response.home).
 */
public class YinHomePage {
    private List<YinHomeProduct> homeProductList;

    public List<YinHomeProduct> getHomeProductList() {
        return homeProductList;
    }
}
