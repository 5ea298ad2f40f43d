package com.ralvodor.config;

import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.FriendShipApplyMsgBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.TimelineKeywordBean;

/** App-wide constants. */
public class Constants {

	/** The beans the app keeps as tables of its database. */
	public static final Class<?>[] PARSE_BEAN_CLASSES = {
			FriendShipApplyMsgBean.class,
			TimelineKeywordBean.class,
			ClassAndCommunityMessageBean.class,
			PublicMessageBean.class
	};
}
