package com.ralvodor.teacher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvodor.http.HttpManager;
import com.ralvodor.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.data.prefs.SharedPrefs;

/**
 * Shared test set-up: the API server stand-in on 127.0.0.1 with every server base of the app pointed
 * at it, and teacher accounts registered through its own endpoints, the way the app's register flow
 * does it (picture captcha, SMS code, code check, account). As a test class's @Rule it starts before
 * each test (as start() does) and stops after it.
 */
public class TestServer extends ExternalResource implements AutoCloseable {

	public StubServer server;
	private final OkHttpClient http = new OkHttpClient();

	/**
	 * Starts the stand-in and points the app's server settings and its HttpManager at it, for a test on a
	 * plain application (see FreshProcess: what earlier tests left behind is cleared first).
	 */
	public static TestServer start() throws IOException {
		TestServer started = new TestServer();
		started.before();
		return started;
	}

	/**
	 * Starts the stand-in on the port of assets/server.properties, for runs where the program's own start
	 * (MyApplication) has already read its server settings.
	 */
	public static TestServer startOnConfiguredPort() throws IOException {
		TestServer started = new TestServer();
		started.open(StubServer.DEFAULT_PORT);
		return started;
	}

	@Override
	protected void before() throws IOException {
		FreshProcess.reset();
		open(0);
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
	}

	private void open(int port) throws IOException {
		server = new StubServer(port).start();
		server.exportConfig();
	}

	@Override
	protected void after() {
		close();
	}

	/** The person allows what the app asks for on its first screens (storage, phone state); the device has its shared storage. */
	public static void allowWhatTheAppAsks() {
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
		org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
	}

	/** Registers a teacher with this phone, nick name and password; returns the server's answer. */
	public JsonObject register(String mobile, String nick, String password) throws IOException {
		JsonObject captcha = call("bm/api/averify/getCaptchaId", "mobile", mobile, "bizType", "2");
		String captchaId = captcha.getAsJsonObject("extData").get("captchaId").getAsString();
		check(call("bm/api/averify/sendSms", "mobile", mobile, "bizType", "2", "captchaId", captchaId,
				"captcha", server.lastCaptchaCode(mobile)));
		String vcode = server.lastSmsCode(mobile);
		check(call("teacher/account/register/chkvcode", "mobile", mobile, "vcode", vcode));
		return check(call("teacher/account/register/add", "mobile", mobile, "vcode", vcode, "nick", nick,
				"password", password));
	}

	/** Signs in as the app does first (teacher_account_signin); returns the answer with accesstoken and openid. */
	public JsonObject signIn(String mobile, String password) throws IOException {
		return check(call("teacher/account/signin", "mobile", mobile, "password", password));
	}

	/** Posts a form to an endpoint of the stand-in and returns its JSON answer. */
	public JsonObject call(String path, String... keyValues) throws IOException {
		FormBody.Builder form = new FormBody.Builder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
		try (Response response = http.newCall(request).execute()) {
			return new JsonParser().parse(response.body().string()).getAsJsonObject();
		}
	}

	/** Uploads a file as the app's uploader does (multipart "file", "dir", "key"); returns the address served. */
	public String upload(String dir, String name, String type, byte[] bytes) throws IOException {
		okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
				.addFormDataPart("dir", dir).addFormDataPart("key", name)
				.addFormDataPart("file", name, okhttp3.RequestBody.create(okhttp3.MediaType.parse(type), bytes)).build();
		try (Response response = http.newCall(new Request.Builder().url(server.url() + "upload").post(body).build()).execute()) {
			return new JsonParser().parse(response.body().string()).getAsJsonObject().get("url").getAsString();
		}
	}

	/** Posts a form to an endpoint of the stand-in as the person of this sign-in answer (accesstoken, openid). */
	public JsonObject callAs(JsonObject signin, String path, String... keyValues) throws IOException {
		String[] all = new String[keyValues.length + 4];
		all[0] = "accesstoken";
		all[1] = signin.get("accesstoken").getAsString();
		all[2] = "openid";
		all[3] = signin.get("openid").getAsString();
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return call(path, all);
	}

	private static JsonObject check(JsonObject reply) throws IOException {
		if (reply.has("errcode") && reply.get("errcode").getAsInt() != 0) {
			throw new IOException("stand-in server refused: " + reply);
		}
		return reply;
	}

	@Override
	public void close() {
		server.stop();
	}

	/** Registers a teacher, signs in and puts the session where the app reads it; returns the sign-in answer. */
	public JsonObject signedIn(String mobile, String nick, String password) throws IOException {
		register(mobile, nick, password);
		JsonObject signin = signIn(mobile, password);
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		SharedPrefs.putString(HttpManager.ACCESS_TOKEN_KEY, signin.get("accesstoken").getAsString());
		SharedPrefs.putString(HttpManager.OPENID_KEY, signin.get("openid").getAsString());
		return signin;
	}

	/**
	 * Waits in real time (up to 30 s) until the condition holds, running the main looper's due work in
	 * between (HTTP answers and rx timers arrive on other threads); fails the test if it never does.
	 * The condition is not asked again once it held (it may take what it checks, e.g. the next started screen).
	 */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		waitFor(java.time.Duration.ZERO, condition);
	}

	/** The same, moving the main looper's clock on by this step each time (for posted delays and frames). */
	public static void waitFor(java.time.Duration step, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			org.junit.Assert.assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(25);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(step);
		}
	}

	/** Lets the app run this long in real time, as waitFor runs it (for checks that something did not happen). */
	public static void settle(long millis) throws Exception {
		settle(java.time.Duration.ZERO, millis);
	}

	/** The same, moving the main looper's clock on by this step each time. */
	public static void settle(java.time.Duration step, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		waitFor(step, () -> System.currentTimeMillis() >= end);
	}
}
