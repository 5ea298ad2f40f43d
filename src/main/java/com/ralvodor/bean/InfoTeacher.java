/*
 * Serializable teacher record of nick, mobile and a String class id. Its getters, setters and
 * toString first offer the call to the static $blinject hook and fall back to the field only when
 * the hook is null or declines that method's key. The fields are public, so code that reads or
 * writes them directly skips the hook entirely.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

public class InfoTeacher implements Serializable{
	
	/**
	 * Being static, it is not part of the serialized form, so a deserialized object sees whatever
	 * hook the receiving process holds.
	 */
	public static volatile BLRalvoDorInject $blinject;
	private static final long serialVersionUID = 1L;
	public String nick;
	public String mobile;
	public String classid;
	
	public String getNick() {
		if ($blinject != null && $blinject.isSupport("getNick.()Ljava/lang/String;")) {
            return (java.lang.String) $blinject.ralvodor$inject("getNick.()Ljava/lang/String;", this);
        }
		return nick;
	}
	public void setNick(String nick) {
		if ($blinject != null && $blinject.isSupport("setNick.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("setNick.(Ljava/lang/String;)V", this, nick);
            return;
        }
		this.nick = nick;
	}
	public String getMobile() {
		if ($blinject != null && $blinject.isSupport("getMobile.()Ljava/lang/String;")) {
            return (java.lang.String) $blinject.ralvodor$inject("getMobile.()Ljava/lang/String;", this);
        }
		return mobile;
	}
	public void setMobile(String mobile) {
		if ($blinject != null && $blinject.isSupport("setMobile.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("setMobile.(Ljava/lang/String;)V", this, mobile);
            return;
        }
		this.mobile = mobile;
	}
	public String getClassid() {
		if ($blinject != null && $blinject.isSupport("getClassid.()Ljava/lang/String;")) {
            return (java.lang.String) $blinject.ralvodor$inject("getClassid.()Ljava/lang/String;", this);
        }
		return classid;
	}
	public void setClassid(String classid) {
		if ($blinject != null && $blinject.isSupport("setClassid.(Ljava/lang/String;)V")) {
            // A handled setter returns without touching the field, so the hook alone decides
            // whether classid changes.
            $blinject.ralvodor$inject("setClassid.(Ljava/lang/String;)V", this, classid);
            return;
        }
		this.classid = classid;
	}
	@Override
	public String toString() {
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (java.lang.String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
		// With mobile unset this yields, for example, "Info [nick=T1, mobile=null, classid=3]";
		// the fields are read directly, not through the getters.
		return "Info [nick=" + nick + ", mobile=" + mobile + ", classid=" + classid + "]";
	}

}
