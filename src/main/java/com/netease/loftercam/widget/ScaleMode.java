package com.netease.loftercam.widget;

/**
 * How a picture is fitted to a target size: FIT keeps all of it inside, CROP fills the target
 * and cuts off what is over.
 */
public enum ScaleMode {
    FIT, CROP
}
