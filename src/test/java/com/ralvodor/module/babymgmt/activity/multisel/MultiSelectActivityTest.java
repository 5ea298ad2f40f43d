package com.ralvodor.module.babymgmt.activity.multisel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcelable;

import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.module.babymgmt.activity.RmParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The multi-select screens start with nothing ticked and hand back only the ticked beans, in list order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiSelectActivityTest {

	@Test
	@SuppressWarnings("unchecked")
	public void onlyTickedBeansComeBackInListOrder() {
		RmParentActivity screen = new RmParentActivity();
		ArrayList<BabyParentBean.InfoBean> beans = new ArrayList<BabyParentBean.InfoBean>();
		for (int i = 0; i < 3; i++) {
			BabyParentBean.InfoBean bean = new BabyParentBean.InfoBean();
			bean.memberid = "m" + i;
			beans.add(bean);
		}
		ArrayList<MultiSelectBean> wrapped = screen.wrapBeans(beans);
		for (MultiSelectBean bean : wrapped) {
			assertFalse(bean.isSelected());
		}
		assertTrue(screen.collectSelected(wrapped).isEmpty());

		wrapped.get(2).setSelected(true);
		wrapped.get(0).setSelected(true);
		ArrayList<Parcelable> selected = screen.collectSelected(wrapped);
		assertEquals(2, selected.size());
		assertSame(beans.get(0), selected.get(0));
		assertSame(beans.get(2), selected.get(1));
	}

	@Test
	public void noItemsGiveAnEmptyListNotNull() {
		RmParentActivity screen = new RmParentActivity();
		assertTrue(screen.collectSelected(null).isEmpty());
		assertTrue(screen.wrapBeans(null).isEmpty());
	}
}
