/*
 * Extends ResultCodeParseBean with a private reviewrequired string and turns it into a boolean
 * that says whether joining a class needs approval.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;

/**
 * 班级加入结果ParseBean.<br>
 */
public class ClassJoinVerifyParseBean extends ResultCodeParseBean {

    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

    /** 入班是否需要审批_reviewrequired. */
    private String reviewrequired;

    @Override
    public String toString() {
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			return "ResultCodeParseBean [reviewrequired = " + reviewrequired + ", errcode=" + errcode + ", errmsg="
					+ errmsg + "]";
		}
    }

    /**
     * @return boolean
     */
    public boolean isClassJoinVerify() {
		if ($blinject != null && $blinject.isSupport("isClassJoinVerify.()Z")) {
			return ((Boolean) $blinject.ralvodor$inject("isClassJoinVerify.()Z", this)).booleanValue();
		} else {
			// Passes its own field to the static overload, so the instance and static forms apply
			// one rule.
			return isClassJoinVerify(reviewrequired);
		}
    }

    /**
     * @param reviewrequired 是否需要审核
     * @return boolean
     */
    public static boolean isClassJoinVerify(String reviewrequired) {
        // Stays false for null, for non-numeric text and for any number other than 1, because
        // parse errors are swallowed. For example, "1" gives true, while "0", "2" and " 1 "
        // (parseInt rejects the spaces) all give false.
        boolean result = false;
		if ($blinject != null && $blinject.isSupport("isClassJoinVerify.(Ljava/lang/String;)Z")) {
			// The static form has no instance, so it passes the raw string to the shared static
			// handler.
			return ((Boolean) $blinject.ralvodor$inject("isClassJoinVerify.(Ljava/lang/String;)Z", reviewrequired)).booleanValue();
		} else {
			if (reviewrequired != null) {
				try {
					result = (Integer.parseInt(reviewrequired) == 1) ? true : false;
				} catch (Exception e) {
				}
			}
		}
        return result;
    }
}
