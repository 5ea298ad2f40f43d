package com.ralvodor.chat.share;

import com.ralvodor.chat.message.MessageSender;

/** Shares a page into a chat. */
public class ChatShareHelper {

	/** Sends the user with chat id imid a link message (title, description, picture, address). */
	public static void sendLink(String imid, String title, String desc, String imgUrl, String hrefUrl) {
		MessageSender.sendLink(imid, title, desc, imgUrl, hrefUrl);
	}
}
