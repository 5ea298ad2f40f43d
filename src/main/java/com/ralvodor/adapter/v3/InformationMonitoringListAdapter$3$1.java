/*
 * A one-element string list whose only entry is the handler's image URL, added in the constructor;
 * the handler itself stays reachable through a final field.
 */
package com.ralvodor.adapter.v3;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class InformationMonitoringListAdapter$3$1 extends ArrayList<String> {

    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1;
    public final InformationMonitoringImageHandler handler;

    public InformationMonitoringListAdapter$3$1(InformationMonitoringImageHandler handler) {
        super();
        this.handler = handler;
        add(handler.imageUrl);
    }
}
