package com.ralvodor.module.kuaixin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralvodor.teacher.R;

/**
 * 编辑快信: the quick-letter edit screen. Callers hand it the letter being written under
 * EXTRA_PUBLISHBEAN; KuaixinEditPresenter reads it back from the intent.
 */
public class KuaixinEditActivity extends Activity {

	public static final String EXTRA_PUBLISHBEAN = "EXTRA_PUBLISHBEAN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuaixin_edit_activity);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}
}
