package com.ralvodor.module.discovery;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.module.discovery.model.DiscoveryListener;
import com.ralvodor.module.discovery.model.DiscoveryRequest;
import com.ralvodor.other.ad.DspDataBean;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The discovery page's requests, each answer handed to the listener method of its endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscoveryRequestTest {

	@Rule
	public final TestServer server = new TestServer();
	private final Heard heard = new Heard();

	@Test
	public void indexShowsTheBusiestBoardAndTheMostRepliedPostFirst() throws Exception {
		server.register("13800000071", "Ms Wang", "secret71");
		JsonObject user = server.signIn("13800000071", "secret71");
		String token = user.get("accesstoken").getAsString();
		String openid = user.get("openid").getAsString();
		post(token, openid, "3", "Lunch menu");
		String talked = post(token, openid, "5", "Nap time tips");
		post(token, openid, "5", "Rainy day games");
		server.call("api/teacher/reply/add", "accesstoken", token, "openid", openid, "post_id", talked,
				"content", "We sing first");

		new DiscoveryRequest(heard).loadIndex(RuntimeEnvironment.getApplication(), true, 1, 10);
		waitFor(() -> heard.index != null);

		assertTrue(heard.indexSuccess);
		assertEquals("5", heard.index.hot.plate_id);
		assertEquals(2, heard.index.hot.posts.size());
		assertEquals(3, heard.index.top.size());
		assertEquals(talked, heard.index.top.get(0).post_id);
		assertEquals(1, heard.index.top.get(0).replys);
		assertNull("no other listener method hears the index", heard.posts);
	}

	@Test
	public void postsAnswerGoesToOnPostsLoaded() throws Exception {
		new DiscoveryRequest(heard).loadPosts(false, 1, 10);
		waitFor(() -> heard.postsCalls > 0);

		assertTrue(heard.postsSuccess);
		assertTrue(heard.posts.top.isEmpty());
		assertNull(heard.index);
	}

	@Test
	public void failedRequestTellsTheListenerWithNoBean() throws Exception {
		server.close();
		new DiscoveryRequest(heard).loadPosts(false, 1, 10);
		waitFor(() -> heard.postsCalls > 0);

		assertFalse(heard.postsSuccess);
		assertNull(heard.posts);
	}

	private String post(String token, String openid, String plate, String title) throws Exception {
		return server.call("api/teacher/post/add", "accesstoken", token, "openid", openid, "plate_id", plate,
				"title", title, "content", title + ".").get("post_id").getAsString();
	}

	private static class Heard implements DiscoveryListener {
		DiscoveryDataBean index;
		boolean indexSuccess;
		DiscoveryHotTopicListBean posts;
		boolean postsSuccess;
		int postsCalls;

		@Override
		public void requestIndex(Context context, boolean refresh, int page, int pageSize) {
		}

		@Override
		public void onBannerLoaded(boolean success, DiscoveryBannerBean bean, DspDataBean dspDataBean) {
		}

		@Override
		public void onIndexLoaded(boolean success, DiscoveryDataBean indexBean) {
			indexSuccess = success;
			index = indexBean;
		}

		@Override
		public void onExpertsLoaded(boolean success, DiscoveryExpertBean bean) {
		}

		@Override
		public void onHabitsLoaded(boolean success, DiscoveryGoodHabitBean bean) {
		}

		@Override
		public void onPostsLoaded(boolean success, DiscoveryHotTopicListBean bean) {
			postsCalls++;
			postsSuccess = success;
			posts = bean;
		}
	}
}
