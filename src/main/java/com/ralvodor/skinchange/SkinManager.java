package com.ralvodor.skinchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.bean.SuperBrandUpdateInfoBean;

/**
 * Kindergarten skins: the style (colours, logos) of each kindergarten, kept in SharedPreferences as
 * JSON by kindergarten id, and which kindergarten / league skin is the current one.
 */
public class SkinManager {

	private static final String TAG = "SkinManager";
	private static final String PREFS = "skin_manager";
	private static final String KEY_CURRENT_KID = "current_kindergarten_id";
	private static final String KEY_CURRENT_SKIN = "current_skin";
	private static final String KEY_LEAGUE = "league_id";
	private static final String KEY_STYLE = "style_";
	private static final String KEY_LEAGUE_STYLE = "league_style_";
	private static final String KEY_STYLE_BEAN = "style_bean";
	private static final String KEY_UPDATE_INFO = "update_info_";

	private static final int DEFAULT_THEME_COLOR = 0xFFFFE100;
	private static final int DEFAULT_TITLE_TEXT_COLOR = 0xFF333333;

	private static Context sContext;
	private static Platform sPlatform = Platform.TEACHER;
	private static final Gson GSON = new Gson();

	public interface UpdateInfoListener {
		void onshowUpdateInfo(SuperBrandUpdateInfoBean info);
	}

	public static void init(Context context, Platform platform) {
		sContext = context.getApplicationContext();
		sPlatform = platform;
	}

	private static SharedPreferences prefs(Context context) {
		Context c = context != null ? context : sContext;
		return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static <T> T read(Context context, String key, Class<T> type) {
		if (context == null && sContext == null) {
			return null;
		}
		String json = prefs(context).getString(key, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			Log.w(TAG, "bad stored " + key, e);
			return null;
		}
	}

	public static int getCurrentKindergartenId() {
		return sContext == null ? 0 : prefs(null).getInt(KEY_CURRENT_KID, 0);
	}

	public static void setCurrentKindergartenId(int kindergartenId) {
		if (sContext != null) {
			prefs(null).edit().putInt(KEY_CURRENT_KID, kindergartenId).apply();
		}
	}

	/** The kindergarten whose skin is applied; 0 = the app's own skin. */
	public static int getCurrentSkin() {
		return sContext == null ? 0 : prefs(null).getInt(KEY_CURRENT_SKIN, 0);
	}

	public static void setSkin(int kindergartenId) {
		if (sContext != null) {
			prefs(null).edit().putInt(KEY_CURRENT_SKIN, kindergartenId).apply();
		}
	}

	/** Applies the skin of a kindergarten league (0 = none). */
	public static void applyLeagueSkin(Context context, int leagueId) {
		prefs(context).edit().putInt(KEY_LEAGUE, leagueId).apply();
	}

	/** The stored style of this kindergarten, or null when it has none. */
	public static KindergartenStyleBean getKindergartenStyle(Context context, int kindergartenId) {
		return read(context, KEY_STYLE + kindergartenId, KindergartenStyleBean.class);
	}

	public static KindergartenStyleBean getKindergartenStyle(Context context) {
		return getStyle(context);
	}

	/** The style for the app's own skin: no colours or logos set, so each view keeps its own. */
	public static KindergartenStyleBean getDefaultKindergartenStyle(Context context) {
		return new KindergartenStyleBean();
	}

	/** The style of the current kindergarten, else of the current league, else null. */
	public static KindergartenStyleBean getStyle(Context context) {
		return getStyle(context, getCurrentKindergartenId());
	}

	public static KindergartenStyleBean getStyle(Context context, int kindergartenId) {
		KindergartenStyleBean style = getKindergartenStyle(context, kindergartenId);
		if (style == null) {
			int league = prefs(context).getInt(KEY_LEAGUE, 0);
			if (league > 0) {
				style = read(context, KEY_LEAGUE_STYLE + league, KindergartenStyleBean.class);
			}
		}
		return style;
	}

	public static SkinStyleBean.StyleBean getStyleBean() {
		return read(null, KEY_STYLE_BEAN, SkinStyleBean.StyleBean.class);
	}

	public static int getThemeColor(Context context) {
		KindergartenStyleBean style = getStyle(context);
		return parse(style == null ? null : style.navColor, DEFAULT_THEME_COLOR);
	}

	public static int getTitleBarColor(Context context) {
		return getThemeColor(context);
	}

	public static int getTitleTextColor(Context context) {
		KindergartenStyleBean style = getStyle(context);
		return parse(style == null ? null : style.navTextColor, DEFAULT_TITLE_TEXT_COLOR);
	}

	/** Tells the listener about an update notice stored for this platform's current skin. */
	public static void checkUpdate(Context context, Platform platform, UpdateInfoListener listener) {
		SuperBrandUpdateInfoBean info = read(context, KEY_UPDATE_INFO + platform.name() + "_" + getCurrentSkin(),
				SuperBrandUpdateInfoBean.class);
		if (info != null && listener != null) {
			listener.onshowUpdateInfo(info);
		}
	}

	private static int parse(String color, int fallback) {
		if (TextUtils.isEmpty(color)) {
			return fallback;
		}
		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}
}
