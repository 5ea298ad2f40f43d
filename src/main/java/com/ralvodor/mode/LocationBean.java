/*
 * Mutable holder for one rectangle's integer position and size, all zero until assigned.
 */
package com.ralvodor.mode;

import com.ralvodor.inject.BLRalvoDorInject;

public class LocationBean {
    public static volatile BLRalvoDorInject $blinject;
    public int locationX;
    public int locationY;
    public int locationW;
    public int locationH;
}
