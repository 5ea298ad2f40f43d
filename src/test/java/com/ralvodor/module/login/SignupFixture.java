package com.ralvodor.module.login;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.data.prefs.SharedPrefs;

/**
 * The sign-up and account tests' set-up: the stand-in server on a free port, the app's HttpManager
 * pointed at it, and helpers to sign a teacher in and to drive the screens.
 */
public class SignupFixture implements AutoCloseable {

	public final TestServer server;

	public SignupFixture() throws IOException {
		server = TestServer.start();
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		// The person allows what sign-in asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE);
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
		// MyApplication.initHttp gives every request its user agent; the picture code's request sends it by hand.
		HttpManager.getInstance().setSessionId("Teacher_test");
	}

	/** Registers a teacher and stores the session the way sign-in does. */
	public void signedIn(String mobile, String nick, String password) throws IOException {
		server.signedIn(mobile, nick, password);
		SharedPrefs.putString("mobile", mobile);
	}

	/** Starts the screen the intent names, as the app's startActivity would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void type(View row, String text) {
		((EditText) row.findViewById(com.ralvodor.wallet.R.id.edit_content)).setText(text);
	}

	/** Lets the answers of requests already sent arrive and run (for checks that nothing happened). */
	public static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The screen the activity started next, waited for in real time. */
	public static Intent next(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts a view shows, joined by newlines. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.widget.TextView) {
			sb.append(((android.widget.TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Override
	public void close() {
		server.close();
	}
}
