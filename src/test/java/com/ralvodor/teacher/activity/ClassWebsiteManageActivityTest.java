package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvodor.teacher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The class website's management tile lists the site's pages; a row opens that page of the kindergarten in the web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassWebsiteManageActivityTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000088");

	@Test
	public void theBriefRowOpensTheKindergartensBriefPageSignedAsTheTeacher() throws Exception {
		ClassWebsiteActivity website = Robolectric.buildActivity(ClassWebsiteActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassWebsiteActivity.class)
						.putExtra("kidcard", fixture.kindergartenId).putExtra("classNameCard", "Sunny Kindergarten")).setup().get();
		GridView grid = website.findViewById(R.id.gridview);
		Shadows.shadowOf(grid).populateItems();
		grid.getChildAt(0).findViewById(R.id.lin_container).performClick();
		Intent manageIntent = Shadows.shadowOf(website).getNextStartedActivity();
		assertEquals(ClassWebsiteManageActivity.class.getName(), manageIntent.getComponent().getClassName());

		ClassWebsiteManageActivity manage = Robolectric.buildActivity(ClassWebsiteManageActivity.class, manageIntent).setup().get();
		ListView list = manage.findViewById(R.id.list_manage);
		Shadows.shadowOf(list).populateItems();
		assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		PublishFixture.pause();
		View brief = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		brief.performClick();

		Intent page = Shadows.shadowOf(manage).getNextStartedActivity();
		String url = page.getStringExtra("weburl");
		assertTrue(url, url.contains("/k/brief/" + fixture.kindergartenId + "?openid=" + fixture.openid + "&token=" + fixture.accesstoken));
	}
}
