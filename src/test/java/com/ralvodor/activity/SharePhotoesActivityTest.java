package com.ralvodor.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** A post shared from its detail as one picture: the share button draws the post and hands the picture on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharePhotoesActivityTest {

	@Test
	public void theShareButtonHandsThePostOnAsOnePicture() throws Exception {
		ClassChatDetailBean post = new ClassChatDetailBean();
		post.nick = "Ms Li";
		post.classname = "Sunflower Class";
		post.createdatetime = "1700000000";
		post.content = "Spring outing";
		post.timelineid = "2001";
		post.pics = new ArrayList<>();
		com.ralvodor.teacher.FreshProcess.reset();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePhotoesActivity.class)
				.putExtra("detailBean", post).putExtra("checkinBean", new CheckinClassBean());
		SharePhotoesActivity screen = Robolectric.buildActivity(SharePhotoesActivity.class, intent).setup().get();
		Finger.tap(screen.findViewById(R.id.btnShare));
		TestServer.waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
		Intent shared = Shadows.shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(picture.toString().startsWith("content://com.ralvodor.teacher.fileprovider/"));
		assertTrue(new File(FileUtil.getDirectory("SharePic"), picture.getLastPathSegment()).length() > 0);
	}
}
