package com.ralvodor.module.home.topic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.stubserver.StubServer;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** T7: the past hot topics are the tags of the community posts; a topic opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotTopicHistoryActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start();
		server.exportConfig();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void taggedPostMakesATopicThatOpensItsPage() throws Exception {
		JsonObject user = signedUpTeacher("13800000061");
		call("api/teacher/post/add", "accesstoken", user.get("accesstoken").getAsString(),
				"openid", user.get("openid").getAsString(), "plate_id", "7", "title", "Outing",
				"content", "We went out #SpringWalk# today");

		HotTopicHistoryActivity activity = Robolectric.buildActivity(HotTopicHistoryActivity.class).setup().get();
		ListAdapter adapter = waitForRows(activity);
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, activity.getListView());
		assertEquals("SpringWalk", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotTopicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SpringWalk", next.getStringExtra("topicName"));
	}

	@Test
	public void aTopicPageListsItsTaggedPostsAndOpensTheHistory() throws Exception {
		JsonObject user = signedUpTeacher("13800000063");
		String newest = null;
		for (String content : new String[] {"Kites #WindyDay#", "Boats #WindyDay#", "Soup #Lunch#"}) {
			JsonObject added = call("api/teacher/post/add", "accesstoken", user.get("accesstoken").getAsString(),
					"openid", user.get("openid").getAsString(), "plate_id", "7", "title", "", "content", content);
			newest = content.startsWith("Boats") ? added.get("post_id").getAsString() : newest;
		}
		final String boats = newest;
		app.data.prefs.SharedPrefs.init(RuntimeEnvironment.getApplication());
		app.data.prefs.SharedPrefs.putString(HttpManager.ACCESS_TOKEN_KEY, user.get("accesstoken").getAsString());
		app.data.prefs.SharedPrefs.putString(HttpManager.OPENID_KEY, user.get("openid").getAsString());
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HotTopicDetailActivity.class).putExtra("topicName", "WindyDay");
		HotTopicDetailActivity page = Robolectric.buildActivity(HotTopicDetailActivity.class, open).setup().get();
		TestServer.waitFor(() -> HomeFixture.shows(page, "Kites #WindyDay#") && HomeFixture.shows(page, "Boats #WindyDay#"));
		assertFalse(HomeFixture.shows(page, "Soup"));
		// A like on a topic post reaches the post on its board.
		page.findViewById(com.ralvodor.teacher.R.id.text_chatlist_zan).performClick();
		TestServer.waitFor(() -> call("api/teacher/post/old/detail", "post_id", boats).getAsJsonObject("post").get("likeCount").getAsInt() == 1);

		findText(page.getWindow().getDecorView(), page.getString(com.ralvodor.teacher.R.string.hot_topic_history)).performClick();
		assertEquals(HotTopicHistoryActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noTopicsShowsTheEmptyText() throws Exception {
		HotTopicHistoryActivity activity = Robolectric.buildActivity(HotTopicHistoryActivity.class).setup().get();
		String empty = activity.getString(com.ralvodor.teacher.R.string.hot_topic_history_empty);
		TextView shown = null;
		for (int i = 0; i < 100 && shown == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
			shown = findText(activity.getWindow().getDecorView(), empty);
		}
		assertTrue("empty text shown", shown != null && shown.getVisibility() == View.VISIBLE);
	}

	@Test
	public void postWithoutTextIsRefused() throws Exception {
		JsonObject user = signedUpTeacher("13800000062");
		JsonObject answer = call("api/teacher/post/add", "accesstoken", user.get("accesstoken").getAsString(),
				"openid", user.get("openid").getAsString(), "plate_id", "7", "title", "", "content", "");
		assertEquals(1001, answer.get("errcode").getAsInt());
	}

	private ListAdapter waitForRows(HotTopicHistoryActivity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
			ListAdapter adapter = activity.getListView().getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter != null && adapter.getCount() > 0) {
				return adapter;
			}
		}
		throw new AssertionError("no topics listed");
	}

	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A teacher registered through the server's own sign-up endpoints, then signed in. */
	private JsonObject signedUpTeacher(String mobile) throws Exception {
		JsonObject captcha = call("bm/api/averify/getCaptchaId", "mobile", mobile, "bizType", "2");
		call("bm/api/averify/sendSms", "mobile", mobile, "bizType", "2", "captchaId",
				captcha.getAsJsonObject("extData").get("captchaId").getAsString(), "captcha", server.lastCaptchaCode(mobile));
		String vcode = server.lastSmsCode(mobile);
		call("teacher/account/register/chkvcode", "mobile", mobile, "vcode", vcode);
		call("teacher/account/register/add", "mobile", mobile, "vcode", vcode, "nick", "Ms Li", "password", "secret61");
		return call("teacher/account/signin", "mobile", mobile, "password", "secret61");
	}

	private JsonObject call(String path, String... keyValues) throws Exception {
		FormBody.Builder form = new FormBody.Builder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			return new JsonParser().parse(response.body().string()).getAsJsonObject();
		}
	}
}
