package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.activity.HuatiClassChatDetailActivity;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.dialog.ListDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.data.prefs.SharedPrefs;

/** The author opening their post (on its page or the older screen) sees it with its replies, read from the stand-in (no web page needed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TopicDetailActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	/** Whether a row of the page's list (its headers included) shows this text. */
	private static boolean shown(Activity screen, String text) {
		ListView list = TopicsScreens.find(screen.getWindow().getDecorView(), ListView.class, v -> v.getAdapter() != null);
		if (list == null) {
			return false;
		}
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (TopicsScreens.text(rows.getView(i, null, list), text) != null) {
				return true;
			}
		}
		return false;
	}

	/** A post by this author (with their reply and its picture and that picture's size, if given), opened on this page by whoever signed in last. */
	private <T extends Activity> T open(Class<T> page, JsonObject author, String title, String reply, String... picAndSize) throws Exception {
		String postId = TopicsScreens.post(server, author, "66666666", title);
		if (reply != null) {
			server.callAs(author, "api/teacher/reply/add", "post_id", postId, "content", reply,
					"pics", picAndSize.length > 0 ? picAndSize[0] : "", "pic_sizes", picAndSize.length > 1 ? picAndSize[1] : "");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page)
				.putExtra("post_id", postId).putExtra("plate_id", "66666666");
		return Robolectric.buildActivity(page, intent).setup().visible().get();
	}

	/** A post its author deleted opens on the page that tells it is gone. */
	@Test
	public void aDeletedPostShowsItIsGone() throws Exception {
		JsonObject author = server.signedIn("13800000150", "Ms Gu", "pw13800000150");
		String postId = TopicsScreens.post(server, author, "66666666", "Paper boats");
		server.callAs(author, "api/teacher/post/delete", "post_id", postId);
		TopicDetailActivity screen = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra("post_id", postId).putExtra("plate_id", "66666666")).setup().visible().get();
		TestServer.waitFor(() -> screen.findViewById(R.id.classchatdetail_no_exits_rl).isShown());
	}

	@Test
	public void pageShowsAuthorAndRepliesEndedByNoMore() throws Exception {
		TopicDetailActivity screen = open(TopicDetailActivity.class, server.signedIn("13800000151", "Ms Bai", "pw13800000151"), "Snow day", "Mittens ready");
		TestServer.waitFor(() -> shown(screen, "Mittens ready"));
		assertTrue("the author is named", shown(screen, "Ms Bai"));
		// the loaded replies end with the end-of-list marker, not the empty list's
		TestServer.waitFor(() -> shown(screen, "没有更多了"));
		assertTrue(!shown(screen, "暂无结果"));
	}

	/** A picture of this shape put on the stand-in as the app's uploader puts one; its address. */
	private String picture(int width, int height) throws Exception {
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		return server.upload("topic", width + "x" + height + ".jpg", "image/jpeg", jpeg.toByteArray());
	}

	@Test
	public void aReplysPictureShowsInItsRowAndAFingerOnItOpensTheViewerAtIt() throws Exception {
		JsonObject author = server.signedIn("13800000158", "Ms Ren", "pw13800000158");
		String tall = picture(960, 1280);
		// the screen's replies answers, as they reach it (HttpManager hands each answer delivered to this callback after the screen's)
		java.util.concurrent.atomic.AtomicInteger repliesAnswered = new java.util.concurrent.atomic.AtomicInteger();
		com.ralvodor.http.HttpManager.getInstance().setResultCallback((request, data) -> {
			if (request.action == R.string.api_teacher_post_replies) {
				repliesAnswered.incrementAndGet();
			}
		});
		TopicDetailActivity screen = open(TopicDetailActivity.class, author, "Snowmen", "Ours", picture(1280, 720), "1280x720");
		ListView list = TopicsScreens.find(screen.getWindow().getDecorView(), ListView.class, v -> v.getAdapter() != null);
		TestServer.waitFor(() -> TopicsScreens.rows(list).getCount() > 0);
		// the screen's own first loads are all in (the hot replies header and the shown tab's first page, asked for
		// together): one still on its way would answer from before the reply below and land in the tab shown then
		TestServer.waitFor(() -> repliesAnswered.get() >= 2);
		// the tabs (the last header) over the row laid out for the wide picture
		list.setSelection(list.getHeaderViewsCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// a tall picture is replied meanwhile: the hot tab lists it first, in that row
		server.callAs(author, "api/teacher/reply/add", "post_id", screen.getIntent().getStringExtra("post_id"), "content", "And ours", "pics", tall, "pic_sizes", "960x1280");
		com.ralvodor.teacher.Finger.tap(list.getChildAt(0).findViewById(R.id.tv_reply));
		TestServer.waitFor(() -> TopicsScreens.rows(list).getCount() > 1);
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ImageView picture = row.findViewById(R.id.reply_img);
		// the row is as tall as the reply's size gives, not the 48 dp placeholder's strip
		assertEquals(1280 / 960f, picture.getHeight() / (float) picture.getWidth(), 0.01);
		assertTrue(picture.getHeight() + " px", picture.getHeight() > 3 * 48 * picture.getResources().getDisplayMetrics().density);
		// and the picture is loaded at the view's size, not at the wide picture's it had
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> picture.getDrawable() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
		android.graphics.drawable.Drawable drawn = picture.getDrawable();
		assertEquals(drawn.getIntrinsicWidth() + "x" + drawn.getIntrinsicHeight() + " in " + picture.getWidth() + "x" + picture.getHeight(),
				picture.getHeight() / (float) picture.getWidth(), drawn.getIntrinsicHeight() / (float) drawn.getIntrinsicWidth(), 0.01);
		com.ralvodor.teacher.Finger.tap(picture);
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(com.ralvodor.bigimage.BigImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(java.util.Arrays.asList(tall), viewer.getSerializableExtra("pics"));
	}

	@Test
	public void aReplyQuotingAnotherShowsTheQuoteItsTimeItsExpressionItsLinkAndItsWritersPhoto() throws Exception {
		JsonObject author = server.signedIn("13800000159", "Ms Wen", "pw13800000159");
		server.callAs(author, "teacher/userupdate", "avatar", picture(120, 120));
		String postId = TopicsScreens.post(server, author, "66666666", "Puppets");
		String quoted = server.callAs(author, "api/teacher/reply/add", "post_id", postId, "content", "Bring socks").getAsJsonObject("reply").get("replyid").getAsString();
		// an expression as the reply screen's panel types it (ExpressionUtil's first)
		String expression = ExpressionUtil.getInstance(RuntimeEnvironment.getApplication()).getExpressions().get(0).items.get(0);
		long time = server.callAs(author, "api/teacher/reply/add", "post_id", postId, "content", "Got them " + expression + " https://kids.example/socks", "quoteid", quoted)
				.getAsJsonObject("reply").get("createdatetime").getAsLong();
		TopicDetailActivity screen = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra("post_id", postId).putExtra("plate_id", "66666666")).setup().visible().get();
		ListView list = TopicsScreens.find(screen.getWindow().getDecorView(), ListView.class, v -> v.getAdapter() != null);
		TestServer.waitFor(() -> TopicsScreens.rows(list).getCount() > 1);
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		TextView quote = row.findViewById(R.id.textContentTo), date = row.findViewById(R.id.textDate);
		assertTrue(quote.getText() + "", quote.isShown() && quote.getText().toString().endsWith("Ms Wen: Bring socks"));
		assertTrue(date.getText() + "", date.isShown() && date.getText().toString().equals(DateUtils2.formatTime(time * 1000L)));
		CharSequence text = ((TextView) row.findViewById(R.id.textContentFrom)).getText();
		assertEquals("Got them " + expression + " https://kids.example/socks", text.toString());
		// the link the server found in it (fcontent, links) is clickable
		assertEquals(1, ((android.text.Spanned) text).getSpans(0, text.length(), android.text.style.URLSpan.class).length);
		ImageView avatar = row.findViewById(R.id.imgIcon);
		// the photo loaded (a square view shows it through Glide's squaring drawable)
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> avatar.getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
	}

	@Test
	public void shareOnThePostsPageOpensTheShareSheetWithItsTitleAndLink() throws Exception {
		TopicDetailActivity screen = open(TopicDetailActivity.class, server.signedIn("13800000157", "Ms Lu", "pw13800000157"), "Leaf prints", "Bring paint");
		TestServer.waitFor(() -> shown(screen, "没有更多了"));
		com.ralvodor.teacher.Finger.tap(screen.findViewById(R.id.layout_interact_share));
		Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Leaf prints", shared.getStringExtra(Intent.EXTRA_TITLE));
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT)
				.contains("sharein.html?v=1472126540564&post_id=" + screen.getIntent().getStringExtra("post_id") + "&plate_id=66666666"));
	}

	@Test
	public void theOlderPostScreenShowsItsRepliesTextAndItsReplyBarOpensTheReply() throws Exception {
		HuatiClassChatDetailActivity screen = open(HuatiClassChatDetailActivity.class,
				server.signedIn("13800000155", "Ms Fang", "pw13800000155"), "Sand castles", "Bring buckets");
		loadRepliesFromTheRetryView(screen);
		TestServer.waitFor(() -> shown(screen, "Bring buckets"));
		// the reply bar under the replies opens the reply to the post
		SharedPrefs.putBoolean("hasLogin", true);
		com.ralvodor.teacher.Finger.tap(screen.findViewById(R.id.text_quick_reply));
		assertEquals(QuickReplyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOlderPostScreensReplyRowsSurviveAPullAndAFingerOnAReplysTextOpensItsMenu() throws Exception {
		HuatiClassChatDetailActivity screen = open(HuatiClassChatDetailActivity.class,
				server.signedIn("13800000156", "Ms Tang", "pw13800000156"), "Kite day", "Bring string");
		loadRepliesFromTheRetryView(screen);
		ListView list = TopicsScreens.find(screen.getWindow().getDecorView(), ListView.class, v -> v.getAdapter() != null);
		TestServer.waitFor(() -> TopicsScreens.text(list, "Bring string") != null);
		// a pull reloads the replies into the rows the list already shows
		com.ralvodor.teacher.Finger.drag(list, 250);
		TestServer.waitFor(() -> TopicsScreens.text(list, "Bring string") != null);
		com.ralvodor.teacher.Finger.tap(TopicsScreens.text(list, "Bring string"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** The older screen's replies load from the retry view, shown when the post's page fails to load. */
	private static void loadRepliesFromTheRetryView(Activity screen) {
		android.webkit.WebView page = TopicsScreens.find(screen.getWindow().getDecorView(), android.webkit.WebView.class, v -> true);
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", shadowOf(page).getLastLoadedUrl());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		screen.findViewById(R.id.ly_loading_fail).performClick();
	}

	@Test
	public void anotherUsersPostShowsItsText() throws Exception {
		JsonObject author = server.signedIn("13800000153", "Ms Kong", "pw13800000153");
		server.signedIn("13800000154", "Mr Yan", "pw13800000154");
		TopicDetailActivity screen = open(TopicDetailActivity.class, author, "Paper kites", null);
		android.webkit.WebView[] page = new android.webkit.WebView[1];
		TestServer.waitFor(() -> (page[0] = TopicsScreens.find(screen.getWindow().getDecorView(), android.webkit.WebView.class, v -> true)) != null
				&& shadowOf(page[0]).getLastLoadedUrl() != null);
		okhttp3.Request request = new okhttp3.Request.Builder().url(shadowOf(page[0]).getLastLoadedUrl()).build();
		try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
			String text = response.body().string();
			assertTrue(text, text.contains("Paper kites!") && text.contains("Ms Kong"));
		}
	}

	/** The post's page reads the teacher's sign-in from the bridge (window.MyWebView.getUserInfo()); a site its links lead to reads nothing. */
	@Test
	public void onlyThePostsOwnPageGetsTheUserInfo() throws Exception {
		// the app's own web domains, as the home screen stores them from the server's answer
		com.ralvodor.helper.GlobalState.classIds = new String[]{"127.0.0.1"};
		JsonObject author = server.signedIn("13800000157", "Ms Fu", "pw13800000157");
		server.signedIn("13800000158", "Mr Lu", "pw13800000158");
		TopicDetailActivity screen = open(TopicDetailActivity.class, author, "Paper cranes", null);
		android.webkit.WebView[] page = new android.webkit.WebView[1];
		TestServer.waitFor(() -> (page[0] = TopicsScreens.find(screen.getWindow().getDecorView(), android.webkit.WebView.class, v -> true)) != null
				&& shadowOf(page[0]).getLastLoadedUrl() != null);
		Object js = shadowOf(page[0]).getJavascriptInterface("MyWebView");
		java.lang.reflect.Method getUserInfo = js.getClass().getMethod("getUserInfo");
		getUserInfo.setAccessible(true);
		shadowOf(page[0]).getWebViewClient().onPageStarted(page[0], shadowOf(page[0]).getLastLoadedUrl(), null);
		assertTrue(((String) getUserInfo.invoke(js)).contains(SharedPrefs.getString("accesstoken", "")));
		shadowOf(page[0]).getWebViewClient().onPageStarted(page[0], "https://pages.elsewhere.example/", null);
		assertEquals("", getUserInfo.invoke(js));
	}

	@Test
	public void aReplyRowOpensTheReplyToItTheProfileAndTheMenuAndDeletedFromTheHotRepliesLeavesTheList() throws Exception {
		TopicDetailActivity screen = open(TopicDetailActivity.class, server.signedIn("13800000152", "Ms Qin", "pw13800000152"), "Ice lanterns", "Freeze overnight");
		SharedPrefs.putBoolean("hasLogin", true);
		TestServer.waitFor(() -> shown(screen, "Freeze overnight"));
		ListView list = TopicsScreens.find(screen.getWindow().getDecorView(), ListView.class, v -> v.getAdapter() != null);
		// the hot replies (a header) may show the reply before the newest replies' page is in
		TestServer.waitFor(() -> TopicsScreens.rows(list).getCount() > 0);
		assertEquals("the first page is listed once", 1, TopicsScreens.rows(list).getCount());
		View row = TopicsScreens.rows(list).getView(0, null, list);

		row.findViewById(R.id.tv_reply).performClick();
		assertEquals(QuickReplyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		row.findViewById(R.id.textUserNameFrom).performClick();
		assertEquals("com.ralvodor.teacher.activity.UserHomeShowAty", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// a finger on the reply's text, in the first row as the list shows it, opens the reply's menu
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		com.ralvodor.teacher.Finger.tap(TopicsScreens.text(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()), "Freeze overnight"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog && ShadowDialog.getLatestDialog().isShowing());

		// the hot replies header shows another copy of the reply; deleting it there empties the list
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		View[] hot = new View[1];
		TestServer.waitFor(() -> {
			for (int i = 0; hot[0] == null && i < all.getHeadersCount(); i++) {
				hot[0] = all.getView(i, null, list).findViewById(R.id.rel_chatdetail_item);
			}
			return hot[0] != null;
		});
		hot[0].performClick();
		MessagesFixture.tapInLatestDialog(screen.getString(R.string.delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> TopicsScreens.rows(list).getCount() == 0);
	}
}
