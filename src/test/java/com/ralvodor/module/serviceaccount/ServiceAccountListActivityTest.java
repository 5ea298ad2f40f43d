package com.ralvodor.module.serviceaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.ralvodor.activity.PublicNewsActivity;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.sharelibrary.bean.ServiceAccountBean;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The list of public accounts (started directly: nothing in the program opens it) leads to an account's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceAccountListActivityTest {

	@Test
	public void accountOpensItsMessages() {
		ArrayList<ServiceAccountBean> accounts = new ArrayList<>();
		for (String[] a : new String[][] {{"Notices", "6500000"}, {"Secretary", "18"}}) {
			ServiceAccountBean bean = new ServiceAccountBean();
			bean.name = a[0];
			bean.accountId = Integer.parseInt(a[1]);
			accounts.add(bean);
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ServiceAccountListActivity.class).putExtra("list", accounts);
		// a phone parcels the intent's extras on the way to the new screen
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(intent.getExtras());
		parcel.setDataPosition(0);
		intent.replaceExtras(parcel.readBundle(ServiceAccountBean.class.getClassLoader()));
		parcel.recycle();
		ServiceAccountListActivity activity = Robolectric.buildActivity(ServiceAccountListActivity.class, intent).setup().get();
		assertTrue(HomeFixture.texts(activity).containsAll(Arrays.asList("Notices", "Secretary")));
		ListView list = (ListView) activity.findViewById(R.id.lv_service_account);
		Finger.tap(list.getChildAt(1));
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(PublicNewsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(18, started.getIntExtra("id", -1));
		assertEquals("Secretary", started.getStringExtra("name"));
	}
}
