/*
 * Lists seven kindergarten website sections and opens each one's page in a web view without a
 * title bar. processBiz sets the adapter first and then loads the kindergarten id, openid, access
 * token, host and app version into fields. The click listener reads those fields when a row is
 * tapped. Row position selects both the label in buildManageItems and the URL template, so the two
 * lists must stay in the same order.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.WebsiteManageBean;
import com.ralvodor.drawable.RoundBackground;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ManageAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

import app.data.prefs.SharedPrefs;

public class ClassWebsiteManageActivity extends FrameBaseActivity {

	private View navi_bar_leftbtn;
	private TextView title_bar_center_text;
	private RefreshListView listView;
	@Override
	protected void loadLayout() {
		// Assigned here because processBiz uses context for the config and version lookups.
		context = this;
		setContentView(R.layout.activity_classwebsite_manage);
	}

	@Override
	protected void findViewById() {
		navi_bar_leftbtn=findViewById(R.id.navi_bar_leftbtn);
		title_bar_center_text=(TextView) findViewById(R.id.title_bar_center_text);
		listView=(RefreshListView) findViewById(R.id.list_manage);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		title_bar_center_text.setText(R.string.cls_web_manage_title);
	}

	@Override
	protected void setListener() {
		navi_bar_leftbtn.setVisibility(View.VISIBLE);
		navi_bar_leftbtn.setOnClickListener(this);
	}

	private Context context;
	@Override
	protected void processBiz() {
		ItemClickListener clickListener = new ItemClickListener();
		listView.setAdapter(new ManageAdapter(this, buildManageItems(), clickListener));
		kindergartenId = getIntent().getStringExtra("kindergartenid");
		openId = SharedPrefs.getString("openid", "");
		accessToken = SharedPrefs.getString("accesstoken", "");
		kinderHost = AppUtils2.getConfig(context, "kinder_host");
		version = AppUtils2.getAppVersion(context);

	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		}
	}

	private String kindergartenId;
	private String openId,accessToken;
	private String kinderHost;
	private String version;


	private class ItemClickListener implements ManageAdapter.ItemClickListener{
		/**
		 * Templates 0–3 take host, kindergarten id, openid and token. Templates 4–6 also take the
		 * app version.
		 */
		private String[] urlFormats={
                "%s/k/brief/%s?openid=%s" + "&token=%s",//园所简介
                "%s/k/grace/%s?openid=%s" + "&token=%s",//园所风采
                "%s/k/unique/%s?openid=%s" + "&token=%s",//园所特色
                "%s/k/enroll/%s?openid=%s" + "&token=%s",//招生信息
                "%s/web/recipes/%s?openid=%s" + "&token=%s&version=%s",//每日菜谱
                "%s/web/timeline/%s?openid=%s" + "&token=%s&version=%s",//成长档案
                "%s/web/enrollQrCode/%s?openid=%s" + "&token=%s&version=%s",//二维码
        };

		@Override
		public void onItemClick(int position) {
			// Rapid repeat taps are dropped.
			if (ClickGuard.isFastClick()) {//防止连续点击
				return;
			}
			String url=null;
			// Example: position 2 with host H and id K yields H/k/unique/K?openid=…&token=…, while
			// position 5 also appends &version=….
			if(position>=0 && position<=3) {
				url = String.format(urlFormats[position], kinderHost, kindergartenId, openId, accessToken);
			}
            else if(position<=6){
				url = String.format(urlFormats[position], kinderHost, kindergartenId, openId, accessToken, version);
			}

			// A position above 6 leaves url null, so nothing opens.
			if(url!=null) AppUtils.openWebViewHideBar(context, url, false);
		}
	}

	private List<WebsiteManageBean> buildManageItems() {
		List<WebsiteManageBean> list = new ArrayList<>();
		list.add(new WebsiteManageBean(getString(R.string.cls_web_manage1), R.drawable.icon_manage_website_brief));
		list.add(new WebsiteManageBean(getString(R.string.cls_web_manage2), R.drawable.icon_manage_website_grace));
		list.add(new WebsiteManageBean(getString(R.string.cls_web_manage3), R.drawable.icon_manage_website_unique));
		list.add(new WebsiteManageBean(getString(R.string.cls_web_manage4), R.drawable.icon_manage_website_enroll));
		list.add(new WebsiteManageBean(getString(R.string.cls_web_manage5), R.drawable.icon_manage_website_recipes));
		list.add(new WebsiteManageBean(getString(R.string.cls_web_manage6), R.drawable.icon_manage_website_timeline));
		list.add(new WebsiteManageBean(getString(R.string.cls_web_manage7), R.drawable.icon_manage_website_qrcode));
		return list;
	}

	/**
	 * Returns a square RoundBackground of the given side length with alpha set to 0.4.
	 */
	private RoundBackground buildIconOptions(int dimensionPixelSize)
	{
		RoundBackground options = new RoundBackground(dimensionPixelSize,dimensionPixelSize);
		options.setAlpha(0.4f);
		return options;
	}




}
