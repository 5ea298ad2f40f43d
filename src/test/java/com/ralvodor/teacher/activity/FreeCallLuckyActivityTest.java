package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.module.freecall.activity.FreeCallFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.view.RoundProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import app.data.prefs.SharedPrefs;

/** The lucky draw (nothing starts this screen: opened directly): its page, then the free-call centre with the minutes won. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCallLuckyActivityTest {

	@Rule
	public final FreeCallFixture fixture = new FreeCallFixture();

	@Test
	@SuppressWarnings("unchecked")
	public void theDrawsPageOpensAndAWinOpensTheCentre() throws Exception {
		ActivityController<FreeCallLuckyActivity> lucky = Robolectric.buildActivity(FreeCallLuckyActivity.class).setup();
		assertEquals(lucky.get().getString(R.string.freecall_lucky),
				((TextView) lucky.get().findViewById(R.id.title_bar_center_text)).getText().toString());
		Intent page = Shadows.shadowOf(lucky.get()).getNextStartedActivity();
		assertEquals(WebviewAct.class.getName(), page.getComponent().getClassName());
		assertEquals(lucky.get().getString(R.string.freecall_lucky_url), page.getStringExtra("weburl"));
		HashMap<String, String> parm = (HashMap<String, String>) page.getSerializableExtra("WebViewParm");
		assertEquals(SharedPrefs.getString("openid", ""), parm.get("openid"));
		assertEquals(SharedPrefs.getString("accesstoken", ""), parm.get("accesstoken"));
		assertEquals("1", parm.get("clientid"));
		assertTrue(lucky.get().getParm().contains("openid=" + SharedPrefs.getString("openid", "")));

		// the draw gives minutes on the server; the page then tells the screen
		fixture.server.call("stub/freecall/grant", "mobile", FreeCallFixture.CALLER, "minutes", "20");
		lucky.get().isLuckey();
		ActivityController<FreeCallCenterActivity> centre = Robolectric.buildActivity(FreeCallCenterActivity.class,
				Shadows.shadowOf(lucky.get()).getNextStartedActivity()).setup();
		RoundProgressBar minutes = centre.get().findViewById(R.id.free_calll_round_progress);
		TestServer.waitFor(() -> minutes.getMax() == 20);
		centre.close();
		lucky.close();
	}
}
