/*
 * Holds a class record of an int id and a name. Each accessor and toString first hands the call to
 * the static $blinject hook when one is installed and it reports support for that method's key;
 * otherwise the method reads or writes the field itself. The key is the method name, a dot, and
 * its JVM type descriptor, so "getClassid.()I" is distinct from InfoTeacher's
 * "getClassid.()Ljava/lang/String;".
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

public class BeiClass extends BaseBean {
	/**
	 * Shared by all instances; while it is null, every method takes its plain field path.
	 */
	public static volatile BLRalvoDorInject $blinject;
	private static final long serialVersionUID = -3123395632329250514L;
	
	private int classid;
	private String classname;
	
	public BeiClass() {
	}
	
	public BeiClass(int classid, String classname) {
		this.classid = classid;
		this.classname = classname;
	}

	public int getClassid() {
		if ($blinject != null && $blinject.isSupport("getClassid.()I")) {
            // The hook's result must be a non-null Number, or the cast or intValue throws.
            return ((Number) $blinject.ralvodor$inject("getClassid.()I", this)).intValue();
        }
		return classid;
	}

	public String getClassname() {
		if ($blinject != null && $blinject.isSupport("getClassname.()Ljava/lang/String;")) {
            return (java.lang.String) $blinject.ralvodor$inject("getClassname.()Ljava/lang/String;", this);
        }
		return classname;
	}

	public void setClassid(int classid) {
		if ($blinject != null && $blinject.isSupport("setClassid.(I)V")) {
            $blinject.ralvodor$inject("setClassid.(I)V", this, new Integer(classid));
            return;
        }
		this.classid = classid;
	}

	public void setClassname(String classname) {
		if ($blinject != null && $blinject.isSupport("setClassname.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("setClassname.(Ljava/lang/String;)V", this, classname);
            return;
        }
		this.classname = classname;
	}

	@Override
	public String toString() {
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (java.lang.String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
		// Reads the fields directly, so a hook on the getters does not change this text.
		return "BeiClass [classid=" + classid + ", classname=" + classname + "]";
	}

}
