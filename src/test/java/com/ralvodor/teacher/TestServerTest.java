package com.ralvodor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;

/** The shared test set-up: a teacher registered through the stand-in signs in with that password only. */
public class TestServerTest {

	@Test
	public void registeredTeacherSignsInAndWrongPasswordIsRefused() throws Exception {
		try (TestServer server = TestServer.start()) {
			try {
				server.signIn("13800000002", "secret123");
				fail("an account that was never registered signed in");
			} catch (IOException expected) {
			}
			server.register("13800000002", "Teacher Wang", "secret123");
			JsonObject signedIn = server.signIn("13800000002", "secret123");
			assertFalse(signedIn.get("accesstoken").getAsString().isEmpty());
			assertEquals("Teacher Wang", signedIn.get("nick").getAsString());
			JsonObject wrong = server.call("teacher/account/signin", "mobile", "13800000002", "password", "wrong");
			assertEquals(2004, wrong.get("errcode").getAsInt());
		}
	}
}
