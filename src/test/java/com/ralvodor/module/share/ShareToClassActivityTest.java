package com.ralvodor.module.share;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** A link shared to classes picked in the class picker goes to the server, which checks the classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareToClassActivityTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000077", "Teacher Wu", "secret77");

	@After
	public void tearDown() {
		GlobalState.checkinClasses = null;
	}

	@Test
	public void classesPickedInThePickerAreSentAndTheServerAnswerIsShown() throws Exception {
		GlobalState.checkinClasses = new ArrayList<CheckinClassBean>();
		GlobalState.checkinClasses.add(classBean("701", "Sun class"));
		GlobalState.checkinClasses.add(classBean("702", "Moon class"));
		HashMap<String, String> link = new HashMap<String, String>();
		link.put(AppConstants.TITLE_PARAM_KEY, "Spring outing");
		link.put(AppConstants.CONTENT_KEY, "Photos of the outing");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareToClassActivity.class)
				.putExtra(AppConstants.MAP_PARAMS_KEY, link);
		ShareToClassActivity activity = Robolectric.buildActivity(ShareToClassActivity.class, intent).setup().get();

		// Sending before a class is picked only shows the tip.
		activity.findViewById(R.id.btn_right_most).performClick();
		assertEquals(activity.getString(R.string.bm_share_select_class_tip), ShadowToast.getTextOfLatestToast());

		// The picker lists both classes, none ticked yet.
		activity.findViewById(R.id.rel_selected_class).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SimpleCheckActivity.class.getName(), picker.intent.getComponent().getClassName());

		ArrayList<SimpleCheckActivity.SimpleCheckBean> chosen = new ArrayList<SimpleCheckActivity.SimpleCheckBean>();
		chosen.add(checkBean("701", "Sun class"));
		chosen.add(checkBean("702", "Moon class"));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(SimpleCheckActivity.INTENT_BEEN, chosen));
		assertEquals("Sun class,Moon class",
				((TextView) activity.findViewById(R.id.tv_selected_class)).getText().toString());

		// This teacher is in neither class: the server refuses, and the page stays for another pick.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_right_most).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("你不在这个班级", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/** A class whose id is part of a picked class's id (1 in 12) starts unticked when the picker opens again. */
	@Test
	public void onlyThePickedClassStartsTicked() throws Exception {
		GlobalState.checkinClasses = new ArrayList<CheckinClassBean>();
		GlobalState.checkinClasses.add(classBean("1", "Sun class"));
		GlobalState.checkinClasses.add(classBean("12", "Moon class"));
		ShareToClassActivity activity = Robolectric.buildActivity(ShareToClassActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ShareToClassActivity.class).putExtra(AppConstants.MAP_PARAMS_KEY, new HashMap<String, String>())).setup().get();
		activity.findViewById(R.id.rel_selected_class).performClick();
		ArrayList<SimpleCheckActivity.SimpleCheckBean> chosen = new ArrayList<SimpleCheckActivity.SimpleCheckBean>();
		chosen.add(checkBean("12", "Moon class"));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(SimpleCheckActivity.INTENT_BEEN, chosen));

		activity.findViewById(R.id.rel_selected_class).performClick();
		ArrayList<SimpleCheckActivity.SimpleCheckBean> shown = (ArrayList<SimpleCheckActivity.SimpleCheckBean>)
				shadowOf(activity).getNextStartedActivityForResult().intent.getSerializableExtra("EXTRA_BEANS");
		assertFalse(shown.get(0).check);
		assertTrue(shown.get(1).check);
	}

	private static CheckinClassBean classBean(String id, String name) {
		CheckinClassBean bean = new CheckinClassBean();
		bean.classid = id;
		bean.classname = name;
		return bean;
	}

	private static SimpleCheckActivity.SimpleCheckBean checkBean(String id, String name) {
		SimpleCheckActivity.SimpleCheckBean bean = new SimpleCheckActivity.SimpleCheckBean();
		bean.id = id;
		bean.name = name;
		return bean;
	}
}
