package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.AddressCityAct;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** S9/U2: the address picker lists the provinces and cities the app ships; a city closes the picker with its ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressPickerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static Adapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void provinceOpensItsCities() {
		AddressProvinceAct activity = Robolectric.buildActivity(AddressProvinceAct.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_address);
		Adapter rows = rows(list);
		// the provinces the app ships
		assertEquals(4, rows.getCount());
		android.view.View row = rows.getView(0, null, list);
		assertEquals("北京", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddressCityAct.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("pid"));
	}

	@Test
	public void cityClosesThePickerWithItsIds() {
		Intent intent = new Intent(app, AddressCityAct.class).putExtra("pid", "11").putExtra("pname", "北京");
		AddressCityAct activity = Robolectric.buildActivity(AddressCityAct.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.lv_address);
		rows(list).getView(0, null, list).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(999, shadow.getResultCode());
		assertEquals("11", shadow.getResultIntent().getStringExtra("pid"));
		assertEquals("1101", shadow.getResultIntent().getStringExtra("cid"));
	}
}
