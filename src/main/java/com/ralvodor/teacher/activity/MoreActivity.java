/*
 * Shows a class's settings menu and sends the teacher to the screens for each setting. processBiz
 * reads the class info passed in by the caller and shows or hides rows based on an intent flag,
 * the login role and the class's manager flag. Taps go through the single onClick switch, which
 * opens other screens, logs analytics events or shows a bottom exit dialog. The current class info
 * goes back to the caller with result code 1003, and results carrying that code replace it. While
 * the screen is open, a ClassRefreshEvent on the EventBus closes it.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.ClassRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.LogUtil;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.util.UmengUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级详情设置
 */
public class MoreActivity extends FrameBaseActivity {

	/**
	 * Back button in the navigation bar; tapping it returns the result the same way as the
	 * hardware back key.
	 */
	private View naviLeftBtn;

	private TextView titleText;

	private RelativeLayout classNameLayout;
	private RelativeLayout classCoverLayout;
	private RelativeLayout calendarLayout;
	private RelativeLayout noticeLayout;
	private RelativeLayout cookbookLayout;
	private RelativeLayout courseLayout;
	private RelativeLayout dakaLayout;
	private RelativeLayout editNickLayout;

	private TextView logoutText;
	private TextView classNameText;
	private TextView classMemoText;

	/**
	 * Built on the first logout tap by showExitDialog, then reused and only shown again on later
	 * taps.
	 */
	private Dialog exitDialog;
	private boolean enabled = false;

	/**
	 * Class being configured. It may be null, comes from the "classInfo" extra, is replaced by any
	 * 1003 result, and is passed on to child screens and back to the caller.
	 */
	private CheckinClassBean classInfo;

	@Override public void loadLayout() { setContentView(R.layout.more_activity); }

	/**
	 * Assigns every view field, so it must run before setListener and processBiz, which
	 * dereference them.
	 */
	@Override public void findViewById() {
		naviLeftBtn = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);

		naviLeftBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.more_title);

		classNameLayout = (RelativeLayout) findViewById(R.id.rel_edit_classname);
		classCoverLayout = (RelativeLayout) findViewById(R.id.rel_edit_classcover);
		calendarLayout = (RelativeLayout) findViewById(R.id.rel_calendar);
		noticeLayout = (RelativeLayout) findViewById(R.id.rel_tongzhi);
		cookbookLayout = (RelativeLayout) findViewById(R.id.rel_caipu);
		courseLayout = (RelativeLayout) findViewById(R.id.rel_kecheng);
		dakaLayout = (RelativeLayout) findViewById(R.id.rel_daka);
		editNickLayout = (RelativeLayout) findViewById(R.id.rel_edit_nick);

		logoutText = (TextView) findViewById(R.id.tv_class_logout);
		classNameText = (TextView) findViewById(R.id.tv_show_cname);
		classMemoText = (TextView) findViewById(R.id.tv_show_cMemo);
	}

	/**
	 * The activity is the listener for every row, so each tap is sent to onClick by view id.
	 */
	@Override public void setListener() {
		naviLeftBtn.setOnClickListener(this);
		classNameLayout.setOnClickListener(this);
		classCoverLayout.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
		cookbookLayout.setOnClickListener(this);
		courseLayout.setOnClickListener(this);
		dakaLayout.setOnClickListener(this);
		editNickLayout.setOnClickListener(this);

		logoutText.setOnClickListener(this);
	}

	@Override public void processBiz() {
		// Registers this activity for onEvent, and onDestroy unregisters it.
		EventBus.register(this);

		classInfo = getIntent().getParcelableExtra("classInfo");

		// The extra defaults to false, so the attendance row stays hidden unless the caller asks
		// for it.
		if (getIntent().getBooleanExtra("showDaka", false)) {
			dakaLayout.setVisibility(View.VISIBLE);
		} else {
			dakaLayout.setVisibility(View.GONE);
		}

		if (classInfo != null) {
			classNameText.setVisibility(View.VISIBLE);
			classMemoText.setVisibility(View.VISIBLE);

			classNameText.setText(classInfo.classname);
			// The second text view shows the nick field, not memo.
			classMemoText.setText(classInfo.nick);
		} else {
			classNameText.setVisibility(View.GONE);
			classMemoText.setVisibility(View.GONE);
		}

		// is_manager is compared as the string "1", and null class info counts as not a manager.
		// Example: role 2 with is_manager "0" hides the rename row, while role 4 shows it whatever
		// the flag is.
		boolean isManager = classInfo != null && "1".equals(classInfo.is_manager);
		if (LoginHelper.getRole() == 3 || LoginHelper.getRole() == 4 || LoginHelper.getRole() == 5 || isManager) {
			classNameLayout.setVisibility(View.VISIBLE);
		} else {
			classNameLayout.setVisibility(View.GONE);
		}
	}

	@Override public void refresh(Object... param) {}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code, so any child returning 1003
		// supplies new class info under "checkin".
		if (resultCode == 1003) {
			classInfo = data.getParcelableExtra("checkin");
			if (classInfo != null) {
				classNameText.setText(classInfo.classname);
				classMemoText.setText(classInfo.nick);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hardware back also returns the class info instead of just finishing.
	 */
	@Override public void onBackPressed() { finishWithResult(); }

	private void finishWithResult() {
		Intent intent = new Intent();
		// Uses the same key and code that onActivityResult reads, so callers following that
		// convention get the possibly edited class info, which may be null.
		intent.putExtra("checkin", classInfo);
		setResult(1003, intent);
		finish();

		if (classInfo != null) {
			LogUtil.log(getClass().getSimpleName(), "classname=" + classInfo.classname + ",classphoto=" + classInfo.classphoto + ",memo=" + classInfo.memo);
		}
	}

	@Override public void onDestroy() {
		EventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Also handles the dialog's text_exit and text_cancel buttons, because showExitDialog sets
	 * this activity as their listener.
	 */
	@Override public void onClick(View v) {
		JSONObject json;
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				finishWithResult();
				break;
			case R.id.rel_edit_classname:
				Intent intent = new Intent(this, ClassEditNameAty.class);
				intent.putExtra("classInfo", classInfo);
				IntentUtils.start(this, intent, 1002);

				// The analytics event carries the kindergarten id only when class info is known. A
				// JSON error is only printed, and the screen still opens.
				try {
					json = new JSONObject();
					if (classInfo != null) { json.put("kid", classInfo.kindergartenid); }
					UmengUtils.onEvent(this, getString(R.string.event_class_setting_set_nickname), json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rel_calendar:
				Intent calendarIntent = new Intent(this, CalendarActivity2.class);
				// Unlike the other screens, the class info goes under the "checkinid" key.
				calendarIntent.putExtra("checkinid", classInfo);
				IntentUtils.start(this, calendarIntent);

				try {
					json = new JSONObject();
					if (classInfo != null) { json.put("kid", classInfo.kindergartenid); }
					UmengUtils.onEvent(this, getString(R.string.event_class_setting_read_by_date), json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case R.id.rel_tongzhi://班级通知
				// ClassResultListActivity tells its lists apart by style: 2 for notices, 4 for
				// cookbook and 3 for courses.
				openResultList(2);

				try {
					json = new JSONObject();
					if (classInfo != null) { json.put("kid", classInfo.kindergartenid); }
					UmengUtils.onEvent(this, getString(R.string.event_class_setting_notice), json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rel_caipu: //食谱
				openResultList(4);
				try {
					json = new JSONObject();
					if (classInfo != null) { json.put("kid", classInfo.kindergartenid); }
					UmengUtils.onEvent(this, getString(R.string.event_class_setting_diet_plan), json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rel_kecheng: //课程
				openResultList(3);
				try {
					json = new JSONObject();
					if (classInfo != null) { json.put("kid", classInfo.kindergartenid); }
					UmengUtils.onEvent(this, getString(R.string.event_class_setting_homework), json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rel_daka: //考勤
				Intent dakaIntent = new Intent(this, WebviewAct.class);
				// The page URL comes from the "DakaUrl" app value. The target id is the stored
				// "openid", or an empty string when none is stored, and encoded=false goes along
				// with the parameter map.
				String dakaurl = AppUtils2.getValue(this, "DakaUrl");
				String loginid = SharedPrefs.getString("openid", "");
				HashMap<String, String> parmMap = new HashMap<String, String>();
				parmMap.put("classid", classInfo.classid);
				parmMap.put("targetid", loginid);
				dakaIntent.putExtra("weburl", dakaurl);
				dakaIntent.putExtra("WebViewParm", parmMap);
				dakaIntent.putExtra("encoded", false);
				IntentUtils.start(this, dakaIntent);
				break;
			case R.id.rel_edit_nick: //修改昵称
				Intent nickIntent = new Intent(this, UserInfoActivity.class);
				nickIntent.putExtra("isUpdateInfo", true);
				nickIntent.putExtra("classInfo", classInfo);
				// Started directly with request code 1002, so a 1003 result from the profile
				// screen also refreshes the class rows.
				startActivityForResult(nickIntent, 1002);
				// Unlike the other analytics calls, this event has no JSON payload.
				UmengUtils.onEvent(this, getString(R.string.event_class_setting_set_nickname));
				break;
			case R.id.tv_class_logout:
				if (classInfo != null) {
					LogUtil.log("classCheckin", "manager=>" + classInfo.is_manager);
				}
				if (exitDialog == null) {
					showExitDialog();
				} else {
					exitDialog.show();
				}
				break;
			case R.id.text_exit:
				// The manager flag goes along only when class info exists, so ClassLogoutAty may
				// not get it.
				Intent logoutIntent = new Intent(this, ClassLogoutAty.class);
				if (classInfo != null) {
					logoutIntent.putExtra("is_manager", classInfo.is_manager);
				}
				IntentUtils.start(this, logoutIntent);
				break;
			case R.id.text_cancel:
				exitDialog.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the shared result list for one content type, given by style, together with the current
	 * class info.
	 */
	private void openResultList(int style) {
		Intent intent = new Intent(this, ClassResultListActivity.class);
		intent.putExtra("style", style);
		intent.putExtra("classInfo", classInfo);
		IntentUtils.start(this, intent);
	}

	private void setFlag(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Inflates the exit options and sets this activity as their click listener. It then shows them
	 * in a borderless dialog as wide as the display. requestFeature is called before
	 * setContentView, since Android rejects feature requests made after content is set.
	 */
	private void showExitDialog() {
		View view = getLayoutInflater().inflate(R.layout.options_exit, null);
		TextView textExit = (TextView) view.findViewById(R.id.text_exit);
		TextView textCancel = (TextView) view.findViewById(R.id.text_cancel);

		textExit.setOnClickListener(this);
		textCancel.setOnClickListener(this);

		exitDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(view, new ViewGroup.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = exitDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Sets the window's vertical offset to the full display height, with x at 0.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		// Applies the changed attributes to the dialog window.
		exitDialog.onWindowAttributesChanged(wl);
		// Tapping outside closes the dialog, and the same instance can be shown again later.
		exitDialog.setCanceledOnTouchOutside(true);
		exitDialog.show();
	}

	/**
	 * Any non-null event finishes the screen directly, so this path sets no 1003 result for the
	 * caller.
	 */
	public void onEvent(ClassRefreshEvent event) {
		if (event != null) { finish(); }
	}
}
