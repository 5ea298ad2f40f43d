package com.ralvodor.teacher;

import com.google.gson.JsonObject;
import com.ralvodor.http.HttpManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The member tests' set-up: the stand-in on a free port with a signed-in teacher who manages one
 * kindergarten; the app's HttpManager points at it and holds the teacher's session.
 */
public class MembersFixture implements AutoCloseable {

	public final TestServer server;
	public final String accesstoken;
	public final String openid;
	public final String kindergartenId;

	public MembersFixture() throws IOException {
		server = TestServer.start();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
		JsonObject signin = server.signedIn("13800000031", "Ms Wang", "secret31");
		accesstoken = signin.get("accesstoken").getAsString();
		openid = signin.get("openid").getAsString();
		kindergartenId = call("teacher/kindergarten/create", "name", "Sunny Kindergarten").get("kindergartenid")
				.getAsString();
	}

	/** Calls the stand-in as the signed-in teacher. */
	public JsonObject call(String path, String... keyValues) throws IOException {
		String[] all = new String[keyValues.length + 4];
		all[0] = "accesstoken";
		all[1] = accesstoken;
		all[2] = "openid";
		all[3] = openid;
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return server.call(path, all);
	}

	@Override
	public void close() {
		server.close();
	}
}
