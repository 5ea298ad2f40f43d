/*
 * Presenter behind the settings screen: it opens sub-screens, shows the cache size, outbox badge,
 * blacklist count and debug-log state, clears the cache and logs out. Cache sizing and clearing
 * finish on other threads and post to CacheHandler, which updates the views on the thread that
 * built the presenter; blacklist counting runs in an AsyncTask. onShow registers a local receiver
 * that refreshes the outbox badge, and release unregisters it and drops pending handler messages.
 * Logout asks for confirmation, signs out of the chat SDK, wipes stored outbox data when
 * confirmLogout found entries, then calls the network logout.
 */
package com.ralvodor.module.setting.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.http.VideoUploadManager;
import com.ralvodor.module.setting.view.AboutBeiliaoAty;
import com.ralvodor.module.setting.view.ChatBlackListAty;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.NewMsgSettingAty;
import com.ralvodor.module.setting.view.SetPrivacyActivity;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.teacher.activity.RemoveAccountActivity;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.BLDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lantemex.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * 设置页面
 */
public class SettingPresenter extends BasePresenter {
	/**
	 * Views assigned by the owner before onShow or before any update that touches them.
	 */
	public TextView publishBadgeText;
	public View publishDot;
	public TextView debugLogText;
	public TextView blacklistCountText, cacheSizeText;
	private DialogConfirmBean confirmDialog;
	
	private String cachePath;
	/**
	 * Last computed size, sent unchanged when external storage is not mounted.
	 */
	private String cacheSize = DEFAULT_CACHE_SIZE;
	/**
	 * Set when a clear starts and reset only by the MSG_CACHE_CLEARED branch, so overlapping
	 * clears are refused.
	 */
	private boolean isClearingCache = false;
	private CacheHandler cacheHandler;
	
	private static final int MSG_CACHE_SIZE = 10001;
	private static final int MSG_CACHE_CLEARED = 10002;
	private static final String DEFAULT_CACHE_SIZE = "0.0M";
	private static final String CACHE_PATH_FORMAT = "%s/Android/data/%s/cache";
	private static final String BADGE_TEXT = "!";
	
	private static final String EXTRA_IS_SETTING_ACTY = "isSettingActy";
	private static final String EXTRA_PUBLISHES = "chatdetailPublishs";
	private static final String EXTRA_POP_TOAST = "popToast";
	private static final String EXTRA_BLACKLIST_USERS = "heimingdanUsers";
	private static final String EXTRA_DATA_CHANGED = "dataChanged";
	
	public SettingPresenter(Context context) {
		super(context);
		// The Handler binds to the looper of the constructing thread and edits views, so the
		// presenter must be built on the UI thread.
		cacheHandler = new CacheHandler(context);
	}

	@Override
	public void onShow() {
		registerReceiver2();
		blacklistCountText.setVisibility(View.GONE);
		loadCacheSize();
		updateDebugLogText();
	}
	
	public void release() {
		unregisterReceiver2();
		if (cacheHandler != null) {
			// Dropping pending messages keeps a late cache result from reaching this screen's
			// views after release.
			cacheHandler.removeCallbacksAndMessages(null);
		}
	}
	
	public void openOutbox() {
		Intent intent = new Intent(context, OutBoxActivity.class);
		intent.putExtra(EXTRA_IS_SETTING_ACTY, true);
		openActivity(null, intent);
	}
	
	public void openNewMsgSetting() {
		openActivity(NewMsgSettingAty.class, null);
		UmengUtils.onEvent(activity, appContext.getString(R.string.event_setting_new_msg_notice));
	}
	
	public void openBlacklist() {
		Intent intent = new Intent(context, ChatBlackListAty.class);
		// blacklistUsers stays null until a BlacklistCountTask has run; the outcome comes back
		// through onActivityResult.
		intent.putExtra(EXTRA_BLACKLIST_USERS, blacklistUsers);
		startActivityForResult(intent, 888);
	}
	
	public void openFeedback() {
		openActivity(FeedbackAty.class, null);
	}
	
	public void openAbout() {
		openActivity(AboutBeiliaoAty.class, null);
	}

	public void openPrivacy(){openActivity(SetPrivacyActivity.class, null);}

	public void openRemoveAccount(){openActivity(RemoveAccountActivity.class,null);}

	public void clearCache() {
		// Clearing is skipped when the label shows "0.0M", which CacheHandler also writes for the
		// ".00B" size.
		if (!TextUtils.equals(DEFAULT_CACHE_SIZE, cacheSizeText.getText())) {
			clearAppCache();
		}
		UmengUtils.onEvent(context, appContext.getString(R.string.event_setting_clean_cache));
	}
	
	public void toggleDebugLog() {
		// Flips the stored switch and the live logging flag together; the label changes only when
		// updateDebugLogText runs.
		boolean opened = SharedPrefs.getBoolean("key_debug_log_switch", false);
		LogUtil.debugEnabled = !opened;
		SharedPrefs.putBoolean("key_debug_log_switch", !opened);
	}
	
	private void onCacheChanged() {
		if (cacheHandler == null) {
		}
	}
	
	private ArrayList<ChatUser> blacklistUsers;
	private ArrayList<ChatdetailPublish> publishes = new ArrayList<ChatdetailPublish>();
	private String publishCount;
	private int outboxCount;
	
	public void confirmLogout() {
		UmengUtils.onEvent(context, appContext.getString(R.string.event_setting_log_out));
		
		String message;
		// Kept in a field because afterLogout reads it to decide whether stored outbox data must
		// be wiped.
		outboxCount = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
		if (outboxCount > 0) {
			message = appContext.getString(com.ralvodor.wallet.R.string.outbox_hasdata_logout);
		} else {
			message = appContext.getString(R.string.setting_to_logout);
		}
		BLDialog.Builder dialog = new BLDialog.Builder(context);
		dialog.setMessage(message).setListener(new BLDialog.DialogListener() {
			@Override
			public void onConfirm() {
				doLogout();
			}

			@Override
			public void onCancel() {
			}
		}).create().show();
	}
	
	public void doLogout() {
		ProgressDialogUtil.show(activity, "正在退出，请稍候...");
		// Both success and error continue to afterLogout on the UI thread, so the app logs out
		// even when the chat SDK sign-out fails.
		EMChatManager.getInstance().logout(true, new EMCallBack() {
			@Override
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						afterLogout();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				LogUtil.e("环信退出登录失败"+ message);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						afterLogout();
					}
				});
			}
		});
	}
	
	public void finishActivity() {
		activity.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 999 with dataChanged true triggers a recount; the request code is not
		// checked.
		if (resultCode == 999 && data != null) {
			boolean dataChanged = data.getBooleanExtra(EXTRA_DATA_CHANGED, false);
			if (dataChanged) {
				refreshBlacklistCount();
			}
		}
	}
	
	private void refreshBlacklistCount() {
		new BlacklistCountTask(context, blacklistCountText).execute();
	}
	
	private class BlacklistCountTask extends AsyncTask<Integer, Integer, Integer> {
		
		private WeakReference<Context> contextRef;
		private TextView countText;
		
		public BlacklistCountTask(Context context, TextView countText) {
			contextRef = new WeakReference<Context>(context);
			this.countText = countText;
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			return queryBlacklistCount(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showCount(result);
		}
		
		/**
		 * Runs off the UI thread; returns -1 when the screen is gone or finishing, so showCount
		 * leaves the view alone, and 0 when no user store is available.
		 */
		protected Integer queryBlacklistCount(Integer... params) {
			Context context = contextRef.get();
			int count = 0;
			
			// The context is cast to Activity, so the task needs an Activity context.
			if (context == null || ((Activity) context).isFinishing()) {
				return -1;
			}
			
			ChatUserStore store = ChatHelper.getUserDb(context);
			if (store != null) {
				List<ChatUser> users = store.queryUsers(2);
				// Also refreshes the list handed to the blacklist screen, written here from the
				// background thread.
				blacklistUsers = new ArrayList<>(users);
				count = users.size();
			}
			return Integer.valueOf(count);
		}
		
		protected void showCount(Integer count) {
			if (count.intValue() == -1) {
				return;
			}
			// A positive count is shown as text, so 3 shows "3"; zero hides the label.
			if (count.intValue() > 0) {
				countText.setVisibility(View.VISIBLE);
				countText.setText(String.valueOf(count));
			} else {
				countText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 更新debug日志开关显示
	 */
	public void updateDebugLogText() {
		debugLogText.setVisibility(View.VISIBLE);
		boolean opend = SharedPrefs.getBoolean("key_debug_log_switch", false);
		debugLogText.setText(opend ? "已打开" : "已关闭");
	}
	
	/**
	 * 计算应用缓存大小
	 */
	private void loadCacheSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When storage is not mounted, the message carries the previous cacheSize, which
				// starts as "0.0M".
				boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				Message message = Message.obtain();
				message.what = MSG_CACHE_SIZE;
				message.obj = cacheSize;
				
				if (isMounted) {
					cacheSize = StorageUtils.getCacheSize(appContext);
					message.obj = cacheSize;
				}
				onCacheChanged();
				cacheHandler.sendMessage(message);
			}
		}).start();
	}
	
	private class CacheHandler extends Handler {
		
		/**
		 * Size string treated as empty and shown as DEFAULT_CACHE_SIZE, so the equality check in
		 * clearCache matches it.
		 */
		private static final String EMPTY_SIZE = ".00B";
		private WeakReference<Context> contextRef;
		
		public CacheHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			// Messages that arrive after the context has been collected are dropped.
			if (context == null) {
				return;
			}
			cacheSizeText.setVisibility(View.VISIBLE);
			
			switch (msg.what) {
			case MSG_CACHE_SIZE:
				String cacheSize = (String) msg.obj;
				if (TextUtils.equals(EMPTY_SIZE, cacheSize)) {
					cacheSize = DEFAULT_CACHE_SIZE;
				}
				cacheSizeText.setText(cacheSize);
				break;
			case MSG_CACHE_CLEARED:
				// After a clear, the stored blur URI and the image loader's cache are reset too,
				// before the label returns to "0.0M".
				SharedPrefs.putString("blur_uri", "");
				ImageLoader.getInstance().clearCache();
				ToastUtils.showText(context.getString(R.string.setting_clearcachesuccess));
				cacheSizeText.setText(DEFAULT_CACHE_SIZE);
				isClearingCache = false;
				break;
			}
		}
	}
	
	private void clearAppCache() {
		if (isClearingCache) {
			ToastUtils.showText(appContext.getString(R.string.setting_isclearing));
			return;
		}
		
		isClearingCache = true;
		// The callback hands the result to cacheHandler, which updates the views and resets
		// isClearingCache.
		StorageUtils.clearCache(context, new StorageUtils.ClearCallback() {
			@Override
			public void onCleared() {
				LogUtil.i("-----删除应用缓存成功-------");
				onCacheChanged();				
				cacheHandler.sendEmptyMessage(MSG_CACHE_CLEARED);
			}
		});
	}
	
	public BroadcastReceiver publishUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<ChatdetailPublish> publishList=null;
			String action = null;
			if (intent != null) {
				action = intent.getAction();
				publishList = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra(EXTRA_PUBLISHES);
			}
			// The filter also lists the connectivity action, but only the publish-update action
			// with a non-null list replaces publishes and redraws the badge.
			if ("android.ralvodor.publishdetail.viewUpdate".equals(action)) {
				if(publishList != null){
					publishes.clear();
					publishes.addAll(publishList);
					updatePublishBadge(publishes);
				}
			}
		}
	};

	private void registerReceiver2() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.addAction("android.ralvodor.publishdetail.viewUpdate");
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				publishUpdateReceiver, intent);
	}
	
	public void unregisterReceiver2() {
		if (publishUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(publishUpdateReceiver);
		}
	}
	
	public void loadPublishes() {
		publishes.clear();
		int publishCount = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
		// Outbox entries are stored under OUTBOX_DETAIL_KEY plus a 1-based index up to the stored
		// count; entries that fail to parse are skipped, so a count of 3 with one bad entry yields
		// 2 publishes.
		for (int i = 1; i <= publishCount; i++) {
			ChatdetailPublish publish = PublishParser.parse(SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + i, ""));
			if (publish != null) {
				publishes.add(publish);
			}
		}
		updatePublishBadge(publishes);
	}
	
	private void updatePublishBadge(ArrayList<ChatdetailPublish> publishes) {
		int length = publishes.size();
		boolean isPublishFailed = false;
		publishCount = String.valueOf(length);
		
		for (int i = 0; i < length; i++) {
			ChatdetailPublish publish = publishes.get(i);
			// Status -1 marks a failed publish, and one is enough to show "!" instead of the dot;
			// two entries with one at -1 show "!", two without show the dot, and none hides both.
			if (publish.statu == -1) {
				isPublishFailed = true;
				break;
			}
		}
		
		if (TextUtils.equals("0", publishCount)) {
			publishBadgeText.setVisibility(View.GONE);
			publishDot.setVisibility(View.GONE);
		} else if (isPublishFailed) {
			publishDot.setVisibility(View.GONE);
			publishBadgeText.setVisibility(View.VISIBLE);
			publishBadgeText.setText(BADGE_TEXT);
		} else {
			publishBadgeText.setVisibility(View.GONE);
			publishDot.setVisibility(View.VISIBLE);
		}
	}
	
	private void afterLogout() {
		// outboxCount comes from confirmLogout; when it was zero, the stored outbox is left as it
		// is.
		if (outboxCount > 0) {
			clearUserData(context);
		}
		NetworkUtil.logout(activity);
		ProgressDialogUtil.dismiss();
	}

	/**
	 * Cancels each stored outbox entry by local broadcast with no toast and blanks its key, then
	 * resets the count to 0, empties the compressor's lists, resumes uploads and stops
	 * PublishService.
	 */
	public static void clearUserData(Context context) {
		try {
			int publishCount = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
			for (int i = 1; i <= publishCount; i++) {
				ChatdetailPublish publish = PublishParser.parse(SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + i, ""));
				if (publish != null) {
					Intent intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
					intent.putExtra("chatdetailPublish", publish);
					intent.putExtra(EXTRA_POP_TOAST, false);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + i, "");
				}
			}
			SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, 0);
			if (VideoCompressor.compressingPaths!=null) {
				VideoCompressor.compressingPaths.clear();
			}
			if (VideoCompressor.publishList!=null) {
				VideoCompressor.publishList.clear();
			}
			VideoUploadManager.getInstance().resumeUpload();
			LogUtil.e("Setting", "----setting---->finish");
			context.stopService(new Intent(context,PublishService.class));
		} catch (Throwable e) {
			LogUtil.d("Setting", e);
		}
	}
	
}
