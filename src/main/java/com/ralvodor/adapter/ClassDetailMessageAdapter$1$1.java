/*
 * A one-element string list built from a handler: the constructor adds the reply's picture value
 * from the handler's message, and the handler stays reachable through a final field.
 */
package com.ralvodor.adapter;

import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class ClassDetailMessageAdapter$1$1 extends ArrayList<String> {

    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1;
    public final ClassDetailMessageReplyHandler handler;

    public ClassDetailMessageAdapter$1$1(ClassDetailMessageReplyHandler handler) {
        super();
        this.handler = handler;
        add(handler.message.reply.vpic);
    }
}
