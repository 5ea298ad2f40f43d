/*
 * Parses a timeline helper response whose data holds text, pictures with their sizes, a helper
 * type and a jump link, and counts it as successful only when there is something to show.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.ClickGuard;

import java.io.Serializable;
import java.util.List;

public class TimelineHelperParseBean extends BaseBean {

    public DataBean data;

    @Override
    public boolean isSuccess() {
        // Requires errcode 0, a data object, and non-empty content or pics as judged by
        // ClickGuard.isEmpty; for example, errcode 0 with empty content and no pics counts as a
        // failure.
        return errcode == 0 && data != null && !(ClickGuard.isEmpty(data.content) && ClickGuard.isEmpty(data.pics));
    }

    public static class DataBean implements Serializable {
        public int helperType;
        public String content;
        public List<String> pics;
        public List<String> picSize;
        public String jumpUrl;
    }

}
