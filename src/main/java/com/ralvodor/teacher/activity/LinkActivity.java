/*
 * Passes the data URI of the launching intent on to WelcomeActivity, then finishes, so it stays
 * out of the back stack.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.sharelibrary.permission.PermissionActivity;

/**
 * 将外部传入的链接数据转交给欢迎页处理
 */
public class LinkActivity extends PermissionActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, WelcomeActivity.class);
		intent.setData(getIntent().getData());
		startActivity(intent);
		finish();
	}
}
