package com.ralvodor.publish;

import com.ralvodor.bean.ChatdetailPublish;

/** Turns a saved outbox entry back into its post. */
public class PublishDbHelper {

	public static ChatdetailPublish parsePublish(String json) {
		return PublishParser.parse(json);
	}
}
