/*
 * Builds a one-element string list from the listener's message reply picture, read at
 * construction, so a listener whose message or reply is null throws here.
 */
package com.ralvodor.teacher.adapter;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class ClassDetailMessageAdapter$1$1 extends ArrayList<String> {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1;
    public final ReplyPictureListener listener;

    public ClassDetailMessageAdapter$1$1(ReplyPictureListener listener) {
        super();
        this.listener = listener;

        add(this.listener.message.reply.vpic);
    }
}
