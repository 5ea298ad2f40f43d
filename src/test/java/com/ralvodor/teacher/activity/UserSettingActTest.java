package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** My profile screen renames me and saves my address on the server; a too-short name is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSettingActTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000041", "Ms Sun", "secret41");

	private JsonObject profile() throws Exception {
		return teacher.call("stub/profile");
	}

	/** Opened as the Mine tab's header does: with the member info it loaded. */
	private UserSettingAct open() throws Exception {
		MemberInfoParseBean info = new com.google.gson.Gson().fromJson(
				teacher.call("teacher/memberinfo").toString(), MemberInfoParseBean.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSettingAct.class).putExtra("infoBean", (android.os.Parcelable) info);
		return Robolectric.buildActivity(UserSettingAct.class, intent).setup().get();
	}

	@Test
	public void renameAndAddressReachTheServer() throws Exception {
		UserSettingAct profile = open();
		TextView name = profile.findViewById(R.id.rel_userhome_name).findViewById(R.id.tv_right);
		assertEquals("Ms Sun", name.getText().toString());
		android.view.View nameTitle = com.ralvodor.stubserver.MessagesFixture.findText(profile.findViewById(R.id.rel_userhome_name), profile.getString(R.string.userhome_name));
		assertTrue("the name row shows its title", nameTitle != null && nameTitle.isShown());
		ShadowActivity shadow = shadowOf(profile);

		profile.findViewById(R.id.rel_userhome_name).performClick();
		Intent rename = shadow.getNextStartedActivityForResult().intent;
		assertEquals(UserHomeNameAty.class.getName(), rename.getComponent().getClassName());
		UserHomeNameAty editor = Robolectric.buildActivity(UserHomeNameAty.class, rename).setup().get();
		assertEquals("Ms Sun", ((EditText) editor.findViewById(R.id.edit_content)).getText().toString());
		((EditText) editor.findViewById(R.id.edit_content)).setText("Sun Laoshi");
		editor.findViewById(com.ralvodor.wallet.R.id.btn_right_most).performClick();
		waitFor(editor::isFinishing);
		assertEquals(999, shadowOf(editor).getResultCode());
		shadow.receiveResult(rename, 999, shadowOf(editor).getResultIntent());
		assertEquals("Sun Laoshi", name.getText().toString());
		assertEquals("Sun Laoshi", profile().get("name").getAsString());

		profile.findViewById(R.id.relAddressInfo).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AddressProvinceAct.class.getName(), pick.getComponent().getClassName());
		shadow.receiveResult(pick, 999, new Intent().putExtra("pid", "11").putExtra("cid", "1101"));
		TextView address = profile.findViewById(R.id.relAddressInfo).findViewById(R.id.tv_right);
		waitFor(() -> "北京 北京市".equals(address.getText().toString()));
		assertEquals(11, SharedPrefs.getInt("province", -1));
		assertEquals(1101, SharedPrefs.getInt("city", -1));
		JsonObject stored = profile();
		assertEquals("11", stored.get("province").getAsString());
		assertEquals("1101", stored.get("city").getAsString());
	}

	@Test
	public void oneLetterNameIsRefused() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeNameAty.class).putExtra("username", "Ms Sun");
		UserHomeNameAty editor = Robolectric.buildActivity(UserHomeNameAty.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.edit_content)).setText("S");
		editor.findViewById(com.ralvodor.wallet.R.id.btn_right_most).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(editor.getString(R.string.homename_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertEquals("Ms Sun", profile().get("name").getAsString());
	}

	@Test
	public void croppedAvatarBecomesMyPhoto() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.io.File photo = new java.io.File(app.getCacheDir(), "face.jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		UserSettingAct profile = open();

		// The picker, opened to change the avatar, hands the chosen picture to the crop screen like this.
		Intent crop = new Intent(app, com.ralvodor.avatarclip.ClipImgActivity.class).putExtra("path", photo.getAbsolutePath())
				.putExtra("isTakePhoto", false).putExtra("isFromLiveCover", false).putExtra("isUploadImageOnly", false);
		com.ralvodor.avatarclip.ClipImgActivity clip = Robolectric.buildActivity(com.ralvodor.avatarclip.ClipImgActivity.class, crop)
				.setup().get();
		assertFalse(clip.isFinishing());
		com.ralvodor.teacher.Finger.tap(clip.findViewById(R.id.btn_sure));
		waitFor(clip::isFinishing);

		String stored = profile().get("photo").getAsString();
		assertTrue(stored, stored.contains("upload/file/"));
		assertEquals(stored, SharedPrefs.getString("photo", ""));
		assertEquals(profile.getString(R.string.userinfo_setting_success), ShadowToast.getTextOfLatestToast());
	}
}
