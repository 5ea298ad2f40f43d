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

	/** A class picked on home while the search is open (ClassTimelineEvent) shows that class's name and posts; the search stays open. */
	@Test
	public void aPickedClassShowsItsNameAndPosts() throws Exception {
		home.post("Sand castles at noon");
		final com.ralvodor.fragment.tab1.KindergartenDataManager classes = com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance();
		final Object before = classes.kindergartenBean;
		classes.requestClassList(false, false);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> classes.kindergartenBean != before && !classes.kindergartens.isEmpty());
		final Activity activity = home.start(TimelineKeywordSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), TimelineKeywordSearchActivity.class));
		com.ralvodor.fragment.tab1.KindergartenListEvent picked = new com.ralvodor.fragment.tab1.KindergartenListEvent();
		picked.kindergarten = classes.kindergartens.get(0);
		picked.kindergartenClass = picked.kindergarten.classes.stream().filter(c -> "Sunflower Class".equals(c.className)).findFirst().get();
		com.ralvodor.event.EventBus.post(new com.ralvodor.event.ClassTimelineEvent(picked));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Sand castles at noon"));
		assertFalse(activity.isFinishing());
		assertEquals("Sunflower Class", ((android.widget.TextView) activity.findViewById(com.ralvodor.teacher.R.id.textClassName)).getText().toString());
	}
}
