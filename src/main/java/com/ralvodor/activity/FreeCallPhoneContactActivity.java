/*
 * Lists the phone's address-book contacts with an alphabet scroll bar and a search box, and opens
 * the call screen for a tapped contact. processBiz shows a progress dialog and starts
 * ContactLoader. Its callback checks the contacts permission and either builds the adapter through
 * showContacts or shows the no-access error, then dismisses the progress. Typing in the header's
 * search box filters the loaded contacts, matching digits against phone numbers or pinyin against
 * sort keys, and swaps the result into the same adapter. Clearing the text restores the full list.
 */
package com.ralvodor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.adapter.PhoneContactAdapter;
import com.ralvodor.bean.ParentsContactBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ContactLoader;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.PinyinUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拨号界面==>手机通讯录联系人
 * 
 */
public class FreeCallPhoneContactActivity extends FrameBaseActivity {
	private final int permissionRequestCode = 101;
	private final int secondRequestCode = 102;
	private ListView listView;
	PhoneContactAdapter adapter;
	private PhoneContactAdapter searchAdapter;
	QuickAlphabeticBar alphabetBar;

	private View headerView;
	EditText searchInput;
	TextView searchText;
	ImageView clearButton;
	Button cancelButton;
	RelativeLayout emptyLayout;// 显示"无搜索结果"
	private RelativeLayout errorLayout;// 显示权限错误
	private RelativeLayout contactLayout;// 联系人布局
	private ImageView errorImage;
	private TextView errorText;
	private TextView errorTipText;
	private TextView titleText;
	private View leftButton;
	private ContactLoader contactLoader;
	/**
	 * Full list from the loader, which stays null until contacts arrive. Filtering never changes
	 * it, only the data handed to the adapter, so it is what clearing the search restores.
	 */
	List<ParentsContactBean> contacts;

	/**
	 * Handles no message type: message 0 and every other what value simply break.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_freecall_phone_contact);
	}

	@Override
	protected void findViewById() {
		leftButton = findViewById(R.id.navi_bar_leftbtn);
		leftButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		listView = (ListView) findViewById(R.id.lv_freecall_phone_contact);
		alphabetBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		emptyLayout = (RelativeLayout) findViewById(R.id.rel_empty);

		errorLayout = (RelativeLayout) findViewById(R.id.rel_error);
		errorImage = (ImageView) findViewById(R.id.img_err);
		errorText = (TextView) findViewById(R.id.text_err);
		errorTipText = (TextView) findViewById(R.id.text_err_tip);
		contactLayout = (RelativeLayout) findViewById(R.id.rel_contact_list);
		// The search box sits in a header view added to the list, so it occupies list position 0
		// and scrolls with the rows.
		headerView = View.inflate(this, R.layout.activity_freecall_phone_contact_head, null);
		searchInput = (EditText) headerView.findViewById(R.id.input_text);

		searchText = (TextView) headerView.findViewById(R.id.text_search);
		clearButton = (ImageView) headerView.findViewById(R.id.btn_delete);
		cancelButton = (Button) headerView.findViewById(R.id.btn_cancel);
		listView.addHeaderView(headerView);
		ViewUtils.bindScrollToTop(findViewById(R.id.rel_top), listView);
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Subtracts 1 for the header at position 0. The item comes from the adapter's
				// current data, so during a search it is the filtered row at that spot.
				ParentsContactBean item = (ParentsContactBean) adapter.getItem(position - 1);
				intent.putExtra(CONTACT_BEAN, item);
				intent.setClass(FreeCallPhoneContactActivity.this, FreeCallActivity.class);
				IntentUtils.startActivity(FreeCallPhoneContactActivity.this, intent);
			}
		});

		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cancelButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.debug("搜索的内容：" + s.toString());
				// Empty text gives the adapter the full contacts list again, shows the alphabet
				// bar and re-sets the adapter. Any other text is filtered, so filterContacts never
				// receives an empty query.
				if (TextUtils.isEmpty(s.toString())) {
					emptyLayout.setVisibility(View.GONE);
					alphabetBar.setVisibility(View.VISIBLE);
					if (adapter != null) {
						adapter.setData(contacts);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
					}
				} else {
					filterContacts(s.toString());
				}
			}
		});
	}

	@Override
	protected void processBiz() {
		titleText.setText(R.string.freecall_phone_contact_title);
		// 进度条
		ProgressDialogUtil.show(this, getString(R.string.loading));
		contactLoader = ContactLoader.getInstance(this);
		contactLoader.setCallback(new ContactLoadListener());
		contactLoader.load();
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.btn_cancel:
			// setText triggers afterTextChanged, which restores the full list. Cancel then drops
			// focus, whereas the clear button below keeps focus for further typing.
			searchInput.setText("");
			searchInput.clearFocus();
			emptyLayout.setVisibility(View.GONE);
			alphabetBar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_delete:
			searchInput.setText("");
			searchInput.requestFocus();
			emptyLayout.setVisibility(View.GONE);
			alphabetBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	private class ContactLoadListener implements ContactLoader.Callback {
		@Override
		public void onLoaded(List<ParentsContactBean> items) {
			cancelButton.setVisibility(View.GONE);
			// Permission is checked only after loading. An empty result with permission granted
			// gets the same no-access error as a missing permission.
			if (hasContactPermission()) {
				if (items.size() > 0) {
					contactLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					// Kept so searching and clearing can work from the full list.
					contacts = items;
					showContacts(contacts);
				} else {
					// 没有通讯录权限提示
					errorLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					contactLayout.setVisibility(View.INVISIBLE);
					errorImage.setImageResource(R.drawable.contact_no_access);
					errorText.setText(getString(R.string.err_contact_limit));
					errorTipText.setText(getString(R.string.err_contact_tip1));
				}
			} else {
				// 没有通讯录权限提示
				errorLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				contactLayout.setVisibility(View.INVISIBLE);
				errorImage.setImageResource(R.drawable.contact_no_access);
				errorText.setText(getString(R.string.err_contact_limit));
				errorTipText.setText(getString(R.string.err_contact_tip1));
			}

			// Dismissed on every path, because the progress dialog was shown before loading
			// started.
			ProgressDialogUtil.dismiss();
		}
	}

	/**
	 * 检测通讯录权限
	 */
	private boolean hasContactPermission() {
		return AppUtils2.hasPermission(this, Manifest.permission.READ_CONTACTS);
	}

	private void showContacts(List<ParentsContactBean> items) {
		// A fresh adapter is built for each load and bound to the alphabet bar together with the
		// list.
		adapter = new PhoneContactAdapter(this, items);
		adapter.bindAlphabeticBar(listView, null, alphabetBar);
		if (adapter.getCount() > 0) {
			alphabetBar.setVisibility(View.VISIBLE);
		} else {
			alphabetBar.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		emptyLayout.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		// Scrolls to the first row after the header views, so the search box starts out of view
		// until the user scrolls up.
		listView.setSelectionFromTop(listView.getHeaderViewsCount(), 0);
		adapter.notifyDataSetChanged();
	}

	private void filterContacts(String name) {
		List<ParentsContactBean> result = new ArrayList<ParentsContactBean>();
		if ((contacts != null)) {
			// A digits-only query such as "138" searches phone numbers by substring. Anything
			// else, including mixed letters and digits, searches sort keys by pinyin.
			if (name.matches("^[0-9]*$")) {// 只有电话号码
				result = searchByPhone(name);
			} else {
				result = searchByName(name);
			}
			LogUtil.debug("搜索的联系人个数：" + result.size());
			alphabetBar.setVisibility(View.GONE);
			if (result.size() > 0) {// 搜索结果数大于0
				emptyLayout.setVisibility(View.GONE);
				// Matches are sorted by ParentsContactBean's natural ordering before display; an
				// empty result shows the no-result layout instead.
				Collections.sort(result);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
			}
			adapter.setData(result);
			adapter.notifyDataSetChanged();
		} else {
			// With no contacts loaded there is nothing to filter, so the current adapter is simply
			// set again.
			listView.setAdapter(adapter);
		}
		// Focus is kept in the search box after the list data changes.
		searchInput.requestFocus();
	}

	/**
	 * 根据名字过滤
	 */
	private List<ParentsContactBean> searchByName(String name) {
		List<ParentsContactBean> searchList = new ArrayList<ParentsContactBean>();
		// The query is converted to pinyin and upper-cased. Each sort key is upper-cased and
		// stripped of whitespace, so a key "li lei" becomes "LILEI" and matches a converted query
		// of "LIL" by substring.
		String s = PinyinUtils.toPinyin(name).toUpperCase();
		for (ParentsContactBean contact : contacts) {
			String sortKey = contact.sortKey;
			sortKey = sortKey.toUpperCase().replaceAll("\\s*", "");
			if (sortKey.contains(s)) {
				searchList.add(contact);
			}
		}
		return searchList;
	}

	/**
	 * 根据电话号码过滤
	 */
	private List<ParentsContactBean> searchByPhone(String name) {
		List<ParentsContactBean> searchList = new ArrayList<ParentsContactBean>();
		for (ParentsContactBean contact : contacts) {
			// Plain substring test on the stored number, so "138" matches any number containing
			// those digits anywhere, not only at the start.
			if ((contact.phoneNum).contains(name)) {
				searchList.add(contact);
			}
		}
		return searchList;
	}
}
