/*
 * Edits the remark for one member: the text field starts with the "remark" extra and is capped at
 * 10 characters. Saving posts the note with the target id; on errcode 0 the activity returns the
 * sent text with result 999 and finishes, and other codes go to HttpErrorHandler. The cancel
 * button only clears the field and keeps focus, without saving.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

public class UserShowRemarkAty extends FrameBaseActivity {
	private CusRelativeLayoutOnlyTitle titleBar;
	private EditText contentEdit;
	private TextView tipText;
	private View cancelButton;
	private String remark;
	private String targetId;
	/**
	 * One callback instance handles the change-note request and dispatches on its request code.
	 */
	private HttpCallback requestCallback = new RemarkResponseHandler();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//保存备注
		case R.id.btn_right_most:
			saveRemark();
			break;
		case R.id.btn_cancel:
			// Clearing doesn't save; an empty remark can still be saved, since length 0 passes the
			// check.
			contentEdit.setText("");
			contentEdit.requestFocus();
			break;
		default:
			break;
		}
	}
	private void saveRemark() {
		// The field is overwritten here because the response handler returns this value, not one
		// from the server.
		remark = contentEdit.getText().toString();
		// The length filter already stops typing past 10 characters, so this check covers text
		// that gets past the filter; the same string is shown as the hint.
		if(remark.length()>10){
			Toast.makeText(this, R.string.remark_tip, Toast.LENGTH_SHORT).show();
		}else{
			RequestParams p = new RequestParams();
			p.showLoading(this, true);
			p.put("note", remark);
			p.put("targetid", targetId);
			RequestManager.getInstance().post(R.string.teacher_changenote, p, requestCallback);
		}
	}
	private class RemarkResponseHandler extends HttpCallback{
		@Override
		public void onResponse(int requestCode, String result) {
			BaseBean base = JsonUtils.fromJson(result, BaseBean.class);
			int errCode = base == null ? -1 : base.errcode;
			String errMsg = base == null ? null : base.errmsg;
			switch (requestCode) {
			case R.string.teacher_changenote:
			    if (errCode == 0) {
                    Toast.makeText(UserShowRemarkAty.this, R.string.remark_tip_success, Toast.LENGTH_SHORT).show();
                    // The caller receives the text that was sent, under the key it reads in
                    // onActivityResult.
                    Intent intent=new Intent().putExtra("remark", remark);
                    setResult(999, intent);
                    finish();
                } else {
                    HttpErrorHandler.handle(getApplicationContext(), errCode, errMsg);
                }
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void loadLayout() {
		setContentView(R.layout.activity_userhome_name);
	}

	@Override
	public void findViewById() {
		titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		tipText = (TextView) findViewById(R.id.text_tip);
		cancelButton = findViewById(R.id.btn_cancel);
		
		// 10 matches the limit checked in saveRemark.
		InputFilter[] filters = { new InputFilter.LengthFilter(10) };
	    contentEdit.setFilters(filters);
	}

	@Override
	public void setListener() {
		titleBar.rightMostButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(new RemarkTextWatcher(this));
	}

	@Override
	public void processBiz() {
		remark = getIntent().getStringExtra("remark");
		targetId = getIntent().getStringExtra("targetid");
		if (! TextUtils.isEmpty(remark)) {
			contentEdit.setText(remark);
		}
		// Puts the cursor after any prefilled remark; an empty field gives position 0.
		contentEdit.setSelection(contentEdit.getText().length());
		titleBar.titleText.setText(R.string.remark_title);
		tipText.setText(R.string.remark_tip);
		TitleBarUtils.showSoftInput(this, contentEdit);
	}

	@Override
	public void refresh(Object... param) {
		
	}
}
