package com.ralvodor.teacher.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.PublishFixture;
import com.ralvodor.util.AppUtils2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A teacher sends a kindergarten notice from the class services: the notice editor page opens with the class preselected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SendNoticeTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000089");

	@Test
	public void theNoticeEditorOpensWithTheShownClassPreselected() throws Exception {
		fixture.addClass("Sunflower Class");
		fixture.addClass("Moon Class");
		Kindergarten kindergarten = fixture.kindergarten();
		Kindergarten.KindergartenClass shown = kindergarten.classes.get(1);
		ActivityController<Activity> home = Robolectric.buildActivity(Activity.class).setup();
		PublishFixture.tapService(home.get(), shown, R.string.item_send_notice);

		Intent open = Shadows.shadowOf(home.get()).getNextStartedActivity();
		assertEquals(WebviewAct.class.getName(), open.getComponent().getClassName());
		String address = open.getStringExtra("weburl");
		String configured = AppUtils2.getConfig(home.get(), "send_notice_url");
		assertTrue(address, configured.length() > 0 && address.startsWith(configured + "?"));
		String preselected = Uri.parse(address).getQueryParameter("defaultClasses");
		assertTrue(preselected, preselected.contains("\"" + shown.checkinInfo.classid + "\"") && preselected.contains(shown.className));
		@SuppressWarnings("unchecked")
		ArrayList<CheckinClassBean> classes = (ArrayList<CheckinClassBean>) open.getSerializableExtra("CheckinClassBeans");
		assertEquals(2, classes.size());
		assertEquals(String.valueOf(kindergarten.type), open.getStringExtra("kid"));

		ActivityController<WebviewAct> page = Robolectric.buildActivity(WebviewAct.class, open).setup();
		ViewGroup holder = page.get().findViewById(R.id.webview);
		assertEquals(address, Shadows.shadowOf((android.webkit.WebView) holder.getChildAt(0)).getLastLoadedUrl());
		page.pause().stop().destroy();
		home.pause().stop().destroy();
	}
}
