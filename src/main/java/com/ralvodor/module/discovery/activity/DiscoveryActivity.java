package com.ralvodor.module.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ralvodor.module.discovery.fragment.DiscoveryFragment;

/** The community channel's discovery feed on a screen of its own (the home tab and Mine open it). */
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
		FrameLayout container = new FrameLayout(this);
		container.setId(com.ralvodor.teacher.R.id.layout_discovery);
		setContentView(container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(container.getId(), new DiscoveryFragment()).commit();
		}
	}
}
