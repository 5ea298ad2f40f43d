/*
 * Holds one parent contact entry and normalizes the phone number as it is stored. Every method
 * first checks the shared static `$blinject`: when it is non-null, the method passes it a
 * signature string, the instance and any arguments, returns or casts its result, and skips the
 * local body. Equality and hashing depend only on display name and phone number, while ordering
 * depends on the sort key. Entries can therefore compare as zero without being equal.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

/**
 * 家长通讯录实体类
 * 
 */
public class ParentsContactBean implements Serializable, Comparable<ParentsContactBean> {
	// When set, every method call is delegated to this hook instead of running the local body
	public static volatile BLRalvoDorInject $blinject;
	private static final long serialVersionUID = 1L;
	public int contactId;
	public String displayName;
	public String phoneNum;
	public Long photoId;
	public String lookUpKey;
	public String formattedNumber;
	public String pinyin;
	public String sortKey;
	public String email;
	/**
	 * An unselected entry starts at 0; the setter stores any int with no range check.
	 */
	public int selected = 0;
	
	@Override
	public String toString() {
		if ($blinject != null) return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		return "ParentsContactBean [contactId=" + contactId + ", displayName=" + displayName + ", phoneNum=" + phoneNum
				+ ", sortKey=" + sortKey + ", photoId=" + photoId
				+ ", lookUpKey=" + lookUpKey + ", formattedNumber="
				+ formattedNumber + ", pinyin=" + pinyin + ", email="
				+ email + ", selected=" + selected + "]";
	}

	@Override
	public int compareTo(ParentsContactBean another) {
		// The hook's result is cast to Number and unboxed, so a null or non-numeric return throws
		// instead of yielding an int.
		if ($blinject != null) return ((Number) $blinject.ralvodor$inject("compareTo.(Lcom/ralvodor/bean/ParentsContactBean;)I", this, another)).intValue();
		// The comparison ignores case, so "abc" sorts before "ABD". If either entry's sortKey is
		// null, a NullPointerException is thrown, so sort keys must be set before sorting.
		return this.sortKey.compareToIgnoreCase(another.sortKey);
	}

	public int getContactId() {
		if ($blinject != null) return ((Number) $blinject.ralvodor$inject("getContactId.()I", this)).intValue();
		return contactId;
	}

	public void setContactId(int contactId) {
		if ($blinject != null) {$blinject.ralvodor$inject("setContactId.(I)V", this, contactId); return;}
		this.contactId = contactId;
	}

	public String getDisplayName() {
		if ($blinject != null) return (String) $blinject.ralvodor$inject("getDisplayName.()Ljava/lang/String;", this);
		return displayName;
	}

	public void setDisplayName(String displayName) {
		if ($blinject != null) {$blinject.ralvodor$inject("setDisplayName.(Ljava/lang/String;)V", this, displayName); return;}
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		if ($blinject != null) return (String) $blinject.ralvodor$inject("getPhoneNum.()Ljava/lang/String;", this);
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		if ($blinject != null) {$blinject.ralvodor$inject("setPhoneNum.(Ljava/lang/String;)V", this, phoneNum); return;}
		// A null argument is stored as is, so getPhoneNum can return null.
		if(phoneNum == null){
			this.phoneNum = phoneNum;
		}else{
			// Drop the "+86" country prefix and all spaces
			if(phoneNum.startsWith("+86")){
				// Only a leading "+86" is removed, then every space is removed: "+86 12 34"
				// becomes "1234". replaceAll treats its pattern as a regex, but a single space
				// matches only the space character, so tabs stay.
				this.phoneNum = phoneNum.substring(3).replaceAll(" ", "");
			}else{
				this.phoneNum = phoneNum.replaceAll(" ", "");
			}
		}
	}

	public Long getPhotoId() {
		if ($blinject != null) return (Long) $blinject.ralvodor$inject("getPhotoId.()Ljava/lang/Long;", this);
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		if ($blinject != null) {$blinject.ralvodor$inject("setPhotoId.(Ljava/lang/Long;)V", this, photoId); return;}
		this.photoId = photoId;
	}
	
	/**
	 * For text input, a value like "42" sets 42L. Null or unparseable text such as "12x" leaves
	 * photoId at its previous value, which may be null.
	 */
	public void setPhotoId(String photoId){
		if ($blinject != null) {$blinject.ralvodor$inject("setPhotoId.(Ljava/lang/String;)V", this, photoId); return;}
		if(photoId != null){
			try {
				this.photoId = Long.parseLong(photoId);
			} catch (NumberFormatException  e) {
			}
		}
		
	}
	
	public String getLookUpKey() {
		if ($blinject != null) return (String) $blinject.ralvodor$inject("getLookUpKey.()Ljava/lang/String;", this);
		return lookUpKey;
	}

	public void setLookUpKey(String lookUpKey) {
		if ($blinject != null) {$blinject.ralvodor$inject("setLookUpKey.(Ljava/lang/String;)V", this, lookUpKey); return;}
		this.lookUpKey = lookUpKey;
	}

	public String getFormattedNumber() {
		if ($blinject != null) return (String) $blinject.ralvodor$inject("getFormattedNumber.()Ljava/lang/String;", this);
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		if ($blinject != null) {$blinject.ralvodor$inject("setFormattedNumber.(Ljava/lang/String;)V", this, formattedNumber); return;}
		this.formattedNumber = formattedNumber;
	}

	public String getPinyin() {
		if ($blinject != null) return (String) $blinject.ralvodor$inject("getPinyin.()Ljava/lang/String;", this);
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		if ($blinject != null) {$blinject.ralvodor$inject("setPinyin.(Ljava/lang/String;)V", this, pinyin); return;}
		this.pinyin = pinyin;
	}

	public String getSortKey() {
		if ($blinject != null) return (String) $blinject.ralvodor$inject("getSortKey.()Ljava/lang/String;", this);
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		if ($blinject != null) {$blinject.ralvodor$inject("setSortKey.(Ljava/lang/String;)V", this, sortKey); return;}
		this.sortKey = sortKey;
	}

	public String getEmail() {
		if ($blinject != null) return (String) $blinject.ralvodor$inject("getEmail.()Ljava/lang/String;", this);
		return email;
	}

	public void setEmail(String email) {
		if ($blinject != null) {$blinject.ralvodor$inject("setEmail.(Ljava/lang/String;)V", this, email); return;}
		this.email = email;
	}
	
	/**
	 * The field keeps its previous value (0 by default) on null or bad input. Input too large for
	 * an int, such as "3000000000", also throws NumberFormatException inside parseInt, so that
	 * value is ignored as well.
	 */
	public void setContactId(String contactId) {
		if ($blinject != null) {$blinject.ralvodor$inject("setContactId.(Ljava/lang/String;)V", this, contactId); return;}
		if (contactId != null) {
			try {
				this.contactId = Integer.parseInt(contactId);
			} catch (NumberFormatException e) {
			}
		}
	}

	public int getSelected() {
		if ($blinject != null) return ((Number) $blinject.ralvodor$inject("getSelected.()I", this)).intValue();
		return selected;
	}

	public void setSelected(int selected) {
		if ($blinject != null) {$blinject.ralvodor$inject("setSelected.(I)V", this, selected); return;}
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		// The hook must return a Boolean, because a null result fails when it is unboxed.
		if ($blinject != null) return (Boolean) $blinject.ralvodor$inject("equals.(Ljava/lang/Object;)Z", this, o);
		if (this == o) return true;
		// Exact class matching means an instance of a subclass is never equal to a base instance,
		// even with the same name and phone.
		if (o == null || getClass() != o.getClass()) return false;

		ParentsContactBean that = (ParentsContactBean) o;

		// Null-safe comparison: two null display names count as equal, but null against non-null
		// does not.
		if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
		if (phoneNum != null ? !phoneNum.equals(that.phoneNum) : that.phoneNum != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		if ($blinject != null) return ((Number) $blinject.ralvodor$inject("hashCode.()I", this)).intValue();
		int result = displayName != null ? displayName.hashCode() : 0;
		// The hash combines the same two fields that equals compares, with null counting as 0.
		// Equal entries therefore hash alike, which HashMap and HashSet need.
		result = 31 * result + (phoneNum != null ? phoneNum.hashCode() : 0);
		return result;
	}
}
