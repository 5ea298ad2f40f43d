/*
 * Holds shared constants for the chat code: preference and intent-extra keys, broadcast action
 * names, numeric code strings, dotted route names and event names. The class has no state or
 * behaviour of its own. Every member is a compile-time constant, so its value is inlined where it
 * is used, and changing one requires recompiling the classes that use it.
 */
package com.ralvodor.helper;

public class AppConstants {

    public static final String KEY_QR = "qr";

    public static final String KEY_MB = "mb";

    public static final String KEY_DP = "dp";

    public static final String KEY_HX_TYPE = "hx_type";
    public static final String KEY_TYPE = "type";

    public static final String CODE_4000 = "4000";
    public static final String CODE_4001 = "4001";
    public static final String CODE_4002 = "4002";
    public static final String CODE_4003 = "4003";
    public static final String CODE_4004 = "4004";
    public static final String CODE_4005 = "4005";
    public static final String CODE_4006 = "4006";
    public static final String CODE_4007 = "4007";
    public static final String CODE_4008 = "4008";
    public static final String CODE_4009 = "4009";
    public static final String CODE_4010 = "4010";
    public static final String CODE_4011 = "4011";
    public static final String CODE_4030 = "4030";

    public static final String EXTRA_IM_SUPPORT = "intent_imsupport";

    public static final String EXTRA_MESSAGE_TYPE = "intent_mtype";
    public static final String EXTRA_IM_ID = "intent_imid";

    public static final String ACTION_KICK = "BROADCAST_ONKICK";

    public static final String KEY_NEWEST_CHAT_ID = "CHAT_ID_NEWEST";

    public static final String KEY_NEW_MSG_REMIND = "NEW_MSG_RENMING";

    /**
     * The keys from here through KEY_DND_END end in one or more spaces. Those spaces are part of
     * the key, so stored values are found only through these constants, not through retyped text.
     */
    public static final String KEY_MSG_SOUND = "NEWMSG_SOUND ";
    public static final String KEY_MSG_VIBRATE = "NEWMSG_VIBAATE ";
    public static final String KEY_MSG_DND = "NEWMSG_DND ";

    public static final String KEY_DND_START = "NEWMSG_DND_START  ";

    public static final String KEY_DND_END = "NEWMSG_DND_END ";

    public static final String ACTION_USER_BLACK = "com.example.BROADCAST_USER_BLACK";


    /**
     * Route strings are three dot-separated segments, while the event names below are plain
     * identifiers.
     */
    public static final String ROUTE_GATE_DISPATCH = "gate.gateHandler.dispatch";
    public static final String ROUTE_ENTER = "connector.entryHandler.enter";
    public static final String ROUTE_CHAT_SEND = "chat.chatHandler.send";

    public static final String EVENT_ON_CHAT = "onChat";
    public static final String EVENT_ON_KICK = "onKick";

    public static final boolean FLAG_TRUE = true;
    public static final boolean FLAG_FALSE = false;

    public static final String EVENT_CHAT_DISCONNECT = "chatting_disconnect";

}
