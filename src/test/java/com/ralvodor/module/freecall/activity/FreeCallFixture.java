package com.ralvodor.module.freecall.activity;

import android.Manifest;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.TeacherFixture;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;

import app.data.prefs.SharedPrefs;

/**
 * The free-call tests' set-up: the stand-in server with a signed-in certified teacher (the caller) and
 * a second teacher to call; the app's HttpManager points at it and the app may read the contacts.
 */
public class FreeCallFixture extends TeacherFixture {

	public static final String CALLER = "13800000031";
	static final String CALLEE = "13800000032";

	int calleeId;

	public FreeCallFixture() {
		super(CALLER, "Ms Zhao", "secret31");
	}

	@Override
	public FreeCallFixture start() throws Exception {
		super.start();
		calleeId = server.register(CALLEE, "Mr Qian", "secret32").get("memberid").getAsInt();
		SharedPrefs.putString("mobile", CALLER);
		SharedPrefs.putInt("CERTIFIED_TEACHER", 1);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		return this;
	}

	/** The minutes and contacts the server holds for the caller, as the free-call centre receives them. */
	JsonObject query() throws IOException {
		return call("teacher/freecall/query");
	}

}
