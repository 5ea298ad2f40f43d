package com.ralvodor.teacher.activity;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.data.prefs.SharedPrefs;

/**
 * The publishing tests' set-up: the stand-in server with a signed-in teacher who manages one
 * kindergarten, the app's HttpManager pointed at it, and the storage permissions granted.
 */
class PublishFixture {

	final TestServer server;
	final String accesstoken;
	final String openid;
	final String kindergartenId;
	final String checkinId;

	PublishFixture(String mobile) throws IOException {
		server = TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		HttpManager.getInstance().init(app, false);
		SharedPrefs.init(app);
		server.register(mobile, "Ms Wang", "secret77");
		JsonObject signin = server.signIn(mobile, "secret77");
		accesstoken = signin.get("accesstoken").getAsString();
		openid = signin.get("openid").getAsString();
		SharedPrefs.putString(HttpManager.ACCESS_TOKEN_KEY, accesstoken);
		SharedPrefs.putString(HttpManager.OPENID_KEY, openid);
		kindergartenId = server.call("teacher/kindergarten/create", "accesstoken", accesstoken, "openid", openid,
				"name", "Sunny Kindergarten").get("kindergartenid").getAsString();
		checkinId = server.call("teacher/checkin/v2/list", "accesstoken", accesstoken, "openid", openid)
				.getAsJsonArray("kindergartens").get(0).getAsJsonObject().get("checkinid").getAsString();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// A device with 1 GB free on its shared storage and data partition (the publish screen wants 150 MB).
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 262144, 262144, 262144);
	}

	/** The teacher's place in the kindergarten, as the class lists hand it to the publish screen. */
	CheckinClassBean checkinClass() {
		CheckinClassBean bean = new CheckinClassBean();
		bean.checkinid = checkinId;
		bean.kindergartenid = kindergartenId;
		bean.kindergartenname = "Sunny Kindergarten";
		bean.classid = "0";
		bean.classname = "Sunny Kindergarten";
		bean.timelineid = checkinId;
		return bean;
	}

	/** The posts the server stored for the teacher's checkin: content, pictures, video. */
	JsonArray posts() throws IOException {
		return server.call("stub/timeline/media", "checkinid", checkinId).getAsJsonArray("posts");
	}

	/** Runs the main looper in real time until the condition holds (requests answer on other threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && !condition.call()) {
			Thread.sleep(25);
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		org.junit.Assert.assertTrue("condition not met in time", condition.call());
	}

	void close() {
		server.close();
	}
}
