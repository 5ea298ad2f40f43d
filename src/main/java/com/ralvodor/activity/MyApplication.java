/*
 * Sets up the app's process. While the base context is attached, an extra dex is installed unless
 * this is the dex process itself. onCreate then calls a() outside that process, and a() continues
 * only in the main process. There it starts tracking, preferences, analytics, the HTTP client and
 * its common request parameters, the database, sharing, image loading, app links, networking,
 * crash reporting and speech. Each method first checks a static $blinject hook and hands the call
 * to it when it is set. The static one-letter accessors read or write private dialog and handler
 * fields from outside.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.config.IntentKeys;
import com.ralvodor.crash.CrashReportHelper;
import com.ralvodor.helper.ProcessUtil;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.loaddex.DexLoader;
import com.ralvodor.module.ModuleInitializer;
import com.ralvodor.speech.SpeechManager;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.core.TrackerManager;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.ChannelUtil;
import com.ralvodor.util.ContextManager;
import com.ralvodor.util.DatabaseHelper;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.view.a.e;
import com.lantemex.ImageLoader;
import com.lantemex.ImageLoaderConfig;
import com.manager_app.ContactManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * 应用级Application
 */
public class MyApplication extends Application {

	/**
	 * When non-null, each method of this class forwards to it and skips its own body; the nested
	 * class a checks its own separate hook.
	 */
	public static volatile BLRalvoDorInject $blinject;

	private ProgressDialog progressDialog;
	private e dialogView;
	private e.a dialogCallback;
	private a clickHandler;

	/**
	 * Returns progressDialog, so static code can read the private field.
	 */
	public static ProgressDialog a(MyApplication application) {
		BLRalvoDorInject inject = $blinject;
		return inject != null
				? (ProgressDialog) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MyApplication;)Landroid/app/ProgressDialog;",
						application) : application.progressDialog;
	}

	/**
	 * Stores the dialog and returns the same reference, so a caller can assign and use it in one
	 * expression; the other setters below work the same way.
	 */
	public static ProgressDialog a(MyApplication application, ProgressDialog progressDialog) {
		BLRalvoDorInject inject = $blinject;
		ProgressDialog dialog;
		if (inject != null) {
			dialog = (ProgressDialog) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MyApplication;Landroid/app/ProgressDialog;)Landroid/app/ProgressDialog;",
					application, progressDialog);
		} else {
			application.progressDialog = progressDialog;
			dialog = progressDialog;
		}
		return dialog;
	}

	public static a a(MyApplication application, a clickHandler) {
		BLRalvoDorInject inject = $blinject;
		a handler;
		if (inject != null) {
			handler = (a) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MyApplication;Lcom/ralvodor/activity/MyApplication$a;)Lcom/ralvodor/activity/MyApplication$a;",
					application, clickHandler);
		} else {
			application.clickHandler = clickHandler;
			handler = clickHandler;
		}
		return handler;
	}

	public static e.a a(MyApplication application, e.a dialogCallback) {
		BLRalvoDorInject inject = $blinject;
		e.a callback;
		if (inject != null) {
			callback = (e.a) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MyApplication;Lcom/ralvodor/view/a/e$a;)Lcom/ralvodor/view/a/e$a;",
					application, dialogCallback);
		} else {
			application.dialogCallback = dialogCallback;
			callback = dialogCallback;
		}
		return callback;
	}

	public static e a(MyApplication application, e dialogView) {
		BLRalvoDorInject inject = $blinject;
		e view;
		if (inject != null) {
			view = (e) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MyApplication;Lcom/ralvodor/view/a/e;)Lcom/ralvodor/view/a/e;",
					application, dialogView);
		} else {
			application.dialogView = dialogView;
			view = dialogView;
		}
		return view;
	}

	/**
	 * Returns the stored dialog callback, or null if none has been set.
	 */
	public static e.a b(MyApplication application) {
		BLRalvoDorInject inject = $blinject;
		return inject != null
				? (e.a) inject.ralvodor$inject("b.(Lcom/ralvodor/activity/MyApplication;)Lcom/ralvodor/view/a/e$a;",
						application) : application.dialogCallback;
	}

	public static a c(MyApplication application) {
		BLRalvoDorInject inject = $blinject;
		return inject != null
				? (a) inject.ralvodor$inject("c.(Lcom/ralvodor/activity/MyApplication;)Lcom/ralvodor/activity/MyApplication$a;",
						application) : application.clickHandler;
	}

	public static e d(MyApplication application) {
		BLRalvoDorInject inject = $blinject;
		return inject != null
				? (e) inject.ralvodor$inject("d.(Lcom/ralvodor/activity/MyApplication;)Lcom/ralvodor/view/a/e;",
						application) : application.dialogView;
	}

	@Override
	public void attachBaseContext(Context newBase) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("attachBaseContext.(Landroid/content/Context;)V", this, newBase);
		} else {
			super.attachBaseContext(newBase);
			// Installation is skipped only in the dex process; every other process installs before
			// onCreate runs.
			if (!DexLoader.getInstance().isDexProcess(newBase)) {
				DexLoader.getInstance().installDex(newBase);
			}
		}
	}

	@Override
	public void onCreate() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("onCreate.()V", this);
			return;
		}
		// In the dex process this returns before super.onCreate and before any setup, so nothing
		// that a() sets up exists there.
		if (DexLoader.getInstance().isDexProcess(this)) {
			return;
		} else {
			a();
		}
		super.onCreate();
	}

	public void a() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("a.()V", this);
			return;
		}
		String processName = ProcessUtil.getProcessName(android.os.Process.myPid(), this);
		String packageName = getPackageName();
		// Only the process whose name equals the package name is set up; other processes, and a
		// name that cannot be resolved, return here.
		if (processName == null || !processName.equals(packageName)) {
			return;
		}
		TrackerManager.getInstance().init(this);
		TrackerManager.enabled = true;
		// c() initialises SharedPrefs before it reads openid from them and configures the shared
		// RequestManager.
		c();
		ModuleInitializer.init(this);
		// The app's version code is passed as the database version, so each new build number
		// reaches the helper as a new version.
		DatabaseHelper.init(this, "kidlink_teacher.db", AppUtils2.getVersionCode(this), IntentKeys.DATABASE_KEY,
				new DbCopyCallback(this));
		ShareUtil.init(this);
		ProcessUtil.init(this);
		a((Context) this);
		e();
		NetworkUtil.init(this);
		MobclickAgent.e(false);
		MobclickAgent.b(false);
		ContextManager.getInstance().init(getApplicationContext());
		b();
		SpeechManager.init(this);
	}

	public void b() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("b.()V", this);
			return;
		}
		// The channel is resolved from the manifest's channel meta-data, the same way c() does it.
		String channel = ChannelUtil.getChannel(this, AppUtils2.getMetaValue(this, "UMENG_CHANNEL"));
		String bugly_appid = AppUtils2.getMetaValue(this, "BUGLY_ID");
		// The debug flag comes from a boolean resource, so it can change by resource set without
		// any change to code.
		boolean isDebugModel = getResources().getBoolean(R.bool.Bugly_Debug_Model);
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
		strategy.setAppChannel(channel);
		CrashReportHelper.init(this, bugly_appid, isDebugModel, strategy);
		LogUtil.logObject("init bugly-->bugly_appid=" + bugly_appid + " app channel=" + channel + " isDebugModel=" + isDebugModel);
	}

	public void c() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("c.()V", this);
			return;
		}
		// Must come before the SharedPrefs.getString call for openid further down.
		SharedPrefs.init(this);
		String channel = ChannelUtil.getChannel(this, AppUtils2.getMetaValue(this, "UMENG_CHANNEL"));
		String appKey = AppUtils2.getMetaValue(this, "UMENG_APPKEY");
		MobclickAgent.a(new MobclickAgent.UMAnalyticsConfig(this, appKey, channel));
		LogUtil.logInfo(String.format("c=%s,a=%s", channel, appKey));
		RequestManager manager = RequestManager.getInstance();
		manager.init(this);
		manager.setUserAgent(d());
		// These parameters are registered with the manager once. Values such as openid and imei
		// are captured as they read at this moment.
		manager.addCommonParam("clientid", "1");
		manager.addCommonParam("openid", SharedPrefs.getString("openid", ""));
		manager.addCommonParam("platform", "2");
		manager.addCommonParam("teacher", "1");
		manager.addCommonParam("version", AppUtils2.getVersionName(this));
		manager.addCommonParam("versioncode", String.valueOf(AppUtils2.getVersionCode(this)));
		// Joins the SDK level and the release string with an underscore.
		manager.addCommonParam("platform_version", Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE);
		manager.addCommonParam("model", Build.MODEL);
		manager.addCommonParam("channel", channel);
		manager.addCommonParam("imei", DeviceInfo.getImei(this));
		manager.setRequestListener(new RequestStartListener(this));
		manager.setResultListener(new RequestResultListener(this, manager));
		manager.setErrorListener(new RequestErrorListener(this, this));
		ContactManager.getInstance().application = this;
	}

	@NonNull
	private String d() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			return (String) inject.ralvodor$inject("d.()Ljava/lang/String;", this);
		}
		String version = AppUtils2.getVersionName(this);
		version = TextUtils.isEmpty(version) ? "1.6" : version;
		StringBuilder sb = new StringBuilder();
		sb.append("ikidlink-teacher-android-Kidlink(Android/Teacher_").append(version).append(")");
		return sb.toString();
	}

	/**
	 * 初始化图片加载组件
	 */
	public void a(Context context) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("a.(Landroid/content/Context;)V", this, context);
			return;
		}
		// Builds a default configuration from the given context and installs it in the shared
		// image loader instance.
		ImageLoaderConfig config = new ImageLoaderConfig.Builder(context).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化AppLink
	 */
	private void e() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("e.()V", this);
			return;
		}
		// Starts app-link handling with default options.
		AppLinkHelper.init(new AppLinkOptions());
	}

	/**
	 * Action callback that carries a prepared request. Its public fields are filled in by whoever
	 * creates it, and manager must be set before action 1 fires.
	 */
	static class a extends e.ActionCallback {
		public static volatile BLRalvoDorInject $blinject;
		public RequestParams listener;
		public Activity activity;
		public RequestManager manager;

		@Override
		public void a(View view, int actionId) {
			BLRalvoDorInject inject = $blinject;
			if (inject != null) {
				inject.ralvodor$inject("a.(Landroid/view/View;I)V", this, view, new Integer(actionId));
				return;
			}
			// Only action id 1 runs the stored request through the manager; every other id is
			// ignored.
			switch (actionId) {
			case 1:
				manager.execute(listener);
				break;
			}
		}
	}
}
