/*
 * Integer checks on product types, plus the quantity suffix shown on order lines.
 * getQuantitySuffix reads the type from the product nested inside a YinOrderProduct.
 */
package com.quarorix.in.util;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.YinOrderProduct;

public class ProductTypeUtils {

    public static boolean isTypeZero(int productType) {
        return productType == 0;
    }

    public static boolean isTypeOne(int productType) {
        return productType == 1;
    }

    public static boolean isTypeTwo(int productType) {
        return productType == 2;
    }

    public static boolean isTypeThree(int productType) {
        return productType == 3;
    }

    public static boolean isTypeFour(int productType) {
        return productType == 4;
    }

    public static boolean isTypeFive(int productType) {
        return productType == 5;
    }

    /**
     * This is the same test as isTypeZero, so type 0 counts as the default.
     */
    public static boolean isDefaultType(int productType) {
        return productType == 0;
    }

    /**
     * Ignores its argument and returns the tag of the application's current product.
     */
    public static String getCurrentLabel(int productType) {
        return QuarorixInApplication.getInstance().getCurrentProduct().getTag();
    }

    public static String getQuantitySuffix(YinOrderProduct product) {
        int type = product.getProduct().getProductType();
        // Types 0, 1, 3, 4 and 5 get a suffix, while 2 and any unlisted value get an empty string.
        // For example, type 3 with num 2 yields "  x 2".
        if (type == 0
                || type == 1
                || type == 3
                || type == 4
                || type == 5
                ) {
            return "  x " + product.getNum();
        }
        return "";
    }

}
