/*
 * Lets a manager invite a teacher by mobile number: the screen collects a phone number plus a
 * nick, roles and classes chosen in child screens, then posts them as a one-element JSON list to
 * the invite endpoint. Users launched without the is_manager flag see an error panel instead of
 * the form, and the add button is hidden. All three child screens share one request code and
 * report which field they filled through their result code, which onActivityResult uses to update
 * the stored values and labels. A successful invite sets result 999 and closes the screen.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import app.common.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteTeacherByPhoneActivity extends FrameBaseActivity {
	
	private View naviLeftButton;
	private Button rightButton;
	
	private TextView titleCenterText;

	private EditText phoneEditText;
	private View cancelButton;
	private String checkinId;
	private String kindergartenId;
	/**
	 * Comma-separated ids of the selected classes, built in onActivityResult and null until
	 * classes are picked.
	 */
	private String classIds;
	/**
	 * Role ids as returned by the role screen, sent unchanged as the identity field.
	 */
	private String roleIds;
	
	private String roles;
	private String nick;
	/**
	 * Result codes the child screens return to say which field they filled, matched in
	 * onActivityResult.
	 */
	public static final int NICK_RESULT = 200;
	public static final int ROLE_RESULT = 300;
	public static final int CLASS_RESULT = 400;
	
	private TextView tvTeacherNick;
	private TextView tvTeacherRole;
	private TextView tvTeacherClass;
	
	/**
	 * Shared request code for all three child screens; the result code, not this, tells them
	 * apart.
	 */
	private static final int REQUEST_CODE = 2000;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();
	private boolean isManager;
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.navi_bar_leftbtn) {
			finish();
		} else if (view.getId() == R.id.right_btn) {
			validateAndInvite();
		} else if (view.getId() == R.id.btn_cancel) {
			// Empties the phone field and gives it focus again so a new number can be typed at
			// once.
			phoneEditText.setText("");
			phoneEditText.requestFocus();
		}else if (view.getId() == R.id.edit_teacher_nick) {
			Intent intent = new Intent();
			intent.setClass(InviteTeacherByPhoneActivity.this, AddTeacherEditNickActivity.class);
			// Passes the nick chosen so far so the edit screen can start from it.
			if (!TextUtils.isEmpty(nick)) {
				intent.putExtra("nick", nick);
			}
			startActivityForResult(intent, REQUEST_CODE);
		}else if (view.getId() == R.id.edit_teacher_role) {
			Intent intent = new Intent();
			intent.setClass(InviteTeacherByPhoneActivity.this, AddTeacherEditRoleActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		}else if (view.getId() == R.id.edit_teacher_class) {
			Intent intent = new Intent();
			intent.setClass(InviteTeacherByPhoneActivity.this, PublishMultiClassSelect.class);
			intent.putExtra("classSelectType", 1);//多班级选班
			intent.putExtra("CheckinKid", kindergartenId);
			intent.putExtra("from", "InviteTeacherByPhoneActivity");
			startActivityForResult(intent, REQUEST_CODE);
		}
	}
	
	/**
	 * @next callback: submitInvite
	 */
	private void validateAndInvite() {
		String phoneNum = phoneEditText.getText().toString();
		// Only a number accepted here reaches submitInvite; the nick is checked later, in
		// buildInviteData.
		boolean isOkPhoneNum = NetworkUtil.isPhoneNumber(phoneNum);

		if (!isOkPhoneNum) {
			ToastUtils.showToast(this, R.string.none_phone_nick);
		} else {
			submitInvite();
		}
	}
	
	private void showToast(int type) {
		Toast.makeText(this, type, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void loadLayout() {
		setContentView(R.layout.add_teacher_by_number);
		// These extras must be read before findViewById runs, since that method uses isManager to
		// choose which panel to show.
		checkinId = getIntent().getStringExtra("checkinid");
		kindergartenId = getIntent().getStringExtra("kindergartenid");
		// Any value other than the exact string "1", including a missing extra, leaves the screen
		// in non-manager mode.
		isManager = "1".equals(getIntent().getStringExtra("is_manager"));
	}

	@Override
	public void findViewById() {
		RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.rel_top);
		naviLeftButton = layout_top.findViewById(R.id.navi_bar_leftbtn);
		rightButton = (Button) layout_top.findViewById(R.id.right_btn);
		rightButton.setText(R.string.btn_add);
		
		naviLeftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		

		titleCenterText = (TextView) findViewById(R.id.title_bar_center_text);
		titleCenterText.setText(R.string.invitebyphone_dialog_title1);

		RelativeLayout layout_content = (RelativeLayout) findViewById(R.id.rel_content);
		phoneEditText = (EditText) layout_content.findViewById(R.id.edit_content);
		cancelButton = findViewById(R.id.btn_cancel);

		phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Replaces the title set above, so title2 is the one shown.
		titleCenterText.setText(R.string.invitebyphone_dialog_title2);
		RelativeLayout rel_error = (RelativeLayout) findViewById(R.id.rel_error);
		// Non-managers get the error panel with no input form and no add button, so they cannot
		// start an invite.
		if(!isManager){
			rel_error.setVisibility(View.VISIBLE);
			layout_content.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
		}else{
			rel_error.setVisibility(View.GONE);
			layout_content.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
		}
		
		tvTeacherNick = (TextView) findViewById(R.id.tv_teacher_nick);
		tvTeacherRole = (TextView) findViewById(R.id.tv_teacher_role);
		tvTeacherClass = (TextView) findViewById(R.id.tv_teacher_class);
	}

	@Override
	public void setListener() {
		// listen button and edit text
		naviLeftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// the clear button is only shown while there is text to clear
				if (!TextUtils.isEmpty(editable.toString())) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void processBiz() {
		phoneEditText.setHint(R.string.invitebyphone_hint2);
		phoneEditText.setMaxLines(11);
		phoneEditText.setTextColor(getResources().getColor(R.color.text_color_3));
		phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX ,getResources().getDimensionPixelSize(R.dimen.text_size_3));
		// Opens the soft keyboard 500 ms after setup, posted through the handler on the main
		// thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NetworkUtil.showSoftInputMethod(InviteTeacherByPhoneActivity.this);
			}
		}, 500);
	}

	@Override
	public void refresh(Object... params) {}

	private void submitInvite() {
		RequestParams params = new RequestParams();
		// The kid parameter is always set, but the request is only posted when buildInviteData
		// returns JSON; on null the user has already seen a toast.
		params.put("kid", kindergartenId);
		if (buildInviteData() != null) {
			params.put("data", buildInviteData());
			RequestManager.getInstance().post(R.string.teacher_kindergarten_teachers_invite, params, inviteCallback);
		}
	}

	private String buildInviteData() {
		String phoneStr = phoneEditText.getText().toString();
		
		// Wraps the single teacher in a list; for example phone 1234, nick Ann, classes "3,7" and
		// role ids "2" serialize as one object inside a JSON array.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(nick)) {
			map.put("mobile", phoneStr);
			map.put("name", nick);
			// classid and identity are put into the map as they are, so they may still be null if
			// no classes or roles were chosen.
			map.put("classid", classIds);
			map.put("identity", roleIds);
			data.add(map);
			return JsonUtils.toJson(data);
		} else {
			Toast.makeText(this, R.string.none_phone_nick, Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	private HttpCallback inviteCallback = new InviteCallback();
	
	private class InviteCallback extends HttpCallback {
		
		@Override
		public void onSuccess(int protocalId, String responseString) {
			// Only the invite protocol id is handled; other ids are ignored, and a null parse
			// result does nothing.
			switch (protocalId) {
			case R.string.teacher_kindergarten_teachers_invite:
				BaseBean base = JsonUtils.fromJson(responseString, BaseBean.class);
				if (base != null) {
					if (base.errcode == 0) {
						// A non-empty server message takes priority over the local success text.
						if (!TextUtils.isEmpty(base.errmsg)) {
							Toast.makeText(getApplicationContext(), base.errmsg, Toast.LENGTH_LONG).show();
						} else {
							showToast(R.string.invitebyphone_addteacher);
						}
						// Result code 999 tells the calling screen the invite succeeded before
						// this screen closes.
						setResult(999);
						InviteTeacherByPhoneActivity.this.finish();
					} else {
						// A non-zero errcode is passed to the shared error handler and the screen
						// stays open so the user can retry.
						HttpErrorHandler.handleError(getApplicationContext(), base.errcode, base.errmsg);
					}
				}
				break;
			}
		}
		
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving with any other request code are ignored.
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case NICK_RESULT:
				// A null nick clears the stored value but leaves the label showing the previous
				// one.
				nick = data.getStringExtra("nick");
				if (nick != null) {
					tvTeacherNick.setText(nick);					
				}
				break;
			case ROLE_RESULT:
				// Both the display text and the ids come from the role screen; only the text
				// updates the label, and only when it is not null.
				roles = data.getStringExtra("roles");
				roleIds = data.getStringExtra("roleIds");
				if (roles != null) {
					tvTeacherRole.setText(roles);					
				}
				break;
			case CLASS_RESULT:
				StringBuilder newClassNameSB = new StringBuilder();
				StringBuilder newClassIdSB = new StringBuilder();
				List<MultiCheckboxBean> multiCheckboxBeans = (List<MultiCheckboxBean>) data.getSerializableExtra("MultiCheckboxBeans");
				//将选择的班级名和班级id合并，存入变量
				for (MultiCheckboxBean bean : multiCheckboxBeans) {
					if (bean.isSelected()) {
						String classNameStr = bean.getClassBean().classname;
						String classIdStr = bean.getClassBean().classid ;
						newClassNameSB.append(classNameStr).append(",");
						newClassIdSB.append(classIdStr).append(",");
					}
				}
				// Drops the trailing comma; for example selected ids 3 and 7 build "3,7," and end
				// as "3,7". With nothing selected both stay empty, so classIds becomes an empty
				// string and the label is cleared.
				if (newClassNameSB.length() > 0 && newClassIdSB.length() > 0) {
					newClassNameSB.deleteCharAt(newClassNameSB.length() - 1);
					newClassIdSB.deleteCharAt(newClassIdSB.length() - 1);
				}
				classIds = newClassIdSB.toString();
				tvTeacherClass.setText(newClassNameSB.toString());
				break;
			default:
				break;
			}
		}
	}
	
	
}
