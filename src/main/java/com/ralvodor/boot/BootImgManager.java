package com.ralvodor.boot;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

import app.data.prefs.SharedPrefs;

/**
 * Keeps the splash (boot) image to show at the next start: it is fetched again each time the app
 * comes back to the foreground, once the user has accepted the privacy terms.
 */
public class BootImgManager {

	private static BootImgManager instance;

	private BootimgParseBean.Bootimg bootImg;

	private BootImgManager() {
	}

	public static synchronized BootImgManager getInstance() {
		if (instance == null) {
			instance = new BootImgManager();
		}
		return instance;
	}

	/** The boot image last fetched, or null if there is none. */
	public synchronized BootimgParseBean.Bootimg getBootImg() {
		return bootImg;
	}

	/** Fetches the current boot image from the server. */
	public void onAppForeground() {
		if (!SharedPrefs.getBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", false)) {
			return;
		}
		RequestParams params = new RequestParams(false);
		params.setNeedCookie(false);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_bootimg, params, new HttpCallback() {
			@Override
			public void onSuccess(int flag, String response) {
				BootimgParseBean bean = GsonUtil.fromJson(response, BootimgParseBean.class);
				synchronized (BootImgManager.this) {
					if (bean != null && bean.errcode == 0) {
						bootImg = bean.bootimg != null && !bean.bootimg.isEmpty() ? bean.bootimg.get(0) : null;
					}
				}
			}

			@Override
			public void onFailure(int flag, Throwable throwable) {
				LogUtil.error("BootImgManager", throwable);
			}
		});
	}
}
