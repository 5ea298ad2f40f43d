package com.ralvodor.fragment;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.Finger;

import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home screen opens on the timeline tab, which loads the teacher's kindergarten and shows its posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassGuideFragmentAtyTest {

	private static final java.time.Duration STEP = java.time.Duration.ofMillis(100);

	@Rule
	public final HomeFixture home = new HomeFixture();

	@Before
	public void setUp() throws Exception {
		TestServer.allowWhatTheAppAsks();
	}

	/** The home screen as the app starts it. */
	private ClassGuideFragmentAty openHome() {
		return home.start(ClassGuideFragmentAty.class, new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class));
	}

	@Test
	public void homeFeedShowsThePostsOfTheClass() throws Exception {
		home.call("teacher/userupdate", "avatar", upload("face.png", 0xffcc8800));
		home.post("We planted sunflowers today");
		final Activity activity = openHome();
		// the feed laid out, its header above the post: nothing is live and no survey came, so neither card stands over it
		TestServer.waitFor(STEP, () -> activity.findViewById(com.ralvodor.teacher.R.id.textContent) != null);
		org.junit.Assert.assertFalse(activity.findViewById(com.ralvodor.teacher.R.id.view_live_stream).isShown());
		org.junit.Assert.assertFalse(activity.findViewById(com.ralvodor.teacher.R.id.notificationFloatView).isShown());
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "We planted sunflowers today"));
		// the teacher's photo in her post's row
		android.support.v7.widget.RecyclerView list = ((pull.pullableview.RefreshLayout) activity.findViewById(com.ralvodor.wallet.R.id.listView)).getRecyclerView();
		android.widget.ImageView photo = list.findContainingItemView(shown(list, "We planted sunflowers today")).findViewById(com.ralvodor.teacher.R.id.imgUserIcon);
		TestServer.waitFor(STEP, () -> photo.getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
	}

	/** The feed's banner turns while the home screen shows and stops when another screen covers it. */
	@Test
	public void bannerTurnsOnlyWhileTheFeedShows() throws Exception {
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> activity.findViewById(com.ralvodor.teacher.R.id.bv_class_ads) != null);
		com.ralvodor.view.BannerView banner = activity.findViewById(com.ralvodor.teacher.R.id.bv_class_ads);
		org.junit.Assert.assertTrue(banner.isAutoPlay());
		new android.app.Instrumentation().callActivityOnPause(activity);
		org.junit.Assert.assertFalse(banner.isAutoPlay());
	}

	/** The like and comment buttons under a post without pictures and under one with two send the teacher's like and comment; the row shows the comment and, with a parent's, fits the list. */
	@Test
	public void likeAndCommentFromTheFeedRow() throws Exception {
		String plain = home.post("Paper boats race");
		com.google.gson.JsonObject parent = home.parent("13800000073", "Mrs Li");
		home.server.callAs(parent, "teacher/timelinereply", "checkinid", parent.get("checkinid").getAsString(), "timelineid", plain, "content", "Bon voyage");
		String pictured = home.call("teacher/timelineadd", "checkinid", home.checkinId, "content", "Finger painting",
				"vipcs", upload("red.png", 0xffcc0000) + "," + upload("blue.png", 0xff0000cc), "style", "1", "type", "2").get("uniqueId").getAsString();
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Paper boats race") && HomeFixture.shows(activity, "Finger painting"));
		// today's photos come up over the feed once: closed first
		TestServer.waitFor(STEP, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ralvodor.wallet.R.id.iv_close));
		for (String[] post : new String[][] {{pictured, "Finger painting", "Bright colours"}, {plain, "Paper boats race", "Well sailed"}}) {
			Finger.tap(button(activity, post[1], com.ralvodor.teacher.R.id.text_chatlist_zan));
			TestServer.waitFor(STEP, () -> home.call("teacher/timeline/detail", "timelineid", post[0]).getAsJsonObject("timeline").getAsJsonArray("like").size() == 1);
			Finger.tap(button(activity, post[1], com.ralvodor.teacher.R.id.text_chatlist_reply));
			sendQuickReply(activity, post[2]);
			TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Ms Chen: " + post[2]));
		}
		// the post with its like and two comments fits the list: no view of a branch it is not in (ad, habit, insurance...) takes room in it
		android.support.v7.widget.RecyclerView list = ((pull.pullableview.RefreshLayout) activity.findViewById(com.ralvodor.wallet.R.id.listView)).getRecyclerView();
		java.util.ArrayList<android.view.View> comment = new java.util.ArrayList<>();
		list.findViewsWithText(comment, "Mrs Li: Bon voyage", android.view.View.FIND_VIEWS_WITH_TEXT);
		android.view.View row = list.findContainingItemView(comment.get(0));
		org.junit.Assert.assertTrue(row.getHeight() + " px in a list of " + list.getHeight(), row.getHeight() <= list.getHeight());
		for (int id : new int[] {com.ralvodor.teacher.R.id.tv_ad_tag, com.ralvodor.teacher.R.id.classlife_habit_item, com.ralvodor.teacher.R.id.timeline_item_secure,
				com.ralvodor.teacher.R.id.textClassName, com.ralvodor.teacher.R.id.ll_reply_top}) {
			org.junit.Assert.assertFalse(row.findViewById(id).isShown());
		}
	}

	/**
	 * The button with this id under the feed's post that shows this text, the list scrolled (as a finger moves it) to show the button in its
	 * middle; rows come and go while the feed reloads, so it looks until the post stands there, from the top again once at the end.
	 */
	private static android.view.View button(Activity activity, String post, int id) throws Exception {
		android.support.v7.widget.RecyclerView list = ((pull.pullableview.RefreshLayout) activity.findViewById(com.ralvodor.wallet.R.id.listView)).getRecyclerView();
		int[] at = new int[2], top = new int[2];
		android.view.View[] button = {null};
		TestServer.waitFor(java.time.Duration.ofSeconds(1), () -> {
			java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
			list.findViewsWithText(found, post, android.view.View.FIND_VIEWS_WITH_TEXT);
			int step = list.canScrollVertically(1) ? list.getHeight() / 2 : -list.computeVerticalScrollOffset();
			if (!found.isEmpty()) {
				button[0] = list.findContainingItemView(found.get(0)).findViewById(id);
				button[0].getLocationInWindow(at);
				list.getLocationInWindow(top);
				if (Math.abs(step = at[1] - top[1] - list.getHeight() / 2) < list.getHeight() / 4) {
					return true;
				}
			}
			list.scrollBy(0, step);
			return false;
		});
		return button[0];
	}

	/** A class picked in the class drawer replaces the kindergarten's feed with that class's. */
	@Test
	public void pickingAClassShowsItsFeed() throws Exception {
		home.post("Sunflowers grew tall");
		com.google.gson.JsonObject other = home.call("stub/class/create", "kindergartenid", home.kindergartenId, "name", "Tulip Class");
		home.call("teacher/timelineadd", "checkinid", other.get("checkinid").getAsString(), "content", "Tulips had a picnic");
		final Activity activity = openHome();
		// The manager first sees the whole kindergarten.
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Sunflowers grew tall") && HomeFixture.shows(activity, "Tulips had a picnic"));

		pick(activity, "Tulip Class");
		TestServer.waitFor(STEP, () -> !HomeFixture.shows(activity, "Sunflowers grew tall") && HomeFixture.shows(activity, "Tulips had a picnic"));
		// The title and the app's current class follow the pick.
		org.junit.Assert.assertEquals("Tulip Class", ((android.widget.TextView) activity.findViewById(com.ralvodor.wallet.R.id.tv_title)).getText().toString());
		org.junit.Assert.assertEquals("Tulip Class", com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().currentClass.className);
	}

	/** Opens the class drawer and its class list, and taps the class with this name, as a finger does. */
	private static void pick(Activity activity, String name) throws Exception {
		final android.widget.ExpandableListView drawer = activity.findViewById(com.ralvodor.teacher.R.id.slide_class_list);
		TestServer.waitFor(STEP, () -> drawer.findViewById(com.ralvodor.teacher.R.id.tv_class_list) != null);
		HomeFixture.openDrawer(activity);
		Finger.tap(drawer.findViewById(com.ralvodor.teacher.R.id.tv_class_list));
		final android.view.View[] row = new android.view.View[1];
		TestServer.waitFor(STEP, () -> (row[0] = classRow(drawer, name)) != null);
		Finger.tap(row[0].findViewById(com.ralvodor.teacher.R.id.tv_class_name));
	}

	/** A teacher in no kindergarten is offered to create or join one; a tap on join opens its page. */
	@Test
	public void aTeacherInNoKindergartenIsOfferedToJoinOne() throws Exception {
		home.server.signedIn("13800000076", "Ms Wu", "secret76");
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Join a kindergarten"));
		org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities();
		android.view.ViewGroup entrance = activity.findViewById(com.ralvodor.teacher.R.id.kinder_entrance);
		com.ralvodor.teacher.Finger.tap(entrance.getChildAt(1));
		org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("weburl").length() > 0);
	}

	/** A manager whose new kindergarten has no class yet sees its (empty) timeline on home, with no load-failed word. */
	@Test
	public void aManagerOfAKindergartenWithNoClassSeesNoFailure() throws Exception {
		home.server.callAs(home.server.signedIn("13800000077", "Mr Li", "secret77"), "teacher/kindergarten/create", "name", "Moon Kindergarten");
		final Activity activity = openHome();
		// the timeline list has its answer: its loading view is gone
		final android.view.View list = (android.view.View) activity.findViewById(com.ralvodor.wallet.R.id.listView).getParent();
		TestServer.waitFor(STEP, () -> !list.findViewById(com.ralvodor.wallet.R.id.ly_loading).isShown());
		org.junit.Assert.assertFalse(HomeFixture.shows(activity, "Ly loading fail"));
	}

	/** The plus button on the title opens the publish menu; its text cell opens the publish screen for the class picked in the drawer. */
	@Test
	public void plusMenuPublishesToThePickedClass() throws Exception {
		final Activity activity = openHome();
		pick(activity, "Sunflower Class");
		TestServer.waitFor(STEP, () -> com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().currentClass != null);
		Intent next = tapPlusCell(activity, com.ralvodor.teacher.R.string.menu_plus_txt);
		org.junit.Assert.assertEquals(com.ralvodor.teacher.activity.PublishInClassActivity.class.getName(), next.getComponent().getClassName());
		org.junit.Assert.assertEquals(home.checkinId, ((com.ralvodor.bean.CheckinClassBean) next.getParcelableExtra("checkin")).checkinid);
	}

	/** From the plus menu: its "send notice" cell opens the notice editor page that the settings name. */
	@Test
	public void plusMenuSendNoticeOpensTheNoticeEditor() throws Exception {
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> com.ralvodor.util.PublishUtils.getCurrentKindergarten() != null);
		Intent next = tapPlusCell(activity, com.ralvodor.teacher.R.string.menu_plus_send_notification);
		org.junit.Assert.assertEquals(com.ralvodor.util.AppUtils2.getConfig(activity, "send_notice_url"), next.getStringExtra("weburl"));
	}

	/** Opens the plus menu and taps its cell with this name where the name sits (the tap goes to the view holding it); what opened. */
	private static Intent tapPlusCell(Activity activity, int name) {
		org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities(); // what the home screen opened by itself
		activity.findViewById(com.ralvodor.teacher.R.id.view_plus).performClick();
		android.view.View menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		com.ralvodor.teacher.Finger.tap((android.view.View) shown(menu, activity.getString(name)).getParent());
		return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** A post published elsewhere (the daily card posts RefreshClassChatEvent after publishing) joins the open feed when the event arrives. */
	@Test
	public void refreshEventReloadsTheFeed() throws Exception {
		home.post("Morning circle");
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Morning circle"));
		home.post("Afternoon nap");
		org.junit.Assert.assertFalse(HomeFixture.shows(activity, "Afternoon nap"));
		com.ralvodor.event.EventBus.post(new com.ralvodor.event.RefreshClassChatEvent());
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Afternoon nap"));
	}

	/** With no banner over the feed (its header row 0 px), a finger's pull down on the feed brings a post added meanwhile. */
	@Test
	public void pullDownBringsAPostAddedMeanwhile() throws Exception {
		home.post("Morning circle");
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Morning circle"));
		home.post("Afternoon nap");
		Finger.drag(activity.findViewById(com.ralvodor.wallet.R.id.listView), 200);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Afternoon nap"));
	}

	/** The session start (teacher/restart) has the home screen look for a new version; a published one is offered. */
	@Test
	public void aPublishedReleaseIsOfferedOnTheHomeScreen() throws Exception {
		home.server.server.publishRelease(Integer.MAX_VALUE, "99.0.0", home.server.server.url() + "teacher.apk", "Version 99", "Faster photo uploads.");
		// signed in, as after the app's sign-in
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
		openHome();
		TestServer.waitFor(STEP, () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(com.ralvodor.teacher.R.id.check_result_sure) != null);
		android.widget.TextView update = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(com.ralvodor.teacher.R.id.check_result_sure);
		org.junit.Assert.assertEquals(RuntimeEnvironment.getApplication().getString(com.ralvodor.teacher.R.string.update_now), update.getText().toString());
	}

	/** The offer of a published release says the release's title and notes. */
	@Test
	public void theReleaseOfferShowsItsTitleAndNotes() throws Exception {
		home.server.server.publishRelease(Integer.MAX_VALUE, "99.0.0", home.server.server.url() + "teacher.apk", "Version 99 is here", "Photos upload faster.");
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
		openHome();
		TestServer.waitFor(STEP, () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(com.ralvodor.teacher.R.id.check_result_title) != null);
		android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		org.junit.Assert.assertEquals("Version 99 is here", ((android.widget.TextView) offer.findViewById(com.ralvodor.teacher.R.id.check_result_title)).getText().toString());
		org.junit.Assert.assertEquals("Photos upload faster.", ((android.widget.TextView) offer.findViewById(com.ralvodor.teacher.R.id.check_result_content)).getText().toString());
	}

	/** A certified teacher's first opening of the day earns the open-app reward; the guide follows. */
	@Test
	public void openingTheAppEarnsTheDailyRewardAndShowsTheGuide() throws Exception {
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
		app.data.prefs.SharedPrefs.putInt("CERTIFIED_TEACHER", 1);
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> startedGuide(activity));
		org.junit.Assert.assertTrue(rewardPoints() > 0);
	}

	/** A teacher not yet certified in a kindergarten asks for no open-app reward. */
	@Test
	public void anUncertifiedTeacherEarnsNoOpenAppReward() throws Exception {
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
		app.data.prefs.SharedPrefs.putInt("CERTIFIED_TEACHER", 0);
		final Activity activity = openHome();
		// The session start has been answered once the settings it brings are stored.
		TestServer.waitFor(STEP, () -> !app.data.prefs.SharedPrefs.getString("EXPIRATION_KEY", "").isEmpty());
		long end = System.currentTimeMillis() + 2000;
		TestServer.waitFor(STEP, () -> {
			org.junit.Assert.assertFalse(startedGuide(activity));
			return System.currentTimeMillis() >= end;
		});
		org.junit.Assert.assertEquals(0, rewardPoints());
	}

	/** Once the first-start bubble is closed, a survey put to the teacher floats over the feed; its close hides it; shown again, its answer opens its page. */
	@Test
	public void aSurveyFloatsAfterTheBubbleAndOpensItsPage() throws Exception {
		home.server.call("stub/survey/add", "mobile", "13800000071", "title", "How do you use the feed?", "content", "Three short questions",
				"actText", "Answer");
		final Activity activity = openHome();
		// The home window takes focus, as on a phone: the first-start bubble shows; a tap closes it.
		activity.onWindowFocusChanged(true);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		android.view.View floater = activity.findViewById(com.ralvodor.teacher.R.id.notificationFloatView);
		TestServer.waitFor(STEP, () -> floater.getVisibility() == android.view.View.VISIBLE && HomeFixture.shows(activity, "How do you use the feed?"));

		Finger.tap(shown(floater, "×"));
		TestServer.waitFor(STEP, () -> floater.getVisibility() == android.view.View.GONE);
		// shown again, as when the bubble closes
		((ClassGuideFragmentAty) activity).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.ralvodor.module.home.TimelineHomeFragment)
				.forEach(f -> ((com.ralvodor.module.home.TimelineHomeFragment) f).checkNotificationGuide());
		TestServer.waitFor(STEP, () -> floater.getVisibility() == android.view.View.VISIBLE && floater.getTranslationY() == 0);
		org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities();
		Finger.tap(shown(floater, "Answer"));
		String page = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("weburl");
		org.junit.Assert.assertTrue(new java.util.Scanner(new java.net.URL(page).openStream(), "UTF-8").useDelimiter("\\A").next()
				.contains("Three short questions"));
	}

	/** The chat tab, on its first visit, lists its fixed rows. */
	@Test
	public void chatTabListsItsRowsOnTheFirstVisit() throws Exception {
		final Activity activity = openHome();
		activity.findViewById(com.ralvodor.teacher.R.id.rel_tab3).performClick();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, activity.getString(com.ralvodor.teacher.R.string.new_friend_apply)));
	}

	/** The contact icon lists the teacher's classes; a class lists its members, as the session start sent them, and a touch on a letter of its alphabet bar jumps the list to the first member of that letter. */
	@Test
	public void contactsListTheMembersOfAClass() throws Exception {
		String[] names = {"Mrs Wu", "Ann", "Amy", "Bea", "Bob", "Cal", "Cyd", "Dan", "Dot", "Eve", "Eli", "Zoe"};
		for (int i = 0; i < names.length; i++) {
			home.parent("138000071" + (10 + i), names[i]);
		}
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
		final Activity activity = openHome();
		// the class list and the session start (teacher/restart) have been answered (the list an earlier test left stays till then)
		TestServer.waitFor(STEP, () -> com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().lastResponse != null
				&& !app.data.prefs.SharedPrefs.getString("EXPIRATION_KEY", "").isEmpty());
		org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(com.ralvodor.teacher.R.id.iv_contact).performClick();
		Activity classes = home.start(com.ralvodor.module.contact.contacts.ContactsClassActivity.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) ((android.view.ViewGroup) classes.findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(null, 1, 0);
		final Activity members = home.start(com.ralvodor.activity.ChatClassContactAty.class, org.robolectric.Shadows.shadowOf(classes).getNextStartedActivity());
		TestServer.waitFor(STEP, () -> HomeFixture.shows(members, "Mrs Wu") && HomeFixture.shows(members, "Zoe"));
		android.widget.ListView contacts = members.findViewById(com.ralvodor.teacher.R.id.list_contact);
		// the bar holds the members' letters A B C D E M Z, so its middle is D
		Finger.tap(members.findViewById(com.ralvodor.teacher.R.id.quickbar));
		org.junit.Assert.assertEquals("Dan", ((com.ralvodor.bean.ChatUser) contacts.getSelectedItem()).getRemarkIfExits());
	}

	/** Whether the screen has started the new-user guide (other screens it started are passed over). */
	private static boolean startedGuide(Activity activity) {
		for (Intent next; (next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && com.ralvodor.teacher.activity.NewGuideActivity.class.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private int rewardPoints() throws Exception {
		return home.call("teacher/reward/account")
				.getAsJsonObject("account").get("reward").getAsInt();
	}

	/** The drawer's row of the class with this name, once the drawer lists it (as the drawer lays it out). */
	private static android.view.View classRow(android.widget.ExpandableListView drawer, String name) {
		for (int i = 0; i < drawer.getChildCount(); i++) {
			android.widget.TextView text = drawer.getChildAt(i).findViewById(com.ralvodor.teacher.R.id.tv_class_name);
			if (text != null && name.contentEquals(text.getText())) {
				return drawer.getChildAt(i);
			}
		}
		return null;
	}

	/** From the feed: the more button of a post row opens the post menu; delete, confirmed, removes the post on the server. */
	@Test
	public void moreMenuOfAFeedRowDeletesThePost() throws Exception {
		home.post("Lost mittens");
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Lost mittens"));
		activity.findViewById(com.ralvodor.teacher.R.id.timeline_item_more).performClick();
		shown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(com.ralvodor.teacher.R.string.delete_more)).performClick();
		((com.ralvodor.view.dialog.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
		TestServer.waitFor(STEP, () -> home.call("teacher/timeline/feed", "checkinid", home.checkinId).getAsJsonArray("main").size() == 0);
		TestServer.waitFor(STEP, () -> !HomeFixture.shows(activity, "Lost mittens"));
	}

	/** A tap on a post's second picture in the feed opens the picture viewer on that picture. */
	@Test
	public void pictureOfAFeedRowOpensTheViewer() throws Exception {
		String pics = upload("red.png", 0xffcc0000) + "," + upload("blue.png", 0xff0000cc);
		home.call("teacher/timelineadd", "checkinid", home.checkinId,
				"content", "Finger painting", "vipcs", pics, "style", "1", "type", "2");
		final Activity activity = openHome();
		final android.view.ViewGroup[] grid = new android.view.ViewGroup[1];
		TestServer.waitFor(STEP, () -> (grid[0] = activity.findViewById(com.ralvodor.teacher.R.id.chatlist_images)) != null
&& grid[0].getChildCount() == 2);
		grid[0].getChildAt(1).performClick();
		Intent viewer = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(com.ralvodor.bigimage.BigImageActivity.class.getName(), viewer.getComponent().getClassName());
		org.junit.Assert.assertEquals(1, viewer.getIntExtra("position", -1));
		org.junit.Assert.assertEquals(java.util.Arrays.asList(pics.split(",")), viewer.getSerializableExtra("pics"));
	}

	/** A tap on a parent's comment under a post in the feed answers it: the answer quotes the comment on the server and shows in the row. */
	@Test
	public void answerToACommentFromTheFeedQuotesIt() throws Exception {
		String id = home.post("Our kite flew high");
		com.google.gson.JsonObject parent = home.parent("13800000073", "Mrs Li");
		home.server.callAs(parent, "teacher/timelinereply",
				"checkinid", parent.get("checkinid").getAsString(), "timelineid", id, "quoteid", "0", "content", "Can we fly one too?");
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Mrs Li: Can we fly one too?"));

		shown(activity.getWindow().getDecorView(), "Mrs Li: Can we fly one too?").performClick();
		sendQuickReply(activity, "Of course");
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Ms Chen 回复 Mrs Li: Of course"));
		com.google.gson.JsonArray comments = home.call("teacher/timeline/detail",
				"timelineid", id).getAsJsonObject("timeline").getAsJsonArray("reply");
		org.junit.Assert.assertEquals("Of course", comments.get(1).getAsJsonObject().get("content").getAsString());
		org.junit.Assert.assertEquals("Can we fly one too?", comments.get(1).getAsJsonObject().getAsJsonObject("quote").get("content").getAsString());
	}

	/** Types the text on the reply screen the home screen has just started and sends it. */
	private void sendQuickReply(Activity activity, String text) {
		Activity quick = home.start(com.ralvodor.teacher.activity.QuickReplyActivity.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
		com.ralvodor.teacher.activity.PublishFixture.pause(); // the screen has settled
		((android.widget.EditText) quick.findViewById(com.ralvodor.teacher.R.id.edit_content)).setText(text);
		com.ralvodor.teacher.Finger.tap(quick.findViewById(com.ralvodor.teacher.R.id.btn_send));
	}

	/** A liker's name under a post in the feed opens that person's page. */
	@Test
	public void likersNameUnderAFeedRowOpensTheirPage() throws Exception {
		home.post("Paper boats race");
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Paper boats race"));
		activity.findViewById(com.ralvodor.teacher.R.id.text_chatlist_zan).performClick();
		final android.widget.TextView[] likes = new android.widget.TextView[1];
		TestServer.waitFor(STEP, () -> (likes[0] = activity.findViewById(com.ralvodor.teacher.R.id.text_item_zanlist)) != null
				&& "Ms Chen".contentEquals(likes[0].getText()) && likes[0].isShown());
		((android.text.Spanned) likes[0].getText()).getSpans(0, 7, android.text.style.ClickableSpan.class)[0].onClick(likes[0]);
		Intent page = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(home.openid, page.getStringExtra("targetid"));
		org.junit.Assert.assertEquals("Ms Chen", page.getStringExtra("showName"));
	}

	/** From the feed: a parent's comment, long pressed, is hidden through its popup, which then offers to show it again; the teacher's own is deleted. */
	@Test
	public void longPressedCommentsOfTheFeedAreHiddenOrDeleted() throws Exception {
		String id = home.post("Snack time");
		com.google.gson.JsonObject parent = home.parent("13800000076", "Mrs Wu");
		home.server.callAs(parent, "teacher/timelinereply", "checkinid", parent.get("checkinid").getAsString(), "timelineid", id, "content", "Yummy");
		home.call("teacher/timelinereply", "checkinid", home.checkinId,
				"timelineid", id, "content", "Enjoy");
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Ms Chen: Enjoy"));

		shown(activity.getWindow().getDecorView(), "Mrs Wu: Yummy").performLongClick();
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.ralvodor.teacher.R.id.tv_hide).performClick();
		TestServer.waitFor(STEP, () -> "3".equals(comments(id).get(0).getAsJsonObject().get("status").getAsString())
				&& "隐藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		shown(activity.getWindow().getDecorView(), "Mrs Wu: Yummy").performLongClick();
		android.widget.TextView hide = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(com.ralvodor.teacher.R.id.tv_hide);
		org.junit.Assert.assertEquals(activity.getString(com.ralvodor.teacher.R.string.chatdetail_hide_cancel), hide.getText().toString());
		hide.performClick();
		TestServer.waitFor(STEP, () -> "1".equals(comments(id).get(0).getAsJsonObject().get("status").getAsString()));
		shown(activity.getWindow().getDecorView(), "Ms Chen: Enjoy").performLongClick();
		TestServer.waitFor(STEP, () -> comments(id).size() == 1);
	}

	private com.google.gson.JsonArray comments(String id) throws Exception {
		return home.call("teacher/timeline/detail", "timelineid", id)
				.getAsJsonObject("timeline").getAsJsonArray("reply");
	}

	/** Five pinned posts end with the "all pinned" row, which opens the pinned list. */
	@Test
	public void allPinnedRowAfterFivePinnedPostsOpensThePinnedList() throws Exception {
		for (int i = 0; i < 5; i++) {
			home.call("teacher/timelinetop", "timelineid", home.post("Pinned " + i), "top", "1");
		}
		final Activity activity = openHome();
		final String allPinned = activity.getString(com.ralvodor.teacher.R.string.classchat_alltop_title);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, allPinned));
		android.support.v7.widget.RecyclerView list = ((pull.pullableview.RefreshLayout) activity.findViewById(com.ralvodor.wallet.R.id.listView)).getRecyclerView();
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		list.findContainingItemView(shown(list, allPinned)).performClick();
		org.junit.Assert.assertEquals(com.ralvodor.teacher.activity.ClassChatAllTopListAty.class.getName(),
				org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** A row bound again to another post (the feed refreshed) shows that post's picture, not the one it showed before. */
	@Test
	public void aRowBoundAgainShowsTheNewPostsPicture() throws Exception {
		home.call("teacher/timelineadd", "checkinid", home.checkinId,
				"content", "Red day", "vipcs", upload("red.png", 0xffcc0000), "style", "1", "type", "2");
		final Activity activity = openHome();
		final android.widget.ImageView[] picture = new android.widget.ImageView[1];
		// loaded: Glide's picture in place of the placeholder
		TestServer.waitFor(STEP, () -> (picture[0] = firstPicture(activity)) != null
				&& picture[0].getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
		final android.graphics.drawable.Drawable red = picture[0].getDrawable();
		home.call("teacher/timelineadd", "checkinid", home.checkinId,
				"content", "Blue day", "vipcs", upload("blue.png", 0xff0000cc), "style", "1", "type", "2");
		com.ralvodor.event.EventBus.post(new com.ralvodor.event.RefreshClassChatEvent());
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Blue day") && firstPicture(activity) == picture[0]
				&& picture[0].getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable && picture[0].getDrawable() != red);
	}

	private static android.widget.ImageView firstPicture(Activity activity) {
		android.view.ViewGroup grid = activity.findViewById(com.ralvodor.teacher.R.id.chatlist_images);
		return grid == null || grid.getChildCount() == 0 ? null : (android.widget.ImageView) grid.getChildAt(0);
	}

	/** From the feed: a video post's row shows its play button, which opens the video screen on the posted video. */
	@Test
	public void videoPostOfTheFeedOpensItsVideo() throws Exception {
		String video = home.server.server.url() + "files/outing.mp4";
		home.call("teacher/timelineadd", "checkinid", home.checkinId,
				"content", "Our outing", "video_url", video, "video_thum", video + ".png", "style", "1", "type", "2");
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Our outing"));
		org.junit.Assert.assertTrue(activity.findViewById(com.ralvodor.teacher.R.id.img_play).isShown());
		activity.findViewById(com.ralvodor.teacher.R.id.img_play).performClick();
		Intent player = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(com.ralvodor.activity.VideoDownloadAct.class.getName(), player.getComponent().getClassName());
		org.junit.Assert.assertEquals(video, player.getStringExtra("pathVideo"));
	}

	/** A video post's row shows its cover in its grid's first cell, and a tap on the cover plays the video. */
	@Test
	public void coverOfAVideoPostShowsAndPlaysIt() throws Exception {
		String video = home.server.server.url() + "files/outing.mp4";
		home.call("teacher/timelineadd", "checkinid", home.checkinId,
				"content", "Our outing", "video_url", video, "video_thum", upload("cover.png", 0xff00cc00), "style", "1", "type", "2");
		final Activity activity = openHome();
		final android.widget.ImageView[] cover = new android.widget.ImageView[1];
		// the post's only image, its cover, loaded in the first cell
		TestServer.waitFor(STEP, () -> (cover[0] = firstPicture(activity)) != null
				&& cover[0].getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);
		Finger.tap(cover[0]);
		Intent player = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(com.ralvodor.activity.VideoDownloadAct.class.getName(), player.getComponent().getClassName());
		org.junit.Assert.assertEquals(video, player.getStringExtra("pathVideo"));
	}

	/** The banner ad above the feed, closed by the signed-in teacher, is not offered to them again. */
	@Test
	public void aClosedBannerIsNotOfferedAgain() throws Exception {
		home.server.server.addBanner("https://example.invalid/fair", "https://example.invalid/fair.png", 640, 200);
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
		final Activity activity = openHome();
		TestServer.waitFor(STEP, () -> activity.findViewById(com.ralvodor.teacher.R.id.tv_close_ad) != null
				&& activity.findViewById(com.ralvodor.teacher.R.id.tv_close_ad).isShown());
		activity.findViewById(com.ralvodor.teacher.R.id.tv_close_ad).performClick();
		TestServer.waitFor(STEP, () -> home.call("teacher/activityad/banners").getAsJsonArray("banner").size() == 0);
	}

	/** Uploads a photo of one colour as the publish queue does; answers its web address on the stand-in. */
	private String upload(String name, int color) throws Exception {
		return home.upload(name, "image/png", java.nio.file.Files.readAllBytes(com.ralvodor.teacher.activity.PublishFixture.photo(name, color).toPath()));
	}

	/** The view under root that shows exactly this text. */
	private static android.view.View shown(android.view.View root, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View view : found) {
			if (((android.widget.TextView) view).getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}
}
