package com.ralvodor.module.freecall.activity;

import android.Manifest;

import com.google.gson.JsonObject;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;

import app.data.prefs.SharedPrefs;

/**
 * The free-call tests' set-up: the stand-in server with a signed-in certified teacher (the caller) and
 * a second teacher to call; the app's HttpManager points at it and the app may read the contacts.
 */
public class FreeCallFixture {

	public static final String CALLER = "13800000031";
	static final String CALLEE = "13800000032";

	public final TestServer server;
	final int calleeId;

	public FreeCallFixture() throws IOException {
		server = TestServer.start();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
		calleeId = server.register(CALLEE, "Mr Qian", "secret32").get("memberid").getAsInt();
		server.signedIn(CALLER, "Ms Zhao", "secret31");
		SharedPrefs.putString("mobile", CALLER);
		SharedPrefs.putInt("CERTIFIED_TEACHER", 1);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	/** The minutes and contacts the server holds for the caller, as the free-call centre receives them. */
	JsonObject query() throws IOException {
		return server.call("teacher/freecall/query", HttpManager.ACCESS_TOKEN_KEY, SharedPrefs.getString(HttpManager.ACCESS_TOKEN_KEY, ""),
				HttpManager.OPENID_KEY, SharedPrefs.getString(HttpManager.OPENID_KEY, ""));
	}

}
