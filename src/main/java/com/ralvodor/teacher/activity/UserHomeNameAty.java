/*
 * Lets the user edit their nickname: the field is prefilled from the "username" extra, a clear
 * button appears while it holds text, and submitting checks a 2–10 character length before sending
 * "name" to the update API. On a zero error code the screen shows a success toast, returns result
 * 999 with the new name and finishes; any other outcome goes to HttpErrorHandler.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

/**
 * 修改昵称
 * 
 */
public class UserHomeNameAty extends FrameBaseActivity {
	private CusRelativeLayoutOnlyTitle titleLayout;

	private EditText contentEdit;
	private View cancelButton;
	private TextView tipText;
	
	/**
	 * Starts as the passed-in name and is overwritten by submitName, so the callback returns the
	 * text that was actually submitted.
	 */
	private String newName;

	private HttpCallback responseHandler = new UpdateNameCallback();
	
	private class UpdateNameCallback extends HttpCallback {
		@Override
		public void onSuccess(int api, String responseString) {
			BaseBean parseBean = GsonUtil.fromJson(responseString, BaseBean.class);
			// A response that fails to parse is mapped to -1 so it falls through to the error
			// handler rather than counting as success.
			int errcode = parseBean == null ? -1 : parseBean.errcode;
			String errmsg = parseBean == null ? null : parseBean.errmsg;
			if (api == R.string.teacher_userupdate) {
				if (errcode ==  0) {
					ToastUtils.show(R.string.homename_tip_success);
					setResult(999, new Intent().putExtra("username", newName));
					finish();
				} else {
					HttpErrorHandler.handle(getApplicationContext(), parseBean);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right_most:
			submitName();
			break;
		case R.id.btn_cancel:
			contentEdit.setText("");
			contentEdit.requestFocus();
			break;
		}
	}
	
	@Override
	public void refresh(Object... param) {
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_userhome_name);
	}

	@Override
	protected void findViewById() {
		titleLayout = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		tipText = (TextView) findViewById(R.id.text_tip);
		cancelButton = findViewById(R.id.btn_cancel);
		
		// Caps input at 10 characters, the same upper bound submitName checks.
		InputFilter[] filters = {new InputFilter.LengthFilter(10)};
		contentEdit.setFilters(filters);
	}

	@Override
	protected void setListener() {
		titleLayout.rightMostButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void processBiz() {
		titleLayout.titleText.setText(R.string.homename_title);
		tipText.setText(R.string.homename_tip);
		
		newName = getIntent().getStringExtra("username");
		contentEdit.setText(newName);
		// Puts the cursor after the prefilled name so typing appends to it.
		contentEdit.setSelection(contentEdit.getText().length());
		AppUtils.showKeyboardDelayed(this, contentEdit);
	}
	
	/**
	 * 提交昵称修改
	 */
	private void submitName() {
		newName = contentEdit.getText().toString();
		// Length counts Java chars, so a one-character entry is rejected with the tip toast and
		// nothing is sent.
		if (newName.length() < 2 || newName.length() > 10) {
			ToastUtils.show(R.string.homename_tip);
			return;
		}
		RequestParams map = new RequestParams();
		map.setContext(this, true);
		map.put("name", newName);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_userupdate, map, responseHandler);
	}
}
