/*
 * Holds the data for a topic post being written: the check-in class, content, title, selected
 * images and a draft flag. It reports its type as the constant "TYPE_HUATI". Each accessor first
 * asks the shared static $blinject whether it supports that accessor's signature key. If it does,
 * the call and its result go to the injector, and the field is neither read nor written. Because
 * the injector is static, setting it changes the behaviour of every instance at once.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题信息bean
 */
public class PublishHuatiDetail implements PublishDetailbean ,Serializable{
	/**
	 * Shared by all instances and read on every accessor call. It is volatile, so a value set on
	 * one thread is seen by the others. While it is null, every accessor works only on its own
	 * field.
	 */
	public static volatile BLRalvoDorInject $blinject;
	/** Serialization ID */
	private static final long serialVersionUID = -433567721125034421L;
	/** 班级位置bean */
	private CheckinClassBean classCheckin;
	/** 话题内容 */
	private String content;
	/** 是否是草稿，true表示是草稿 */
	private boolean isDraft;
	/** 选中的图片 */
	private ArrayList<Image> selectList;
	/** Title */
	private String title;

	@Override
	public boolean isDraft() {
	    if($blinject != null && $blinject.isSupport("isDraft.()Z")){
            // The injector's result is cast to Boolean and unboxed. A null or non-Boolean result
            // therefore throws, rather than falling back to the field.
            return ((Boolean) $blinject.ralvodor$inject("isDraft.()Z", this)).booleanValue();
        }
		return isDraft;
	}

	public String getTitle() {
	    if($blinject != null && $blinject.isSupport("getTitle.()Ljava/lang/String;")){
            return (String) $blinject.ralvodor$inject("getTitle.()Ljava/lang/String;", this);
        }
		return title;
	}

	public void setTitle(String title) {
	    if($blinject != null && $blinject.isSupport("setTitle.(Ljava/lang/String;)V")){
            $blinject.ralvodor$inject("setTitle.(Ljava/lang/String;)V",this, title);
    		// Returning here leaves the field at its old value, so a later getTitle only sees the
    		// new title if the injector also handles that getter.
    		return;
        }
		this.title = title;
	}

	public CheckinClassBean getClassCheckin() {
	    if($blinject != null && $blinject.isSupport("getClassCheckin.()Lcom/ralvodor/bean/CheckinClassBean;")){
            return (CheckinClassBean) $blinject.ralvodor$inject("getClassCheckin.()Lcom/ralvodor/bean/CheckinClassBean;", this);
        }
		return classCheckin;
	}

	public String getContent() {
	    if($blinject != null && $blinject.isSupport("getContent.()Ljava/lang/String;")){
            return (String) $blinject.ralvodor$inject("getContent.()Ljava/lang/String;", this);
        }
		return content;
	}

	public ArrayList<Image> getSelectList() {
	    if($blinject != null && $blinject.isSupport("getSelectList.()Ljava/util/ArrayList;")){
            return (ArrayList<Image>) $blinject.ralvodor$inject("getSelectList.()Ljava/util/ArrayList;", this);
        }
		// Returns the same list object that setSelectList stored, with no copy made. Changes the
		// caller makes to it show up in this bean.
		return selectList;
	}

	public void setClassCheckin(CheckinClassBean classCheckin) {
	    if($blinject != null && $blinject.isSupport("setClassCheckin.(Lcom/ralvodor/bean/CheckinClassBean;)V")){
            $blinject.ralvodor$inject("setClassCheckin.(Lcom/ralvodor/bean/CheckinClassBean;)V", this, classCheckin);
            return;
        }
		this.classCheckin = classCheckin;
	}

	public void setContent(String content) {
	    if($blinject != null && $blinject.isSupport("setContent.(Ljava/lang/String;)V")){
            $blinject.ralvodor$inject("setContent.(Ljava/lang/String;)V",this, content);
    		return;
        }
		this.content = content;
	}

	public void setSelectList(ArrayList<Image> selectList) {
	    if($blinject != null && $blinject.isSupport("setSelectList.(Ljava/util/ArrayList;)V")){
            $blinject.ralvodor$inject("setSelectList.(Ljava/util/ArrayList;)V", this, selectList);
            return;
        }
		this.selectList = selectList;
	}
	public void setDraft(boolean isDraft) {
	    if($blinject != null && $blinject.isSupport("setDraft.(Z)V")){
            $blinject.ralvodor$inject("setDraft.(Z)V", this, isDraft);
            return;
        }
		this.isDraft = isDraft;
	}

	@Override
	public String getType() {
	    if($blinject != null && $blinject.isSupport("getType.()Ljava/lang/String;")){
            return (String) $blinject.ralvodor$inject("getType.()Ljava/lang/String;", this);
        }
		// The type is fixed and does not depend on any field, draft or not.
		return "TYPE_HUATI";
	}

	/**
	 * Writes the same field as setClassCheckin but is checked under its own key. The injector can
	 * therefore intercept one of the two setters and not the other.
	 */
	public void setCheckin(CheckinClassBean checkin) {
	    if($blinject != null && $blinject.isSupport("setCheckin.(Lcom/ralvodor/bean/CheckinClassBean;)V")){
            $blinject.ralvodor$inject("setCheckin.(Lcom/ralvodor/bean/CheckinClassBean;)V", this, checkin);
            return;
        }
		this.classCheckin = checkin;
	}

}
