package com.ralvodor.bigimage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.PublishFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.ArrayList;

/** P4: a class post's pictures open full screen at the one tapped, and the pager walks through them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BigImageActivityTest {

	private PublishFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new PublishFixture("13800000087");
	}

	@After
	public void tearDown() {
		fixture.close();
	}

	@Test
	public void thePostsPicturesOpenAtTheTappedOneAndPageThrough() throws Exception {
		ArrayList<String> pics = new ArrayList<>();
		for (String name : new String[] {"kite.png", "picnic.png", "song.png"}) {
			byte[] bytes = Files.readAllBytes(PublishFixture.photo(name, 0xff336699).toPath());
			pics.add(fixture.server.server.url() + fixture.upload(name, "image/png", bytes).replaceFirst("^/", ""));
		}
		// As the class feed opens a post's second picture (ClassChatMediaHelper.openBigImage).
		Bundle bundle = new Bundle();
		bundle.putSerializable("pics", pics);
		bundle.putInt("position", 1);
		bundle.putString("unique_id", "3001");
		bundle.putString("content", "Kite day");
		bundle.putBoolean("ishuati", false);
		bundle.putString("rid", "3001");
		bundle.putBoolean("isClassChatList", true);
		BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class).putExtras(bundle)).setup().get();
		TextView title = activity.findViewById(R.id.txt_title);
		ViewPager pager = activity.findViewById(R.id.hackyViewPager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());

		pager.setCurrentItem(2);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> "3/3".contentEquals(title.getText()));
		pager.setCurrentItem(0);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> "1/3".contentEquals(title.getText()));
	}
}
