/*
 * Builds a one-element string list holding the first entry of the listener item's pics list;
 * construction throws when that list is empty, because get(0) fails.
 */
package com.ralvodor.teacher.adapter;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class ClassResultListAdapter$5$1 extends ArrayList<String> {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1;
    public final ResultPictureListener listener;

    public ClassResultListAdapter$5$1(ResultPictureListener listener) {
        super();
        this.listener = listener;

        add(this.listener.item.pics.get(0));
    }
}
