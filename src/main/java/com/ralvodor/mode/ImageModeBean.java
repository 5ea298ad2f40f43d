/*
 * Plain data holder pairing a mode string, empty by default, with two lists of LocationBean
 * rectangles.
 */
package com.ralvodor.mode;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.List;

public class ImageModeBean {
    public static volatile BLRalvoDorInject $blinject;
    public String mode = "";
    public List<LocationBean> beanOne;
    public List<LocationBean> beanTwo;
}
