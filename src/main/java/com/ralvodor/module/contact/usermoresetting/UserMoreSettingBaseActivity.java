package com.ralvodor.module.contact.usermoresetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

/**
 * More settings for the member of the "userId" extra ("name", "imid", "photo", "mobile", "note" describe
 * them): set a remark (kept on the chat contact once the server took it), report, add, or take off the
 * blacklist.
 */
public abstract class UserMoreSettingBaseActivity extends FrameBaseActivity {

	/** Report reasons; a reason's code is its place in this list, from 1. */
	private static final String[] REPORT_REASONS = {"骚扰信息", "虚假信息", "其他"};

	protected UserMoreSettingContract.Model model;
	protected String targetId;
	public EditText noteEdit;
	public Button noteButton;
	public Button reportButton;
	public Button addButton;
	public Button unblockButton;

	protected abstract UserMoreSettingContract.Model injectModel();

	@Override
	protected void loadLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		noteEdit = new EditText(this);
		noteButton = button("备注");
		reportButton = button("举报");
		addButton = button("添加");
		unblockButton = button("移出黑名单");
		root.addView(noteEdit);
		root.addView(noteButton);
		root.addView(reportButton);
		root.addView(addButton);
		root.addView(unblockButton);
		setContentView(root);
	}

	private Button button(String text) {
		Button button = new Button(this);
		button.setText(text);
		return button;
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
		noteButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		unblockButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		model = injectModel();
		targetId = String.valueOf(getIntent().getLongExtra("userId", 0));
		noteEdit.setText(getIntent().getStringExtra("note"));
	}

	@Override
	protected void refresh(Object... params) {
	}

	@Override
	public void onClick(View view) {
		if (view == noteButton) {
			final String note = noteEdit.getText().toString().trim();
			model.updateNote(targetId, note, new ResultToast() {
				@Override
				protected void onDone() {
					model.saveChatUser(UserMoreSettingBaseActivity.this, member(note));
				}
			});
		} else if (view == reportButton) {
			new AlertDialog.Builder(this).setItems(REPORT_REASONS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					model.reportUser(targetId, which + 1, new ResultToast());
				}
			}).show();
		} else if (view == addButton) {
			model.addUser(targetId, new ResultToast());
		} else if (view == unblockButton) {
			model.removeFromBlackList(targetId, new ResultToast());
		}
	}

	private UserInfoParseBean.InfoBean member(String note) {
		UserInfoParseBean.InfoBean bean = new UserInfoParseBean.InfoBean();
		bean.memberid = targetId;
		bean.name = getIntent().getStringExtra("name");
		bean.imid = getIntent().getStringExtra("imid");
		bean.photo = getIntent().getStringExtra("photo");
		bean.mobile = getIntent().getStringExtra("mobile");
		bean.note = note;
		return bean;
	}

	/** Shows the server's message; onDone runs when the server took the request. */
	private class ResultToast extends HttpCallback {
		@Override
		public void onSuccess(int action, String response) {
			BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
			ToastUtils.showText(bean == null ? null : bean.errmsg);
			if (bean != null && bean.isSuccess()) {
				onDone();
			}
		}

		protected void onDone() {
		}
	}
}
