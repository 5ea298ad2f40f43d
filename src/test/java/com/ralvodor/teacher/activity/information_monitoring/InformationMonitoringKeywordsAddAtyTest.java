package com.ralvodor.teacher.activity.information_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A custom keyword of 1 to 6 characters joins the choice; an empty one is refused with a tip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationMonitoringKeywordsAddAtyTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static InformationMonitoringKeywordsEvent emptyChoice() {
		InformationMonitoringKeywordsEvent event = new InformationMonitoringKeywordsEvent();
		event.customKeywords = new ArrayList<>();
		event.firstCategoryKeywords = new ArrayList<>();
		event.secondCategoryKeywords = new ArrayList<>();
		event.thirdCategoryKeywords = new ArrayList<>();
		event.fourthCategoryKeywords = new ArrayList<>();
		return event;
	}

	private InformationMonitoringKeywordsAddAty open(InformationMonitoringKeywordsEvent event, String typed) {
		Intent intent = new Intent(app, InformationMonitoringKeywordsAddAty.class).putExtra("KEYWORDS_EVENT", event);
		InformationMonitoringKeywordsAddAty activity = Robolectric.buildActivity(InformationMonitoringKeywordsAddAty.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.edit_content)).setText(typed);
		activity.findViewById(R.id.btn_commit).performClick();
		return activity;
	}

	@Test
	public void newKeywordJoinsTheCustomKeywords() {
		InformationMonitoringKeywordsEvent event = emptyChoice();
		InformationMonitoringKeywordsAddAty activity = open(event, "打人");
		assertTrue(activity.isFinishing());
		assertEquals(1, event.customKeywords.size());
		assertEquals("打人", event.customKeywords.get(0).keyword);
	}

	@Test
	public void emptyKeywordIsRefused() {
		InformationMonitoringKeywordsEvent event = emptyChoice();
		InformationMonitoringKeywordsAddAty activity = open(event, "  ");
		assertFalse(activity.isFinishing());
		assertEquals(app.getString(R.string.information_monitoring_management_key_words_add_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(event.customKeywords.isEmpty());
	}
}
