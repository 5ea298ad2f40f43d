/*
 * Extends ResultCodeParseBean with a targetid and a status string, and turns the status into an
 * int meant to match the STATUS_TYPE_ constants 0 through 4.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;

/**
 * <p>家长加入班级审批结果的ParseBean解析类.<br>
 */
public class MemberReviewParseBean extends ResultCodeParseBean {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

    /** 状态：Unknowned = 0.<br> */
    public static final int STATUS_TYPE_UNKNOWN = 0;

    /** 状态：PASS = 1.<br> */
    public static final int STATUS_TYPE_PASS = 1;

    /** 状态：PENDING = 2.<br> */
    public static final int STATUS_TYPE_PENDING = 2;

    /** 状态：REFUSE = 3.<br> */
    public static final int STATUS_TYPE_REFUSE = 3;

    /** 状态：OUT = 4.<br> */
    public static final int STATUS_TYPE_OUT = 4;

    /** 班级审批id_targetid. */
    public String targetid;

    /** 班级审批状态(1.同意，2.待审批，3.拒绝).<br> */
    public String status;

    @Override
    public String toString() {
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			return MemberReviewParseBean.class.toString() + " [targetid=" + targetid + ", status=" + status
					+ ", errcode="
					+ errcode + ", errmsg=" + errmsg + "]";
		}
    }

    /**
     * 审批结果状态，无法解析时为 {@link #STATUS_TYPE_UNKNOWN}.<br>
     * 
     * @return int
     */
    public int getStatusType() {
        // Starts at 0, which is STATUS_TYPE_UNKNOWN, and null, blank or unparseable status keeps
        // it. For example, "3" gives 3 (REFUSE), but " 2 " gives 0 because only the blank check
        // trims and parseInt then rejects the spaces.
        int result = 0;
		if ($blinject != null && $blinject.isSupport("getStatusType.()I")) {
			return ((Number) $blinject.ralvodor$inject("getStatusType.()I", this)).intValue();
		} else {
			if (status == null || status.trim().equals("")) {
				return result;
			}
			try {
				// The parsed number is returned as is, without being checked against the five
				// constants, so "7" yields 7.
				result = Integer.parseInt(status);
			} catch (Exception e) {
			}
		}
        return result;
    }

}
