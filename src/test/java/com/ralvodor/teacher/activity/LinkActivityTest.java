package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.IntentUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** An external ikidsapp:// link goes through the splash; a signed-in teacher gets home, then the link's screen (or the splash ad's page). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinkActivityTest {

	@Rule
	public final HomeFixture home = new HomeFixture();

	@Before
	public void setUp() throws Exception {
		// as MyApplication.onCreate does
		IntentUtils.setLinkHandler(new AppLinkOptions());
		SharedPrefs.putBoolean("hasLogin", true);
		SharedPrefs.putBoolean("SHOW_APP_GUIDE_FLAG_1", true);
	}

	/** The splash that the link's screen (LinkActivity) hands the link to. */
	private Activity splashFor(String link) {
		Activity forward = home.start(LinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))
				.setClass(RuntimeEnvironment.getApplication(), LinkActivity.class));
		Intent welcome = shadowOf(forward).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		return home.start(WelcomeActivity.class, welcome);
	}

	@Test
	public void linkOpensHomeThenItsScreen() throws Exception {
		Activity splash = splashFor("ikidsapp://manageNotice?kid=" + home.kindergartenId + "&classId=" + home.classId + "&className=Sun");
		// the newest start comes first: the link's screen, opened after home
		Intent[] linked = new Intent[1];
		TestServer.waitFor(java.time.Duration.ofMillis(500), () -> (linked[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals("com.ralvodor.module.notification.NotificationTabActivity", linked[0].getComponent().getClassName());
		assertEquals(home.kindergartenId, linked[0].getStringExtra("kid"));
		assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** A link whose action the app doesn't know opens home once and starts nothing more (no way back to the splash). */
	@Test
	public void unknownActionOpensHomeOnly() throws Exception {
		Activity splash = splashFor("ikidsapp://noSuchAction");
		Intent[] started = new Intent[1];
		TestServer.waitFor(java.time.Duration.ofMillis(500), () -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		TestServer.settle(1000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", started[0].getComponent().getClassName());
	}

	/** A splash ad the server holds shows at the start; a tap on it opens its page on top of home. */
	@Test
	public void splashAdOpensItsPage() throws Exception {
		SharedPrefs.putBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", true);
		// its picture: one the stand-in serves (a picture code)
		String cover = home.server.server.url() + "bm/api/averify/captcha/" + home.server.call("bm/api/averify/getCaptchaId", "mobile", "",
				"bizType", "2").getAsJsonObject("extData").get("captchaId").getAsString();
		home.server.server.addBootImage(cover, "https://example.invalid/spring-fair");
		Activity splash = home.start(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		android.widget.ImageView ad = splash.findViewById(com.ralvodor.teacher.R.id.remote_ad);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> ad.getDrawable() != null);
		ad.performClick();
		Intent page = shadowOf(splash).getNextStartedActivity();
		assertEquals("https://example.invalid/spring-fair", page.getStringExtra("weburl"));
		assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** A splash ad that is a video plays it over the splash. */
	@Test
	public void splashVideoPlays() throws Exception {
		SharedPrefs.putBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", true);
		String video = home.server.server.url() + "splash.mp4";
		home.server.server.addBootImage(video, "https://example.invalid/spring-fair", 1);
		Activity splash = home.start(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		android.widget.VideoView player = splash.findViewById(com.ralvodor.teacher.R.id.videoView);
		// played, or the splash gave up on its ad and went on
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> shadowOf(player).getVideoURIString() != null || shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(video, shadowOf(player).getVideoURIString());
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
	}

	/** A phone-sized splash picture (540x960) leaves the skip label room; a finger on it skips the ad: home opens, no ad page. */
	@Test
	public void skipLabelSkipsASplashSizedAd() throws Exception {
		SharedPrefs.putBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", true);
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(540, 960, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		home.server.server.addBootImage(home.upload("splash.png", "image/png", png.toByteArray()), "https://example.invalid/spring-fair");
		Activity splash = home.start(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		android.widget.TextView skip = splash.findViewById(com.ralvodor.teacher.R.id.tv_ad_skip);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> skip.getText().toString().startsWith("Skip"));
		com.ralvodor.teacher.Finger.tap(skip);
		assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
