package com.ralvodor.module.chatting.liaoliao.contract;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import java.util.ArrayList;
import java.util.List;

import easemob.ext.bean.ImageShowBean;

/** What the app does when things happen on a chat screen: messages sent, taps, forwarding, opening other screens. */
public interface ChatBehavior {

	void onTextSent(TextMessageBody txtBody, String msgId);

	void onImageSent(ImageMessageBody imgBody);

	void onVoiceSent(VoiceMessageBody voiceBody);

	/** True when the app handled the command itself. */
	boolean handleMessageCommand(EMMessage message, String tag);

	/** True when the app handled the tap itself. */
	boolean handleMessageClick(EMMessage message);

	void onForward(EMMessage message);

	void updateUserInfoToLocal(String showName, String showImageUrl, String targetId, String imid);

	void openChatMore(String memberId, String hxUsername, String mtype, String showIconUrl, String kid);

	void openUserDetail(String memberId, String hxUsername, String showName, String showIconUrl, String mtype);

	void showBigImage(ArrayList<ImageShowBean> imageList, int curIndex);

	List<Integer> getKindergartenTypes();
}
