package com.ralvodor.fragment.tab1.life_headview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.ClassTimelineEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.teacher.activity.ClassWebsiteActivity;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringStatementAty;

import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The service grid at the top of the class timeline opens the screen each shortcut names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LifeHeadViewTest {

	/** Each wait moves the main looper on by this much (the screens post delayed work). */
	private static final java.time.Duration STEP = java.time.Duration.ofMillis(100);

	@Rule
	public final HomeFixture home = new HomeFixture();

	@Before
	public void setUp() throws Exception {
		// as MyApplication does: the drafts are kept in this run's preferences
		com.ralvodor.util.AppInitHelper.init(RuntimeEnvironment.getApplication());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** The teacher's kindergarten as the app's class list has it. */
	private Kindergarten kindergarten() throws Exception {
		final KindergartenDataManager classes = KindergartenDataManager.getInstance();
		final Object before = classes.kindergartenBean;
		classes.requestClassList(false, false);
		// (the list an earlier screen loaded is replaced once the answer is in)
		TestServer.waitFor(STEP, () -> classes.kindergartenBean != before && !classes.kindergartens.isEmpty());
		return classes.kindergartens.get(0);
	}

	/** The class timeline as the home tab opens it for a selection (startClassTimeline). */
	private Activity openTimeline(Kindergarten kindergarten, Kindergarten.KindergartenClass kindergartenClass) throws Exception {
		Activity timeline = home.start(ClassTimelineListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class));
		KindergartenListEvent event = new KindergartenListEvent();
		event.kindergarten = kindergarten;
		event.kindergartenClass = kindergartenClass;
		EventBus.post(new ClassTimelineEvent(event));
		return timeline;
	}

	/** Taps the grid's shortcut with this name where the timeline's list shows it; answers the screen it started. */
	private Intent tap(final Activity timeline, int name) throws Exception {
		final String text = timeline.getString(name);
		final View[] item = new View[1];
		TestServer.waitFor(STEP, () -> (item[0] = item(timeline, text)) != null);
		ListView list = timeline.findViewById(R.id.listClassList);
		list.setSelectionFromTop(list.getPositionForView(item[0]), 0); // the list moved to the grid, as a finger does
		// A person's taps are more than ClickGuard's 800 ms apart (the home screen's own tap may have just passed it).
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		Finger.tap(item[0].findViewById(com.ralvodor.wallet.R.id.tv_item_name));
		Intent started = Shadows.shadowOf(timeline).getNextStartedActivity();
		assertNotNull(text + " opened nothing", started);
		return started;
	}

	/** The shortcut with this name on the grid in the timeline list's header, its page turned to (as a finger swipes the pager). */
	private static View item(Activity timeline, String text) {
		ViewPager pager = timeline.findViewById(R.id.listClassList).findViewById(com.ralvodor.wallet.R.id.vp_manager);
		for (int p = 0; pager != null && pager.getAdapter() != null && p < pager.getAdapter().getCount(); p++) {
			pager.setCurrentItem(p, false);
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				ViewGroup page = (ViewGroup) pager.getChildAt(c);
				for (int i = 0; page.getLeft() == pager.getScrollX() && i < page.getChildCount(); i++) {
					if (text.contentEquals(((TextView) page.getChildAt(i).findViewById(com.ralvodor.wallet.R.id.tv_item_name)).getText())) {
						return page.getChildAt(i);
					}
				}
			}
		}
		return null;
	}

	@Test
	public void sendPhotoOpensThePictureChoiceForTheClass() throws Exception {
		Kindergarten kindergarten = kindergarten();
		Activity timeline = openTimeline(kindergarten, kindergarten.classes.get(0));
		Intent started = tap(timeline, R.string.item_send_img);
		assertEquals(com.ralvodor.mediathum.MediaSelectActivity.class.getName(), started.getComponent().getClassName());
		CheckinClassBean checkin = started.getParcelableExtra("checkin");
		assertEquals(home.checkinId, checkin.checkinid);
		assertEquals("TYPE_DONGTAI", started.getStringExtra("PUBLISH_TYPE"));
	}

	/** The manager's grid: the morning report opens the keyword list while the report is not taken up. */
	@Test
	public void morningReportOpensTheKeywordListOfTheKindergarten() throws Exception {
		Kindergarten kindergarten = kindergarten();
		Activity timeline = openTimeline(kindergarten, null);
		Intent started = tap(timeline, R.string.item_information_morning);
		assertEquals(ClassResultListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(-2, started.getIntExtra("style", 0));
		CheckinClassBean classInfo = started.getParcelableExtra("classInfo");
		assertEquals(home.kindergartenId, classInfo.kindergartenid);
		assertEquals(home.kindergartenCheckinId, classInfo.checkinid);
	}

	/** With the morning report open for the kindergarten, a teacher who has not agreed yet gets its statement. */
	@Test
	public void openedMorningReportShowsTheStatementFirst() throws Exception {
		home.server.server.openMorningReport(home.kindergartenId);
		Intent started = tap(openTimeline(kindergarten(), null), R.string.item_information_morning);
		assertEquals(InformationMonitoringStatementAty.class.getName(), started.getComponent().getClassName());
		assertEquals(home.kindergartenId, started.getStringExtra("kid"));
	}

	/** The website shortcut opens the class website screen when the kindergarten's recruiting is switched on. */
	@Test
	public void websiteOpensTheRecruitingWebsite() throws Exception {
		home.server.server.setKindergartenService(home.kindergartenId,
				RuntimeEnvironment.getApplication().getString(R.string.home_manage_type_recruit), 1, "");
		Kindergarten kindergarten = kindergarten();
		Activity timeline = openTimeline(kindergarten, null);
		Intent started = tap(timeline, R.string.item_mobile_web);
		assertEquals(ClassWebsiteActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(home.kindergartenId, started.getStringExtra("kidcard"));
		assertEquals("Little Stars Kindergarten", started.getStringExtra("classNameCard"));
	}

	/**
	 * From home: a teacher of two classes picks one, then the row of all the kindergarten's classes shows both classes' posts
	 * under the kindergarten's name with its shortcuts; the website (recruiting off) opens its page on the stand-in.
	 */
	@Test
	public void allClassesRowShowsTheKindergartenAfterAClassPick() throws Exception {
		com.google.gson.JsonObject teacher = home.server.signedIn("13800000077", "MrLu", "secret77");
		for (String name : new String[] {"Rose Class", "Lily Class"}) {
			String checkin = home.server.call("stub/class/add", "kindergartenid", home.kindergartenId, "mobile", "13800000077",
					"name", name, "roleid", "3").get("checkinid").getAsString();
			home.server.callAs(teacher, "teacher/timelineadd", "checkinid", checkin, "content", name + " went out", "style", "1", "type", "2");
		}
		Activity main = home.start(com.ralvodor.fragment.ClassGuideFragmentAty.class,
				new Intent(RuntimeEnvironment.getApplication(), com.ralvodor.fragment.ClassGuideFragmentAty.class));
		android.widget.ExpandableListView drawer = main.findViewById(R.id.slide_class_list);
		TestServer.waitFor(STEP, () -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > 0);
		HomeFixture.openDrawer(main);
		ListView classes = drawer.findViewById(R.id.lv_teach_class);
		Finger.tap(classes.getChildAt(1).findViewById(R.id.tv_teach_class_name)); // Lily Class, by its name
		TestServer.waitFor(STEP, () -> "Lily Class".equals(KindergartenDataManager.getInstance().currentClass.className));
		drawer.getExpandableListAdapter().getGroupView(0, false, null, drawer).findViewById(R.id.tv_all_life).performClick();
		final Intent[] next = new Intent[1];
		TestServer.waitFor(STEP, () -> (next[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null
				&& ClassTimelineListActivity.class.getName().equals(next[0].getComponent().getClassName()));
		Activity timeline = home.start(ClassTimelineListActivity.class, next[0]);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(timeline, "Rose Class went out") && HomeFixture.shows(timeline, "Lily Class went out"));
		assertEquals("Little Stars Kindergarten", ((TextView) timeline.findViewById(R.id.textClassName)).getText().toString());
		String page = tap(timeline, R.string.item_mobile_web).getStringExtra("weburl");
		assertEquals(page, "/page/website", android.net.Uri.parse(page).getPath());
	}
}
