package com.ralvodor.teacher;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' shared set-up, which the area fixtures build on: the stand-in started as TestServer.start
 * starts it and a teacher registered and signed in through it, whose session the app holds. As a test
 * class's @Rule it starts before each test and closes after it; elsewhere start() and close() do.
 */
public class TeacherFixture extends ExternalResource implements AutoCloseable {

	private final String mobile;
	private final String nick;
	private final String password;
	public TestServer server;
	/** the teacher's sign-in answer (accesstoken, openid, memberid) */
	public JsonObject signin;
	public String accesstoken;
	public String openid;
	private final List<ActivityController<?>> started = new ArrayList<>();

	public TeacherFixture(String mobile, String nick, String password) {
		this.mobile = mobile;
		this.nick = nick;
		this.password = password;
	}

	/** Starts the stand-in and signs the teacher in. */
	public TeacherFixture start() throws Exception {
		server = TestServer.start();
		signin = server.signedIn(mobile, nick, password);
		accesstoken = signin.get("accesstoken").getAsString();
		openid = signin.get("openid").getAsString();
		return this;
	}

	/** Uploads a file as the app's uploader does (multipart "file", "dir", "key"); returns the address served. */
	public String upload(String name, String type, byte[] bytes) throws IOException {
		return server.upload(openid, name, type, bytes);
	}

	/** Calls the stand-in as the signed-in teacher. */
	public JsonObject call(String path, String... keyValues) throws IOException {
		return server.callAs(signin, path, keyValues);
	}

	/** A kindergarten the teacher creates and manages; returns its id. */
	public String createKindergarten(String name) throws IOException {
		return call("teacher/kindergarten/create", "name", name).get("kindergartenid").getAsString();
	}

	/** The teacher's check-in in their first kindergarten. */
	public String kindergartenCheckinId() throws IOException {
		return call("teacher/checkin/v2/list").getAsJsonArray("kindergartens").get(0).getAsJsonObject()
				.get("checkinid").getAsString();
	}

	/** Starts the screen with the intent its caller makes; close() ends it (and so its timers). */
	public <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
	}

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		close();
	}

	@Override
	public void close() {
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that finished itself is already gone
			}
		}
		server.close();
	}
}
