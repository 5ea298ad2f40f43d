package com.ralvodor.module.habit;

import com.google.gson.JsonObject;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The habit tests' set-up: the stand-in server with a signed-in teacher who manages one
 * kindergarten; the app's HttpManager points at it and holds the teacher's session.
 */
class HabitFixture {

	final TestServer server;
	final String accesstoken;
	final String openid;
	final String kindergartenId;
	final String checkinId;

	HabitFixture() throws IOException {
		server = TestServer.start();
		server.server.addHabitTemplate("Early to bed", "#87da77");
		server.server.addHabitTemplate("Eating alone", "#fdb933");
		server.server.addHabitTemplate("Reading", "#5ab4f0");
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
		JsonObject signin = server.signedIn("13800000013", "Ms Li", "secret13");
		accesstoken = signin.get("accesstoken").getAsString();
		openid = signin.get("openid").getAsString();
		kindergartenId = server.call("teacher/kindergarten/create", "accesstoken", accesstoken, "openid", openid,
				"name", "Sunny Kindergarten").get("kindergartenid").getAsString();
		checkinId = server.call("teacher/checkin/v2/list", "accesstoken", accesstoken, "openid", openid)
				.getAsJsonArray("kindergartens").get(0).getAsJsonObject().get("checkinid").getAsString();
	}

	/** The server's habits for the class, as the habit list receives them. */
	JsonObject habits() throws IOException {
		return server.call("teacher/habit/list", "checkinid", checkinId);
	}

	/** Publishes a check-in of the first habit straight to the server; returns its template id. */
	String publishFirstHabit(String content) throws IOException {
		String templateId = habits().getAsJsonArray("list").get(0).getAsJsonObject().get("templateid").getAsString();
		server.call("teacher/habit/publish", "accesstoken", accesstoken, "openid", openid, "checkinid", checkinId,
				"templateid", templateId, "content", content);
		return templateId;
	}

}
