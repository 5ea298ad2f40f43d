package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.MembersFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A class's settings: its name, and leaving the class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreActivityTest {

	@Rule
	public final MembersFixture fixture = new MembersFixture();

	/** The class as the class page hands it to the settings. */
	private CheckinClassBean joinClass(String isManager) throws Exception {
		JsonObject added = fixture.server.call("stub/class/add", "kindergartenid", fixture.kindergartenId, "name",
				"Class A", "mobile", "13800000031", "is_manager", isManager);
		CheckinClassBean classInfo = new CheckinClassBean();
		classInfo.checkinid = added.get("checkinid").getAsString();
		classInfo.classid = added.get("classid").getAsString();
		classInfo.kindergartenid = fixture.kindergartenId;
		classInfo.classname = "Class A";
		classInfo.nick = "Ms Wang";
		classInfo.is_manager = isManager;
		return classInfo;
	}

	private MoreActivity openSettings(CheckinClassBean classInfo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
				.putExtra("classInfo", classInfo).putExtra("showDaka", false);
		return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
	}

	/** The class names in the teacher's check-in list on the server. */
	private JsonArray classes() throws Exception {
		return fixture.call("teacher/checkin/v2/list").getAsJsonArray("kindergartens").get(0).getAsJsonObject()
				.getAsJsonArray("classes");
	}

	/** The class the home made current once it has applied the pick in its class drawer (it waits 200 ms). */
	private static CheckinClassBean picked() throws Exception {
		TestServer.settle(java.time.Duration.ofMillis(100), 500);
		return KindergartenDataManager.getInstance().currentClass.checkinInfo;
	}

	/**
	 * From home: a class picked in the class drawer is the one its settings change. The teacher renames
	 * a class of the kindergarten she manages, then leaves the class she teaches in another one.
	 */
	@Test
	public void classesPickedInTheDrawerAreRenamedAndLeft() throws Exception {
		TestServer.allowWhatTheAppAsks();
		joinClass("0");
		fixture.server.register("13800000032", "Mr Zhou", "secret32");
		String moon = fixture.server.callAs(fixture.server.signIn("13800000032", "secret32"), "teacher/kindergarten/create",
				"name", "Moon Kindergarten").get("kindergartenid").getAsString();
		fixture.server.call("stub/class/add", "kindergartenid", moon, "name", "Class B", "mobile", "13800000031", "roleid", "3");
		ExpandableListView drawer = fixture.start(ClassGuideFragmentAty.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class)).findViewById(R.id.slide_class_list);
		waitFor(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() == 2);

		drawer.getExpandableListAdapter().getChildView(0, 0, false, null, drawer).findViewById(R.id.view_item_class).performClick();
		MoreActivity more = openSettings(picked());
		more.findViewById(R.id.rel_edit_classname).performClick();
		Intent editIntent = shadowOf(more).getNextStartedActivity();
		final ClassEditNameAty edit = Robolectric.buildActivity(ClassEditNameAty.class, editIntent).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.edit_content);
		assertEquals("Class A", name.getText().toString());
		name.setText("Sunflowers");
		edit.findViewById(R.id.right_btn).performClick();
		waitFor(edit::isFinishing);
		assertEquals(edit.getString(R.string.classname_update_success), ShadowToast.getTextOfLatestToast());
		shadowOf(more).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Sunflowers", ((TextView) more.findViewById(R.id.tv_show_cname)).getText().toString());

		ListView taught = drawer.getExpandableListAdapter().getGroupView(1, false, null, drawer).findViewById(R.id.lv_teach_class);
		taught.getAdapter().getView(0, null, taught).findViewById(R.id.view_item_teach_class).performClick();
		more = openSettings(picked());
		more.findViewById(R.id.tv_class_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_exit).performClick();
		Intent logoutIntent = shadowOf(more).getNextStartedActivity();
		assertEquals(ClassLogoutAty.class.getName(), logoutIntent.getComponent().getClassName());
		final ClassLogoutAty logout = Robolectric.buildActivity(ClassLogoutAty.class, logoutIntent).setup().get();
		logout.findViewById(R.id.btnClassLogout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(logout.getString(R.string.class_logout_teacher_show),
				((ConfirmDialog) confirm).getContentText().getText().toString());
		((ConfirmDialog) confirm).okButton.performClick();
		waitFor(logout::isFinishing);
		JsonArray kindergartens = fixture.call("teacher/checkin/v2/list").getAsJsonArray("kindergartens");
		assertEquals(1, kindergartens.size());
		assertEquals("Sunflowers", classes().get(0).getAsJsonObject().get("classname").getAsString());
	}

	@Test
	public void aNameThatIsEmptyUnchangedOrTooShortIsNotSent() throws Exception {
		MoreActivity more = openSettings(joinClass("1"));
		more.findViewById(R.id.rel_edit_classname).performClick();
		ClassEditNameAty edit = Robolectric.buildActivity(ClassEditNameAty.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.edit_content);
		android.view.View sure = edit.findViewById(R.id.right_btn);
		Finger.tap(sure);
		assertEquals(edit.getString(R.string.classname_err2), ShadowToast.getTextOfLatestToast());
		Finger.tap(name);
		Finger.tap(edit.findViewById(R.id.btn_cancel));
		Finger.tap(sure);
		assertEquals(edit.getString(R.string.classname_err1), ShadowToast.getTextOfLatestToast());
		name.append("A");
		Finger.tap(sure);
		assertEquals(edit.getString(R.string.classname_err3), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("Class A", classes().get(0).getAsJsonObject().get("classname").getAsString());
		Finger.tap(edit.findViewById(R.id.text_back));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void theManagerCannotLeave() throws Exception {
		MoreActivity more = openSettings(joinClass("1"));
		more.findViewById(R.id.tv_class_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_exit).performClick();
		ClassLogoutAty logout = Robolectric.buildActivity(ClassLogoutAty.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		logout.findViewById(R.id.btnClassLogout).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		if (notice instanceof ConfirmDialog) {
			((ConfirmDialog) notice).okButton.performClick();
		}
		TestServer.settle(300);
		assertFalse(logout.isFinishing());
		assertEquals(1, classes().size());
	}

	/**
	 * The teacher's avatar and name in the class. The avatar picked from the gallery goes through the crop
	 * screen, which the manifest must declare (Robolectric checks it, as a phone does), and comes back drawn at
	 * 400x400. (Alone in this class to open UserInfoActivity: its temp folder is taken once per process, from
	 * the card mounted here.)
	 */
	@Test
	public void teacherSetsTheirAvatarAndNameInTheClass() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).checkActivities(true);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
		gallery.activityInfo = new android.content.pm.ActivityInfo();
		gallery.activityInfo.packageName = "com.android.gallery3d";
		gallery.activityInfo.name = "com.android.gallery3d.Picker";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
				.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
		java.io.File photo = PublishFixture.photo("class_face.png", 0xFF3366CC);
		CheckinClassBean classInfo = joinClass("0");
		MoreActivity more = openSettings(classInfo);
		Finger.tap(more.findViewById(R.id.rel_edit_nick));
		Intent nickIntent = shadowOf(more).getNextStartedActivity();
		final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, nickIntent).setup().get();
		android.widget.ImageView avatar = info.findViewById(R.id.user_avatar);
		avatar.performClick(); // the screen hides its avatar in every mode, so no finger reaches it
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Finger.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(1)); // the album
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		eu.janmuller.android.simplecropimage.CropImage cropper = Robolectric.buildActivity(
				eu.janmuller.android.simplecropimage.CropImage.class, crop).setup().get();
		shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertEquals(400, shown.getWidth());
		assertEquals(400, shown.getHeight());

		EditText note = (EditText) info.findViewById(R.id.note).findViewById(R.id.edit_content);
		android.view.View clear = info.findViewById(R.id.note).findViewById(R.id.btn_cancel);
		Finger.tap(clear);
		Finger.tap(note);
		note.append("Miss Wang");
		Finger.tap(info.findViewById(R.id.right_btn));
		assertEquals(info.getString(R.string.userinfo_err_5), ShadowToast.getTextOfLatestToast());
		Finger.tap(clear);
		note.append("Ms Li");
		Finger.tap(info.findViewById(R.id.right_btn));
		waitFor(info::isFinishing);
		assertEquals(info.getString(R.string.userinfo_update_success), ShadowToast.getTextOfLatestToast());
		shadowOf(more).receiveResult(nickIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("Ms Li", ((TextView) more.findViewById(R.id.tv_show_cMemo)).getText().toString());
		JsonArray members = fixture.call("teacher/checkin/class/parents", "checkinid", classInfo.checkinid)
				.getAsJsonArray("parents");
		assertEquals("Ms Li", members.get(0).getAsJsonObject().get("nick").getAsString());
	}
}
