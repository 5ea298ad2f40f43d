package com.ralvodor.stubserver;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import app.data.prefs.SharedPrefs;

/** Test helper: registers a teacher through the stand-in server, signs in and stores the session where the app reads it. */
public class Part10Session {

	public static JsonObject call(StubServer server, String path, String... keyValues) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path + query).openConnection();
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** Signs up and in; returns {accesstoken, openid}, also stored in SharedPrefs for the app's requests. */
	public static String[] signIn(StubServer server, Context context, String mobile) throws Exception {
		String captchaId = call(server, "bm/api/averify/getCaptchaId", "mobile", mobile, "bizType", "2")
				.getAsJsonObject("extData").get("captchaId").getAsString();
		call(server, "bm/api/averify/sendSms", "mobile", mobile, "bizType", "2", "captchaId", captchaId,
				"captcha", server.lastCaptchaCode(mobile));
		call(server, "teacher/account/register/add", "mobile", mobile, "nick", "Teacher", "password", "secret1",
				"vcode", server.lastSmsCode(mobile));
		JsonObject session = call(server, "teacher/account/signin", "mobile", mobile, "password", "secret1");
		String[] tokens = {session.get("accesstoken").getAsString(), session.get("openid").getAsString()};
		SharedPrefs.init(context);
		SharedPrefs.putString("accesstoken", tokens[0]);
		SharedPrefs.putString("openid", tokens[1]);
		return tokens;
	}
}
