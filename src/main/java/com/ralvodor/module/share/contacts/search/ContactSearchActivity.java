package com.ralvodor.module.share.contacts.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.module.share.contacts.fragments.BaseContactsFragment;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.event.ClosePageEvent;
import com.ralvodor.util.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds contacts of the contacts screen by name; a tap does what a tap in the contacts screen does.
 */
public class ContactSearchActivity extends ModuleBaseActivity {

	private static final String EXTRA_CONTACTS = "contacts";

	private List<ChatUser> contacts;
	private HashMap<String, String> extras;
	private final List<ChatUser> found = new ArrayList<>();
	public EditText searchEdit;
	public ListView listView;
	private ArrayAdapter<String> adapter;

	public static void start(Context context, ArrayList<ChatUser> contacts, HashMap<String, String> extras) {
		Intent intent = new Intent(context, ContactSearchActivity.class);
		intent.putExtra(EXTRA_CONTACTS, contacts);
		intent.putExtra(IntentKeys.MAP_EXTRA_KEY, extras);
		IntentUtils.startActivity(context, intent);
	}

	@Override
	protected void loadLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		searchEdit = new EditText(this);
		listView = new ListView(this);
		root.addView(searchEdit);
		root.addView(listView);
		setContentView(root);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initData() {
		contacts = (List<ChatUser>) getIntent().getSerializableExtra(EXTRA_CONTACTS);
		extras = (HashMap<String, String>) getIntent().getSerializableExtra(IntentKeys.MAP_EXTRA_KEY);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseContactsFragment.openContact(ContactSearchActivity.this, found.get(position), extras);
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	/** Contacts whose name or remark holds the words; none for empty words. */
	private void search(String words) {
		found.clear();
		adapter.clear();
		if (words.isEmpty() || contacts == null) {
			return;
		}
		for (ChatUser user : contacts) {
			String nick = user.getNick();
			String remark = user.getRemark();
			if ((nick != null && nick.contains(words)) || (remark != null && remark.contains(words))) {
				found.add(user);
				adapter.add(nick);
			}
		}
	}

	@Override
	public void onClick(View view) {
	}

	public void onEvent(ClosePageEvent event) {
		finish();
	}
}
