package com.ralvodor.module.contact.userinfoshow;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

/**
 * Shows the member of the "userId" extra (name, remark, mobile) as the model fetches them, keeps
 * them as a chat contact, and asks to add them with the add button.
 */
public abstract class UserInfoShowBaseActivity extends FrameBaseActivity {

	protected UserInfoShowContract.Model model;
	protected long userId;
	public TextView nameText;
	protected TextView noteText;
	public TextView mobileText;
	protected Button addButton;

	protected abstract UserInfoShowContract.Model injectModel();

	@Override
	protected void loadLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		nameText = new TextView(this);
		noteText = new TextView(this);
		mobileText = new TextView(this);
		addButton = new Button(this);
		addButton.setText("+");
		root.addView(nameText);
		root.addView(noteText);
		root.addView(mobileText);
		root.addView(addButton);
		setContentView(root);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
		addButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		model = injectModel();
		userId = getIntent().getLongExtra("userId", 0);
		refresh();
	}

	@Override
	protected void refresh(Object... params) {
		model.fetchUserInfo(userId, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				UserInfoParseBean bean = GsonUtil.fromJson(response, UserInfoParseBean.class);
				if (bean == null || !bean.isSuccess() || bean.data == null) {
					ToastUtils.showText(bean == null ? null : bean.errmsg);
					return;
				}
				nameText.setText(bean.data.name);
				noteText.setText(bean.data.note);
				mobileText.setText(bean.data.mobile);
				model.saveChatUser(UserInfoShowBaseActivity.this, bean.data);
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == addButton) {
			model.addUser(String.valueOf(userId), new HttpCallback() {
				@Override
				public void onSuccess(int action, String response) {
					BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
					ToastUtils.showText(bean == null ? null : bean.errmsg);
				}
			});
		}
	}
}
