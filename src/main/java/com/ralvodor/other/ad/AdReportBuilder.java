/*
 * Collects string parameters for one analytics event through chained calls and passes them to
 * UmengUtils.onEvent when send runs.
 */
package com.ralvodor.other.ad;

import android.content.Context;

import com.ralvodor.util.UmengUtils;

import java.util.HashMap;

/**
 * 广告上报辅助类，统计分析
 */
public class AdReportBuilder {
    /**
     * Values are stored as String.valueOf text, so a null value becomes "null". A repeated key
     * overwrites the earlier value.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String eventName;
    private Context context;

    public static AdReportBuilder of(Context context) {
        AdReportBuilder builder = new AdReportBuilder();
        builder.context = context;
        return builder;
    }

    public AdReportBuilder setParent(int isParent) {
        params.put("isParent", String.valueOf(isParent));
        return this;
    }


    public AdReportBuilder setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public AdReportBuilder put(String name, Object value) {
        params.put(name, String.valueOf(value));
        return this;
    }

    /**
     * Does nothing unless both event name and context are set. Params are not cleared, so a reused
     * builder resends earlier keys.
     */
    public void send() {
        if (eventName != null && context != null) {
            UmengUtils.onEvent(context, eventName, params);
        }
    }

}
