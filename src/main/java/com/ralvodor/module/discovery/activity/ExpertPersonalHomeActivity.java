package com.ralvodor.module.discovery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.module.discovery.ExpertArticleCallback;
import com.ralvodor.module.discovery.adapter.ExpertArticleAdapter;
import com.ralvodor.module.discovery.presenter.ExpertDetailPresenter;

/**
 * An expert's page: the name passed by the caller (extras expertid, expert_name, expert_cover) above the
 * expert's articles, loaded by ExpertDetailPresenter; a tap on an article opens the post.
 */
public class ExpertPersonalHomeActivity extends Activity implements ExpertArticleCallback {

	private static final int PAGE_SIZE = 20;

	private ListView listView;
	private ExpertDetailPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		TextView nameView = new TextView(this);
		nameView.setText(getIntent().getStringExtra("expert_name"));
		listView.addHeaderView(nameView);
		setContentView(listView);
		presenter = new ExpertDetailPresenter(this);
		presenter.loadExpertDetail(true, getIntent().getIntExtra("expertid", 0), 1, PAGE_SIZE);
	}

	@Override
	public void onGetExpertArticleListFinish(boolean headerExist, ExpertPersonalHomeBean bean) {
		if (bean != null && bean.articles != null) {
			listView.setAdapter(new ExpertArticleAdapter(this, presenter, bean.articles));
		}
	}
}
