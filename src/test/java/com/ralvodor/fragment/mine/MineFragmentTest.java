package com.ralvodor.fragment.mine;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.FreshProcess;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.webview.WebviewAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.data.prefs.SharedPrefs;

/** The home screen's mine tab shows my name from the server; its header opens my profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineFragmentTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000051", "Ms Zhou", "secret51");

	@Before
	public void setUp() {
		// Each test is a fresh start of the program; the tab bar's double-tap guard is process-wide and
		// counts on the test clock, which starts again with every test.
		FreshProcess.forgetLastTap();
		TestServer.allowWhatTheAppAsks();
	}

	@After
	public void tearDown() {
		FreshProcess.forgetLastTap();
	}

	private ClassGuideFragmentAty mineTab() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class).putExtra("Class", "ClassHome");
		ClassGuideFragmentAty activity = teacher.start(ClassGuideFragmentAty.class, intent);
		activity.findViewById(R.id.rel_tab4).performClick();
		waitFor(() -> activity.findViewById(R.id.layout_personal) != null);
		return activity;
	}

	@Test
	public void mineTabShowsMeAndOpensMyProfile() throws Exception {
		ClassGuideFragmentAty activity = mineTab();
		TextView name = ((android.view.View) activity.findViewById(R.id.layout_personal).getParent()).findViewById(com.ralvodor.wallet.R.id.tv_name);
		waitFor(() -> "Ms Zhou".equals(name.getText().toString()));

		activity.findViewById(R.id.layout_personal).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent profile = shadow.getNextStartedActivity();
		assertEquals(UserSettingAct.class.getName(), profile.getComponent().getClassName());
	}

	/** Mine → help opens the stand-in's help page; its JS bridge call opens the free-call centre. */
	@Test
	public void helpPageCallsTheFreeCallCentre() throws Exception {
		// signed in, as after the app's sign-in
		SharedPrefs.putBoolean("hasLogin", true);
		ClassGuideFragmentAty activity = mineTab();
		// the session start (teacher/restart) has been answered
		waitFor(() -> !SharedPrefs.getString("EXPIRATION_KEY", "").isEmpty());
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.layout_help).performClick();
		WebviewAct page = Robolectric.buildActivity(WebviewAct.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
		((WebviewAct) shadowOf(web).getJavascriptInterface(WebviewAct.BEILIAO)).isLuckey();
		assertEquals(FreeCallCenterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void creditsOpenOnlyForACertifiedTeacher() throws Exception {
		ClassGuideFragmentAty activity = mineTab();
		ShadowActivity shadow = shadowOf(activity);
		shadow.clearNextStartedActivities();
		activity.findViewById(R.id.layout_credit).performClick();
		assertEquals(activity.getString(R.string.beiliao_point_no_permission), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadow.getNextStartedActivity());

		SharedPrefs.putInt("CERTIFIED_TEACHER", 1);
		activity.findViewById(R.id.layout_credit).performClick();
		assertEquals(com.ralvodor.module.integral.activity.IntegralTaskActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void publishedCoursesShowAndApplyingNeedsItsPage() throws Exception {
		String drawing = teacher.server.server.url() + "page/course-drawing";
		teacher.server.call("stub/course/add", "name", "Drawing for little ones", "cover", "upload/file/c1.jpg", "link", drawing);
		teacher.server.call("stub/course/add", "name", "Songs in class", "cover", "upload/file/c2.jpg", "link", "");
		teacher.server.call("stub/course/pages", "helpApply", "", "courseHomeUrl", teacher.server.server.url() + "page/course-home");
		ClassGuideFragmentAty activity = mineTab();
		android.view.View header = (android.view.View) activity.findViewById(R.id.layout_personal).getParent();
		android.support.v7.widget.RecyclerView grid = ((pull.pullableview.RefreshLayout) activity.findViewById(R.id.refresh_layout)).getRecyclerView();
		// The grid holds the header, one card per course and the footer.
		android.support.v7.widget.RecyclerView.Adapter cards = grid.getAdapter();
		waitFor(() -> cards.getItemCount() == 4);
		assertEquals(android.view.View.VISIBLE, header.findViewById(R.id.layout_course).getVisibility());
		java.util.List<String> titles = new java.util.ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			android.support.v7.widget.RecyclerView.ViewHolder holder = cards.createViewHolder(grid, cards.getItemViewType(i));
			cards.bindViewHolder(holder, i);
			titles.add(((TextView) holder.itemView.findViewById(com.ralvodor.wallet.R.id.tv_title)).getText().toString());
		}
		assertTrue(titles.toString(), titles.contains("Drawing for little ones") && titles.contains("Songs in class"));
		// the course home's cards: the same two courses
		android.support.v7.widget.RecyclerView home = header.findViewById(R.id.rv_courses);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getItemCount() == 2);
		// a tap on a card opens its course's page
		shadowOf(activity).clearNextStartedActivities();
		FreshProcess.forgetLastTap(); // (a person's taps are more than the tap guard's 800 ms apart)
		Finger.tap(home.getChildAt(0));
		assertEquals(drawing, shadowOf(activity).getNextStartedActivity().getStringExtra("weburl"));

		header.findViewById(R.id.tv_course_apply_for).performClick();
		assertEquals(activity.getString(R.string.mine_course_apply_for_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Once the server's staff publish the page for applying to teach a course, "apply" opens it. */
	@Test
	public void applyingOpensThePublishedApplyPage() throws Exception {
		String apply = teacher.server.server.url() + "page/course-apply";
		teacher.server.call("stub/course/pages", "helpApply", apply, "courseHomeUrl", "");
		ClassGuideFragmentAty activity = mineTab();
		android.view.View header = (android.view.View) activity.findViewById(R.id.layout_personal).getParent();
		shadowOf(activity).clearNextStartedActivities();
		waitFor(() -> {
			header.findViewById(R.id.tv_course_apply_for).performClick();
			Intent page = shadowOf(activity).getNextStartedActivity();
			return page != null && apply.equals(page.getStringExtra("weburl"));
		});
	}

	@Test
	public void profileUpdateEventBringsTheNewNameToTheTab() throws Exception {
		ClassGuideFragmentAty activity = mineTab();
		TextView name = ((android.view.View) activity.findViewById(R.id.layout_personal).getParent()).findViewById(com.ralvodor.wallet.R.id.tv_name);
		waitFor(() -> "Ms Zhou".equals(name.getText().toString()));
		teacher.call("teacher/userupdate", "name", "Zhou Laoshi");

		com.ralvodor.event.EventBus.post(new com.ralvodor.event.ProfileUpdateEvent());
		waitFor(() -> "Zhou Laoshi".equals(name.getText().toString()));
	}
}
