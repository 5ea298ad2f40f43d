package com.ralvodor.module.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ralvodor.module.discovery.fragment.DiscoveryFragment;

/** The discovery page (topics, boards, banners) on a screen of its own, outside the home's tab. */
public class DiscoveryActivity extends FragmentActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, DiscoveryActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		content.setId(android.view.View.generateViewId());
		setContentView(content);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(content.getId(), new DiscoveryFragment()).commit();
		}
	}
}
