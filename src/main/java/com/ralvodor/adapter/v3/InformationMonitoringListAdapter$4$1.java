/*
 * A one-element string list holding the picture handler's image URL, added in the constructor,
 * with the handler kept in a final field for later access.
 */
package com.ralvodor.adapter.v3;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class InformationMonitoringListAdapter$4$1 extends ArrayList<String> {

    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1;
    public final InformationMonitoringPicHandler handler;

    public InformationMonitoringListAdapter$4$1(InformationMonitoringPicHandler handler) {
        super();
        this.handler = handler;
        add(handler.imageUrl);
    }
}
