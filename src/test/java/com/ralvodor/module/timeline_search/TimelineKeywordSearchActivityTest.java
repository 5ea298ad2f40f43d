package com.ralvodor.module.timeline_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.home.HomeFixture;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Searching my timeline by a keyword shows only my posts that hold it, and keeps the keyword in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineKeywordSearchActivityTest {

	@Rule
	public final HomeFixture home = new HomeFixture();

	@Test
	public void keywordFindsMyMatchingPosts() throws Exception {
		home.post("The kite festival was windy");
		home.post("Lunch was noodles");
		CheckinClassBean checkin = new CheckinClassBean();
		checkin.checkinid = home.checkinId;
		checkin.classid = home.classId;
		checkin.kindergartenid = home.kindergartenId;
		checkin.classname = "Sunflower Class";
		// As ClassTimelineListActivity's search bar opens it (my posts).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelineKeywordSearchActivity.class)
				.putExtra("Timeline_Style_Key", 2).putExtra("checkin", checkin);
		final Activity activity = home.start(TimelineKeywordSearchActivity.class, intent);
		EditText search = activity.findViewById(com.ralvodor.wallet.R.id.edit_content);
		search.setText("kite");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "The kite festival was windy"));
		assertFalse(HomeFixture.shows(activity, "Lunch was noodles"));
		assertEquals("kite", KeywordHistoryHelper.queryKeywords(activity, true).get(0).keyword);
	}
}
