package com.ralvodor.publish;

import com.ralvodor.bean.ChatdetailPublish;

/** Turns a saved outbox entry back into its post. */
public class PublishSerializer {

	public static ChatdetailPublish parse(String json) {
		return PublishParser.parse(json);
	}
}
