/*
 * Holds a configuration map from a string key to lists of entries, each with an id, event key,
 * title, icon, link and a numeric label.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;
import java.util.Map;

public class PublishConfigBean extends BaseBean {
    public Map<String, List<PublishConfig>> data;

    public static class PublishConfig {
        public String id,eventKey,title,icon,link;
        public int label;

        /**
         * A label of 1 means hot and 2 means new; any other value is neither.
         */
        public boolean isHot(){
            return label == 1;
        }

        public boolean isNew(){
            return label==2;
        }
    }
}
