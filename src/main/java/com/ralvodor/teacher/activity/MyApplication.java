/*
 * Boots the app process. attachBaseContext starts performance monitoring in the main process and
 * installs secondary dex files. onCreate then runs initAppComponents in the main process only; it
 * sets up HTTP defaults, the database, push, image loading, app links, sharing, crash handling and
 * upload compression. Third-party SDKs are held back in initSDK behind a stored privacy-consent
 * flag and the static sdkInitialized flag, so initSDK can be called again once consent is stored,
 * and its full body completes at most once. When a stored debug switch is on, initSDK ends by
 * zipping the Xlog files that initXlog writes under external storage, uploading the zip and
 * deleting the files once the upload succeeds.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.data.prefs.SharedPrefs;

import com.ralvodor.analytics.AnalyticsManager;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.config.Constants;
import com.ralvodor.crash.CrashReportHelper;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.homepage.conversation.state.ConversationState;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.loaddex.DexLoader;
import com.ralvodor.patch.PatchManager;
import com.ralvodor.performance.monitor.PerformanceConfig;
import com.ralvodor.performance.monitor.PerformanceMonitor;
import com.ralvodor.sharelibrary.manager.ShareLibraryManager;
import com.ralvodor.speech.TtsHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.core.TrackerManager;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.upload.UploadHelper;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.upload.general.UploadManager;
import com.ralvodor.uploadvideo.AliyunVideoUploader;
import com.ralvodor.util.ActivityLifecycleTracker;
import com.ralvodor.util.AppInitHelper;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.AppServiceManager;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ChannelUtil;
import com.ralvodor.util.CrashHandler;
import com.ralvodor.util.DbInitializer;
import com.ralvodor.util.DeviceUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.PushRegistrar;
import com.ralvodor.util.ShareDelegate;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.X5WebInitializer;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.xlog.XlogConfig;
import com.ralvodor.xlog.XlogZipper;
import com.ralvodor.xlog.Xlog;
import com.ralvodor.xlog.formatter.DefaultLogFormatter;
import com.ralvodor.xlog.target.LogTarget;
import com.ralvodor.xlog.target.LogcatTarget;
import com.ralvodor.xlog.target.file.FileTarget;
import com.ralvodor.xlog.target.file.size.SizeLimitPolicy;
import com.ralvodor.xlog.target.file.time.TimeExpirationPolicy;
import com.ralvodor.xlog.target.file.format.PlainTextFormatter;
import com.ralvodor.xlog.target.file.header.FileHeaderWriter;
import com.core.init.AppBootstrap;
import com.squareup.leakcanary.LeakCanary;
import com.lantemex.ImageLoader;
import com.lantemex.ImageLoaderConfig;
import com.manager_app.AppManager;
import com.tencent.beacon.event.UserAction;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.ralvodor.video.VideoCompressor.CompressCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {

	/**
	 * Set true only at the end of a full initSDK pass. It stays false when consent is missing or a
	 * step throws, so a later call runs the setup again.
	 */
	private static boolean sdkInitialized;

	@Override protected void attachBaseContext(Context ctx) {
		super.attachBaseContext(ctx);

		// Performance monitoring starts only in the main process, whose name equals the package
		// name; the app's other processes skip it.
		String processName = AppUtils2.getProcessName(this);
		if (processName != null && processName.equals(this.getPackageName())){
			PerformanceMonitor.setDebug(!TextUtils.equals("release", "release"));
			PerformanceMonitor.start();
		}

		// 5.0 及以上直接安装多 dex，低版本未加载时手动加载 dex
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MultiDex.install(this);
		} else {
			// isInstalled keeps the dex from being loaded twice; onCreate checks the same flag and
			// stops early if the load did not take effect.
			if (!DexLoader.getInstance().isInstalled(this)) {
				DexLoader.getInstance().load(this);
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override public void onCreate() {

		// Below API 21, startup stops here whenever DexLoader reports its dex as not installed, even
		// before super.onCreate().
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !DexLoader.getInstance().isInstalled(this)) {
			return;
		}

		super.onCreate();
		String processAppName = AppUtils2.getProcessName(this);

		LogUtil.info("processAppName->" + processAppName);

		// Processes other than the main one stop here after super.onCreate, so none of the
		// components below are set up in them.
		if (processAppName == null || !processAppName.equals(getPackageName())) {
			return;
		}

		LogUtil.info(System.currentTimeMillis() + ",myapplication-startInit");

		initAppComponents(this);

		LogUtil.info(System.currentTimeMillis() + ",myapplication--endInit");

	}

	/**
	 * Reads the persisted debug-log switch (default off) and copies it into LogUtil.debugEnabled.
	 * Only when the switch is on does it try to upload the collected logs, and any exception is
	 * just logged so startup continues.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O) private static void initDebugLog(Context context) {

		boolean isOpen = SharedPrefs.getBoolean("key_debug_log_switch", false);

		LogUtil.error("getXlogSwitch", "===KEY_DEBUG_LOG_SWITCH==isOpen===>" + isOpen);

		if (!isOpen) {

			LogUtil.debugEnabled = false;

			return;
		}

		LogUtil.debugEnabled = true;

		try {

			uploadDebugLogs(context);
		} catch (Exception e) {

			LogUtil.error("getXlogSwitch", "Exception()======>" + e.toString());
		}
	}

	/**
	 * Zips the files in <external storage>/beiliao/xlogfile/log into log.zip beside that folder
	 * and uploads the zip. It returns early when the folder is missing, is not a directory or is
	 * empty, or when zipping produced no file.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O) private static void uploadDebugLogs(Context context) {

		try {

			String logPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "beiliao"
					+ File.separator
					+ "xlogfile"
					+ File.separator;

			File file = new File(logPath + "log");

			if (!file.exists() || !file.isDirectory()) {

				return;
			}

			LogUtil.error("compressUploadXlogFile", "path======>" + logPath);

			File[] files = file.listFiles();

			if (files == null || files.length <= 0) {

				return;
			}

			String zipFilePath = logPath + "log.zip";

			LogUtil.error("compressUploadXlogFile", "zipPath======>" + zipFilePath);

			File logFileZip = new File(zipFilePath);

			// A leftover zip from an earlier run is removed first, so the exists check after
			// zipping passes only for a zip made in this call.
			if (logFileZip.exists()) {

				logFileZip.delete();
			}

			LogUtil.error("compressUploadXlogFile", "compress===start===>");
			XlogZipper.zip(logPath + "log", zipFilePath);
			LogUtil.error("compressUploadXlogFile", "compress===end===>");

			if (!logFileZip.exists()) {

				return;
			}

			LogUtil.error("compressUploadXlogFile", "compress===uploadLogFileZip===>");

			AliyunVideoUploader delegate = new AliyunVideoUploader();
			LogUtil.error("compressUploadXlogFile", "compress===delegate===>");

			long timeMillis = DeviceUtils.getUploadId();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.SIMPLIFIED_CHINESE);

			String timeStr = sdf.format(new Date(System.currentTimeMillis()));

			String phone = SharedPrefs.getString("mobile", "");

			// Example: brand "ABC" with no stored mobile gives "abc_m", so the key becomes
			// uploaderr/err_teacher_abc_m_<14-digit timestamp>_<nonce>.zip.
			String deviceType = Build.BRAND.toLowerCase() + "_m" + phone;

			// nonce ranges from 0 to 9999, which keeps keys made in the same second apart.
			int nonce = (int) (Math.random() * 10000);

			String path = "uploaderr/err_teacher_" + deviceType + "_" + timeStr + "_" + nonce + ".zip";

			LogUtil.error("uploadLogFileZip", "key===path===>" + path);

			// Every callback only logs except onSuccess, which removes the local logs and the zip.
			// On failure or cancel the log files stay in place for the next attempt.
			delegate.uploadWithContext(context, zipFilePath, path, timeMillis, new UploadHelper.UploadCallback() {

				@Override public void onStart(
				) {

					LogUtil.error("uploadLogFileZip", "onStart()======>");
				}

				@Override public void onSuccess(
						String s
				) {

					LogUtil.error("uploadLogFileZip", "onSuccess()======>" + s);

					deleteLocalLogs();
				}

				@Override public void onFail(
						UpyunException e
				) {

					LogUtil.error("uploadLogFileZip", "onFail()======>" + e.toString());
				}

				@Override public void onProgress(
						float v
				) {

					LogUtil.error("uploadLogFileZip", "onProgress()======>" + v);
				}

				@Override public void onCancel(
				) {

					LogUtil.error("uploadLogFileZip", "onCancel()======>");
				}
			});
		} catch (Exception e) {

			// Any failure while building or starting the upload is logged and swallowed.
			e.printStackTrace();
			LogUtil.error("compressUploadXlogFile", "Exception======>" + e.toString());
		}
	}

	/**
	 * Deletes each entry directly inside the log folder, then log.zip. File.delete does not remove
	 * non-empty subfolders, and errors are only printed.
	 */
	private static void deleteLocalLogs(
	) {

		try {

			String logPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "beiliao"
					+ File.separator
					+ "xlogfile"
					+ File.separator;

			File file = new File(logPath + "log");

			if (!file.exists() || !file.isDirectory()) {

				return;
			}

			File[] files = file.listFiles();

			if (files != null && files.length > 0) {

				for (File file1 : files) {

					if (file1.exists()) {

						file1.delete();
					}
				}
			}

			String zipFilePath = logPath + "log.zip";

			File logFileZip = new File(zipFilePath);

			if (logFileZip.exists()) {

				logFileZip.delete();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sets up Xlog with Integer.MIN_VALUE as the level so every level passes, plus async writing,
	 * thread info and a stack depth of 2. Each record goes both to logcat and to files in the same
	 * log folder that uploadDebugLogs zips.
	 */
	private static void initXlog() {
		XlogConfig config = new XlogConfig.Builder()
				.setLevel(Integer.MIN_VALUE)
				.setTag("X-LOG")
				.enableThreadInfo()
				.setStackDepth(2)
				.setAsync()
				.build();
		String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "beiliao"
				+ File.separator
				+ "xlogfile"
				+ File.separator;
		LogcatTarget console = new LogcatTarget();
		// Files rotate at a 500 MiB limit (500*1024*1024 bytes) and expire after 86,400,000 ms.
		// Every new file starts with a header of device and app details.
		FileTarget fileTarget = new FileTarget.Builder(new File(logDir, "log").getPath())
				.setFormatter(new PlainTextFormatter())
				.setSizePolicy(new SizeLimitPolicy(500 * 1024 * 1024L))   //500M
				.setTimePolicy(new TimeExpirationPolicy(24 * 60 * 60 * 1000L))    //1days
				.setLogFormatter(new DefaultLogFormatter())
				.setHeaderWriter(new FileHeaderWriter() {
					@Override
					public void onFileCreated(File file) {
						super.onFileCreated(file);
						String header = "\n>>>>>>>>>>>>>>>> File Header >>>>>>>>>>>>>>>>\n"
								+ "Device Manufacturer: " + Build.MANUFACTURER + "\n"
								+ "Device Model       : " + Build.MODEL + "\n"
								+ "Android Version    : " + Build.VERSION.RELEASE + "\n"
								+ "Android SDK        : " + Build.VERSION.SDK_INT + "\n"
								+ "App VersionName    : 4.60.4\n"
								+ "App VersionCode    : -1\n"
								+ "<<<<<<<<<<<<<<<< File Header <<<<<<<<<<<<<<<<\n\n";
						this.write(header);
					}
				})
				.build();

		Xlog.init(config, new LogTarget[]{console, fileTarget});

		// Gives LogUtil the file target; in this class that happens only after initSDK passes the
		// consent check.
		LogUtil.xlogger = fileTarget;
	}

	/**
	 * 初始化组件
	 */
	private void initAppComponents(Context context) {
		AppInitHelper.init(context);
		initLeakCanary();
		initUploadHandler();
		ConversationState.init(context);
		// Prefs are initialised before initHttp reads the stored openid; initHttp and a later line
		// in this method call init again.
		SharedPrefs.init(context);

		TrackerManager.getInstance().init(context);

		AppServiceManager.getInstance().init(context);

		//关闭追踪
		TrackerManager.trackingEnabled = false;

		initHttp();

		// init patch
		PatchManager.init(context);

		// Opens the versioned database with the bean classes from Constants. Only once its
		// callback fires are the public-message cache loaded and a ChatNewMessageEvent posted, so
		// anything reacting to that event runs after the database is ready.
		DbInitializer.init(context, "beiliao_teacher.db", AppUtils2.getVersionCode(context), Constants.PARSE_BEAN_CLASSES, new DbInitializer.DbInitCallback() {
			@Override
			public void onInitFinish() {
				LogUtil.warn("BeiliaoDbUtils-->onInitFinish()");
				PublicMessageCache.getInstance().init(MyApplication.this);
				EventBus.post(new ChatNewMessageEvent());
			}
		});

		PushRegistrar.register("com.ralvodor.teacher");

		initImageLoader(context);

		initAppLinks();

		initShareSdk();

		SharedPrefs.init(context);

		CrashHandler.getInstance().init(getApplicationContext());

		// An analytics failure is caught here so the steps after it still run.
		try {
			AnalyticsManager.getInstance().init(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		PerformanceConfig.setDebug(!TextUtils.equals("release", "release"));

		//注册activity生命周期回调
		registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

		AppBootstrap.init(this);

		// The third-party SDKs start here when consent was given on an earlier run (initSDK checks it).
		initSDK(context);
	}

	/**
	 * synchronized together with sdkInitialized, so concurrent or repeated calls run the full
	 * setup at most once. Without stored consent only UMConfigure.preInit runs and the flag stays
	 * false. With consent, Xlog, crash reporting, X5, DNS, beacon, sharing, chat, Umeng, streaming
	 * and TTS start in that order, followed by the debug-log check.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public static synchronized void initSDK(Context context) {

		if (sdkInitialized) {
			return;
		}

		String umengChannel = AppUtils2.getMetaData(context, "UMENG_CHANNEL");
		String channelId = ChannelUtil.getChannel(context, umengChannel);
		String umengAppKey = AppUtils2.getMetaData(context, "UMENG_APPKEY");

		boolean privacyAgreed = SharedPrefs.getBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", false);
		if (!privacyAgreed) {
			UMConfigure.preInit(context, umengAppKey, channelId);
			LogUtil.info("not agree privacy policy, stop init sdk");
			return;
		}

		initXlog();

		initBugly(context);

		// X5 failures, Errors included, are caught so the remaining SDKs still start. The other
		// steps here are unguarded, and an exception in any of them leaves sdkInitialized false.
		try {
			X5WebInitializer.initX5(context);
		} catch (Throwable throwable) {
			LogUtil.warn("initX5", "----" + throwable.getMessage());
		}

		//初始化腾讯的dns解析域名
		MSDKDnsResolver.getInstance().init(context);

		// 初始化beacon
		UserAction.initUserAction(context);

		//初始化分享
		ShareUtil.configPlatforms(context);

		ChatHelper.init2(context);

		//友盟初始化
		UMConfigure.init(context, umengAppKey, channelId, UMConfigure.DEVICE_TYPE_PHONE, null);

		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

		LogUtil.info(String.format("c=%s,a=%s", channelId, umengAppKey));

		//初始化推流环境
		LiveStreamLauncher.initStreamingEnv(context);

		//初始化tts播放插件
		TtsHelper.initSpeechUtility(context);

		//告知腾讯SDK已获授权
		Tencent.setIsPermissionGranted(true);

		LogUtil.info("init sdk done");

		// The flag is set before the debug-log step, so the SDK setup counts as done whatever that
		// step does.
		sdkInitialized = true;

		initDebugLog(context);
	}

	private void initLeakCanary() {
		// Install is skipped inside LeakCanary's own analyzer process.
		if (LeakCanary.isInAnalyzerProcess(this)) {
			return;
		}

		LeakCanary.install(this);
	}

	/**
	 * 初始化bugly
	 */
	public static void initBugly(Context context) {
		// Channel and app id come from manifest meta-data and debug mode from a bool resource. Any
		// Throwable is only logged, so a crash-reporter failure never stops initSDK.
		try {

			String umengChannel = AppUtils2.getMetaData(context, "UMENG_CHANNEL");
			String channelId = ChannelUtil.getChannel(context, umengChannel);
			String bugly_appid = AppUtils2.getMetaData(context, "BUGLY_ID");
			boolean isDebugModel = context.getResources().getBoolean(R.bool.Bugly_Debug_Model);

			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
			strategy.setAppChannel(channelId);

			CrashReportHelper.init(context, bugly_appid, isDebugModel, strategy);
			LogUtil.warn("init bugly-->bugly_appid=" + bugly_appid + " app channel=" + channelId + " isDebugModel=" + isDebugModel);
		} catch (Throwable th) {
			LogUtil.warn("initBugly", "-----" + th.getMessage());
		}
	}

	/**
	 * Configures the shared HttpManager: a session id from buildUserAgent, common parameters
	 * registered once, a spinner dialog while loading, a retry dialog on errors and a result hook
	 * for error codes. openid is read once here, so a stored value that changes later is not
	 * picked up by this call.
	 */
	public void initHttp() {

		SharedPrefs.init(this);
		String channelId = ChannelUtil.getChannel(this, AppUtils2.getMetaData(this, "UMENG_CHANNEL"));
		HttpManager manager = HttpManager.getInstance();
		manager.init(this, false);
		manager.setSessionId(buildUserAgent());
		manager.addCommonParam("clientid", "1");
		String openId = SharedPrefs.getString("openid", "");
		manager.addCommonParam("openid", openId);
		manager.addCommonParam("platform", "2");
		manager.addCommonParam("teacher", "1");
		String version = AppUtils2.getVersionName(this);
		manager.addCommonParam("version", version);
		manager.addCommonParam("versioncode", String.valueOf(AppUtils2.getVersionCode(this)));
		manager.addCommonParam("platform_version", Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE);
		manager.addCommonParam("model", Build.MODEL);

		// 渠道号
		manager.addCommonParam("channel", channelId);
		manager.setDialogFactory(new HttpManager.DialogFactory() {
			@Override
			public Dialog createDialog(Activity act, RequestParams params) {
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				ProgressDialog dialog = new ProgressDialog(act);
				dialog.getWindow().setAttributes(lp);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setMessage(act.getString(R.string.loading));
				return dialog;
			}
		});
		manager.setErrorDialogFactory(new HttpManager.DialogFactory() {
			@Override
			public Dialog createDialog(final Activity act, final RequestParams param) {
				ConfirmDialog dialog = new ConfirmDialog(act);
				dialog.setConfig(
						new DialogConfirmBean()
								.setmContent(act.getString(R.string.retryMes))
								.setmOkText(act.getString(R.string.dialogutil_btn_retry))
								.setmOnClickBtn(new DialogClickListener() {
									@Override
									public void onClick(View v, int type) {
										// Retry re-issues the same RequestParams that failed.
										manager.request(param);
									}
								})
				);
				return dialog;
			}
		});
		/* used for callback when request token invalid etc */
		final Context application = this;
		manager.setResultCallback(new HttpManager.ResultCallback() {
			@Override
			public void onResult(RequestParams param, String content) {
				try {
					// Every response body is parsed as ErrorBean. errcode 1004 logs the user out
					// with a reason naming the request url, which is empty when unknown.
					// Separately, requests whose params opt in pass the parsed error, possibly
					// null, to HttpErrorHandler.
					ErrorBean error = GsonUtil.fromJson(content, ErrorBean.class);
					if (error != null && error.errcode == 1004) {
						String url = "";
						if (param != null && param.url != null) {
							url = param.url;
						}
						String msg = "Relogin due to api request token invalid, this api is " + url;
						AppUtils.logoutWithReason(MyApplication.this, msg);
					}
					if (param != null && param.shouldHandleError() ) {
						HttpErrorHandler.handle(application, error);
					}
				} catch (Exception e) {
					// Parse failures are only logged, so a non-JSON body never breaks the response
					// path.
					LogUtil.error("handleResult", "e=" + e.getMessage());
				}
			}
		});

		AppManager.getInstance().application = this;
	}

	@NonNull
	private String buildUserAgent() {
		String platform="Teacher_";
		String sharenet="beiliao";
		String version = AppUtils2.getVersionName(this);
		if(TextUtils.isEmpty(version)){
			version="1.6";
		}
		return "ibeiliao-teacher-android-Beiliao(Android/"+platform+version+");"+sharenet;
	}

	public void initImageLoader(Context context) {
		ImageLoaderConfig config = new ImageLoaderConfig.Builder(context)
				.build();
		ImageLoader.getInstance().setConfiguration(config);
	}

	/**
	 * 初始化App跳转配置
	 */
	private void initAppLinks() {
		IntentUtils.setLinkHandler(new AppLinkOptions());
	}

	/**
	 * 初始化分享
	 */
	private void initShareSdk() {
		ShareLibraryManager.getInstance().setShareHandler(new ShareDelegate());
	}

	private void initUploadHandler() {

		// Before an upload, the media is swapped for a processed copy: videos go through
		// VideoCompressor and images through BitmapFileLoader.
		UploadManager.getInstance().setCompressor(new UploadManager.MediaInfoCompressor() {
			@Override public String compress(final UploadBean bean) {
				super.compress(bean);

				// The one-element array lets the anonymous callback store its result where the
				// enclosing method can read it.
				final File[] finalFile = new File[1];
				if (bean.isVideo()) {
					//视频压缩
					VideoCompressor.getInstance().compressVideo(bean.originalPath, getApplicationContext(), new CompressCallback() {
						@Override
						public void onResult(String destUrl, int totalJob) {
							finalFile[0] = new File(destUrl);
						}
					});
				} else {
					//图片
					finalFile[0] = BitmapFileLoader.loadFile(bean.originalPath);
				}
				// Returns whatever finalFile holds when this line runs. If that is null (no image
				// file loaded, or the video callback has not run yet), the original path is used.
				return finalFile[0] == null ? bean.originalPath : finalFile[0].getAbsolutePath();
			}
		});
	}
}
