/*
 * Shows a class settings screen whose rows open class-related screens, and hands the possibly
 * updated class record back to the screen that opened it. Every method first reads the static
 * $blinject hook. When the hook is set, the call goes to it with a method descriptor string and
 * the local body is skipped. Otherwise setup runs as a chain: loadLayout sets the view,
 * findViewById caches the rows, setListener routes them all to onClick, and processBiz reads the
 * intent extras and decides which rows show. classInfo is the shared state: it arrives as an
 * extra, can be replaced by a returned result, and goes back out through a() when the screen
 * closes.
 */
package com.ralvodor.activity;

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

import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.e;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.util.UmengUtils;
import app.data.prefs.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class MoreActivity extends FrameBaseActivity {

	/**
	 * Static, so one value covers every instance; when it is non-null, each method below forwards
	 * to it instead of running its own body. Each method copies it into a local once, so the null
	 * check and the call use the same value even if the field changes concurrently.
	 */
	public static volatile BLRalvoDorInject $blinject;

	private View naviLeftButton;
	private TextView titleCenterText;
	private RelativeLayout editClassNameLayout;
	private RelativeLayout editClassCoverLayout;
	private RelativeLayout calendarLayout;
	private RelativeLayout noticeLayout;
	private RelativeLayout dietLayout;
	private RelativeLayout homeworkLayout;
	private RelativeLayout dakaLayout;
	private RelativeLayout editNickLayout;
	private TextView logoutText;

	private TextView classNameText;
	private TextView classMemoText;

	/**
	 * Built lazily by b() on the first logout tap and reused afterwards; the cancel case in
	 * onClick can only be reached through this dialog's views, so it is already set by then.
	 */
	private Dialog exitDialog;
	private boolean flag = false;

	/**
	 * Record shared by all click handlers; it is null when the launching intent carried no
	 * classInfo extra, and then the name and memo texts are hidden.
	 */
	private CheckinClassBean classInfo;

	@Override
	public void loadLayout() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("loadLayout.()V", this);
		} else {
			setContentView(R.layout.more_activity);
		}
	}

	@Override
	public void findViewById() {
		// The views cached here are used by setListener and processBiz, so this must run before
		// either of them.
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("findViewById.()V", this);
		} else {
			naviLeftButton = findViewById(R.id.navi_bar_leftbtn);
			titleCenterText = (TextView) findViewById(R.id.title_bar_center_text);
			naviLeftButton.setVisibility(View.VISIBLE);
			titleCenterText.setVisibility(View.VISIBLE);
			titleCenterText.setText(R.string.more_title);

			editClassNameLayout = (RelativeLayout) findViewById(R.id.rel_edit_classname);
			editClassCoverLayout = (RelativeLayout) findViewById(R.id.rel_edit_classcover);
			calendarLayout = (RelativeLayout) findViewById(R.id.rel_calendar);
			noticeLayout = (RelativeLayout) findViewById(R.id.rel_tongzhi);
			dietLayout = (RelativeLayout) findViewById(R.id.rel_caipu);
			homeworkLayout = (RelativeLayout) findViewById(R.id.rel_kecheng);
			dakaLayout = (RelativeLayout) findViewById(R.id.rel_daka);

			editNickLayout = (RelativeLayout) findViewById(R.id.rel_edit_nick);
			logoutText = (TextView) findViewById(R.id.tv_class_logout);
			classNameText = (TextView) findViewById(R.id.tv_show_cname);
			classMemoText = (TextView) findViewById(R.id.tv_show_cMemo);
		}
	}

	@Override
	public void setListener() {
		// The back button, every row and the logout text all share this activity as listener, so
		// onClick tells them apart by view id.
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("setListener.()V", this);
		} else {
			naviLeftButton.setOnClickListener(this);

			editClassNameLayout.setOnClickListener(this);
			editClassCoverLayout.setOnClickListener(this);
			calendarLayout.setOnClickListener(this);
			noticeLayout.setOnClickListener(this);
			dietLayout.setOnClickListener(this);
			homeworkLayout.setOnClickListener(this);
			dakaLayout.setOnClickListener(this);
			editNickLayout.setOnClickListener(this);
			logoutText.setOnClickListener(this);
		}
	}

	@Override
	public void processBiz() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("processBiz.()V", this);
		} else {
			EventBus.register(this);
			// The same key is used when onClick hands the record to the edit and list screens.
			classInfo = (CheckinClassBean) getIntent().getParcelableExtra("classInfo");
			// Defaults to false, so the daka row stays hidden unless the caller asks for it.
			boolean showDaka = getIntent().getBooleanExtra("showDaka", false);
			if (showDaka) {
				dakaLayout.setVisibility(View.VISIBLE);
			} else {
				dakaLayout.setVisibility(View.GONE);
			}

			if (classInfo != null) {
				classNameText.setVisibility(View.VISIBLE);
				classMemoText.setVisibility(View.VISIBLE);

				// The second text shows the record's nick field; memo is only written to the log
				// in a().
				classNameText.setText(classInfo.classname);
				classMemoText.setText(classInfo.nick);
			} else {
				classNameText.setVisibility(View.GONE);
				classMemoText.setVisibility(View.GONE);
			}

			// A record counts as manager only when is_manager is the string "1"; a null record
			// never does. The name-edit row shows for role type 3, 4 or 5, or for a manager. For
			// example, role 2 with is_manager "1" shows it, and role 2 with "0" hides it.
			boolean manager = classInfo != null && "1".equals(classInfo.is_manager);
			if (LoginHelper.getRoleType() == 3
					|| LoginHelper.getRoleType() == 4
					|| LoginHelper.getRoleType() == 5
					|| manager) {
				editClassNameLayout.setVisibility(View.VISIBLE);
			} else {
				editClassNameLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void refresh(Object... params) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode),
					new Integer(resultCode), data);
		} else {
			// Only result code 1003 updates the record, read from the "checkin" extra; that is the
			// same code and key a() uses when this screen returns. Other codes, including results
			// for the 1002 requests, leave classInfo and the texts unchanged.
			if (resultCode == 1003) {
				classInfo = data.getParcelableExtra("checkin");
				if (classInfo != null) {
					classNameText.setText(classInfo.classname);
					classMemoText.setText(classInfo.nick);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("onBackPressed.()V", this);
		} else {
			// Back goes through a(), so the record is returned exactly as it is with the title
			// bar's back button.
			a();
		}
	}

	/**
	 * Closes the screen with result code 1003 and the current record, which may be null, under
	 * "checkin". The log line can come after finish() because finish only schedules the close and
	 * does not stop this method.
	 */
	private void a() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("a.()V", this);
		} else {
			Intent intent = new Intent();
			intent.putExtra("checkin", classInfo);
			setResult(1003, intent);
			finish();
			if (classInfo != null) {
				LogUtil.logTag(getClass().getSimpleName(), "classname="
						+ classInfo.classname + ",classphoto=" + classInfo.classphoto + ",memo=" + classInfo.memo);
			}
		}
	}

	@Override
	public void onDestroy() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("onDestroy.()V", this);
		} else {
			// Matches the register call in processBiz, so events stop reaching a destroyed screen.
			EventBus.unregister(this);
			super.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
			// Returning here keeps the local switch from also running after the hook has handled
			// the click.
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		// The dialog's exit and cancel views also land in this switch, because b() sets this
		// activity as their listener.
		case R.id.navi_bar_leftbtn:
			a();
			break;
		case R.id.rel_edit_classname:
			intent = new Intent(this, ClassEditNameAty.class);
			intent.putExtra("classInfo", classInfo);
			// Uses request code 1002, as the nickname row does; onActivityResult only reacts to
			// result code 1003.
			IntentUtils.startActivityForResult(this, intent, 1002);
			// The event payload carries kid only when a record exists, otherwise an empty object
			// is sent. A JSONException from put is printed and dropped; the screen has already
			// been launched either way.
			try {
				JSONObject o = new JSONObject();
				if (classInfo != null) {
					o.put("kid", classInfo.kindergartenid);
				}
				UmengUtils.onEvent(this,
						getString(R.string.event_class_setting_set_nickname), o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rel_calendar:	//按日期查看
			intent = new Intent(this, CalendarActivity2.class);
			// The calendar screen gets the record under the key "checkinid", unlike the other
			// screens, which use "classInfo".
			intent.putExtra("checkinid", classInfo);
			IntentUtils.startActivity(this, intent);
			try {
				JSONObject o = new JSONObject();
				if (classInfo != null) {
					o.put("kid", classInfo.kindergartenid);
				}
				UmengUtils.onEvent(this,
						getString(R.string.event_class_setting_read_by_date), o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rel_tongzhi:
			// The notice row uses mode 2, the diet row 4 and the homework row 3; a(int) passes the
			// number on as the "style" extra.
			a(2);
			try {
				JSONObject o = new JSONObject();
				if (classInfo != null) {
					o.put("kid", classInfo.kindergartenid);
				}
				UmengUtils.onEvent(this,
						getString(R.string.event_class_setting_notice), o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rel_caipu:
			a(4);
			try {
				JSONObject o = new JSONObject();
				if (classInfo != null) {
					o.put("kid", classInfo.kindergartenid);
				}
				UmengUtils.onEvent(this,
						getString(R.string.event_class_setting_diet_plan), o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rel_kecheng:
			a(3);
			try {
				JSONObject o = new JSONObject();
				if (classInfo != null) {
					o.put("kid", classInfo.kindergartenid);
				}
				UmengUtils.onEvent(this, getString(R.string.event_class_setting_homework), o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rel_daka:
			intent = new Intent(this, WebviewAct.class);
			// The URL comes from manifest meta-data, and the openid from shared preferences,
			// defaulting to an empty string.
			String url = AppUtils2.getMetaValue(this, "DakaUrl");
			String openid = SharedPrefs.getString("openid", "");
			Map<String, String> weburlParam = new HashMap<String, String>();
			weburlParam.put("classid", classInfo.classid);
			weburlParam.put("targetid", openid);
			intent.putExtra("weburl", url);
			// The cast picks the Serializable overload of putExtra; the Map interface itself is
			// not Serializable.
			intent.putExtra("WebViewParm", (HashMap<String, String>) weburlParam);
			intent.putExtra("encoded", false);
			IntentUtils.startActivity(this, intent);
			break;
		case R.id.rel_edit_nick:
			intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("isUpdateInfo", true);
			intent.putExtra("classInfo", classInfo);
			startActivityForResult(intent, 1002);
			UmengUtils.onEvent(this, getString(R.string.event_class_setting_set_nickname));
			break;
		case R.id.tv_class_logout:
			if (classInfo != null) {
				LogUtil.logTag("classCheckin","manager=>"+classInfo.is_manager);
			}
			// The first tap builds and shows the dialog; later taps only show the one already
			// built.
			if (exitDialog == null) {
				b();
			} else {
				exitDialog.show();
			}
			break;
		case R.id.text_exit:
			intent = new Intent(this, ClassLogoutAty.class);
			// The manager flag is passed as its raw string and is left out when there is no
			// record.
			if (classInfo != null) {
				intent.putExtra("is_manager", classInfo.is_manager);
			}
			IntentUtils.startActivity(this, intent);
			break;
		case R.id.text_cancel:
			exitDialog.dismiss();
			break;
		}
	}

	/**
	 * Opens the class result list with the given mode and the current record; onClick picks the
	 * mode for each row.
	 */
	private void a(int mode) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("a.(I)V", this, new Integer(mode));
		} else {
			Intent intent = new Intent(this, ClassResultListActivity.class);
			intent.putExtra("style", mode);
			intent.putExtra("classInfo", classInfo);
			IntentUtils.startActivity(this, intent);
		}
	}

	private void a(boolean b) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("a.(Z)V", this, new Boolean(b));
		} else {
			flag = b;
		}
	}

	/**
	 * Builds the bottom exit sheet. It inflates options_exit, connects its exit and cancel views
	 * back to onClick, stores the dialog in exitDialog for reuse, and shows it.
	 */
	private void b() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("b.()V", this);
			return;
		}
		View logoutView = super.getLayoutInflater().inflate(R.layout.options_exit, null);
		TextView logoutTextView = (TextView) logoutView.findViewById(R.id.text_exit);
		logoutTextView.setOnClickListener(this);
		TextView cancelTextView = (TextView) logoutView.findViewById(R.id.text_cancel);
		cancelTextView.setOnClickListener(this);
		exitDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestFeature has to come before setContentView; the framework rejects window features
		// once content has been added.
		exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The width equals the display width, so the sheet spans the screen, and the height wraps
		// its content.
		exitDialog.setContentView(logoutView, new ViewGroup.LayoutParams(
				this.getWindowManager().getDefaultDisplay().getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = exitDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		// x is 0, and y is offset by the whole display height, which pushes the window as far down
		// as the window manager allows.
		lp.y = this.getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
		// Applies the changed attributes to the dialog's window before show().
		exitDialog.onWindowAttributesChanged(lp);
		// Touching outside closes the sheet just as the cancel view does.
		exitDialog.setCanceledOnTouchOutside(true);
		exitDialog.show();
	}

	/**
	 * Any non-null event from the bus closes this screen. Unlike a(), no result or record is set.
	 */
	public void onEvent(e event) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/e;)V", this, event);
		} else if (event != null) {
			finish();
		}
	}
}
