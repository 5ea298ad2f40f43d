package com.ralvodor.module.setting.view;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The about screen asks the server for the latest version as it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutBeiliaoAtyTest {

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), true);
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

	/** A newer release the server offers shows the badge; the version check's dialog downloads its package. */
	@Test
	public void newerReleaseIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "a newer package".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("dir", "release")
				.addFormDataPart("file", "teacher.apk", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), apk)).build();
		String address;
		try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.server.url() + "upload").post(body).build()).execute()) {
			address = new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("url").getAsString();
		}
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		server.server.publishRelease(Integer.MAX_VALUE, "99.0.0", address, "Version 99", "Faster photo uploads.");

		org.robolectric.android.controller.ActivityController<AboutBeiliaoAty> controller = Robolectric.buildActivity(AboutBeiliaoAty.class).setup();
		AboutBeiliaoAty activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.tv_circle_dot).getVisibility() == android.view.View.VISIBLE);
		activity.findViewById(R.id.frameUpdateCheck).performClick();
		((com.ralvodor.view.dialog.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).okButton.performClick();
		java.io.File downloaded = new java.io.File(com.ralvodor.util.StorageUtils.getRootDir() + "/beiliaoteacher99.0.0.apk");
		waitFor(downloaded::exists);
		org.junit.Assert.assertArrayEquals(apk, java.nio.file.Files.readAllBytes(downloaded.toPath()));
		downloaded.delete();
		controller.pause().stop().destroy();
	}
}
