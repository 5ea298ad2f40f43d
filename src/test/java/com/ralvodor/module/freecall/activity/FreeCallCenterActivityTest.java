package com.ralvodor.module.freecall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.view.RoundProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** The free-call centre shows the minutes left and the people called; a call costs its minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCallCenterActivityTest {

	@Rule
	public final FreeCallFixture fixture = new FreeCallFixture();

	@Test
	public void callFromTheCentreCostsAMinuteAndListsTheCallee() throws Exception {
		fixture.server.call("stub/freecall/grant", "mobile", FreeCallFixture.CALLER, "minutes", "30");
		FreeCallCenterActivity centre = Robolectric.buildActivity(FreeCallCenterActivity.class).setup().get();
		final ListView list = centre.findViewById(R.id.lv_friend);
		TestServer.waitFor(() -> list.getAdapter() != null);
		final RoundProgressBar minutes = centre.findViewById(R.id.free_calll_round_progress);
		assertEquals(30, minutes.getMax());
		assertEquals(1, list.getAdapter().getCount()); // the header alone: nobody called yet

		// the call screen's waves repeat for ever: frames now wait for the clock, which this test never moves
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		// the profile starts the call screen with the contact it shows
		FreeCallContactBean callee = new FreeCallContactBean();
		callee.name = "Mr Qian";
		callee.mobile = FreeCallFixture.CALLEE;
		callee.memberid = fixture.calleeId;
		ActivityController<FreeCallActivity> call = Robolectric.buildActivity(FreeCallActivity.class,
				new Intent().putExtra("FREE_CALL_ACTION", callee)).setup();
		TestServer.waitFor(java.time.Duration.ofMillis(17), () -> call.get().findViewById(R.id.img_cancel_call).isClickable());
		Finger.tap(call.get().findViewById(R.id.img_cancel_call));
		TestServer.waitFor(java.time.Duration.ofMillis(17), () -> call.get().isFinishing());

		centre.onEvent(new com.ralvodor.bean.FreeCallHandUpEvent());
		TestServer.waitFor(java.time.Duration.ofMillis(17), () -> minutes.getMax() == 29);
		assertEquals(2, list.getAdapter().getCount());
		FreeCallContactBean shown = (FreeCallContactBean) list.getAdapter().getItem(1);
		assertEquals("Mr Qian", shown.name);
		assertEquals(FreeCallFixture.CALLEE, shown.mobile);
	}

	/** On a first start the contacts prompt comes up; a grant there loads the centre. */
	@Test
	public void aGrantInTheContactsPromptLoadsTheCentre() throws Exception {
		fixture.server.call("stub/freecall/grant", "mobile", FreeCallFixture.CALLER, "minutes", "30");
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
		FreeCallCenterActivity centre = Robolectric.buildActivity(FreeCallCenterActivity.class).setup().get();
		android.app.Fragment prompt = centre.getFragmentManager().findFragmentByTag("com.ralvodor.permission.request");
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		prompt.onRequestPermissionsResult(0x7e11, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {0});
		final ListView list = centre.findViewById(R.id.lv_friend);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(30, ((RoundProgressBar) centre.findViewById(R.id.free_calll_round_progress)).getMax());
	}

	@Test
	public void withoutMinutesTheLuckyDrawOpens() throws Exception {
		FreeCallCenterActivity centre = Robolectric.buildActivity(FreeCallCenterActivity.class).setup().get();
		TestServer.waitFor(centre::isFinishing);
		Intent next = Shadows.shadowOf(centre).getNextStartedActivity();
		assertEquals(WebviewAct.class.getName(), next.getComponent().getClassName());
		assertEquals(centre.getString(R.string.freecall_lucky_url), next.getStringExtra("weburl"));
	}

	@Test
	public void anUncertifiedTeacherIsTurnedAway() throws Exception {
		SharedPrefs.putInt("CERTIFIED_TEACHER", 0);
		FreeCallCenterActivity centre = Robolectric.buildActivity(FreeCallCenterActivity.class).setup().get();
		assertTrue(centre.isFinishing());
		assertEquals(centre.getString(R.string.freecall_no_permission), ShadowToast.getTextOfLatestToast());
	}
}
