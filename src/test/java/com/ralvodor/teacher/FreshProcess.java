package com.ralvodor.teacher;

import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpManager;
import com.ralvodor.util.ClickGuard;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Puts back app state that a new process starts without but that survives from one test class to
 * the next in the shared Robolectric sandbox (each test gets a new application), and has the screens
 * started from then on get their intents parcelled, as on a phone (see parcelStartedIntents).
 */
public final class FreshProcess {

	private FreshProcess() {
	}

	public static void reset() {
		// Screens of earlier tests are never destroyed, so they stay registered on the event bus and
		// would answer this test's events (e.g. a contact screen reloading and saving its contacts).
		try {
			Field subscriptions = EventBus.class.getDeclaredField("subscriptions");
			subscriptions.setAccessible(true);
			List<?> list = (List<?>) subscriptions.get(null);
			synchronized (list) {
				list.clear();
			}
			// The signed-in account's contact store: left over, it keeps an earlier test's application
			// and database (in that test's removed data folder) and is reused when the openid matches.
			Field current = ChatUserStore.class.getDeclaredField("current");
			current.setAccessible(true);
			ChatUserStore store = (ChatUserStore) current.get(null);
			if (store != null) {
				store.close();
				current.set(null, null);
			}
			// The request manager as MyApplication sets it up (its result callback toasts server
			// messages, its dialogs belong to that run's screens): a plain application has a new one,
			// which the test's HttpManager.init sets up.
			Field manager = HttpManager.class.getDeclaredField("instance");
			manager.setAccessible(true);
			manager.set(null, null);
			// The time of the last accepted tap: each test's clock starts again near the same value, so
			// a tap of an earlier test would make this test's first tap look too fast and be ignored.
			forgetLastTap();
			// The third-party SDKs that an earlier test's consent started (MyApplication.initSDK runs once per process).
			Field sdk = com.ralvodor.teacher.activity.MyApplication.class.getDeclaredField("sdkInitialized");
			sdk.setAccessible(true);
			sdk.setBoolean(null, false);
			com.ralvodor.util.LogUtil.xlogger = null;
			// The web hosts the last session start allowed the JS bridge (a new process has none until its own).
			com.ralvodor.helper.GlobalState.classIds = null;
			// The last live launch (a second one within 1.5 s of real time is dropped): a new process has made none.
			Field liveLaunch = com.ralvodor.livestream.LiveStreamLauncher.class.getDeclaredField("lastLaunchTime");
			liveLaunch.setAccessible(true);
			liveLaunch.setLong(null, 0L);
			// The class list the app was last sent and the picked class, kept for the whole process: a new one has none.
			com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().clearSelection();
			com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().lastResponse = null;
			// The pop-up springs' one system: a spring an earlier test left moving keeps it busy, so it never
			// starts its frames again; a new process has an idle one.
			Object springs = ReflectionHelpers.getStaticField(com.ralvodor.sharelibrary.popup.SpringHelper.class, "SYSTEM");
			ReflectionHelpers.<com.facebook.rebound.SpringLooper>getField(springs, "mSpringLooper").stop();
			ReflectionHelpers.<java.util.Set<?>>getField(springs, "mActiveSprings").clear();
			ReflectionHelpers.setField(springs, "mIdle", true);
			// The FileProvider's folders, read once per process: kept, they are an earlier test's removed ones.
			ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
			parcelStartedIntents();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each screen started from now on gets its intent's extras as written to a Parcel and read back, as
	 * Android hands an intent to another screen (Robolectric passes the same objects through): the
	 * screen gets copies, and an intent that can't be written throws from startActivity and, as on a
	 * phone, starts no screen (the started intent Robolectric has just noted goes).
	 */
	private static void parcelStartedIntents() {
		final Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel parcel = Parcel.obtain();
				try {
					intent.writeToParcel(parcel, 0);
					parcel.setDataPosition(0);
					Intent copy = Intent.CREATOR.createFromParcel(parcel);
					copy.setExtrasClassLoader(FreshProcess.class.getClassLoader());
					intent.replaceExtras(copy);
				} catch (RuntimeException e) {
					ReflectionHelpers.callInstanceMethod(Shadows.shadowOf(instrumentation), "getNextStartedActivity");
					ReflectionHelpers.callInstanceMethod(Shadows.shadowOf(instrumentation), "getNextStartedActivityForResult");
					throw e;
				} finally {
					parcel.recycle();
				}
				return null;
			}
		});
	}

	/** The tap guard forgets the last accepted tap (see reset), for a test's own start and end. */
	public static void forgetLastTap() {
		try {
			Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
			lastClick.setAccessible(true);
			lastClick.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
