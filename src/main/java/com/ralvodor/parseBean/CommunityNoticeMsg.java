/*
 * Holds the latest notice text, its time as a long and a count of new messages, alongside
 * BaseBean's response fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

/**
 *
 * 班级圈最新消息.<br>
 *
 */
public class CommunityNoticeMsg extends BaseBean {

    public static volatile BLRalvoDorInject $blinject;

    /**通知消息.*/
    public String latestMsg;

    /**获取通知时间.*/
    public long createdatetime;

    /**最新消息条数.*/
    public int cornerMarkCount;

    @Override
    public String toString() {
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			// An unset latestMsg prints as null, while the primitive createdatetime and
			// cornerMarkCount print their default 0.
			return "CommunityNoticeMsg { errcode : " + errcode + ", " +
					"errcode :" + errcode +
					", latestMsg : " + latestMsg + ", " +
					"createdatetime : " + createdatetime + ", " +
					"cornerMarkCount :" + cornerMarkCount + " " +
					"}";
		}
    }

}
