package com.ralvodor.chat.block;

import android.text.TextUtils;

import com.ralvodor.helper.ChatHelper;

/** Which chat targets may not be put on the blacklist. */
public class BlockChecker {

	/** No id, or the signed-in user's own chat id: neither can be blocked. */
	public static boolean cannotBlock(String huanxinId) {
		return TextUtils.isEmpty(huanxinId) || huanxinId.equals(ChatHelper.getCurrentImid());
	}
}
