/*
 * Static helpers for an Android app: sign-in state kept in SharedPrefs, HttpManager common params
 * and cookies, plus popups, dialogs, keyboard, clipboard, image and video sizing from "WxH"
 * strings, web page launching and phone checks. At sign-in saveLoginInfo stores the account and
 * registers the token and openid as common params. On a later start prepareAutoLogin reads them
 * back and pushes them into cookies through saveAccountPrefs. logout2 wipes user data, runs
 * clearLoginInfo and reopens the login screen. The sign-in helpers share the SharedPrefs keys,
 * GlobalState, the static phoneNumber fields and the KindergartenDataManager singleton, so the
 * order of their steps matters.
 */
package com.ralvodor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.analytics.AnalyticsManager;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CheckinKindergarten;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.cookie.CookieHelper;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.setting.presenter.SettingPresenter;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.activity.SignupPhoneActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.wallet.R;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 应用相关的小工具方法
 */
public class AppUtils {
	
	private static Toast toast; 

	/**
	 * Writes each bean field under its own pref key; the chat keys take imid and impwd. The keys
	 * "mobile", "title", "city", "province" and "cname" are not blanked by clearLoginInfo, so
	 * saveAccountPrefs and clearAccountPrefs still read the last account's mobile after a logout.
	 */
	public static void saveLoginInfo(LoginParseBean bean) {
		
		SharedPrefs.putString("accesstoken", bean.accesstoken);
		SharedPrefs.putString("openid", bean.openid);
		SharedPrefs.putString("email", bean.email);
		SharedPrefs.putString("mobile", bean.mobile);
		SharedPrefs.putString("photo", bean.photo);
		SharedPrefs.putString("userName", bean.name);
		SharedPrefs.putString("CHAT_HUANLIAO_USERNAME", bean.imid);
		SharedPrefs.putString("CHAT_HUANLIAO_PASSWORD", bean.impwd);
		SharedPrefs.putString("title", bean.title);
		SharedPrefs.putString("city", bean.city);
		SharedPrefs.putString("province", bean.province);
		SharedPrefs.putString("cname", bean.cname);
		// 添加到公共处理中
		HttpManager httpClient = HttpManager.getInstance();
		// The same token and openid just saved are also registered on the shared HttpManager
		// instance, so prefs and in-memory params agree.
		httpClient.addCommonParam("accesstoken", bean.accesstoken);
		httpClient.addCommonParam("openid", bean.openid);
	}

	/**
	 * Picks up the account stored by an earlier sign-in, for a start that skips the sign-in
	 * screen: the token and openid go back into the common params, the account into the cookies.
	 */
	public static void prepareAutoLogin(Context context) {
		HttpManager httpClient = HttpManager.getInstance();
		// With nothing stored, both reads fall back to "", so empty strings are registered rather
		// than no param at all.
		httpClient.addCommonParam("accesstoken", SharedPrefs.getString("accesstoken", ""));
		httpClient.addCommonParam("openid", SharedPrefs.getString("openid", ""));
		saveAccountPrefs(context);
	}

	/**
	 * Synchronized on the class, so two logouts can't interleave their resets. Prefs are reset
	 * first, then the skin, chat, static phone numbers and cached kindergarten data, and the
	 * LogoutEvent is posted last so its listeners see the cleared state.
	 */
	public static synchronized void clearLoginInfo() {
		SharedPrefs.putString("accesstoken", "");
		SharedPrefs.putBoolean("hasLogin", false);
		SharedPrefs.putString("openid", "");
		SharedPrefs.putString("email", "");
		SharedPrefs.putString("photo", "");
		
		SharedPrefs.putString("userName", "");
		
		SharedPrefs.putString("user_nick_temp", "");
		SharedPrefs.putString("user_photo_temp", "");
		SharedPrefs.putString("client_restart_ctime", "");

		SharedPrefs.putString("CHAT_ID_NEWEST", "");
		SharedPrefs.putString("CHAT_HUANLIAO_PASSWORD", "");
		SharedPrefs.putString("CHAT_HUANLIAO_USERNAME", "");
		SharedPrefs.putInt("CERTIFIED_TEACHER", 0);
		
		SharedPrefs.putInt("formType", 0);
		SkinManager.setSkin(0);
		// 异步退出环信登录
		Observable.create(new Observable.OnSubscribe<Object>() {

			@Override
			public void call(Subscriber<? super Object> subscriber) {
				try {
					EMChatManager.getInstance().logout(true);
					
				} catch (Exception e) {
					LogUtil.d("环信退出登录报错", e);
				}
			}
		}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();

		ChatManager.getInstance().reset();
		ChatManager.getInstance().setState(9);
		
		
        SignupPhoneActivity.phoneNumber = null; // 登出后，帐号切换，应该空了
        LoginActivity.phoneNumber = null; // 登出后，帐号切换，应该空了

		GlobalState.loginData = null;
		// The list may not exist yet; clearing it in place empties it for any holder of the same
		// object.
		if(GlobalState.checkinClasses != null) {
			GlobalState.checkinClasses.clear();
		}
		
		KindergartenDataManager.getInstance().clearSelection();
		KindergartenDataManager.getInstance().lastResponse = null;
		EventBus.post(new LogoutEvent());
	}

	@SuppressLint("NewApi")
	public static void copyText2(String content, Context context) {
		LogUtil.i("PublicUtils,copyText()", "content=" + content);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cm;
			cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(content);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			android.content.ClipData clip = android.content.ClipData.newPlainText(content, content);

			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Shows view full-screen in a focusable popup with a translucent black background, centered in
	 * the anchor's window; a click that reaches view itself dismisses it.
	 */
	public static void showDimPopup(Context context, View view, View anchor) {
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		popupWindow.update();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}

		});

	}

	public static void callPhone(final Context context, final String phone) {
		// A null or empty number does nothing; ACTION_DIAL opens the dialer with the number filled
		// in and does not place the call.
		if (!TextUtils.isEmpty(phone)) {
			IntentUtils.startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}
	}

	/**
	 * 在指定的view处弹出一个显示bitmap（比如说从屏幕指定区域截一个图出来）的图片窗口
	 * 
	 * @param bitmap
	 *            要显示的图片
	 * @param xOffset
	 *            水平偏移的因子，相对于图片的宽度，以方便计算分布周边的图片窗口布局。如-1就向左偏移一张图片，依此类推
	 * @param yOffset
	 *            垂直偏移的因子，相对于图片的高度
	 */
	public static PopupWindow showBitmapPopup(Context context, Bitmap bitmap, View anchor, float xOffset,
			float yOffset) {
		// Uses the bitmap's own pixel size for the window, so a null bitmap throws here.
		return showBitmapPopupAt(context, bitmap, bitmap.getWidth(), bitmap.getHeight(), anchor, xOffset, yOffset);
	}

	/**
	 * 在指定的view处弹出一个显示bitmap（比如说从屏幕指定区域截一个图出来）的图片窗口
	 * 
	 * @param bitmap
	 *            要显示的图片
	 * @param xOffset
	 *            水平偏移的因子，相对于图片的宽度，以方便计算分布周边的图片窗口布局。如-1就向左偏移一张图片，依此类推
	 * @param yOffset
	 *            垂直偏移的因子，相对于图片的高度
	 * @return 弹出的窗口，context不是Activity或已经finish时为null
	 */
	public static PopupWindow showBitmapPopupAt(Context context, Bitmap bitmap, int bitmapWidth, int bitmapHeight,
			View anchor, float xOffset, float yOffset) {

		if (!(context instanceof Activity) || (((Activity) context).isFinishing())) {
			// 只有未finish的Activity才能弹出窗口，否则发生Unable
			// to add window问题
			return null;
		}
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(bitmapWidth, bitmapHeight));
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER);

		// The window is exactly the given size. With a background drawable, focusable and
		// outside-touchable all set, a touch outside the window closes it; a tap on the image
		// closes it too.
		final PopupWindow popupWindow = new PopupWindow(imageView, bitmapWidth, bitmapHeight);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		int location[] = new int[2];

		anchor.getLocationOnScreen(location);
		// Offsets are measured in image sizes and truncated to whole pixels. Example: anchor at
		// screen (100, 400), size 200x150, xOffset -1, yOffset 0.5 gives x = 100 - 200 = -100 and
		// y = 400 + 75 = 475.
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] + (int) (xOffset * bitmapWidth),
				location[1] + (int) (yOffset * bitmapHeight));
		popupWindow.update();
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});
		return popupWindow;
	}

	/**
	 * 创建ProgressDialog
	 */
	public static ProgressDialog createProgressDialog(Context context, boolean isShow) {
		// The caller owns the dialog and must dismiss it. With isShow false it is only built, so
		// it can be shown later.
		ProgressDialog pd = new ProgressDialog(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

				return super.onKeyDown(keyCode, event);
			}
		};
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("请稍后。。。");
		if (isShow) {
			pd.show();
		}
		return pd;
	}

	/**
	 * 用R.string.regex正则校验
	 */
	public static boolean matchesRegex(String matchingMobiles, Context context) {
		// The pattern is compiled from the string resource on every call. find() succeeds on a
		// match anywhere in the input, not only on the whole string, and the loop returns on its
		// first hit.
		Pattern p = Pattern.compile(context.getString(R.string.regex));
		Matcher m = p.matcher(matchingMobiles);
		while (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * md5签名
	 **/
	public static String md5(String s) {
		// Returns 32 lowercase hex digits, or "" if the platform has no MD5. getBytes uses the
		// platform default charset.
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer("");
			for (int i = 0; i < messageDigest.length; i++) {
				// Bytes are signed, so negatives are shifted up and values under 16 get a leading
				// zero: byte -1 becomes 255, "ff", and byte 10 becomes "0a".
				int v = messageDigest[i];
				if (v < 0) {
					v += 256;
				}
				if (v < 16) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(v));
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 记录网络错误
	 */
	public static void writeErrorLog(String strErrormsg) {
		// Each entry is the time, a tab, the message and two CRLFs, written to neterror.txt under
		// StorageUtils' base path.
		String basePath = StorageUtils.getBasePath();
		FileOutputStream fos;
		SimpleDateFormat sdTmptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		File file = new File(basePath, "neterror.txt");
		final String strTime = sdTmptime.format(new Date());
		String strContent = strTime + "\t" + strErrormsg + "\r\n" + "\r\n";
		try {
			// 小于1M时append，否则覆盖
			boolean isappend = false;
			// A missing file has length 0 and is created in append mode. Once the file reaches 1
			// MiB (1048576 bytes) it is overwritten, so it restarts holding only this entry.
			if (file.length() < (1024 * 1024)) {
				isappend = true;
			} else {
				isappend = false;
			}
			fos = new FileOutputStream(file, isappend);
			fos.write(strContent.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void hideKeyboard(final Context context, final EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the EditText's window token, so it acts on whatever window that field belongs
			// to.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static void showKeyboardDelayed(final Context context, final EditText editText) {
		// The request runs 500 ms later on the Timer's own thread, not the main thread; each call
		// creates a new Timer.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.showSoftInput(editText, 0);
				}
			}
		}, 500);
	}

	/**
	 * 比例缩放图片
	 */
	public static void loadScaledImage(Context context, ImageView view, String size, float noapplysize,
			boolean forChat) {

		// The available width is the screen width minus noapplysize. Half of it becomes the
		// minimum width, so the result is always half that width across and at least as tall.
		float screenwith = NetworkUtil.getScreenSize(context)[0] - noapplysize;
		resizeImageView(context, view, size, noapplysize, screenwith / 2);
	}

	public static void resizeImageView(Context context, ImageView imageView, String size, float noapplysize,
			float smallwidthdp) {
		float minwith = smallwidthdp;// 想要在列表显示的最小的image的宽度
		// Divided and multiplied by 2, so this is just the available width. Without a usable size
		// the view becomes a square half that wide.
		float maxwidth = (NetworkUtil.getScreenSize(context)[0] - noapplysize) / 2 * 2;
		// 没有可用的宽高时按可用宽度的一半显示
		float realwidth = maxwidth / 2;
		float realhigth = maxwidth / 2;

		// size is read as "WxH". If either part fails to parse, width or height stays 0 and the
		// half-width square is kept.
		if (size != null && size.length() != 0) {
			String[] length = size.split("x");
			float width = 0;
			float hight = 0;
			if (length != null && length.length > 1) {
				try {
					width = Float.parseFloat(length[0]);
					hight = Float.parseFloat(length[1]);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("lengtn[0]=" + length[0] + "length[1]==" + length[1]);
				}
			}
			if (width > 0 && hight > 0) {

				// A width strictly between min and half of max is used as is. At or below min, min
				// is used. At or above half of max, the half-width default stays. Example with max
				// 1000 and min 200: "300x900" gives width 300.
				if (width > minwith && width < maxwidth / 2) {
					// resetparms.width是在图片实际宽到最大宽之间
					realwidth = width;
				} else if (width <= minwith) {
					// 当实际图片太窄，按最小宽来设置
					realwidth = minwith;
				}
				float ratio;

				// Height may be at most twice the width: "300x900" has ratio 3, capped to 2, so
				// with min 200 it becomes 300x600.
				if ((hight / width) > 2) {
					// 始终不能差于2倍，否则太长了
					ratio = (float) 2;
				} else {
					ratio = (hight / width);
				}

				realhigth = realwidth * (ratio);

				// This happens only when min is wider than half of max. Example with max 1000 and
				// min 600: "100x500" gives 600x1200, then the ratio is raised to 0.5 and width 500
				// is raised to min, ending at 600x1000.
				if (realhigth > maxwidth) {
					// 好长好窄的图片，最大最小宽需要再重新调整（被动）
					ratio = (width / hight);
					if (ratio < 0.5) {
						ratio = 0.5f;
					}
					realwidth = maxwidth * ratio;
					if (realwidth < minwith) {
						realwidth = minwith;
					}
					realhigth = maxwidth;
				} else if (realhigth < minwith) {
					realhigth = minwith;
				}

			}
		}

		// Sizes are truncated to whole pixels and written into the existing params with
		// center-crop. Without params, nothing is changed.
		if (imageView != null && imageView.getLayoutParams() != null) {
			// 图片高宽都要在有一行下显示，否则出现scrollView滑动卡顿
			imageView.getLayoutParams().height = (int) realhigth;
			imageView.getLayoutParams().width = (int) realwidth;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	/**
	 * 重设定图片显示大小
	 */
	public static int[] applyImageSize(Context context, ImageView mImage, boolean hideFrame, String size, float hideWidth) {
		
		// The size array comes back as [width, height] and is also returned to the caller.
		int [] imageSize = ShareUrlUtils.getImageSize(context, hideFrame, size, hideWidth);
		int realwidth = imageSize[0];
		int realhigth = imageSize[1];
		// 图片高宽都要在有一行下显示，否则出现scrollView滑动卡顿
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup.LayoutParams params = mImage.getLayoutParams();
		if (params == null) {
			// A view with no layout params yet gets new RelativeLayout params of the computed
			// size.
			params = new RelativeLayout.LayoutParams(realwidth, realhigth);
		}
		params.height = realhigth;
		params.width = realwidth;

		mImage.setLayoutParams(params);
		// The placeholder drawable is set here, so callers load the real image afterwards.
		mImage.setImageResource(R.drawable.all_noimg);
        return imageSize;
	}

	/**
	 * 设置播放layout的大小
	 */
	public static void setVideoLayoutSize(Activity activity, RelativeLayout extra_RlVideoLayout, String size) {

		// 获取屏幕的长度,活动名称和播放按钮的名称需要相对于屏幕左右边界各缩进多少相素,，视频上下边界各缩进多少像素
		int[] screenSize = NetworkUtil.getScreenSize(activity);
		int screenwidthx = screenSize[0];
		int screenhigth = screenSize[1];
		float realwidth = screenwidthx;

		int realwdith = screenwidthx;
		int realhigth = screenhigth;
		// The box starts at screen width minus video_margin_left on both sides and screen height
		// minus video_margin once.
		realwdith -= activity.getResources().getDimensionPixelSize(R.dimen.video_margin_left) * 2;


		float realjj = 1.0f;
		realhigth -= activity.getResources().getDimensionPixelSize(R.dimen.video_margin);
		// Without an "x" in size, the video box fills that whole area.
		if (size == null || (size != null && size.indexOf("x") == -1)) {
			realwidth = realwdith;
			realhigth = realhigth;
		} else {
			realwidth = realwdith;
			String[] length = null;
			if (size != null) {
				length = size.split("x");
				try {
					// If parsing throws, the ratio stays 1.0 and the box becomes a square at full
					// width.
					realjj = (float) ColorUtils.parseNumber(length[0]) / (float) ColorUtils.parseNumber(length[1]);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			// The box is fitted to the area's aspect ratio. Example: area 1040x1820, size
			// "1280x720", ratio 1.78 > 0.57, so height becomes 1040 / 1.78 = 585 and the box is
			// 1040x585.
			if (realjj > (float) realwdith / (float) realhigth) {
				// 宽已满，所以高度需重新按比例减少
				realhigth = (int) (realwidth / realjj);
			} else {
				// 高已满，所以宽度需重新按比例减少
				realwidth = (int) (realhigth * realjj);
			}
		}
		RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams((int) realwidth, (int) realhigth);
		relparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		extra_RlVideoLayout.setLayoutParams(relparams);
	}

	/**
	 * 打开一个网页，参数从url中解析
	 */
	public static void openWebPage(Context context, String url) {
		// The url is passed both whole and parsed into params, with no title.
		openWebViewWithTitle(context, url, false, false, parseQueryParams(url), "");

	}

	public static HashMap<String, String> parseQueryParams(String url) {
		// 解析参数
		HashMap<String, String> params = new HashMap<String, String>();
		// Without "?", indexOf gives -1, so the whole url is read as the query. A null url throws.
		String query = url.substring(url.indexOf("?") + 1);
		String[] pairs = query.split("&");
		String[] keyAndValue = null;
		for (String pair : pairs) {
			// Only pairs that split into exactly two parts are kept. Values are not URL-decoded,
			// and a later duplicate key overwrites an earlier one. Example: "p?a=1&b=&c=3" yields
			// a=1 and c=3, because "b=" splits to just "b".
			keyAndValue = pair.split("=");
			if (keyAndValue.length == 2) {
				params.put(keyAndValue[0], keyAndValue[1]);
			}
		}
		return params;
	}

	/**
	 * 打开一个网页
	 * 
	 * @param isBackLogin
	 *            url是否已编码
	 * @param iswebsite
	 *            是否隐藏标题栏
	 * @param params
	 *            参数集合
	 */
	public static void openWebView(Context context, String url, boolean isBackLogin, boolean iswebsite,
			HashMap<String, String> params) {
		// isBackLogin is sent under the "encoded" extra and iswebsite under "hideBar".
		openWebViewWithTitle(context, url, isBackLogin, iswebsite, params, "");
	}

	public static void openWebViewHideBar(Context context, String url, boolean iswebsite) {
		openWebViewWithTitle(context, url, false, iswebsite, null, "");
	}

	public static void openWebViewWithParams(Context context, String url, HashMap<String, String> params) {
		openWebViewWithTitle(context, url, false, false, params, "");
	}

	/**
	 * Unlike openWebViewWithTitle, this variant sends "showOff" and "showMore" and no "title"
	 * extra.
	 */
	public static void openWebViewWithOptions(Context context, String url, boolean isBackLogin, boolean iswebsite,
			HashMap<String, String> params, boolean showoff, boolean showMore) {
		Intent intent = new Intent(context, WebviewAct.class);
		intent.putExtra("weburl", url);
		intent.putExtra("encoded", isBackLogin);
		intent.putExtra("hideBar", iswebsite);
		intent.putExtra("showOff", showoff);
		intent.putExtra("showMore", showMore);
		intent.putExtra("WebViewParm", params);
		IntentUtils.startActivity(context, intent);
	}

	/**
	 * 打开一个网页
	 * 
	 * @param isEncode
	 *            url是否已编码
	 * @param iswebsite
	 *            是否隐藏标题栏
	 * @param webViewParm
	 *            参数集合
	 * @param title
	 *            标题
	 */
	public static void openWebViewWithTitle(Context context, String url, boolean isEncode, boolean iswebsite,
			HashMap<String, String> webViewParm, String title) {
		// openWebPage, openWebView, openWebViewHideBar and openWebViewWithParams all end here. A
		// HashMap is Serializable, so the params, which may be null, travel as an extra.
		Intent intent = new Intent(context, WebviewAct.class);
		intent.putExtra("weburl", url);
		intent.putExtra("encoded", isEncode);
		intent.putExtra("hideBar", iswebsite);
		intent.putExtra("title", title);
		intent.putExtra("WebViewParm", webViewParm);
		IntentUtils.startActivity(context, intent);
	}

	/**
	 * A null bean yields an empty list. Ids are compared as strings, so the numeric id is turned
	 * into text first. Every kindergarten with that id adds its classes in order.
	 */
	public static ArrayList<CheckinClassBean> buildCheckinClasses(final KindergartenParseBean bean,
			final String kindergartenid) {
		ArrayList<CheckinClassBean> list = new ArrayList<CheckinClassBean>();
		if (bean == null){
			return list;
		}
		CheckinKindergarten kindergar = null;
		CheckinClassBean classbean = null;
		for (KindergartenParseBean.Kindergarten kindergarten : bean.kindergartens) {
			// Numeric fields are turned into strings with "" +, so a missing value stored as an
			// object becomes "null".
			if (("" + kindergarten.kindergartenid).equals(kindergartenid)) {
				// 过滤出指定的幼儿园，建立班级表
				kindergar = new CheckinKindergarten();
				kindergar.roleid = kindergarten.roleid;
				kindergar.kindergartenid = "" + kindergarten.kindergartenid;
				kindergar.kindergartenname = kindergarten.kindergartenname;
				kindergar.isManager = kindergarten.is_manager == 1;
				for (int i = 0; i < kindergarten.classes.size(); i++) {
					KindergartenParseBean.Class_ clazz = kindergarten.classes.get(i);
					classbean = new CheckinClassBean();
					classbean.roleid = "" + clazz.roleid;
					classbean.kindergartenname = kindergarten.kindergartenname;
					classbean.kindergartennametemp = kindergarten.kindergartenname;
					classbean.kindergartenid = "" + kindergarten.kindergartenid;
					classbean.classid = "" + clazz.classid;
					classbean.checkinid = "" + clazz.checkinid;
					classbean.classname = clazz.classname;
					classbean.classphoto = clazz.classphoto;
					classbean.photo = clazz.photo;
					classbean.nick = clazz.nick;
					classbean.unread = "" + clazz.unread;
					classbean.timelineid = "" + clazz.timelineid;
					classbean.memo = clazz.memo;
					classbean.status = "" + clazz.status;
					classbean.invite = "" + clazz.invite;
					classbean.is_manager = "" + kindergarten.is_manager;
					// Each class is copied in full before its status is checked, and only status
					// "1" enters the list.
					if ("1".equals(classbean.status)) {
						// 只添加状态为1的班级
						list.add(classbean);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 获取整个屏幕宽度，除去paddingdp之外的宽度，单位像素
	 */
	public static int getScreenWidthMinus(Context context, float paddingdp) {
		// paddingdp is subtracted from the pixel width as is, with no density conversion, and the
		// result is truncated.
		return (int) (NetworkUtil.getScreenSize(context)[0] - paddingdp);
	}

	public static void bindScrollToTop(final View ivScrollTop, final ListView listView) {
		// If either view is null, no listener is set; the list scrolls smoothly back to row 0.
		if (ivScrollTop != null && listView != null) {
			ivScrollTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listView.smoothScrollToPosition(0);
				}
			});
		}
	}

	/**
	 * Non-digits are dropped and one leading "86" removed, then exactly 11 digits pass. Example:
	 * "+86 138-0013-8000" becomes "8613800138000", then "13800138000", so the result is true.
	 */
	public static boolean isValidPhoneNumber(String digits) {
		boolean result = false;
		if( digits != null) {
			
			digits = digits.replaceAll("[^0-9]","");
			
			if( digits.startsWith("86")) {
				digits = digits.substring(2);
			}
			if( digits.length() == 11 ) {
				result = true;
			}
		}
		return result;
	}

	public static void saveAccountPrefs(Context context){
		// The cookie account is set first, so the values after it are written once the account is
		// switched; prepareAutoLogin also relies on this.
		CookieHelper.setAccount(SharedPrefs.getString("mobile", ""));
		CookieHelper.putValue(context, "openid", SharedPrefs.getString("openid", ""));
		CookieHelper.putValue(context,"accesstoken",  SharedPrefs.getString("accesstoken", ""));

		CookieHelper.putValue(context, "USE_VERSION4_0", String.valueOf(IntentHelper.useVersion4()));
	}

	public static void clearAccountPrefs(Context context) {
		// Uses the same account and keys as saveAccountPrefs and removes each value it wrote.
		CookieHelper.setAccount(SharedPrefs.getString("mobile", ""));
		CookieHelper.removeValue(context, "openid");
		CookieHelper.removeValue(context,"accesstoken");
		CookieHelper.removeValue(context, "USE_VERSION4_0");
	}

	public static void logoutWithReason(Context context, String reason) {
		// Only a non-empty reason is reported; the logout runs either way.
		if( !TextUtils.isEmpty(reason)) {
			AnalyticsManager.getInstance().report("Baby->LoginInfo", reason);
		}
		logout2(context);
	}

	public static void logout2(Context context) {
		// The application context keeps the caller's Activity out of the cleanup and the launch.
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
		Context mContext = context.getApplicationContext();

		SettingPresenter.clearUserData(mContext);
		
		StorageUtils.setCleared(true);
		// This runs after user data is cleared and the storage flag is set, and it posts the
		// LogoutEvent before the login screen opens with the "logout" and "kickoff" extras.
		clearLoginInfo();
		Intent i = new Intent(mContext, LoginActivity.class);
		i.putExtra("logout", true);
		i.putExtra("kickoff", true);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentUtils.startActivity(mContext, i);

	}

	/** Puts the text on the clipboard. */
	public static void copyToClipboard(String text, Context context) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// With no clipboard service nothing happens; null text is stored as "" with no label.
		if (clipboard != null) {
			clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, text == null ? "" : text));
		}
	}

	/** The title bar's background shows only once the list has scrolled away from its top. */
	public static void setImmersiveTitle(final View titleBar, ListView listView) {
		final android.graphics.drawable.Drawable background = titleBar.getBackground();
		if (background == null) {
			return;
		}
		// mutate() keeps the alpha change from reaching other views that share this drawable's
		// state. Without a background no scroll listener is set.
		background.mutate().setAlpha(0);
		// This replaces any scroll listener the list already had.
		listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				View first = view.getChildAt(0);
				// The list counts as at the top only when row 0 is first and its top is not above
				// the list; an empty list counts as top. Alpha jumps between 0 and 255 with no
				// fade.
				boolean atTop = firstVisibleItem == 0 && (first == null || first.getTop() >= 0);
				background.setAlpha(atTop ? 0 : 255);
			}
		});
	}

	/** A tap on the top bar scrolls the list back to its first row. */
	public static void bindTopBar(View topBar, final ListView listView) {
		// setSelection jumps without animation, unlike bindScrollToTop, and there is no null check
		// on either view.
		topBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
	}
}
