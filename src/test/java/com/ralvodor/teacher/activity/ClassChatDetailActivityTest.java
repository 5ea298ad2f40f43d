package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.util.GsonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A post's detail screen, opened from a feed row, shows the post and takes the teacher's like to the server.
 * Comments written there (through the quick-reply screen it opens), deleted, hidden from parents and shown again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassChatDetailActivityTest {

	@Rule
	public final HomeFixture home = new HomeFixture();

	/** The detail intent as a feed row's tap makes it (TimelineItemHandler.onTopicClick). */
	private Intent detailIntent(String timelineId) throws Exception {
		JsonObject feed = home.call("teacher/timeline/feed", "checkinid", home.checkinId);
		ClassChatListBean row = GsonUtil.fromJson(feed.getAsJsonArray("main").get(0).toString(), ClassChatListBean.class);
		return new Intent(RuntimeEnvironment.getApplication(), ClassChatDetailActivity.class)
				.putExtra("backString", "Sunflower Class").putExtra("classInfo", sunflowerClass(timelineId))
				.putExtra("ClassChatListBean", (android.os.Parcelable) row);
	}

	/** The teacher's class as the class screens hand it on. */
	private CheckinClassBean sunflowerClass(String timelineId) {
		CheckinClassBean classInfo = new CheckinClassBean();
		classInfo.checkinid = home.checkinId;
		classInfo.classid = home.classId;
		classInfo.kindergartenid = home.kindergartenId;
		classInfo.classname = "Sunflower Class";
		classInfo.timelineid = timelineId;
		return classInfo;
	}

	private JsonObject serverDetail(String timelineId) throws Exception {
		return home.call("teacher/timeline/detail", "timelineid", timelineId).getAsJsonObject("timeline");
	}

	@Test
	public void likeFromTheDetailReachesTheServer() throws Exception {
		String id = home.post("Our kite flew high");
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Our kite flew high"));

		activity.findViewById(R.id.text_chatlist_detail_zan).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> serverDetail(id).getAsJsonArray("like").size() == 1);
		assertEquals("Ms Chen", serverDetail(id).getAsJsonArray("like").get(0).getAsJsonObject().get("nick").getAsString());
		// The post's like line names the teacher.
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> likeLine(activity).contains("Ms Chen"));
	}

	/** An insurance offer picked in the publish screen's offer list goes with the post: its detail shows the offer. */
	@Test
	public void anOfferPickedOnPublishingShowsInThePostsDetail() throws Exception {
		home.server.call("stub/insurance/add", "insuranceName", "Outing cover", "insuranceContent", "Accidents on the spring outing",
				"price", "500", "insuranceUrl", "https://insurer.example/outing");
		// The kindergarten's fee service is on (the publish screen then offers insurance); the device has room for publishing.
		app.data.prefs.SharedPrefs.putInt("MANAGER_ITEM_FEES_STATUS", 1);
		TestServer.allowWhatTheAppAsks();
		PublishFixture.roomOnTheDevice();
		Activity caller = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		PublishInClassActivity.start(caller, sunflowerClass(home.checkinId), null, null);
		final PublishInClassActivity publish = home.start(PublishInClassActivity.class, shadowOf(caller).getNextStartedActivity());
		com.ralvodor.teacher.Finger.tap(publish.findViewById(R.id.tv_secure_recommend));
		com.ralvodor.activity.SecureRecommendActivity offers = home.start(com.ralvodor.activity.SecureRecommendActivity.class,
				shadowOf(publish).getNextStartedActivity());
		android.widget.ListView list = offers.findViewById(R.id.listview);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(offers, "Accidents on the spring outing"));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			android.widget.TextView what = row.findViewById(R.id.tv_insurance_content);
			if (what != null && "Accidents on the spring outing".equals(what.getText().toString())) {
				row.performClick();
			}
		}

		((android.widget.EditText) publish.findViewById(R.id.edit_content)).setText("Spring outing on Friday");
		PublishFixture.pause();
		publish.findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), publish::isFinishing);
		String id = home.call("teacher/timeline/feed", "checkinid", home.checkinId).getAsJsonArray("main").get(0).getAsJsonObject()
				.get("sourceid").getAsString();
		final Activity detail = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(detail, "Outing cover")
				&& HomeFixture.shows(detail, "Accidents on the spring outing"));
	}

	/** The like line in the post's header (the first row of the detail list after the pull header). */
	private static String likeLine(Activity activity) {
		android.widget.ListView list = activity.findViewById(R.id.listDetail);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.widget.TextView likes = list.getAdapter().getView(i, null, list).findViewById(R.id.chatdetail_like_items);
			if (likes != null) {
				return likes.getVisibility() == android.view.View.VISIBLE ? likes.getText().toString() : "";
			}
		}
		return "";
	}

	/** Opens the quick-reply screen the detail starts, types and sends; hands its result back to the detail. */
	private void reply(Activity detail, String text) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(QuickReplyActivity.class.getName(), next.intent.getComponent().getClassName());
		final QuickReplyActivity quick = home.start(QuickReplyActivity.class, next.intent);
		((android.widget.EditText) quick.findViewById(R.id.edit_content)).setText(text);
		quick.findViewById(R.id.btn_send).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), quick::isFinishing);
		shadowOf(detail).receiveResult(next.intent, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
	}

	/** Taps the comment row that shows this text and answers the menu it opens with the entry named. */
	private static void commentMenu(Activity detail, String text, String entry) {
		android.widget.ListView list = detail.findViewById(R.id.listDetail);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (row.getId() == R.id.rel_chatdetail_item && ((android.widget.TextView) row).getText().toString().contains(text)) {
				row.performClick();
				if (entry != null) {
					menuEntry(entry).performClick();
				}
				return;
			}
		}
		throw new AssertionError("no comment row shows " + text);
	}

	/** Share opens the share screen; the teacher pins the post, hides it from the "more" menu and deletes it; the screen closes with 1012. */
	@Test
	public void teacherPinsHidesAndDeletesThePost() throws Exception {
		String id = home.post("Lost mittens");
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Lost mittens"));

		Finger.tap(activity.findViewById(R.id.btnShare));
		assertEquals(com.ralvodor.activity.SharePhotoesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.text_chatlist_detail_top).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> "1".equals(serverDetail(id).get("top").getAsString()));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, activity.getString(R.string.chatdetail_no_top)));

		Finger.tap(activity.findViewById(R.id.right_btn));
		menuEntry(activity.getString(R.string.cls_hide)).performClick();
		confirm();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> "3".equals(serverDetail(id).get("status").getAsString()));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, activity.getString(R.string.chatdetail_text_hidden)));

		activity.findViewById(R.id.right_btn).performClick();
		menuEntry(activity.getString(R.string.delete_more)).performClick();
		confirm();
		TestServer.waitFor(java.time.Duration.ofMillis(100), activity::isFinishing);
		assertEquals(1012, shadowOf(activity).getResultCode());
		assertEquals(0, home.call("teacher/timeline/feed", "checkinid", home.checkinId).getAsJsonArray("main").size());
	}

	/** The entry of the menu open now that shows this text, or null. */
	private static android.view.View menuEntry(String entry) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, entry,
				android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View view : found) {
			if (((android.widget.TextView) view).getText().toString().equals(entry)) {
				return view;
			}
		}
		return null;
	}

	private static void confirm() {
		((com.ralvodor.view.dialog.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
	}

	/** The post's comments as this person's session reads them. */
	private com.google.gson.JsonArray comments(String timelineId, JsonObject signin) throws Exception {
		return home.server.callAs(signin, "teacher/timeline/detail", "timelineid", timelineId).getAsJsonObject("timeline").getAsJsonArray("reply");
	}

	/** A parent who joins the class and comments on the post: {accesstoken, openid}. */
	private JsonObject parentComment(String timelineId, String text) throws Exception {
		JsonObject parent = home.parent("13800000072", "Mrs Li");
		home.server.callAs(parent, "teacher/timelinereply", "checkinid", parent.get("checkinid").getAsString(), "timelineid", timelineId,
				"quoteid", "0", "content", text);
		return parent;
	}

	@Test
	public void commentFromTheDetailReachesThePost() throws Exception {
		String id = home.post("Our kite flew high");
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Our kite flew high"));

		Finger.tap(activity.findViewById(R.id.rel_bottom));
		reply(activity, "What a windy day");
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Ms Chen: What a windy day"));
		JsonObject comment = comments(id, home.signin).get(0).getAsJsonObject();
		assertEquals("What a windy day", comment.get("content").getAsString());
		assertEquals(home.checkinId, comment.get("checkinid").getAsString());
	}

	@Test
	public void answerToAParentsCommentQuotesIt() throws Exception {
		String id = home.post("Our kite flew high");
		parentComment(id, "Can we fly one too?");
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Mrs Li: Can we fly one too?"));

		commentMenu(activity, "Can we fly one too?", activity.getString(R.string.chatdetail_reply));
		reply(activity, "Of course");
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Ms Chen @Mrs Li: Of course"));
		assertEquals("Can we fly one too?", comments(id, home.signin).get(1).getAsJsonObject()
				.getAsJsonObject("quote").get("content").getAsString());
	}

	@Test
	public void teacherDeletesOwnComment() throws Exception {
		String id = home.post("Our kite flew high");
		home.call("teacher/timelinereply", "checkinid", home.checkinId, "timelineid", id, "quoteid", "0", "content", "Wrong class, sorry");
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Ms Chen: Wrong class, sorry"));

		commentMenu(activity, "Wrong class, sorry", activity.getString(R.string.delete));
		confirm();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> comments(id, home.signin).size() == 0);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> !HomeFixture.shows(activity, "Wrong class, sorry"));
	}

	@Test
	public void commentGoneMeanwhileIsReported() throws Exception {
		String id = home.post("Our kite flew high");
		String replyId = home.call("teacher/timelinereply",
				"checkinid", home.checkinId, "timelineid", id, "quoteid", "0", "content", "Wrong class, sorry")
				.get("replyid").getAsString();
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Ms Chen: Wrong class, sorry"));
		// Deleted elsewhere (another device) while the screen still shows it.
		home.call("teacher/reply/delete", "checkinid", home.checkinId, "replyid", replyId);

		commentMenu(activity, "Wrong class, sorry", activity.getString(R.string.delete));
		confirm();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> "该评论不存在或已删除".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void teacherHidesAParentsCommentAndShowsItAgain() throws Exception {
		String id = home.post("Our kite flew high");
		JsonObject parent = parentComment(id, "Can we fly one too?");
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Mrs Li: Can we fly one too?"));

		commentMenu(activity, "Can we fly one too?", activity.getString(R.string.chatdetail_hide));
		confirm();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> "隐藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("3", comments(id, home.signin).get(0).getAsJsonObject().get("status").getAsString());
		// Other parents no longer see it; the teacher still does, and is offered to show it again.
		JsonObject other = home.parent("13800000073", "Mr Wu");
		assertEquals(0, comments(id, other).size());
		assertEquals(1, comments(id, parent).size());

		commentMenu(activity, "Can we fly one too?", activity.getString(R.string.chatdetail_hide_cancel));
		confirm();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> comments(id, other).size() == 1);
	}

	@Test
	public void parentIsNotOfferedToHideComments() throws Exception {
		String id = home.post("Our kite flew high");
		JsonObject parent = parentComment(id, "Can we fly one too?");
		// The parent signed in on this device opens the post from their own check-in.
		app.data.prefs.SharedPrefs.putString(com.ralvodor.http.HttpManager.ACCESS_TOKEN_KEY, parent.get("accesstoken").getAsString());
		app.data.prefs.SharedPrefs.putString(com.ralvodor.http.HttpManager.OPENID_KEY, parent.get("openid").getAsString());
		home.call("teacher/timelinereply", "checkinid", home.checkinId, "timelineid", id, "quoteid", "0", "content", "Sure");
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Ms Chen: Sure"));

		commentMenu(activity, "Sure", null);
		assertTrue(menuEntry(activity.getString(R.string.chatdetail_reply)) != null);
		assertFalse(menuEntry(activity.getString(R.string.chatdetail_hide)) != null);
	}
}
