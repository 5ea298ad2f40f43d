/*
 * Wraps one child profile (Babyinfo) in a response bean whose accessors convert between stored
 * codes and display labels. Gender is stored as "0" to "3" and read back as one of four Chinese
 * labels. A name equal to the not-filled label is stored as empty and read back as that label.
 * Every accessor first offers the call to its class's $blinject handler under the method's
 * signature key, and runs its own body only when no handler is set or the handler declines that
 * key.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class BabyInfobean extends BaseBean
{
	public static volatile BLRalvoDorInject $blinject;

	private static final long serialVersionUID = -6345198850865591983L;

	/**
	 * Private, so getBabyinfo and setBabyinfo are the only way to reach it from outside.
	 */
	private Babyinfo data;

	public Babyinfo getBabyinfo()
	{
		if ($blinject != null && $blinject.isSupport("getBabyinfo.()Lcom/ralvodor/parseBean/BabyInfobean$Babyinfo;")) {
			return (Babyinfo) $blinject.ralvodor$inject("getBabyinfo.()Lcom/ralvodor/parseBean/BabyInfobean$Babyinfo;", this);
		} else {
			return data;
		}
	}

	public void setBabyinfo(Babyinfo data)
	{
		if ($blinject != null && $blinject.isSupport("setBabyinfo.(Lcom/ralvodor/parseBean/BabyInfobean$Babyinfo;)V")) {
			$blinject.ralvodor$inject("setBabyinfo.(Lcom/ralvodor/parseBean/BabyInfobean$Babyinfo;)V", this, data);
		} else {
			this.data = data;
		}
	}

	/**
	 * Static nested class with its own $blinject field, separate from BabyInfobean's, so each
	 * class's handler is set on its own.
	 */
	public static class Babyinfo implements Serializable
	{
		public static volatile BLRalvoDorInject $blinject;

		private static final long serialVersionUID = -6693801959843002080L;
		public String memberid;
		public String name;
		public String photo;
		public String timeadd;
		public String birth;
		public String gender;
		public String title;

		public String getMemberid()
		{
			if ($blinject != null && $blinject.isSupport("getMemberid.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("getMemberid.()Ljava/lang/String;", this);
			} else {
				return memberid;
			}
		}

		public void setMemberid(String memberid)
		{
			if ($blinject != null && $blinject.isSupport("setMemberid.(Ljava/lang/String;)V")) {
				$blinject.ralvodor$inject("setMemberid.(Ljava/lang/String;)V", this, memberid);
			} else {
				this.memberid = memberid;
			}
		}

		public String getPhoto()
		{
			if ($blinject != null && $blinject.isSupport("getPhoto.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("getPhoto.()Ljava/lang/String;", this);
			} else {
				return photo;
			}
		}

		public void setPhoto(String photo)
		{
			if ($blinject != null && $blinject.isSupport("setPhoto.(Ljava/lang/String;)V")) {
				$blinject.ralvodor$inject("setPhoto.(Ljava/lang/String;)V", this, photo);
			} else {
				this.photo = photo;
			}
		}

		public String getGender()
		{
			// Maps stored codes to labels: "1" gives 男, "2" gives 女, "0" gives the not-filled
			// label and "3" gives the not-public label. Any other value, null included, is
			// returned unchanged.
			if ($blinject != null && $blinject.isSupport("getGender.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("getGender.()Ljava/lang/String;", this);
			} else if ("0".equals(gender)) {
				return "未填写";
			} else if ("1".equals(gender)) {
				return "男";
			} else if ("2".equals(gender)) {
				return "女";
			} else if ("3".equals(gender)) {
				return "不公开";
			} else {
				return gender;
			}

		}

		/**
		 * Returns the raw stored code without mapping, for callers that need "0" to "3" rather
		 * than the label that getGender gives.
		 */
		public String getGenderOld()
		{
			if ($blinject != null && $blinject.isSupport("getGenderOld.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("getGenderOld.()Ljava/lang/String;", this);
			} else {
				return gender;
			}
		}

		public void setGender(String gender)
		{
			if ($blinject != null && $blinject.isSupport("setGender.(Ljava/lang/String;)V")) {
				$blinject.ralvodor$inject("setGender.(Ljava/lang/String;)V", this, gender);
			} else {
				// Only the four labels are recognised; any other input, including a raw code such
				// as "1" or null, leaves the stored gender as it was. A stored "2" read through
				// getGender as 女 and passed back here stores "2" again.
				if ("未填写".equals(gender)) {
					this.gender = "0";
				}

				if ("男".equals(gender)) {
					this.gender = "1";
				}

				if ("女".equals(gender)) {
					this.gender = "2";
				}

				if ("不公开".equals(gender)) {
					this.gender = "3";
				}
			}
		}

		public String getBirth()
		{
			if ($blinject != null && $blinject.isSupport("getBirth.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("getBirth.()Ljava/lang/String;", this);
			} else {
				return birth;
			}
		}

		public void setBirth(String birth)
		{
			if ($blinject != null && $blinject.isSupport("setBirth.(Ljava/lang/String;)V")) {
				$blinject.ralvodor$inject("setBirth.(Ljava/lang/String;)V", this, birth);
			} else {
				// The not-filled label is stored as "0", and getBirth returns the stored value
				// unchanged, so it reads back "0" rather than the label.
				if ("未填写".equals(birth)) {
					this.birth = "0";
				} else {
					this.birth = birth;
				}
			}
		}

		public String getName()
		{
			if ($blinject != null && $blinject.isSupport("getName.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("getName.()Ljava/lang/String;", this);
			} else {
				// Null and empty names both read back as the not-filled label, so this local path
				// never returns null or an empty string.
				if ("".equals(name) || name == null) {
					return "未填写";
				} else {
					return name;
				}
			}
		}

		public void setName(String name)
		{
			if ($blinject != null && $blinject.isSupport("setName.(Ljava/lang/String;)V")) {
				$blinject.ralvodor$inject("setName.(Ljava/lang/String;)V", this, name);
			} else {
				// Inverse of getName: the label is stored as an empty name. A child with a null
				// name that is read and written back through getName and setName therefore ends up
				// with "", not the label text.
				if ("未填写".equals(name)) {
					this.name = "";
				} else {
					this.name = name;
				}
			}
		}

		public String getTimeadd()
		{
			if ($blinject != null && $blinject.isSupport("getTimeadd.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("getTimeadd.()Ljava/lang/String;", this);
			} else {
				return timeadd;
			}
		}

		public void setTimeadd(String timeadd)
		{
			if ($blinject != null && $blinject.isSupport("setTimeadd.(Ljava/lang/String;)V")) {
				$blinject.ralvodor$inject("setTimeadd.(Ljava/lang/String;)V", this, timeadd);
			} else {
				this.timeadd = timeadd;
			}
		}
	}
}
