/*
 * Holds three public lists of keyword strings on top of the fields inherited from BaseBean, and
 * adds no logic of its own.
 */
package com.ralvodor.module.chatting.chat.monitor;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class MonitorKeywordsParseBean extends BaseBean {
    public static volatile BLRalvoDorInject $blinject;
    /**
     * 园所监控关键字
     */
    public List<String> kindergartenKeywords;
    /**
     * 系统推荐关键字
     */
    public List<String> systemKeywords;
    /**
     * 警示关键字
     */
    public List<String> warnKeywords;
}
