/*
 * Caches, per kindergarten id, the kindergarten objects and their check-in class beans built from
 * KindergartenDataManager's lists, along with the notification publish URLs, and opens the publish
 * web page for a kindergarten. getInstance rebuilds the singleton when it is uninitialized or when
 * the hash of the manager's verified list no longer matches the hash captured at build time, so
 * invalidate() forces a rebuild on the next getInstance call. openNotificationPage uses a given
 * URL or a cached one. When neither exists and showProgress is set, fetchReleaseUrl requests the
 * first page of notifications, stores the returned URL and calls openNotificationPage again with
 * showProgress false.
 */
package com.ralvodor.fragment.notification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.notification.NotificationApi;
import com.ralvodor.sharelibrary.bean.notification.NotificationTeacherBean;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationDataCache {
	private static NotificationDataCache instance;
	/**
	 * Static, so stored URLs survive the instance rebuilds done by getInstance; keyed by
	 * kindergarten id and filled by putReleaseUrl and fetchReleaseUrl.
	 */
	private static final Map<String, String> releaseUrls = new HashMap<>();

	public static NotificationDataCache getInstance() {
		// The outer check skips the lock on the common path, and the inner one stops two threads
		// that both saw a stale instance from building twice. If the manager's list is null or the
		// merged list is empty, the new instance stays uninitialized, so every later call builds
		// another one.
		if (instance == null || !instance.isInitialized() || !instance.isDataValid()) {
			synchronized (NotificationDataCache.class) {
				if (instance == null || !instance.isInitialized() || !instance.isDataValid()) {
					instance = new NotificationDataCache();
					LogUtil.e("初始化通知数据");
				}
			}
		}
		return instance;
	}

	/**
	 * Hash of the manager's verified kindergarten list, taken in loadKindergartenData before
	 * unverified ones are merged, and compared in isDataValid.
	 */
	private int classListHash;

	private final Map<String, Kindergarten> kindergartenMap = new HashMap<>();
	private final Map<String, ArrayList<CheckinClassBean>> classBeansMap = new HashMap<>();
	/**
	 * 初始化状态
	 */
	private boolean initialized = false;

	/**
	 * True while fetchReleaseUrl's request is in flight, so repeated publish taps do not start a
	 * second request.
	 */
	private boolean loading = false;

	private NotificationDataCache() {
		initialize();
	}

	private boolean isDataValid() {
		// List.hashCode depends on the elements and their order, so adding, removing or reordering
		// kindergartens in the manager's list marks this cache stale.
		boolean valid = KindergartenDataManager.getInstance().kindergartens != null &&
				classListHash == KindergartenDataManager.getInstance().kindergartens.hashCode();
		if (!valid) LogUtil.e("The Store data is deprecated, it would be reinit!");
		return valid;
	}

	public Map<String, Kindergarten> getKindergartenMap() {
		return kindergartenMap;
	}

	public Map<String, ArrayList<CheckinClassBean>> getClassBeansMap() {
		return classBeansMap;
	}

	public void putReleaseUrl(String kindergartenId, String releaseUrl) {
		releaseUrls.put(kindergartenId, releaseUrl);
	}

	public void invalidate() {
		setInitialized(false);
	}

	public void openNotificationPage(Context context,
			String kindergartenId,
			String releaseUrl,
			boolean showProgress) {
		// Returns silently on an empty id or a null context. A non-null releaseUrl is used as it
		// is, even when empty; only null triggers the cache lookup.
		if (TextUtils.isEmpty(kindergartenId)) {
			return;
		}

		if (context == null) {
			return;
		}

		String url = releaseUrl;
		if (url == null) {
			url = releaseUrls.get(kindergartenId);
			if (TextUtils.isEmpty(url)) {
				// Without showProgress the call just returns; with it, the fetch re-enters this
				// method once it has stored the URL.
				if (showProgress) {
					fetchReleaseUrl(context, kindergartenId);
				}
				return;
			}
		}

		// The page receives the filtered copy from getClassBeans, not the cached list itself.
		ArrayList<CheckinClassBean> classBeans = getClassBeans(kindergartenId);
		Intent intent = new Intent(context, WebviewAct.class)
				.putExtra("CheckinClassBeans", classBeans)
				.putExtra("encoded", false)
				.putExtra("weburl", url)
				.putExtra("kid", kindergartenId);
		IntentUtils.startActivity(context, intent);
	}

	private void initialize() {
		loadKindergartenData();
	}

	/**
	 * 加载园信息
	 */
	private void loadKindergartenData() {
		List<Kindergarten> datas = KindergartenDataManager.getInstance().kindergartens;
		List<Kindergarten> mUnverifiedKindergartens = KindergartenDataManager.getInstance().unverifiedKindergartens;
		if (datas == null) {
			return;
		}
		// The hash covers only the verified list; the unverified kindergartens are appended to a
		// copy afterwards.
		classListHash = datas.hashCode();
		// 合并到副本，避免改动共享列表
		datas = new ArrayList<>(datas);
		if (mUnverifiedKindergartens != null && !mUnverifiedKindergartens.isEmpty()) {
			datas.addAll(mUnverifiedKindergartens);
		}
		// If both lists yield nothing, initialized stays false and both maps stay empty.
		if (datas.isEmpty()) {
			return;
		}

		setInitialized(true);
		buildClassMaps(datas);
	}

	/**
	 * 构建幼儿园和班级的映射关系
	 *
	 * @param kindergartens 幼儿园以及班级列表有映射关系
	 */
	private void buildClassMaps(List<Kindergarten> kindergartens) {
		if (kindergartens == null) {
			return;
		}

		// Keys are String.valueOf(type). A duplicate key replaces the earlier map entry but
		// appends to the existing class list; for example, a verified and an unverified entry with
		// type 7 give one list holding both sets of check-in beans.
		for (Kindergarten kindergarten : kindergartens) {
			String kindergartenId = String.valueOf(kindergarten.type);
			kindergartenMap.put(kindergartenId, kindergarten);
			ArrayList<CheckinClassBean> datas = classBeansMap.get(kindergartenId);
			if (datas == null) {
				datas = new ArrayList<>();
				classBeansMap.put(kindergartenId, datas);
			}
			ArrayList<Kindergarten.KindergartenClass> kindergartenClasses;
			// Kindergartens with a manager class contribute all their classes, others only
			// teachClasses; classes without checkinInfo are skipped.
			if (kindergarten.hasManagerClass()) {
				kindergartenClasses = kindergarten.classes;
			} else {
				kindergartenClasses = kindergarten.teachClasses;
			}
			if (kindergartenClasses != null) {
				for (Kindergarten.KindergartenClass kc : kindergartenClasses) {
					if (kc.checkinInfo == null) {
						continue;
					}
					datas.add(kc.checkinInfo);
				}
			}
		}
	}

	private void fetchReleaseUrl(final Context context, final String kindergartenId) {
		if (isLoading()) {
			return;
		}

		ProgressDialog progressDialog = null;
		// The dialog exists only for an Activity context, and the dismiss checks below use the
		// same instanceof test, so the null dialog is never touched.
		if (context instanceof Activity) {
			progressDialog = ProgressDialogUtil.create(context);
			progressDialog.show();
		}
		setLoading(true);
		final ProgressDialog finalProgressDialog = progressDialog;

		// Requests page 1 with a page size of 20 for this kindergarten only to read releaseUrl
		// from the response; the list itself is not used.
		new NotificationApi().getNotificationList(null, 0, kindergartenId, null, false, false, false, 1, 1, 20, new HttpCallback() {
			@Override
			public void onSuccess(int code, String data) {
				// Loading is cleared before parsing, so a later tap can retry even when the body
				// or URL check below fails.
				setLoading(false);

				if (context instanceof Activity
						&& !((Activity) context).isFinishing()
						&& finalProgressDialog.isShowing()) {
					finalProgressDialog.dismiss();
				}

				NotificationTeacherBean bean = (NotificationTeacherBean) GsonUtil.fromJsonSafe(data, NotificationTeacherBean.class);
				if (bean == null || !bean.isSuccess()) {
					return;
				}

				if (bean.data == null || TextUtils.isEmpty(bean.data.releaseUrl)) {
					return;
				}

				releaseUrls.put(kindergartenId, bean.data.releaseUrl);
				// Passing showProgress false keeps this nested call from starting another fetch.
				openNotificationPage(context, kindergartenId, null, false);
			}

			@Override
			public void onFailure(int code, Throwable err) {
				setLoading(false);

				if (context instanceof Activity
						&& !((Activity) context).isFinishing()
						&& finalProgressDialog.isShowing()) {
					finalProgressDialog.dismiss();
				}
			}
		});
	}

	private ArrayList<CheckinClassBean> filterValidClasses(ArrayList<CheckinClassBean> source) {
		ArrayList<CheckinClassBean> result = new ArrayList<>();

		// A null source gives an empty list, so callers never receive null.
		if (source == null) {
			return result;
		}

		for (CheckinClassBean bean : source) {
			// Drops null beans, beans without a classid, the "MANAGER_NOTIFICATION" pseudo class
			// and any class named "老师班".
			if (bean == null
					|| TextUtils.isEmpty(bean.classid)
					|| TextUtils.equals("MANAGER_NOTIFICATION", bean.classid)
					|| TextUtils.equals("老师班", bean.classname)) {
				continue;
			}
			result.add(bean);
		}
		return result;
	}

	public ArrayList<CheckinClassBean> getClassBeans(String kid) {
		// An unknown kid yields an empty list.
		return filterValidClasses(classBeansMap.get(kid));
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
