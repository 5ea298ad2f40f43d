package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;

/** A local H5 page (terms, privacy) opens in the web screen under its title. */
@RunWith(RobolectricTestRunner.class)
// A plain application while MyApplication is not yet in the build.
@Config(application = android.app.Application.class)
public class WebLocalH5AtyTest {

	private static String loadedUrl(WebLocalH5Aty activity) {
		ViewGroup x5 = activity.findViewById(R.id.webview);
		return shadowOf((android.webkit.WebView) x5.getChildAt(0)).getLastLoadedUrl();
	}

	private static String title(WebLocalH5Aty activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void privacyPolicyOpensItsLocalPage() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		String url = context.getString(R.string.privacy_protocol);
		Intent intent = new Intent(context, WebLocalH5Aty.class)
				.putExtra("LOCAL_H5_URL", url)
				.putExtra("title", "Privacy policy");
		WebLocalH5Aty activity = Robolectric.buildActivity(WebLocalH5Aty.class, intent).setup().get();

		assertEquals("file:///android_asset/h5/privacy.html", loadedUrl(activity));
		assertEquals("Privacy policy", title(activity));
		try (InputStream page = context.getAssets().open("h5/privacy.html")) {
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>Privacy policy</h1>"));
		}
	}

	@Test
	public void withoutExtrasTheTermsPageIsShown() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		WebLocalH5Aty activity = Robolectric.buildActivity(WebLocalH5Aty.class,
				new Intent(context, WebLocalH5Aty.class)).setup().get();

		assertEquals(context.getString(R.string.privacy_uri), loadedUrl(activity));
		assertEquals(context.getString(R.string.setting_terms), title(activity));
	}
}
