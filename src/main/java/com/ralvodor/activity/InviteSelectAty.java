/*
 * Shows the device's address-book contacts as a list for picking people to invite or to add to a
 * class. processBiz reads the intent extras and starts a ContactLoader, whose callback in
 * ContactLoadHandler either fills the list through ContactAdapter or shows an error panel for a
 * missing permission or an empty address book. Clicks on a view with id iv_select go through
 * onContactSelected, which either returns one contact to the caller with result code 999 or
 * toggles it in selectedList for the next screen. A CloseActyEvent posted on the EventBus also
 * finishes the page.
 */
package com.ralvodor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.adapter.ContactAdapter;
import com.ralvodor.bean.ParentsContactBean;
import com.ralvodor.event.CloseActyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ContactLoader;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.QuickAlphabeticBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人列表
 */
public class InviteSelectAty extends FrameBaseActivity {
	private View navBackButton;
	private Button rightButton;
	private TextView titleText;
	/**
	 * Static field set to the current instance in loadLayout, so it refers to whichever instance
	 * ran loadLayout last.
	 */
	public static Context activityContext;
	private ListView contactList;
	private ContactAdapter contactAdapter;
	private QuickAlphabeticBar fastScroller;
	private TextView fastPosition;
	private RelativeLayout contactLayout, errorLayout;
	private ImageView errorImage;
	private TextView errorText, errorTipText;
	private ParentsContactBean selectedContact;
	/**
	 * Holds the contacts chosen in multi-select mode; the right button is enabled only while it is
	 * non-empty, and the ArrayList is passed as a Serializable extra to InviteByContactAty.
	 */
	private List<ParentsContactBean> selectedList = new ArrayList<ParentsContactBean>();
	private Map<String, String> extras = null;
	private List<ParentsContactBean> contactBeans;
	private ContactLoader contactLoader;
	/** true=加入班级 */
	private boolean joinClass = false;
	/**
	 * Read from the "oper" extra with default 1; the value 1 selects single-pick invite mode
	 * through isInviteOper.
	 */
	private int operType;
	private String kindergartenId;
	private String checkinId;

	@SuppressLint("ShowToast")
	@Override
	public void loadLayout() {
		setContentView(R.layout.parents_invite_contact);
		activityContext = InviteSelectAty.this;
		joinClass = getIntent().getBooleanExtra("isJoinClass", false);
		LogUtil.log(currentPageName, "isJoinClass=" + joinClass);
	}

	@Override
	public void findViewById() {
		RelativeLayout relTop = (RelativeLayout) findViewById(R.id.rel_top);
		navBackButton = relTop.findViewById(R.id.navi_bar_leftbtn);
		rightButton = (Button) relTop.findViewById(R.id.right_btn);
		titleText = (TextView) relTop.findViewById(R.id.title_bar_center_text);
		contactList = (ListView) findViewById(R.id.list_parent_contact);
		fastScroller = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		fastPosition = (TextView) findViewById(R.id.fast_position);
		contactLayout = (RelativeLayout) findViewById(R.id.rel_contact);
		errorLayout = (RelativeLayout) findViewById(R.id.rel_error);
		errorImage = (ImageView) findViewById(R.id.img_err);
		errorText = (TextView) findViewById(R.id.text_err);
		errorTipText = (TextView) findViewById(R.id.text_err_tip);
		// Must stay paired with the unregister call in onDestroy; without this registration
		// onEventMainThread is never called.
		EventBus.register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_select:
			onContactSelected((ParentsContactBean) v.getTag());
			break;
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.right_btn:
			// Does nothing while nothing is selected, on top of the button being disabled in that
			// state.
			if (selectedList.size() != 0) {
				Intent intent = new Intent(this, InviteByContactAty.class);
				intent.putExtra("selectList", (Serializable) selectedList);
				intent.putExtra("oper", getIntent().getIntExtra("oper", -1));
				intent.putExtra("kindergartenid", kindergartenId);
				intent.putExtra("checkinid", checkinId);
				IntentUtils.startActivity(this, intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 选中联系人
	 */
	private void onContactSelected(ParentsContactBean bean) {
		// Three modes: invite mode returns the whole bean under "ParentsContactBean", join-class
		// mode returns only its phone number, and otherwise the tap toggles the bean's selected
		// flag. For example, the first tap on a contact with selected 0 sets it to 1 and appends
		// it; a second tap sets it back to 0 and removes it.
		if (isInviteOper()) {
			setResult(999, new Intent().putExtra("ParentsContactBean", bean));
			finish();
		} else {
			if (joinClass) {
				Intent ret = new Intent();
				ret.putExtra("phone", bean.phoneNum);
				setResult(999, ret);
				finish();
			} else {
				if (bean.selected == 1) {
					// 已选 -》未选
					bean.selected = 0;
					selectedList.remove(bean);
				} else {
					// 未选 -》已选
					bean.selected = 1;
					selectedList.add(bean);
				}
				contactAdapter.notifyDataSetChanged();
			}
		}
		// In the two single-pick modes selectedList stays empty, so the button stays disabled; in
		// toggle mode, deselecting the last contact disables it again.
		rightButton.setEnabled(selectedList.size() > 0);
	}

	@Override
	public void setListener() {
		navBackButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void processBiz() {
		// The button starts hidden and disabled; the loader callback decides whether it becomes
		// visible.
		rightButton.setVisibility(View.GONE);
		navBackButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.btn_next);
		titleText.setText(R.string.inviteselect_title);
		rightButton.setEnabled(false);
		operType = getIntent().getIntExtra("oper", 1);
		kindergartenId = getIntent().getStringExtra("kindergartenid");
		checkinId = getIntent().getStringExtra("checkinid");
		selectedContact = (ParentsContactBean) getIntent().getSerializableExtra(
				"ParentsContactBean");
		// The dialog stays up until onContactsLoaded dismisses it, which it does in every branch.
		ProgressDialogUtil.show(this, getString(R.string.loading));
		contactLoader = ContactLoader.getInstance(this);
		// The listener is set before load() so the callback is in place when results are
		// delivered.
		contactLoader.setListener(new ContactLoadHandler());
		contactLoader.load();
	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * 显示联系人列表
	 */
	private void showContacts(List<ParentsContactBean> beans) {
		contactAdapter = new ContactAdapter(this, beans, fastScroller,
				joinClass, contactList, fastPosition);
		// Passes the contact given in the intent so the adapter can mark it and report its
		// position for ScrollToSelectedTask.
		contactAdapter.setSelectedContact(selectedContact);
		contactList.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();
		fastScroller.setVisibility(View.VISIBLE);
		contactList.setOnScrollListener(new ContactScrollListener());
		// 定位已邀请用户显示位置
		contactList.postDelayed(new ScrollToSelectedTask(), 200);
	}

	private boolean isInviteOper() {
		return operType == 1;
	}

	/**
	 * 读取通讯录回调类
	 */
	private class ContactLoadHandler implements ContactLoader.ContactLoadListener {

		@Override
		public void onContactsLoaded(List beans) {
			// Permission is checked first: when READ_CONTACTS is not granted, the no-access panel
			// is shown whatever the loader returned.
			if (hasContactsPermission()) {
				if (beans.size() > 0) {
					// Only multi-select mode, which is neither join-class nor invite, shows the
					// next button.
					if (joinClass || isInviteOper()) {
						// 加入班级没有选择多人，不显示右上角按钮
						rightButton.setVisibility(View.GONE);
					} else {
						rightButton.setVisibility(View.VISIBLE);
					}
					contactLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					showContacts(beans);
				} else {
					contactLayout.setVisibility(View.GONE);
					rightButton.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorImage.setImageResource(R.drawable.contact_no_people);
					errorText.setText(getString(R.string.err_contact_empty));
					errorTipText
							.setText(getString(R.string.err_contact_tip2));
				}
			} else {
				contactLayout.setVisibility(View.GONE);
				rightButton.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorImage.setImageResource(R.drawable.contact_no_access);
				errorText.setText(getString(R.string.err_contact_limit));
				errorTipText.setText(getString(R.string.err_contact_tip1));
			}
			ProgressDialogUtil.dismiss();
		}

	}

	/**
	 * 判断有无联系人权限
	 */
	private boolean hasContactsPermission() {
		// Delegates the READ_CONTACTS check to AppUtils2.hasPermission.
		if (AppUtils2.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 联系人列表滚动监听
	 */
	class ContactScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hides the fastPosition indicator once scrolling stops; nothing in this class makes
			// it visible.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				fastPosition.setVisibility(View.GONE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}

	/**
	 * 收到关闭事件时结束页面
	 */
	public void onEventMainThread(CloseActyEvent event) {
		finish();
	}

	/**
	 * 定位已邀请位置
	 */
	class ScrollToSelectedTask implements Runnable {

		@Override
		public void run() {
			if (contactAdapter != null) {
				// Asks the adapter for the selected contact's position and scrolls the list to it.
				int p = contactAdapter.getSelectedPosition();
				contactList.setSelection(p);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration done in findViewById, so this instance gets no more close
		// events after it is destroyed.
		EventBus.unregister(this);
	}
}
