package com.ralvodor.module.habit;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.TeacherFixture;

import java.io.IOException;

/**
 * The habit tests' set-up: the stand-in server with a signed-in teacher who manages one
 * kindergarten; the app's HttpManager points at it and holds the teacher's session.
 */
class HabitFixture extends TeacherFixture {

	String kindergartenId;
	String checkinId;

	HabitFixture() {
		super("13800000013", "Ms Li", "secret13");
	}

	@Override
	public HabitFixture start() throws Exception {
		super.start();
		server.server.addHabitTemplate("Early to bed", "#87da77");
		server.server.addHabitTemplate("Eating alone", "#fdb933");
		server.server.addHabitTemplate("Reading", "#5ab4f0");
		kindergartenId = createKindergarten("Sunny Kindergarten");
		checkinId = kindergartenCheckinId();
		return this;
	}

	/** The server's habits for the class, as the habit list receives them. */
	JsonObject habits() throws IOException {
		return server.call("teacher/habit/list", "checkinid", checkinId);
	}

	/** Publishes a check-in of the first habit straight to the server; returns its template id. */
	String publishFirstHabit(String content) throws IOException {
		String templateId = habits().getAsJsonArray("list").get(0).getAsJsonObject().get("templateid").getAsString();
		call("teacher/habit/publish", "checkinid", checkinId, "templateid", templateId, "content", content);
		return templateId;
	}

}
