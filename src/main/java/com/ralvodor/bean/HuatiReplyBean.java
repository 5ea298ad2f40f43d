/*
 * Holds one page of topic replies: paging counters kept as strings and the list of reply beans.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题回复列表bean
 */
public class HuatiReplyBean extends BaseBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

    /**
     * Every field starts as an empty string or an empty list, so a response that lacks them still
     * leaves non-null values for callers.
     */
    public String roleid="";// 如果是家长则为0，教师端则为有效值：班主任或园长,number
    public String page_count="";// 分页的总页数,number
    public String page="";// 当前第几页,number
    public String reply_count="";// 评论的条数,number
    public ArrayList<ClassDetailMessageReplyBean> data=new ArrayList<>();

    @Override
    public String toString() {
        if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }

        // Prints only the reply list and leaves out the paging fields.
        return "ClassDetailMessageBean [reply=" + data + "]";
    }
}
