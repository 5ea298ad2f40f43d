package com.ralvodor.module.freecall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The call screen's answers to a caller out of minutes and to a number that cannot be called. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCallActivityTest {

	@Rule
	public final FreeCallFixture fixture = new FreeCallFixture();

	@Before
	public void setUp() throws Exception {
		// the call screen's waves repeat for ever: frames wait for the clock, which waitFor moves by a frame
		ShadowChoreographer.setPaused(true);
	}

	private FreeCallActivity call(String name, String mobile) {
		FreeCallContactBean contact = new FreeCallContactBean();
		contact.name = name;
		contact.mobile = mobile;
		return Robolectric.buildActivity(FreeCallActivity.class, new Intent().putExtra("FREE_CALL_ACTION", contact)).setup().get();
	}

	@Test
	public void outOfMinutesOffersTheExchangeOfPoints() throws Exception {
		fixture.server.call("stub/freecall/grant", "mobile", FreeCallFixture.CALLER, "minutes", "0");
		FreeCallActivity activity = call("Mr Qian", FreeCallFixture.CALLEE);
		TestServer.waitFor(java.time.Duration.ofMillis(17), () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.free_call_run_out_tip2), dialog.getContentText().getText().toString());
		dialog.okButton.performClick();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(BeiliaoPointActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("freecall", next.getStringExtra("from"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNumberThatIsNoMobileFailsAndCostsNothing() throws Exception {
		fixture.server.call("stub/freecall/grant", "mobile", FreeCallFixture.CALLER, "minutes", "5");
		FreeCallActivity activity = call("Office", "02012345");
		final TextView message = activity.findViewById(R.id.tv_message);
		TestServer.waitFor(java.time.Duration.ofMillis(17), () -> activity.getString(R.string.freecall_fail).equals(message.getText().toString()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_free_call_bottom_error).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rel_free_call_bottom_normal).getVisibility());
		activity.findViewById(R.id.btn_error).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(5, fixture.query().get("remaining_time").getAsInt());
	}
}
