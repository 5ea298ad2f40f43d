package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A contact's remark is saved on the server and handed back; the field takes 10 characters at most. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserShowRemarkAtyTest {

	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000121", "Ms Sun", "secret21");
	private String otherId;

	@Before
	public void setUp() throws Exception {
		otherId = me.server.register("13800000122", "Mr Zhao", "secret22").get("memberid").getAsString();
	}

	private String note() throws Exception {
		return me.call("teacher/userinfo", "targetid", otherId).getAsJsonObject("data").get("note").getAsString();
	}

	private UserShowRemarkAty open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserShowRemarkAty.class).putExtra("targetid", otherId);
		return Robolectric.buildActivity(UserShowRemarkAty.class, intent).setup().get();
	}

	@Test
	public void remarkIsSavedAndHandedBack() throws Exception {
		UserShowRemarkAty activity = open();
		((EditText) activity.findViewById(R.id.edit_content)).setText("乐乐爸爸");
		Finger.tap(activity.findViewById(R.id.btn_right_most));
		waitFor(() -> activity.isFinishing());
		assertEquals("乐乐爸爸", note());
		assertEquals(999, shadowOf(activity).getResultCode());
		assertEquals("乐乐爸爸", shadowOf(activity).getResultIntent().getStringExtra("remark"));
	}

	@Test
	public void remarkIsCutToTenCharacters() throws Exception {
		UserShowRemarkAty activity = open();
		EditText edit = activity.findViewById(R.id.edit_content);
		edit.setText("一二三四五六七八九十一");
		assertEquals("一二三四五六七八九十", edit.getText().toString());
		activity.findViewById(R.id.btn_right_most).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("一二三四五六七八九十", note());
	}
}
