package com.ralvodor.module.contact.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralvodor.activity.ChatClassContactAty;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts by class: the user's kindergartens, each with its classes. A class opens its
 * members (ChatClassContactAty); in forward mode the member picked there gets the chat message
 * msgId.
 */
public class ContactsClassActivity extends Activity {

	private static final String EXTRA_KINDERGARTENS = "kindergartens";
	private static final String EXTRA_MSG_ID = "msgId";
	private static final int REQUEST_MEMBER = 1;

	private ArrayList<ContactsKindergartenBean> kindergartens;
	private String msgId;

	public static void start(Context context, ArrayList<ContactsKindergartenBean> kindergartens) {
		Intent intent = new Intent(context, ContactsClassActivity.class);
		intent.putExtra(EXTRA_KINDERGARTENS, kindergartens);
		context.startActivity(intent);
	}

	/** The callers on the user's own pages pass true; the screen is the same. */
	public static void start(Context context, ArrayList<ContactsKindergartenBean> kindergartens, boolean fromMine) {
		start(context, kindergartens);
	}

	public static void startWithForwardModel(Context context, ArrayList<ContactsKindergartenBean> kindergartens, String msgId) {
		Intent intent = new Intent(context, ContactsClassActivity.class);
		intent.putExtra(EXTRA_KINDERGARTENS, kindergartens);
		intent.putExtra(EXTRA_MSG_ID, msgId);
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kindergartens = (ArrayList<ContactsKindergartenBean>) getIntent().getSerializableExtra(EXTRA_KINDERGARTENS);
		if (kindergartens == null) {
			kindergartens = new ArrayList<>();
		}
		msgId = getIntent().getStringExtra(EXTRA_MSG_ID);

		List<Map<String, String>> groups = new ArrayList<>();
		List<List<Map<String, String>>> children = new ArrayList<>();
		for (ContactsKindergartenBean kindergarten : kindergartens) {
			Map<String, String> group = new HashMap<>();
			group.put("name", kindergarten.name);
			groups.add(group);
			List<Map<String, String>> classRows = new ArrayList<>();
			if (kindergarten.classes != null) {
				for (ContactsClassBean classBean : kindergarten.classes) {
					Map<String, String> row = new HashMap<>();
					row.put("name", classBean.name);
					classRows.add(row);
				}
			}
			children.add(classRows);
		}
		ExpandableListView listView = new ExpandableListView(this);
		listView.setAdapter(new SimpleExpandableListAdapter(this,
				groups, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
				children, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1}));
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				openClass(kindergartens.get(groupPosition).classes.get(childPosition));
				return true;
			}
		});
		setContentView(listView);
		for (int i = 0; i < groups.size(); i++) {
			listView.expandGroup(i);
		}
	}

	private void openClass(ContactsClassBean classBean) {
		Intent intent = new Intent(this, ChatClassContactAty.class);
		int classId = 0;
		try {
			classId = Integer.parseInt(classBean.classId);
		} catch (NumberFormatException ignored) {
		}
		intent.putExtra("classid", classId);
		intent.putExtra("classname", classBean.name);
		intent.putExtra("type", TextUtils.isEmpty(msgId) ? 0 : 1);
		startActivityForResult(intent, REQUEST_MEMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_MEMBER || resultCode != RESULT_OK || data == null || TextUtils.isEmpty(msgId)) {
			return;
		}
		ChatUser user = (ChatUser) data.getSerializableExtra("ChatUser");
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);
		if (user != null && message != null && message.getBody() instanceof TextMessageBody) {
			MessageSender.sendText(user.getImid(), ((TextMessageBody) message.getBody()).getMessage());
			finish();
		}
	}
}
