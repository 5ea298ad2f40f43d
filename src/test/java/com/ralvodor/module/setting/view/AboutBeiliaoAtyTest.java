package com.ralvodor.module.setting.view;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.ralvodor.http.HttpManager;
import com.ralvodor.stubserver.StubServer;
import com.ralvodor.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** U5: the about screen asks the server for the latest version as it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutBeiliaoAtyTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start();
		server.exportConfig();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void versionCheckWithoutNewReleaseSaysLatest() throws Exception {
		AboutBeiliaoAty activity = Robolectric.buildActivity(AboutBeiliaoAty.class).setup().get();
		TextView hint = activity.findViewById(R.id.frameUpdateCheck).findViewById(com.ralvodor.wallet.R.id.tv_right);
		String expected = activity.getString(R.string.setting_version_tip);
		waitFor(() -> expected.contentEquals(hint.getText()));
		assertEquals(expected, hint.getText().toString());

		// Up to date, a tap on the version check offers no download, only says so.
		activity.findViewById(R.id.frameUpdateCheck).performClick();
		assertEquals(activity.getString(R.string.setting_latest_version, com.ralvodor.util.AppUtils2.getVersionName(activity)),
				ShadowToast.getTextOfLatestToast());
	}
}
