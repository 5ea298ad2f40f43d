/*
 * Holds one push message payload with its alert text, badge, extra data, sound and time, and
 * decides what to show.
 */
package com.ralvodor.bean;

import com.ralvodor.util.ClickGuard;

import java.io.Serializable;

public class PushMessageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String alert;
    public int badge;
    public String data;
    public String blcontent;
    public String blimage;
    public String sound;
    public int time;
    /**
     * notification defaults to 1, so isNotify stays true unless the payload sets some other value.
     */
    public int notification = 1;

    @Override
    public String toString() {
        return "PushMessageBean [alert=" + alert + ", badge=" + badge + ", data=" + data + "]";
    }

    public boolean isNotify() {
        return 1 == notification;
    }

    public String getContentText() {
        // blcontent is preferred and alert is used only when ClickGuard.isEmpty reports blcontent
        // empty.
        return ClickGuard.isEmpty(blcontent) ? alert : blcontent;
    }
}
