/*
 * A string list seeded at construction with index 0 of the handler's result pictures, so that
 * collection needs an entry when the list is created.
 */
package com.ralvodor.adapter;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class ClassResultListAdapter$5$1 extends ArrayList<String> {

    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1;
    public final ClassResultPicsHandler handler;

    public ClassResultListAdapter$5$1(ClassResultPicsHandler handler) {
        super();
        this.handler = handler;
        add(handler.result.pics.get(0));
    }
}
