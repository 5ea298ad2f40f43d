package com.ralvodor.module.login;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import app.data.prefs.SharedPrefs;

/**
 * The sign-up and account tests' set-up (a JUnit @Rule): the stand-in server on a free port, the app's
 * HttpManager pointed at it, and helpers to sign a teacher in and to drive the screens.
 */
public class SignupFixture extends ExternalResource {

	public TestServer server;

	@Override
	protected void before() throws IOException {
		server = TestServer.start();
		// The person allows what sign-in asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE);
		// MyApplication.initHttp gives every request its user agent; the picture code's request sends it by hand.
		HttpManager.getInstance().setSessionId("Teacher_test");
	}

	/** Registers a teacher and stores the session the way sign-in does. */
	public void signedIn(String mobile, String nick, String password) throws IOException {
		server.signedIn(mobile, nick, password);
		SharedPrefs.putString("mobile", mobile);
	}

	/** Starts the screen the intent names, as the app's startActivity would. */
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		return SignupFixture.<T>controller(intent).get();
	}

	/** The same, with its controller (which can end it as Android ends a finished screen). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	public static void type(View row, String text) {
		((EditText) row.findViewById(com.ralvodor.wallet.R.id.edit_content)).setText(text);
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
	protected void after() {
		server.close();
	}
}
