/*
 * Lets the user rename a class. processBiz fills the edit box from the CheckinClassBean passed as
 * "classInfo" and opens the soft keyboard after a short delay. The confirm button runs saveName,
 * which checks the text and, if the text passes, posts it with the checkin id kept in shared
 * preferences. On success, NameUpdateCallback writes the new name into the bean, returns the bean
 * under "checkin" with result code 1003 and closes the screen. The clear button empties the box
 * and is visible only while the box holds text.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.TitleBarUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ClassEditNameAty extends FrameBaseActivity {
	/** 修改名称输入框 */
	private EditText nameEdit;
	// 顶部的TextView
	private TextView titleText;
	// 顶部左侧按钮
	private View backButton;
	// 顶部右侧按钮
	private Button rightButton;
	/**
	 * A label in the top area, found by text_back and given fixed text; no listener is set on it
	 * here.
	 */
	private TextView moreText;
	// 名称输入框中，被点击就可清空文本的按钮
	private View clearButton;

	/** 被传递过来的班级信息 */
	private CheckinClassBean checkinBean;
	/** 更新班级名称的回调 */
	private HttpCallback callback = new NameUpdateCallback();
	/** 新名称 */
	private String newName;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.btn_cancel:
			nameEdit.setText("");
			nameEdit.requestFocus();
			break;
		case R.id.right_btn:
			saveName();
			break;
		}
	}

	/** 提示文字 */
	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 保存班级名称，并做一些安全性检验
	 */
	private void saveName() {
		newName = nameEdit.getText().toString();
		// The checks run in order and stop at the first failure: empty, illegal text, unchanged
		// name, then a length outside 2 to 10 characters. For example, "A" passes the first three
		// and shows classname_err3.
		if (newName == null || "".equals(newName)) {
			showToast(R.string.classname_err1);
		} else if (TitleBarUtils.containsIllegalText(newName, this)) {
			showToast(R.string.userinfo_err_7);
		} else if (checkinBean != null && checkinBean.classname.equals(newName)) {
			showToast(R.string.classname_err2);
		} else if (newName.length() < 2 || newName.length() > 10) {
			showToast(R.string.classname_err3);
		} else {
			/** 修改班级名称 */
			RequestParams params = new RequestParams();
			// The loading dialog is shown while the rename request runs.
			params.setLoadingDialog(this, true);
			// The checkin id comes from shared preferences, not from checkinBean, and is an empty
			// string if nothing is stored.
			params.put("checkinid", SharedPrefs.getString("checkinid", ""));
			params.put("classname", newName);
			RequestManager.getInstance().post(R.string.teacher_update_classname, params, callback);
		}
	}

	@Override
	public void loadLayout() {
		setContentView(R.layout.class_edit_name);
	}

	@Override
	public void findViewById() {
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.rel_top);
		backButton = topLayout.findViewById(R.id.navi_bar_leftbtn);
		rightButton = (Button) topLayout.findViewById(R.id.right_btn);
		titleText = (TextView) topLayout.findViewById(R.id.title_bar_center_text);
		titleText.setText(R.string.classname_title);
		rightButton.setText(R.string.btn_sure);
		backButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		// 更多
		moreText = (TextView) findViewById(R.id.text_back);
		moreText.setText("更多");

		RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.rel_classname);
		nameEdit = (EditText) nameLayout.findViewById(R.id.edit_content);
		nameEdit.setHint(R.string.classname_hint);
		clearButton = nameLayout.findViewById(R.id.btn_cancel);
		// The LengthFilter stops typing beyond 10 characters, the same upper limit saveName
		// checks, so in practice the length check there rejects names that are too short.
		InputFilter[] fp = new InputFilter[1];
		int maxLength = 10;
		fp[0] = new InputFilter.LengthFilter(maxLength);
		nameEdit.setFilters(fp);

	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This also runs when processBiz sets the starting name, so the clear button is
				// visible from the start whenever a name was passed in.
				if (TextUtils.isEmpty(s.toString())) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void processBiz() {
		// If the bean is missing, the box starts empty and saveName skips the unchanged-name
		// check.
		checkinBean = getIntent().getParcelableExtra("classInfo");
		if (checkinBean != null) {
			nameEdit.setText(checkinBean.classname);
		}
		delayShowKeyboard(nameEdit);
		// The caret is moved to the end after setText, so typing continues the current name.
		nameEdit.setSelection(nameEdit.getText().length());
	}

	@Override
	public void refresh(Object... param) {
	}

	private class NameUpdateCallback extends HttpCallback {
		@Override
		public void onSuccess(int requestCode, String json) {
			switch (requestCode) {
			case R.string.teacher_update_classname:
				BaseBean nameParseBean = JsonUtils.fromJson(json, BaseBean.class);
				// A reply that cannot be parsed does nothing here: no toast, and the screen stays
				// open.
				if (nameParseBean != null) {
					if (nameParseBean.errcode == 0) {
						showToast(R.string.classname_update_success);
						if (checkinBean != null) {
							// newName holds the text captured by the last call to saveName, which
							// is the text that was sent.
							checkinBean.classname = newName;
						}

						Intent data = new Intent();
						data.putExtra("checkin", checkinBean);
						// Result code 1003 returns the updated bean under "checkin"; the extra is
						// null if no bean was passed in.
						setResult(1003, data);
						finish();
					} else {
						HttpErrorHandler.handle(getApplication(), nameParseBean.errcode, nameParseBean.errmsg);
					}
				}
				break;
			}

		}
	}

	private void delayShowKeyboard(final EditText editText) {

		// The timer fires once after 500 ms and then cancels itself, which ends its background
		// thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 500L);

	}
}
