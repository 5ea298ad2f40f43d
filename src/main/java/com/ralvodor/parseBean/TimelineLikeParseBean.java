package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * Answer to liking or unliking a timeline post.
 */
public class TimelineLikeParseBean extends BaseBean {

	/** True when the post is now liked, false when the like was taken back. */
	public boolean like;
	/** The post's likes after the change. */
	public ArrayList<ClassChatItemDataBean.LikeData> list;
	/** Points earned by the like (0 for none). */
	public int delta;

	@Override
	public String toString() {
		return "TimelineLikeParseBean [like=" + like + ", delta=" + delta + ", list=" + list
				+ ", errcode=" + errcode + ", errmsg=" + errmsg + "]";
	}
}
