/*
 * Describes one tool entry with a name, icon, link and Chinese name; Gson fills unreadNum from the
 * JSON key "badge".
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class ToolBean extends BaseBean {
    public String name;
    public String icon;
    public int iconResId;
    public String url;
    public String cnName;
    @SerializedName("badge")
    public int unreadNum;
}
