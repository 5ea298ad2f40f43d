package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.FreshProcess;
import com.ralvodor.teacher.ProgramRun;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** The address picker lists every province with its cities; the city picked is saved as my address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressPickerTest {

	@Rule
	public final HomeFixture teacher = new HomeFixture();

	/** Taps the list's row that shows the name, scrolled to as a finger scrolls to it. */
	private static void tapRow(Activity screen, String name) {
		ListView list = screen.findViewById(R.id.lv_address);
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
		}
		assertTrue(name + " is not in " + names, names.contains(name));
		int position = list.getHeaderViewsCount() + names.indexOf(name);
		list.setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Finger.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** From the launcher, by finger: Mine → my profile → address → 江苏 → 南京市, stored on the server. */
	@Test
	public void teacherInJiangsuPicksNanjing() throws Exception {
		TestServer.allowWhatTheAppAsks();
		SharedPrefs.putBoolean("hasLogin", true);
		SharedPrefs.putBoolean("SHOW_APP_GUIDE_FLAG_1", true);
		Application app = RuntimeEnvironment.getApplication();
		Activity splash = SignupFixture.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity home = SignupFixture.launch(ProgramRun.next(splash));
		FreshProcess.forgetLastTap();
		Finger.tap(home.findViewById(R.id.rel_tab4));
		waitFor(() -> home.findViewById(R.id.layout_personal) != null
				&& "Ms Chen".equals(((TextView) ((View) home.findViewById(R.id.layout_personal).getParent()).findViewById(com.ralvodor.wallet.R.id.tv_name)).getText().toString()));
		Finger.tap(home.findViewById(R.id.layout_personal));
		Activity profile = SignupFixture.launch(ProgramRun.next(home));

		Finger.tap(profile.findViewById(R.id.relAddressInfo));
		Intent pickProvince = shadowOf(profile).getNextStartedActivityForResult().intent;
		Activity provinces = SignupFixture.launch(pickProvince);
		tapRow(provinces, "江苏");
		Intent pickCity = shadowOf(provinces).getNextStartedActivityForResult().intent;
		Activity cities = SignupFixture.launch(pickCity);
		tapRow(cities, "南京市");
		shadowOf(provinces).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		shadowOf(profile).receiveResult(pickProvince, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());

		TextView address = profile.findViewById(R.id.relAddressInfo).findViewById(R.id.tv_right);
		waitFor(() -> "江苏 南京市".equals(address.getText().toString()));
		JsonObject stored = teacher.call("stub/profile");
		assertEquals("32", stored.get("province").getAsString());
		assertEquals("3201", stored.get("city").getAsString());
	}
}
