/*
 * Builds a one-element string list holding the picture listener's url, read once at construction,
 * so later changes to the listener's field do not reach the list.
 */
package com.ralvodor.teacher.adapter.v3;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class InformationMonitoringListAdapter$3$1 extends ArrayList<String> {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1;
    public final MonitoringPictureListener listener;

    public InformationMonitoringListAdapter$3$1(MonitoringPictureListener listener) {
        super();
        this.listener = listener;

        add(this.listener.url);
    }
}
