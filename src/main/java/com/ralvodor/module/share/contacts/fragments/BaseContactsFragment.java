package com.ralvodor.module.share.contacts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.share.ChatShareHelper;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.sharelibrary.event.ClosePageEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One tab of the contacts screen: the contacts a subclass loads for the kindergarten and class of its
 * arguments, by name. A tap shares the arguments' content (MAP_EXTRA_KEY) with the contact, or opens a chat.
 */
public abstract class BaseContactsFragment extends Fragment {

	private final List<ChatUser> contacts = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	public abstract CharSequence getTitle();

	/** Loads the tab's contacts and hands them to showContacts. */
	protected abstract void loadContacts(String kindergartenId, String classId);

	/** Arguments for newInstance. */
	protected static Bundle arguments(String kindergartenId, String classId) {
		Bundle args = new Bundle();
		args.putString("kindergartenid", kindergartenId);
		args.putString("classid", classId);
		return args;
	}

	public List<ChatUser> getContacts() {
		return contacts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openContact(getActivity(), contacts.get(position),
						(HashMap<String, String>) getArguments().getSerializable(IntentKeys.MAP_EXTRA_KEY));
			}
		});
		return listView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadContacts(getArguments().getString("kindergartenid"), getArguments().getString("classid"));
	}

	protected void showContacts(List<ChatUser> list) {
		contacts.clear();
		contacts.addAll(list);
		if (adapter != null) {
			adapter.clear();
			for (ChatUser user : contacts) {
				adapter.add(user.getNick());
			}
		}
	}

	protected static ChatUser contact(String memberId, String imid, String name, String photo) {
		ChatUser user = new ChatUser();
		user.setUserId(memberId);
		user.setHuanxinId(imid);
		user.setNick(name);
		user.setHeadIcon(photo);
		return user;
	}

	/**
	 * A link with title, content, image and url goes to the contact's chat at once and the contacts pages
	 * close; otherwise the contact's chat opens with the content.
	 */
	public static void openContact(Context context, ChatUser user, HashMap<String, String> extras) {
		if (extras != null && !TextUtils.isEmpty(extras.get("title")) && !TextUtils.isEmpty(extras.get("content"))
				&& !TextUtils.isEmpty(extras.get("image")) && !TextUtils.isEmpty(extras.get("url"))) {
			ChatShareHelper.sendLink(user.getHuanxinId(), extras.get("title"), extras.get("content"), extras.get("image"),
					extras.get("url"));
			ToastUtils.show(R.string.share_success);
			EventBus.post(new ClosePageEvent());
			return;
		}
		Intent intent = new Intent();
		IntentHelper.prepareChat(context, intent);
		intent.putExtra(AppConstants.USER_ID_KEY, user.getHuanxinId());
		intent.putExtra(AppConstants.TARGET_ID_KEY, user.getUserId());
		intent.putExtra("showName", user.getNick());
		intent.putExtra(AppConstants.MAP_PARAMS_KEY, extras);
		IntentUtils.startActivity(context, intent);
	}
}
