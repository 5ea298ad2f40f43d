/*
 * Forwards the launching intent's data URI to WelcomeActivity, then finishes, so only the welcome
 * screen remains.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LinkActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.setData(getIntent().getData());
		startActivity(intent);
		finish();
	}
}
