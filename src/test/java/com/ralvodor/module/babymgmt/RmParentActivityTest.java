package com.ralvodor.module.babymgmt;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.module.babymgmt.activity.RmParentActivity;
import com.ralvodor.module.babymgmt.activity.multisel.MultiSelectActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The parents ticked on the remove-parents screen are removed from the baby on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RmParentActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void tickedParentIsRemovedAfterConfirming() throws Exception {
		String mother = server.call("teacher/baby/addParents", "babyid", "5", "mobile", "13900000001", "title", "Mother")
				.get("memberid").getAsString();
		String father = server.call("teacher/baby/addParents", "babyid", "5", "mobile", "13900000002", "title", "Father")
				.get("memberid").getAsString();
		ArrayList<BabyParentBean.InfoBean> parents = new ArrayList<BabyParentBean.InfoBean>();
		parents.add(parent(mother, "Mother", "13900000001"));
		parents.add(parent(father, "Father", "13900000002"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RmParentActivity.class)
				.putExtra("classid", "c1").putExtra("kindergartenid", "k1").putExtra("babymgmt_baby_id", 5)
				.putParcelableArrayListExtra(MultiSelectActivity.INTENT_MULTI_BEAN, parents);
		RmParentActivity activity = Robolectric.buildActivity(RmParentActivity.class, intent).setup().get();
		CusRelativeLayout page = (CusRelativeLayout) activity.findViewById(R.id.rel_parent);

		// Deleting with no parent ticked only shows the tip.
		page.rightButton.performClick();
		assertEquals(activity.getString(R.string.babymgmt_manage_rm_parent_empty), ShadowToast.getTextOfLatestToast());

		// Tick the father's row (the list has one spacer header above the rows), then delete and confirm.
		ListView list = page.listView;
		ListAdapter rows = list.getAdapter();
		int fatherRow = list.getHeaderViewsCount() + 1;
		rows.getView(fatherRow, null, list).performClick();
		page.rightButton.performClick();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		dialog.okButton.performClick();

		waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.babymgmt_remove_parent_ok), ShadowToast.getTextOfLatestToast());

		// The server no longer has the father for this baby; the mother is still there.
		JsonObject again = server.call("teacher/baby/removeParent", "babyid", "5", "memberid", father);
		assertEquals(3060, again.get("errcode").getAsInt());
		assertEquals(0, server.call("teacher/baby/removeParent", "babyid", "5", "memberid", mother).get("errcode").getAsInt());
	}

	private static BabyParentBean.InfoBean parent(String memberId, String title, String mobile) {
		BabyParentBean.InfoBean bean = new BabyParentBean.InfoBean();
		bean.memberid = memberId;
		bean.title = title;
		bean.name = title;
		bean.mobile = mobile;
		bean.login = true;
		return bean;
	}
}
