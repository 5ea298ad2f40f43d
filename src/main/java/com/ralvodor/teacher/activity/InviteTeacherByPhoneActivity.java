/*
 * Lets a kindergarten manager invite one teacher by phone number, together with a nickname, role
 * and class list gathered from three picker screens. Each picker is started with REQUEST_CODE, and
 * onActivityResult tells their answers apart by result code, storing them in fields. Submitting
 * checks the number, builds a one-element JSON array from the fields and sends it with the
 * kindergarten id through HttpManager. InviteResponseCallback closes the screen with result 999
 * when the server reports errcode 0. Non-managers see only the error panel.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.AddTeacherEditRoleActivity;
import com.ralvodor.activity.AddTeacherEditNickActivity;
import app.common.util.NetworkUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过手机号邀请教师
 */
public class InviteTeacherByPhoneActivity extends FrameBaseActivity {
	private EditText phoneInput;
	private View backButton;
	private Button submitButton;
	private TextView titleText;
	private String kindergartenId, checkinId;// 幼儿园Id
	private View clearButton;
	/**
	 * True only when the is_manager extra is exactly "1"; any other value, or none, hides the form
	 * and the Add button.
	 */
	private boolean isManager;
	private String nick;
	private TextView nickText, roleText, classText;
	/**
	 * roleName is sent as "identity" in the request; roleIds is stored from the role picker
	 * result.
	 */
	private String roleName, roleIds;
	private String classIds;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();
	private HttpCallback httpCallback = new InviteResponseCallback();
	
	/**
	 * One request code is shared by all three pickers, so the result code alone must identify
	 * which picker answered.
	 */
	private static final int REQUEST_CODE = 2000;
	public static final int RESULT_CODE_NICK = 200;// 返回的请求码(resultCode)为昵称
	public static final int RESULT_CODE_CLASS = 400;// 返回的请求码(resultCode)为教学班级
	public static final int RESULT_CODE_ROLE = 300;// 返回的请求码(resultCode)为角色

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Clearing the text also hides the clear button through the TextWatcher, and focus
			// returns to the field for new input.
			phoneInput.setText("");
			phoneInput.requestFocus();
			break;
		case R.id.edit_teacher_nick:
			// 编辑老师昵称
			Intent intent = new Intent();
			intent.setClass(this, AddTeacherEditNickActivity.class);
			// An existing nickname is passed along so the editor opens with the current value.
			if (!TextUtils.isEmpty(nick)) {
				intent.putExtra("nick", nick);
			}
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.edit_teacher_role:
			// 选择老师角色列表
			Intent intentRole = new Intent();
			intentRole.setClass(this, AddTeacherEditRoleActivity.class);
			startActivityForResult(intentRole, REQUEST_CODE);
			break;
		case R.id.edit_teacher_class:
			// 点击选择班级
			Intent intentClass = new Intent();
			intentClass.setClass(this, PublishMultiClassSelect.class);
			intentClass.putExtra("classSelectType", 1);
			intentClass.putExtra("CheckinKid", kindergartenId);
			intentClass.putExtra("from", "InviteTeacherByPhoneActivity");
			startActivityForResult(intentClass, REQUEST_CODE);
			break;
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.right_btn:
			// The phone number is checked here; the nickname is checked later, in buildInviteData.
			checkAndInvite();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验输入信息，邀请老师
	 */
	private void checkAndInvite() {
		String phone = phoneInput.getText().toString();
		// An invalid number stops here with the same toast used for a missing nickname.
		if (!NetworkUtil.isPhoneNumber(phone)) {
			showToast(R.string.none_phone_nick);
			return;
		}
		postInvite();
	}

	/**
	 * 显示提示信息
	 * 
	 * @param resId
	 *            提示信息的字符串资源
	 */
	private void showToast(int resId) {
		ToastUtils.show(resId);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.add_teacher_by_number);
		checkinId = getIntent().getStringExtra("checkinid");
		kindergartenId = getIntent().getStringExtra("kindergartenid");
		isManager = "1".equals(getIntent().getStringExtra("is_manager"));
	}

	@Override
	protected void findViewById() {
		RelativeLayout header = (RelativeLayout) findViewById(R.id.rel_top);
		backButton = header.findViewById(R.id.navi_bar_leftbtn);
		submitButton = (Button) header.findViewById(R.id.right_btn);
		submitButton.setText(R.string.btn_add);
		backButton.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		// Overwritten a few lines below with invitebyphone_dialog_title2, which is the title that
		// shows.
		titleText.setText(R.string.invitebyphone_dialog_title1);

		RelativeLayout contentView = (RelativeLayout) findViewById(R.id.rel_content);
		phoneInput = (EditText) contentView.findViewById(R.id.edit_content);
		clearButton = findViewById(R.id.btn_cancel);
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);// 仅允许输入数字
		titleText.setText(R.string.invitebyphone_dialog_title2);
		RelativeLayout errorView = (RelativeLayout) findViewById(R.id.rel_error);
		// Non-managers get the error panel and no Add button, so checkAndInvite can only be
		// reached by managers.
		if (!isManager) {
			errorView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
		}
		nickText = (TextView) findViewById(R.id.tv_teacher_nick);
		roleText = (TextView) findViewById(R.id.tv_teacher_role);
		classText = (TextView) findViewById(R.id.tv_teacher_class);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the field has text, e.g. after the first
				// digit is typed.
				if (s.length() > 0)
					clearButton.setVisibility(View.VISIBLE);
				else
					clearButton.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void processBiz() {
		phoneInput.setHint(R.string.invitebyphone_hint2);
		phoneInput.setMaxLines(11);
		phoneInput.setTextColor(getResources().getColor(R.color.text_color_3));
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_size_3));
		// Waits 500 ms so the field is on screen before the input method is asked to show the
		// keyboard.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(phoneInput, 0);
			}
		}, 500);

	}

	/**
	 * 邀请老师
	 */
	private void postInvite() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("kid", kindergartenId);
		// buildInviteData is called twice; both calls read the same inputs, and a null from the
		// first shows its toast and stops the request.
		if (buildInviteData() != null) {
			requestParams.put("data", buildInviteData());
			HttpManager.getInstance().requestServer3Get(
					R.string.teacher_kindergarten_teachers_invite,
					requestParams, httpCallback);
		}
	}
	
	/**
	 * 接口所需的数据格式：[{"mobile":"...","name":"...","classid":"...","identity":"..."}]
	 */
	private String buildInviteData() {
		String phone = phoneInput.getText().toString();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> item = new HashMap<String, String>();

		// The nickname is required along with the phone; classid and identity are sent as they
		// stand, even when no class or role was picked.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(nick)) {
			// 手机号和老师昵称不为空
			item.put("mobile", phone);
			item.put("name", nick);
			item.put("classid", classIds);
			item.put("identity", roleName);
			data.add(item);

			// E.g. phone 13800000000, nick Li, classIds "11,12" and role Teacher give
			// [{"mobile":"13800000000","name":"Li","classid":"11,12","identity":"Teacher"}].
			return GsonUtil.toJson(data);
		} else {
			showToast(R.string.none_phone_nick);
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results from other request codes are ignored; inside, the result code picks which field
		// gets updated.
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_CODE_NICK:
				// A null nickname leaves the label unchanged, but the field itself is still
				// overwritten with null.
				nick = data.getStringExtra("nick");
				if (nick != null) {
					nickText.setText(nick);
				}
				break;
			case RESULT_CODE_ROLE:
				roleName = data.getStringExtra("roles");
				roleIds = data.getStringExtra("roleIds");
				if (roleName != null) {
					roleText.setText(roleName);
				}
				break;
			case RESULT_CODE_CLASS:
				List<MultiCheckboxBean> list = (List<MultiCheckboxBean>) data
						.getSerializableExtra("MultiCheckboxBeans");
				StringBuilder className = new StringBuilder();
				StringBuilder classId = new StringBuilder();
				// Names and ids are joined in list order, each followed by a comma; e.g. selected
				// A (11) and B (12) give "A," and "11,".
				for (MultiCheckboxBean bean : list) {
					if (bean.isSelected()) {
						className.append(bean.getClassBean().classname);
						className.append(",");
						classId.append(bean.getClassBean().classid);
						classId.append(",");
					}
				}
				// Drops the trailing comma, turning "A," into "A"; with nothing selected both stay
				// empty and classIds becomes "".
				if (className.length() > 0 && classId.length() > 0) {
					className.deleteCharAt(className.length() - 1);
					classId.deleteCharAt(classId.length() - 1);
				}
				classIds = classId.toString();
				classText.setText(className.toString());
				break;
			}
		}
	}

	/**
	 * @Description 邀请老师回调监听
	 */
	private class InviteResponseCallback extends HttpCallback {

		@Override
		public void onSuccess(int id, String url) {
			// Only responses to the invite request are handled; any other id is ignored.
			if (id == R.string.teacher_kindergarten_teachers_invite) {
				BaseBean baseBean = GsonUtil.fromJson(url, BaseBean.class);
				// An unparsable response is dropped silently, leaving the screen open.
				if (baseBean == null) {
					return;
				}
				// On success the server's own message is preferred, with a local string used only
				// when errmsg is empty.
				if (baseBean.errcode == 0) {  // 邀请成功
					if (!TextUtils
							.isEmpty(baseBean.errmsg)) {
						ToastUtils.showText(baseBean.errmsg);
					} else {
						showToast(R.string.invitebyphone_addteacher);
					}
					// Result code 999 tells the caller the invite went through.
					setResult(999);
					finish();
				} else {// 邀请失败
					// Any non-zero errcode is passed to the shared handler together with the
					// server message.
					HttpErrorHandler.handleError(getApplicationContext(),
							baseBean.errcode, baseBean.errmsg);
				}
			}
		}
	}

	@Override
	public void refresh(Object... param) {
	}
}
