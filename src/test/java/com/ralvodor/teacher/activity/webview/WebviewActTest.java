package com.ralvodor.teacher.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.ralvodor.helper.GlobalState;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.data.prefs.SharedPrefs;

/**
 * The in-app web page loads its URL and offers the page the app's JS bridge; a page of the app's own
 * domains may use it, any other page may not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebviewActTest {

	private WebviewAct activity;
	private ShadowWebView page;

	@Before
	public void setUp() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		// the app's own web domains, as the home screen stores them from the server's answer
		GlobalState.classIds = new String[]{"school-app.example"};
	}

	/** Opens the page as AppUtils.openWebViewWithOptions does. */
	private void open(String url) {
		Intent intent = new Intent().putExtra("weburl", url).putExtra("encoded", false).putExtra("hideBar", false);
		activity = Robolectric.buildActivity(WebviewAct.class, intent).setup().get();
		ViewGroup holder = activity.findViewById(R.id.webview);
		page = Shadows.shadowOf((android.webkit.WebView) holder.getChildAt(0));
		// the page fills the screen under the title bar, where a finger reaches it
		Finger.tap(holder);
	}

	@Test
	public void anOwnPageUsesTheBridge() {
		open("https://m.school-app.example/freecall/lucky");
		assertEquals("https://m.school-app.example/freecall/lucky", page.getLastLoadedUrl());
		WebviewAct js = (WebviewAct) page.getJavascriptInterface(WebviewAct.BEILIAO);

		// window.beiliao.isLuckey(): the lucky draw page sends the teacher on to the free-call centre
		js.isLuckey();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(FreeCallCenterActivity.class.getName(), next.getComponent().getClassName());

		// window.beiliao.showConfirmDialog(json): the page's dialog; its OK button calls the page back
		js.showConfirmDialog("{\"content\":{\"text\":\"Leave the draw?\"},\"left_btn\":{\"text\":\"No\"},"
				+ "\"right_btn\":{\"text\":\"Yes\",\"callback_method\":\"onLeave\",\"callback_param\":\"it's ok\"}}");
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("Leave the draw?", dialog.getContentText().getText().toString());
		dialog.okButton.performClick();
		assertEquals("javascript:window.onLeave('it\\'s ok')", page.getLastLoadedUrl());
	}

	/** window.beiliao.contactTeacher(...) on a page opened with no parameter map still opens the teacher list. */
	@Test
	public void anOwnPageOpenedWithoutParametersContactsTeachers() {
		open("https://m.school-app.example/contact");
		((WebviewAct) page.getJavascriptInterface(WebviewAct.BEILIAO)).contactTeacher("", "", "", "");
		assertEquals(com.ralvodor.teacher.activity.AddFromTeacherListAty.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aForeignPageGetsNothingFromTheBridge() {
		open("https://pages.elsewhere.example/free");
		WebviewAct js = (WebviewAct) page.getJavascriptInterface(WebviewAct.BEILIAO);
		js.isLuckey();
		js.showConfirmDialog("{\"content\":{\"text\":\"Pay now?\"}}");
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
