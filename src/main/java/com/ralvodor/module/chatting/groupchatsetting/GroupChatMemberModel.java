package com.ralvodor.module.chatting.groupchatsetting;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import java.util.List;

/** Fetches the members of a group chat (bm_chat_group_members). */
public class GroupChatMemberModel {

	private final Context context;

	public GroupChatMemberModel(Context context) {
		this.context = context;
	}

	public void getGroupMembers(String groupId, final ResultCallback<List<GroupChatMemberBean.MembersBean>> callback) {
		RequestParams params = new RequestParams();
		params.setShowLoading(false);
		params.put("groupId", groupId);
		HttpManager.getInstance().requestServer3Get(R.string.bm_chat_group_members, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				GroupChatMemberBean bean = GsonUtil.fromJson(response, GroupChatMemberBean.class);
				if (bean != null && bean.errcode == 0) {
					callback.onSuccess(bean.members);
				} else {
					callback.onFailure(bean == null ? -1 : bean.errcode, bean == null ? null : bean.errmsg);
				}
			}

			@Override
			public void onFailure(int action, Throwable error) {
				callback.onFailure(-1, String.valueOf(error));
			}
		});
	}
}
