package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The full timeline opened from the Mine tab's "my posts" lists the teacher's own posts in the class; opened from
 * a member's page, that member's posts (and searches them). (Opened from the kindergarten list: LifeHeadViewTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassTimelineListActivityTest {

	@Rule
	public final HomeFixture home = new HomeFixture();

	@Test
	public void myPostsListsTheTeachersPosts() throws Exception {
		home.post("Finger painting in the yard");
		home.post("Music with drums");
		CheckinClassBean checkin = new CheckinClassBean();
		checkin.checkinid = home.checkinId;
		checkin.classid = home.classId;
		checkin.classname = "Sunflower Class";
		checkin.kindergartenid = home.kindergartenId;
		// As MineFragment opens it: style 2 (mine) with the check-in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class)
				.putExtra("Timeline_Style_Key", 2).putExtra("checkin", checkin);
		final Activity activity = home.start(ClassTimelineListActivity.class, intent);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Finger painting in the yard"));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Music with drums"));
	}

	/** "My posts" loaded while offline offers the failed view; back online, a tap on it loads the posts. */
	@Test
	public void myPostsOfferedOfflineLoadOnRetry() throws Exception {
		CheckinClassBean checkin = new CheckinClassBean();
		checkin.checkinid = home.checkinId;
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		final Activity activity = home.start(ClassTimelineListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class)
				.putExtra("Timeline_Style_Key", 2).putExtra("checkin", checkin));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> activity.findViewById(R.id.ly_loading_fail).isShown());
		home.post("Music with drums");
		shadowOf(network).setActiveNetworkInfo(online);
		activity.findViewById(R.id.ly_loading_fail).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Music with drums"));
	}

	/**
	 * For the whole kindergarten, as home opens it for that selection: a post with two comments shows its viewed count and
	 * no placeholder word (nothing is live, so no live card in the headers; no view of a branch the post is not in), and fits the list.
	 */
	@Test
	public void kindergartenTimelineShowsAPostWithItsComments() throws Exception {
		String post = home.post("Kites over the hill");
		com.google.gson.JsonObject parent = home.parent("13800000073", "Mrs Li");
		home.server.callAs(parent, "teacher/timelinereply", "checkinid", parent.get("checkinid").getAsString(), "timelineid", post, "content", "Lovely");
		home.call("teacher/timelinereply", "checkinid", home.checkinId, "timelineid", post, "content", "Thanks");
		final com.ralvodor.fragment.tab1.KindergartenDataManager classes = com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance();
		final Object before = classes.kindergartenBean;
		classes.requestClassList(false, false);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> classes.kindergartenBean != before && !classes.kindergartens.isEmpty());
		final Activity activity = home.start(ClassTimelineListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class));
		com.ralvodor.fragment.tab1.KindergartenListEvent all = new com.ralvodor.fragment.tab1.KindergartenListEvent();
		all.kindergarten = classes.kindergartens.get(0);
		com.ralvodor.event.EventBus.post(new com.ralvodor.event.ClassTimelineEvent(all));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Mrs Li: Lovely") && HomeFixture.shows(activity, "Ms Chen: Thanks"));
		assertTrue(HomeFixture.shows(activity, activity.getString(R.string.classchat_viewednum, "0")));
		android.widget.ListView list = activity.findViewById(R.id.listClassList);
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View live = list.getChildAt(i).findViewById(R.id.view_live_stream);
			assertTrue(live == null || !live.isShown());
		}
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		list.findViewsWithText(found, "Kites over the hill", android.view.View.FIND_VIEWS_WITH_TEXT);
		android.view.View row = found.get(0);
		while (row.getParent() != list) {
			row = (android.view.View) row.getParent();
		}
		assertTrue(row.getHeight() + " px in a list of " + list.getHeight(), row.getHeight() <= list.getHeight());
		for (int id : new int[] {R.id.tv_ad_tag, R.id.tv_item_hide, R.id.classlife_habit_item, R.id.timeline_item_secure, R.id.text_chatlist_manager}) {
			assertFalse(row.findViewById(id).isShown());
		}
	}

	/** A row bound again to another post (the list reloaded) shows that post's picture, not the one it showed before. */
	@Test
	public void aRowBoundAgainShowsTheNewPostsPicture() throws Exception {
		home.call("teacher/timelineadd", "checkinid", home.checkinId, "content", "Red day", "vipcs", upload("red.png", 0xffcc0000), "style", "1", "type", "2");
		CheckinClassBean checkin = new CheckinClassBean();
		checkin.checkinid = home.checkinId;
		checkin.classid = home.classId;
		final Activity activity = home.start(ClassTimelineListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class)
				.putExtra("Timeline_Style_Key", 2).putExtra("checkin", checkin));
		final android.widget.ImageView[] picture = new android.widget.ImageView[1];
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> (picture[0] = firstPicture(activity)) != null
				&& picture[0].getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
		final android.graphics.drawable.Drawable red = picture[0].getDrawable();
		home.call("teacher/timelineadd", "checkinid", home.checkinId, "content", "Blue day", "vipcs", upload("blue.png", 0xff0000cc), "style", "1", "type", "2");
		com.ralvodor.event.EventBus.post(new com.ralvodor.event.RefreshClassChatEvent());
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Blue day") && firstPicture(activity) == picture[0]
				&& picture[0].getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable && picture[0].getDrawable() != red);
		// the picture still opens the viewer on its place
		com.ralvodor.teacher.Finger.tap(picture[0]);
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));
	}

	/** A posted clip's cover (its first frame, asked as the uploader names it) shows in the post's grid. */
	@Test
	public void aVideoPostShowsItsCover() throws Exception {
		java.io.File clip = new java.io.File(PublishFixture.clip("outing.mp4").path);
		String video = home.upload("outing.mp4", "video/mp4", java.nio.file.Files.readAllBytes(clip.toPath()));
		home.call("teacher/timelineadd", "checkinid", home.checkinId, "content", "Our outing", "video_url", video,
				"video_thum", video + "?vframe/jpg/offset/0/rotate/auto", "style", "1", "type", "2");
		// As on a device, bytes that are no picture (the video itself) decode to nothing and leave the placeholder.
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		CheckinClassBean checkin = new CheckinClassBean();
		checkin.checkinid = home.checkinId;
		checkin.classid = home.classId;
		final Activity activity = home.start(ClassTimelineListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class)
				.putExtra("Timeline_Style_Key", 2).putExtra("checkin", checkin));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> firstPicture(activity) != null
				&& firstPicture(activity).getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
	}

	private static android.widget.ImageView firstPicture(Activity activity) {
		android.view.ViewGroup grid = activity.findViewById(R.id.chatlist_images);
		return grid == null || grid.getChildCount() == 0 ? null : (android.widget.ImageView) grid.getChildAt(0);
	}

	/** Uploads a photo of one colour as the publish queue does; answers its web address on the stand-in. */
	private String upload(String name, int color) throws Exception {
		return home.upload(name, "image/png", java.nio.file.Files.readAllBytes(PublishFixture.photo(name, color).toPath()));
	}

	/** The colleague's sign-in (accesstoken, openid), once colleaguePosting has registered them. */
	private com.google.gson.JsonObject colleague;

	/** A colleague who teaches another class of the kindergarten and posts there: their check-in there. */
	private CheckinClassBean colleaguePosting(String content) throws Exception {
		home.server.register("13800000074", "Mr Sun", "secret74");
		colleague = home.server.signIn("13800000074", "secret74");
		CheckinClassBean checkin = new CheckinClassBean();
		checkin.checkinid = home.server.call("stub/class/add", "kindergartenid", home.kindergartenId, "mobile", "13800000074",
				"name", "Rose Class", "roleid", "3").get("checkinid").getAsString();
		checkin.classname = "Rose Class";
		checkin.kindergartenid = home.kindergartenId;
		home.server.callAs(colleague, "teacher/timelineadd", "checkinid", checkin.checkinid, "content", content,
				"style", "1", "type", "2");
		return checkin;
	}

	/** The colleague's page as a feed row's author opens it (IntentHelper), then the row of their class there: their timeline. */
	private Activity colleaguesTimeline() throws Exception {
		colleaguePosting("Roses went to the zoo");
		Intent profile = new Intent().putExtra("targetid", colleague.get("openid").getAsString());
		com.ralvodor.helper.IntentHelper.setupProfileIntent(RuntimeEnvironment.getApplication(), profile);
		assertEquals(UserHomeShowAty.class.getName(), profile.getComponent().getClassName());
		final Activity page = home.start(UserHomeShowAty.class, profile);
		final android.widget.ListView classes = page.findViewById(R.id.timeListview);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> classes.getChildCount() > 0);
		classes.getChildAt(0).performClick();
		return home.start(ClassTimelineListActivity.class, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void personsTimelineListsOnlyTheirPosts() throws Exception {
		home.post("Sunflowers planted beans");
		final Activity activity = colleaguesTimeline();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Roses went to the zoo"));
		assertFalse(HomeFixture.shows(activity, "Sunflowers planted beans"));
		assertTrue(HomeFixture.shows(activity, "Rose Class个人动态"));
	}

	/** On a person's timeline: the search bar (keyword) and the calendar icon (month) find that person's posts. */
	@Test
	public void searchesOfAPersonsTimelineFindTheirPosts() throws Exception {
		final Activity timeline = colleaguesTimeline();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(timeline, "Roses went to the zoo"));
		java.util.ArrayList<android.view.View> bar = new java.util.ArrayList<>();
		timeline.getWindow().getDecorView().findViewsWithText(bar, timeline.getString(R.string.search), android.view.View.FIND_VIEWS_WITH_TEXT);
		com.ralvodor.teacher.Finger.tap(bar.get(0));
		final Activity byKeyword = home.start(com.ralvodor.module.timeline_search.TimelineKeywordSearchActivity.class, shadowOf(timeline).getNextStartedActivity());
		android.widget.EditText search = byKeyword.findViewById(com.ralvodor.wallet.R.id.edit_content);
		search.setText("zoo");
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(byKeyword, "Roses went to the zoo"));

		timeline.findViewById(R.id.iv_right_icon).performClick();
		((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final Activity byMonth = home.start(com.ralvodor.module.timeline_search.TimelineDateSearchActivity.class, shadowOf(timeline).getNextStartedActivity());
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(byMonth, "Roses went to the zoo"));
	}

	@Test
	public void personsTimelineOutsideMyKindergartenIsRefused() throws Exception {
		CheckinClassBean checkin = colleaguePosting("Roses went to the zoo");
		// Someone of another kindergarten signed in on this device.
		home.server.signedIn("13800000075", "Ms Zhou", "secret75");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class)
				.putExtra("Timeline_Style_Key", 1).putExtra("checkin", checkin);
		final Activity activity = home.start(ClassTimelineListActivity.class, intent);
		// The failed view is offered, a tap on it retries.
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> activity.findViewById(R.id.ly_loading_fail).isShown()
				&& activity.findViewById(R.id.ly_loading_fail).hasOnClickListeners());
		assertFalse(HomeFixture.shows(activity, "Roses went to the zoo"));
	}
}
