package com.ralvodor.module.discovery.mvp;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvodor.module.discovery.mvp.topicdetail.TopicDetailPresenter;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A post's page asks the community server for the post; only its author may delete it, which closes the page; a reply is liked once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TopicDetailPresenterTest {

	/** the post's author */
	@Rule
	public final TeacherFixture author = new TeacherFixture("13800000081", "Ms Zhao", "secret81");
	/** What the presenter told the screen, by method name. */
	private final List<String> told = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void authorDeletesThePostAndThePageClosesWith1012() throws Exception {
		String postId = post();
		Activity page = openPage(postId);
		TopicDetailPresenter presenter = presenter(page);
		waitFor(() -> told.contains("showTtitleBar"));
		assertTrue("the author may delete", presenter.canDeletePost());

		presenter.deletePost();
		waitFor(page::isFinishing);

		assertEquals(1012, shadowOf(page).getResultCode());
		assertEquals(10002, author.server.call("api/teacher/post/old/detail", "post_id", postId).get("errcode").getAsInt());
	}

	@Test
	public void anotherTeacherCannotDeleteThePost() throws Exception {
		String postId = post();
		author.server.signedIn("13800000082", "Mr Sun", "secret82");
		Activity page = openPage(postId);
		TopicDetailPresenter presenter = presenter(page);
		waitFor(() -> told.contains("showTtitleBar"));
		assertFalse("only the author may delete", presenter.canDeletePost());

		presenter.deletePost();
		TestServer.settle(1000);

		assertFalse(page.isFinishing());
		assertEquals(0, author.server.call("api/teacher/post/old/detail", "post_id", postId).get("errcode").getAsInt());
	}

	@Test
	public void likingAReplyTwiceCountsItOnce() throws Exception {
		String postId = post();
		String replyId = author.call("api/teacher/reply/add",
				"post_id", postId, "content", "Great idea").getAsJsonObject("reply").get("replyid").getAsString();
		author.server.signedIn("13800000083", "Ms Zhou", "secret83");
		TopicDetailPresenter presenter = presenter(openPage(postId));
		waitFor(() -> told.contains("showTtitleBar"));
		TopicReplyListParseBean.Reply reply = new TopicReplyListParseBean.Reply();
		reply.replyid = replyId;

		presenter.likeReply(0, reply);
		waitFor(() -> reply.isLike == 1);
		presenter.likeReply(0, reply);
		TestServer.settle(1000);

		assertEquals(1, reply.likeCount);
		assertEquals(1, Collections.frequency(told, "addCommentLikeCount"));
		JsonObject row = author.server.call("api/teacher/post/replies", "post_id", postId).getAsJsonArray("replies")
				.get(0).getAsJsonObject();
		assertEquals(1, row.get("likeCount").getAsInt());
	}

	@Test
	public void theNextLoadAddsTheShownTabsSecondPageOnce() throws Exception {
		String postId = post();
		for (int i = 0; i < 25; i++) {
			author.call("api/teacher/reply/add", "post_id", postId, "content", "Reply " + i);
		}
		TopicDetailPresenter presenter = presenter(openPage(postId));
		waitFor(() -> presenter.getReplyList().getCount() == 20);
		TestServer.settle(1000);

		presenter.loadMore();
		waitFor(() -> presenter.getReplyList().getCount() >= 25);
		TestServer.settle(1000);

		assertEquals(25, presenter.getReplyList().getCount());
	}

	@Test
	public void aDeletedPostShowsTheDeletedView() throws Exception {
		String postId = post();
		author.call("api/teacher/post/delete", "post_id", postId);
		presenter(openPage(postId));

		waitFor(() -> told.contains("showPostDelete"));
		assertFalse(told.contains("showTtitleBar"));
	}

	private String post() throws Exception {
		return author.call("api/teacher/post/add", "plate_id", "12345678", "title", "Autumn leaves", "content", "Collecting leaves in the yard")
				.get("post_id").getAsString();
	}

	private static Activity openPage(String postId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity.class)
				.putExtra("post_id", postId).putExtra("plate_id", "12345678");
		return Robolectric.buildActivity(Activity.class, intent).setup().get();
	}

	private TopicDetailPresenter presenter(Activity page) {
		TopicDetailContract.TopicDetailView view = (TopicDetailContract.TopicDetailView) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {TopicDetailContract.TopicDetailView.class},
				(proxy, method, args) -> {
					told.add(method.getName());
					return null;
				});
		TopicDetailPresenter presenter = new TopicDetailPresenter(page, view);
		FrameLayout container = new FrameLayout(page);
		ListView list = new ListView(page);
		container.addView(list);
		page.setContentView(container);
		presenter.initViews(list, container);
		presenter.start();
		return presenter;
	}

}
