/*
 * Holds a list of calendar events, each with id, style and content strings, on top of BaseBean's
 * fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarEvents extends BaseBean {

    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 2772932490614136855L;

    public ArrayList<CalendarEvent> data;

    /**
     * CalendarEvent is an inner, non-static class, so each instance keeps a reference to an
     * enclosing CalendarEvents and cannot be created without one.
     */
    public class CalendarEvent implements Serializable {

        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = 1L;

        public String id;
        public String style;
        public String content;
    }
}
