package com.ralvodor.module.changeicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.skinchange.AppIconSwitcher;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The kindergarten's own-icon guide shows its style and leads on to the icon change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeIconGuideActivityTest {

	@Test
	public void guideShowsKindergartenAndOpensIconChange() {
		SkinStyleBean.StyleBean style = new SkinStyleBean.StyleBean();
		style.kindergartenName = "Sunflower Kindergarten";
		style.welcomeIntro = "Welcome to our own platform";
		style.navColor = "#3366CC";
		style.navTextColor = "#FFFFFF";
		style.kid = "77";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeIconGuideActivity.class).putExtra("StyleBean", style);
		ChangeIconGuideActivity activity = Robolectric.buildActivity(ChangeIconGuideActivity.class, intent).setup().get();

		assertEquals("Sunflower Kindergarten", ((TextView) activity.findViewById(R.id.tv_kindergarten_name)).getText().toString());
		assertEquals("Welcome to our own platform", ((TextView) activity.findViewById(com.ralvodor.wallet.R.id.tv_content)).getText().toString());

		activity.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChangeIconActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("77", ((SkinStyleBean.StyleBean) next.getSerializableExtra("StyleBean")).kid);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void iconChangeWithoutADeclaredIconKeepsTheAppIcon() {
		SkinStyleBean.StyleBean style = new SkinStyleBean.StyleBean();
		style.authIntro = "Use the kindergarten's icon";
		style.kid = "77";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeIconActivity.class).putExtra("StyleBean", style);
		ChangeIconActivity activity = Robolectric.buildActivity(ChangeIconActivity.class, intent).setup().get();
		assertEquals("Use the kindergarten's icon", ((TextView) activity.findViewById(com.ralvodor.wallet.R.id.tv_content)).getText().toString());

		activity.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(AppIconSwitcher.isDefaultIcon(activity));
	}

	@Test
	public void iconChangeSwitchesTheEnabledLauncherAlias() {
		Application app = RuntimeEnvironment.getApplication();
		for (String kid : new String[] {"1", "2"}) {
			SkinStyleBean.StyleBean style = new SkinStyleBean.StyleBean();
			style.kid = kid;
			Intent intent = new Intent(app, ChangeIconActivity.class).putExtra("StyleBean", style);
			Robolectric.buildActivity(ChangeIconActivity.class, intent).setup().get().findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
		}
		android.content.pm.PackageManager pm = app.getPackageManager();
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new android.content.ComponentName(app, "com.ralvodor.teacher.icon.1")));
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new android.content.ComponentName(app, "com.ralvodor.teacher.icon.2")));
	}
}
