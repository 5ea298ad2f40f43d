/*
 * Presents a four-tile grid of kindergarten website tools and routes each tap by the tile's
 * position field. Intent extras read in processBiz supply the kindergarten id, the unique id used
 * for the preview URL, and the recruit page's URL, title and headers. Position 0 opens the manage
 * screen, 1 opens the site preview in a web view, 2 forwards this activity's own intent to
 * ElectronicCardActivity, and 3 opens the recruit page. Tile taps and back taps are logged as
 * tracking events, with back logged as -1.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvodor.bean.WebsiteItem;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.WebsiteAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.data.prefs.SharedPrefs;

public class ClassWebsiteActivity extends FrameBaseActivity {
	private View navi_bar_leftbtn;
	private TextView title_bar_center_text;
	private GridView gridview;
	private WebsiteAdapter adapter;
	private List<WebsiteItem> list = new ArrayList<WebsiteItem>();

	/**
	 * Taken from the kidcard extra. It is passed on as kindergartenid to the manage screen and
	 * used as the kid header in openMashupPage.
	 */
	private String kidCard;
	private String classNameCard;
	/**
	 * Appended directly to the preview base URL. If it is null, the preview tile does nothing.
	 */
	private String uniqueId;
	//用于跳转至招生页面
	private String recruitTitle;
	private HashMap<String,String> recruit_map;
	private int recruit;

	private String recruitUrl;



	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_classwebsite);
	}

	@Override
	protected void findViewById() {
		navi_bar_leftbtn=findViewById(R.id.navi_bar_leftbtn);
		title_bar_center_text=(TextView) findViewById(R.id.title_bar_center_text);
		gridview=(GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void setListener() {
		navi_bar_leftbtn.setVisibility(View.VISIBLE);
		navi_bar_leftbtn.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		Intent intent = getIntent();

		recruit = intent.getIntExtra("recruit",0);
		kidCard = intent.getStringExtra("kidcard");
		classNameCard = intent.getStringExtra("classNameCard");
		uniqueId = intent.getStringExtra("unique_id");

		recruitTitle = intent.getStringExtra("recruit_title");
		// The cast requires the extra to be a HashMap<String,String>; if the extra is absent, the
		// field is null.
		recruit_map = (HashMap<String, String>) intent.getSerializableExtra("recruit_map");
		recruitUrl = intent.getStringExtra("recruit_url");


		title_bar_center_text.setText(R.string.cls_web_title);
		//一、构建数据；
		list=buildData();
		//二、设置适配器；
		adapter=new WebsiteAdapter(this, list);
		gridview.setAdapter(adapter);
		//三、设置padding；
		int screenWidth=getResources().getDisplayMetrics().widthPixels;
		// Each side gets 1/18 of the screen width, using integer division. For example, 1080 px
		// gives 60 px of padding on the left and on the right.
		gridview.setPadding(screenWidth/18, 0, screenWidth/18, 0);
	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * Refills the field list in place and returns that same list, so processBiz hands the adapter
	 * the field itself. Each item's first argument is the position that onWebsiteItemClick
	 * switches on.
	 */
	private List<WebsiteItem> buildData() {
		list.clear();
		list.add(new WebsiteItem(0, "%", R.string.cls_web_manage,
				R.string.cls_web_manage_info,R.drawable.icon_kindergarten_website_manage));
		list.add(new WebsiteItem(1, "\"", R.string.cls_web_preview,
				R.string.cls_web_preview_info,R.drawable.icon_kindergarten_preview_website));
		list.add(new WebsiteItem(2, "#", R.string.cls_web_ecard,
				R.string.cls_web_ecard_info,R.drawable.icon_kindergarten_qrcode));
		list.add(new WebsiteItem(3, "$", R.string.cls_web_recruit,
				R.string.cls_web_recruit_info,R.drawable.icon_kindergarten_recruitnormal));
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_container:
			// The adapter stores each WebsiteItem under the lin_container key, and a missing tag
			// is ignored.
			WebsiteItem item = (WebsiteItem) v.getTag(R.id.lin_container);
			onWebsiteItemClick(item);
			break;
		case R.id.navi_bar_leftbtn:
			UmengEventTracker.getInstance().trackWebMobileClick(ClassWebsiteActivity.this,-1);
			finish();
			break;
		}
	}

	private void onWebsiteItemClick(WebsiteItem item) {
		if(item==null){
			return;
		}
		UmengEventTracker.getInstance().trackWebMobileClick(ClassWebsiteActivity.this,item.position);
		switch (item.position) {
		case 0:
			// 网站管理；
			IntentUtils.startActivity(this, new Intent(this, ClassWebsiteManageActivity.class).putExtra("kindergartenid", kidCard));
			break;
		case 1:
			// 访问网站；
			openEcardLook();
			break;
		case 2:
			// 电子名片；
			openElectronicCard();
			break;
		case 3:
			//招生
			openRecruit();
			break;
		}
	}

	private void openRecruit(){
		UmengUtils.onEvent(ClassWebsiteActivity.this, getString(R.string.event_teacher_statistics));
		AppUtils.openWebViewWithTitle(this, recruitUrl, false, true, recruit_map, recruitTitle);
	}

	/**
	 * Builds a query URL from the MASHUP_HOST config with openid, accesstoken, a fixed clientid of
	 * 1, and the given id. It also sends openid, accesstoken and kidCard as headers.
	 */
	private void openMashupPage(String strCardNo) {
        String mashupHost = AppUtils2.getConfig(this, "MASHUP_HOST");
        String openid = SharedPrefs.getString("openid", "");
        String accesstoken = SharedPrefs.getString("accesstoken", "");
        String clientid = "1";
        String url = String.format("%s?openid=%s&accesstoken=%s&clientid=%s&kid=%s",
                mashupHost,
                openid,
                accesstoken,
				clientid,
                strCardNo);
		HashMap<String,String> header = new HashMap<String, String>();
		header.put("accesstoken",accesstoken);
		header.put("openid",openid);
		header.put("kid",kidCard);
		AppUtils.openWebView(this,url,false,true,header);
	}

	private void openElectronicCard() {
		// Retargets the incoming intent itself, so every extra this screen received reaches
		// ElectronicCardActivity.
		Intent intent= getIntent();
		intent.setClass(this, ElectronicCardActivity.class);
		IntentUtils.startActivity(this, intent);
	}

	/**
	 * Builds a URL from the REQUEST_ECARD_MANAGER config with the given id, openid and
	 * accesstoken. The same id and credentials are also sent as headers.
	 */
	private void openEcardManager(String strCardNo) {
        String kinderHost = AppUtils2.getConfig(this, "REQUEST_ECARD_MANAGER");
        String openid = SharedPrefs.getString("openid", "");
        String accesstoken = SharedPrefs.getString("accesstoken", "");
        String url = String.format("%s?kid=%s&openid=%s&accesstoken=%s",
                kinderHost,
                strCardNo,
                openid,
				accesstoken);
		HashMap<String,String> header = new HashMap<String, String>();
		header.put("accesstoken",accesstoken);
		header.put("openid",openid);
		header.put("kid",strCardNo);
		AppUtils.openWebView(this,url,false,true,header);
	}

	private void openEcardLook() {
		// A null unique id skips opening. When present, it is appended directly to the
		// REQUEST_ECARD_LOOK base, and an empty header map is passed.
		if (uniqueId!=null){
			String url = AppUtils2.getConfig(this, "REQUEST_ECARD_LOOK") + uniqueId;
			AppUtils.openWebView(this,url,false,false,new HashMap<String, String>());
		}
	}
}
