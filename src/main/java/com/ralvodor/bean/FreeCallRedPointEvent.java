/*
 * Declares only the static hook field, so instances carry no data.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

public class FreeCallRedPointEvent {
    public static volatile BLRalvoDorInject $blinject;
}
