/*
 * Fetches a list of image templates, shows them as rows with a tab column, downloads each
 * template's frame images to disk, and then hands the user on to image picking and a preview.
 * processBiz posts the request, and TemplateCallback builds the adapter and tabs when the reply is
 * good. markDownloadedImages restores the downloaded state from files already on disk. Taps on a
 * cell go through onClick to onItemClick, which either starts downloadTemplate, checks the files,
 * or shows a toast, depending on the template's state. downloadImage chains one download after
 * another, and openMediaSelect records pendingTemplate for onEvent to pick the preview screen.
 * baseDir is set only by a successful reply, so tab building and downloads rely on it having run
 * first.
 */
package com.ralvodor.mode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;
import app.common.util.NetworkUtil;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.SelectedImagesEvent;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.DownloadListener;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.ShowImgParseBean;
import com.ralvodor.parseBean.ShowImgParseBean.ItemTemplate;
import com.ralvodor.parseBean.ShowImgParseBean.Template;
import com.ralvodor.parseBean.ShowImgParseBean.TemplateItem;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class SelectModeListActivity extends FrameBaseActivity {

	private ListView listView;
	private TextView cancelButton, titleText;
	private ImageTemplateAdapter adapter;
	private ShowImgParseBean showImgBean;
	private View loadFailView;
	private ImageView loadingView;
	private CheckinClassBean checkinBean;
    private String checkinKid;

	private Handler handler = new Handler();

	private TemplateCallback callback = new TemplateCallback();

	/**
	 * Filled in only after a reply with errcode 0; every image path below is built from it.
	 */
	private String baseDir;// 模板图片保存的根目录
	/**
	 * Overwritten on each loop pass in markDownloadedImages and downloadTemplate; it holds only
	 * the last computed name.
	 */
	private String imageName;// 图片名称
	/**
	 * Set by openMediaSelect and read by onEvent, so a selection event is only acted on after a
	 * template was opened.
	 */
	private ShowImgParseBean.TemplateItem pendingTemplate;

	private LinearLayout tabContainer;// tab容器
	/**
	 * Index i matches row i of the list, so selectTab can scroll to the same position.
	 */
	private TextView[] templateTabs;// 按模板数量存放tab
	private int selectedColor, normalColor;

	@Override
	public void loadLayout() {
		overridePendingTransition(R.anim.anim_actvity_up_enter,
				R.anim.anim_actvity_under_exit);
		setContentView(R.layout.activity_select_mode);
	}

	@Override
	public void findViewById() {
		listView = (ListView) findViewById(R.id.lv_select_mode);
		cancelButton = (TextView) findViewById(R.id.navi_left_cancel);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);

		tabContainer = (LinearLayout) findViewById(R.id.ly_vertical_bar);
		loadingView = (ImageView) findViewById(R.id.iv_loading);
		loadFailView = findViewById(R.id.ly_loading_fail);

		cancelButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.select_mode_type);
		selectedColor = Color.parseColor("#FFAE00");
		normalColor = Color.parseColor("#FFFFFF");

        // When the status bar can be styled, a spacer view as tall as the status bar stands in for
        // the system window inset.
        if (canSetStatusBar && (rootView != null)) {
			rootView.setClipToPadding(false);
			rootView.setFitsSystemWindows(false);
			setStatusBarRescoure(android.R.color.transparent);
			View viewTopBlock = mFindViewById(R.id.view_top_block);
			viewTopBlock.setVisibility(View.VISIBLE);
			viewTopBlock.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, NetworkUtil.getStatusBarHeight(getApplicationContext())));
			viewTopBlock.setBackgroundResource(NetworkUtil.useTransparentStatusBar() ? android.R.color.transparent : R.drawable.bg_statusbar_black);
		}
	}

	@Override
	public void setListener() {

		mSwipeBackLayout.addSwipeListener(new SwipeBackCallback(this));

		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_actvity_up_enter,
				R.anim.anim_actvity_under_exit);
	}

	private class TemplateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			selectTab((Integer) (view.getTag()));
		}
	}

	/**
	 * Resets every tab to the normal color, then highlights only the tapped one and scrolls the
	 * list to the row with the same index.
	 */
	private void selectTab(int position) {
		for (int i = 0, len = templateTabs.length; i < len; i++) {
			templateTabs[i].setTextColor(normalColor);
			if (i == position) {
				templateTabs[i].setTextColor(selectedColor);
				listView.smoothScrollToPosition(position);
			}
		}
	}

	@Override
	public void processBiz() {

		Intent intent = getIntent();
		// checkinBean may be absent; it is passed on unchanged to the adapter and the preview
		// screens.
		checkinBean = intent.getParcelableExtra("checkin");
        checkinKid = intent.getStringExtra("CheckinKid");
        // Stored even when the extra is missing, so a null kid replaces any earlier value under
        // this key.
        SharedPrefs.putString("SelectModeCheckinKid",checkinKid);

        // CheckinKid为空时显示取消，否则显示上一步
        cancelButton.setText(checkinKid==null?R.string.cancel:R.string.btn_pre);

        ViewUtils.showLoading(loadingView, true);
        // The first load asks for a cached reply; only a retry passes false.
        requestTemplates(true);
	}

	private void requestTemplates(boolean isCheckout) {
		RequestParams params = new RequestParams();
		params.setCache(isCheckout);
		RequestManager.getInstance().post(R.string.activity_template_info, params, callback);
	}

	/**
	 * Handles both the reply and the retry from the failure view; showLoadFail receives this
	 * object as its RetryListener.
	 */
	private class TemplateCallback extends HttpCallback implements ViewUtils.RetryListener {
		@Override
		public void onSuccess(int id, String request) {
			// Only the template-info request id is handled; replies for other ids are ignored.
			switch (id) {
			case R.string.activity_template_info:
				showImgBean = JsonUtils.fromJson(request, ShowImgParseBean.class);
				// Only errcode 0 builds the list. Any other reply shows the failure view with a
				// retry.
				if (showImgBean != null && showImgBean.errcode == 0) {
					baseDir = NetworkUtil.getTemplateDir();
					adapter = new ImageTemplateAdapter(SelectModeListActivity.this,
							checkinBean, showImgBean);
					adapter.setGlobalName(getIntent().getStringExtra("globalname"));

					// The adapter goes onto the list before buildTemplateTabs, which changes item
					// state and then refreshes the adapter.
					listView.setAdapter(adapter);

					buildTemplateTabs();

					ViewUtils.showLoading(loadingView, false);
					loadFailView.setVisibility(View.GONE);
				} else {
					ViewUtils.showLoading(loadingView, false);
					ViewUtils.showLoadFail(adapter, loadFailView, this);
				}
				break;
			}
		}

		@Override
		public void onFailure(int id, Throwable e) {
			ViewUtils.showLoading(loadingView, false);
			ViewUtils.showLoadFail(adapter, loadFailView, this);
		}

		@Override
		public void onRetry() {
			ViewUtils.showLoading(loadingView, true);
			// The retry asks for an uncached reply, unlike the first load.
			requestTemplates(false);
		}
	}

	/**
	 * 考虑到有的模板已经下载了部分图片 相应tab需要做出调整
	 */
	private void buildTemplateTabs() {

		// Cleared first so that a reload after retry doesn't duplicate tabs.
		tabContainer.removeAllViews();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp_margin = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only the first tab gets lp without the top margin; every later tab is spaced 26dp down.
		lp_margin.setMargins(0, DensityUtils.dip2px(this, 26), 0, 0);

		int len = showImgBean.activity.templates.size();
		templateTabs = new TextView[len];
		for (int i = 0; i < len; i++) {
			int num = showImgBean.activity.templates.get(i).num;

			// Runs before the tab is added, so rows already show the downloaded state when
			// notifyDataSetChanged runs.
			markDownloadedImages(i, num);
			addTemplateTab(i, num, lp, lp_margin,
					showImgBean.activity.templates.get(i));
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 扫描存储的图片，打上下载成功的标签
	 * 
	 * @param index
	 * @param num 可选图片数量
	 */
	private void markDownloadedImages(int index, int num) {
		// Each item is marked state 2 only when every one of its images has a ".success" file on
		// disk; an item with no images also qualifies, since 0 equals 0.
		for (TemplateItem item : showImgBean.activity.templates.get(index).items) {
			ArrayList<ItemTemplate> templates = item.templates;
			int size = 0;
			int downloadedImagCount = 0;
			ArrayList<String> tempList = new ArrayList<String>();
			for (ItemTemplate template : templates) {
				String url = template.image;
				// The file name is the last 20 characters of the URL: a 50-character URL gives
				// beginIndex 30, while a 12-character URL gives -8, which is clamped to 0 so the
				// whole URL is used.
				int beginIndex = url.length() - 20;
				beginIndex = beginIndex > 0 ? beginIndex : 0;
				imageName = url.substring(beginIndex);
				String imagePath = baseDir + File.separator + imageName
						+ ".success";
				if (FileUtil.fileExists(imagePath)) {
					downloadedImagCount++;
				}
				tempList.add(imagePath);

				// The size counter makes item.size and item.imgNum get set once per item, on the
				// first image; an item with no images keeps its old values.
				if (size == 0) {
					item.size = templates.size();
					item.imgNum = num;
					size++;
				}
			}
			if (downloadedImagCount == tempList.size()) {
				// imgList is filled only in the fully-downloaded case and is appended to, not
				// cleared.
				item.imgList.addAll(tempList);
				item.state = 2;
			}
		}
	}

	private void addTemplateTab(int index, int num, LinearLayout.LayoutParams lp,
			LinearLayout.LayoutParams lp_margin, Template template) {
		TextView textView = new TextView(this);
		textView.setLayoutParams(lp_margin);
		textView.setTag(index);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(normalColor);
		if (index == 0) {
			textView.setLayoutParams(lp);
		}
		// A group count of 18 shows a string resource; any other count shows template.num as plain
		// text.
		if (num == 18) {
			textView.setText(R.string.meitu_navigatbar_nine);
		} else {
			textView.setText("" + template.num);
		}
		textView.setOnClickListener(new TemplateClickListener());
		templateTabs[index] = textView;
		tabContainer.addView(textView);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navi_left_cancel:
			// finish runs here and again inside onBackPressed, which also applies the closing
			// animation; the tracking event sits between the two calls.
			finish();
			ActionTracker.getInstance().onMeituEvent(this,6);
			onBackPressed();
			break;
		case R.id.iv:
			onItemClick(view);
			break;
		}
	}

	private void onItemClick(View view) {
		final ShowImgParseBean.TemplateItem template = (TemplateItem) view
				.getTag(R.id.image);
		// The cell stores its TemplateItem under R.id.image in getView; the state picks the
		// action, and the tracking call after the switch runs for every state.
		switch (template.state) {
		case 0:// 未下载
		case 3:// 下载失败
			downloadTemplate(template);
			break;
		case 1:// 下载中
			ToastUtils.show(this,getString(R.string.meitu_download_mode_toast));
			break;
		case 2:// 已下载
			checkItemFiles(template);
			break;
		default:
			break;
		}
		ActionTracker.getInstance().onMeituEvent(this, 0);
	}

	/**
	 * 点击模板时，检查图片是不是被删除，如果删除，重置为未下载状态，否则进入图片选择
	 */
	private void checkItemFiles(final ShowImgParseBean.TemplateItem template) {

		// Any single missing file resets the item to state 0 with zero progress and stops, and an
		// empty list resets it too; only a complete set opens image selection.
		final int size = template.imgList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				boolean imageExists = FileUtil
						.fileExists(template.imgList.get(i));
				if (!imageExists) {
					template.state = 0;
					template.currentProgress = 0;
					adapter.notifyDataSetChanged();
					return;
				}
			}
			openMediaSelect(template);
		} else {
			template.state = 0;
			template.currentProgress = 0;
			adapter.notifyDataSetChanged();
		}
	}

	private void downloadTemplate(final ShowImgParseBean.TemplateItem template) {
		// State 1 is set before any file check, so a repeated tap only shows the toast while this
		// runs.
		template.state = 1;
		adapter.notifyDataSetChanged();
		final ArrayList<ItemTemplate> templates = template.templates;

		final ArrayList<String> downloadedList = new ArrayList<String>();
		final ArrayList<String> urlList = new ArrayList<String>();
		final ArrayList<String> tempList = new ArrayList<String>();

		int count = 0;
		for (ItemTemplate mtemplate : templates) {
			String url = mtemplate.image;
			int beginIndex = url.length() - 20;
			beginIndex = beginIndex > 0 ? beginIndex : 0;
			imageName = url.substring(beginIndex);
			String imagePath = baseDir + File.separator + imageName;
			// This check uses the bare path without the ".success" suffix that
			// markDownloadedImages looks for.
			if (FileUtil.fileExists(imagePath)) {
				count++;
			}
			downloadedList.add(imagePath);
			urlList.add(url);// 把模板中的链接放入到一个单独的数组
			tempList.add(imagePath + ".temp");// 把下载过程中的图片统一加后缀.temp
		}
		// If every file is already present, the item becomes ready without any network call;
		// otherwise the lists are rebuilt and the download starts at image 0.
		if (count == downloadedList.size()) {
			template.imgList.clear();
			template.imgList.addAll(downloadedList);
			template.state = 2;
			adapter.notifyDataSetChanged();
		} else {
			template.urlList.clear();
			template.tempList.clear();
			template.imgList.clear();
			template.currentProgress = 0;
			template.urlList.addAll(urlList);
			template.tempList.addAll(tempList);

			downloadImage(0,template);
		}
	}

	public void  downloadImage(int position,final ShowImgParseBean.TemplateItem template){
		// For a single-image template the position is forced to 0, so only the first URL is ever
		// fetched.
		if(template.size == 1 ){
			position = 0;
		}
		
		// 全部图片下载完成时结束
		if(position >= template.urlList.size() ){
			template.state = 2;
			adapter.notifyDataSetChanged();
			return ;
		}
		
		final File file = new File(template.tempList.get(position));
		final int startPosition = position;
		// Each image is written to its ".temp" path and renamed to ".success" only after success,
		// so a partial file never counts as downloaded.
		RequestManager.getInstance().download(template.urlList.get(position), file, new DownloadListener() {

			private int index = startPosition;
			private final int size = template.size;
			// 每张图片下载成功后，全局加载进度加上的值
			private final int step = 100 / size;

			@Override
			public void onSuccess(int tag, final String path) {

						String fromPath = file.getAbsolutePath();
						String toPath = fromPath.replace(".temp", ".success");

						// 只有一张图时直接标记为已下载
						if (size == 1) {
							template.state = 2;
							template.imgList.clear();
						} else {
							// 转正成功后，下载成功的数量加1，全局下载进度加相应比例的百分比
							template.currentProgress += step;
							// The next download is started before this image's path is added to
							// imgList below.
							index ++;
							downloadImage(index,template);
						}
						template.imgList.add(FileUtil.renameFile(
								fromPath, toPath));
						LogUtil.d("下载成功~"
								+ "+file==" + file + "position==" +(index - 1) + " filePath==" + toPath+ " template.currentProgress="+ template.currentProgress);
						adapter.notifyDataSetChanged();

			}

			@Override
			public void onProgress(int id, float percent, long total) {
				// Byte-level progress is shown only for single-image templates; multi-image ones
				// advance by step per finished image.
				if (size == 1) {
					template.currentProgress = (int) (percent * 100);
					adapter.notifyDataSetChanged();
					LogUtil.d("total==" + total + " percent==" + percent
							+ " template.currentProgress="
							+ template.currentProgress + ", time="
							+ System.currentTimeMillis());
				}
			}

			@Override
			public void onFailure(int id, Throwable e) {
				LogUtil.e("下载失败~" + " s==" + e);
				// 下载失败，则跳出队列循环，通知用户下载失败，不用再加载其余预览图
				template.state = 3;
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void openMediaSelect(final ShowImgParseBean.TemplateItem template) {
		pendingTemplate = template;
		// The cache is reset before the picker opens, and the pick is limited to imgNum images.
		MediaCache.reset();

		Intent intent = new Intent(this, MediaSelectActivity.class);
		intent.putExtra("MEDIA_SELECT_IMAGE_EVENTBUS", true);
		intent.putExtra("select_mode", 2);
		intent.putExtra("select_image_max", template.imgNum);

		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops any queued callbacks; the handler is nulled so the check above guards against
			// repeated destroy calls.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1013 is passed back to the caller and closes this screen; any other result
		// is ignored.
		if (resultCode == 1013) {
			setResult(resultCode);
			finish();
		}
	}

	public void onEvent(SelectedImagesEvent event) {
		if (event != null && pendingTemplate != null) {
			Intent intent = null;
			// A single-image template goes to SingleModePreviewActivity and any other to
			// ModePreviewActivity, both with the picked images and the template.
			if (pendingTemplate.size == 1) {
				intent = new Intent(this, SingleModePreviewActivity.class);
			} else {
				intent = new Intent(this, ModePreviewActivity.class);
			}
			intent.putExtra("selectmode", false);
			intent.putExtra("checkin", checkinBean);
			intent.putExtra("globalname", adapter.getGlobalName());
			intent.putExtra("templateList", pendingTemplate);
			intent.putExtra("selectImages", event.images);

			IntentUtils.startForResult(this,intent,888);

            // Analytics runs after the preview has started, so a JSON error here is only printed;
            // the kid property is added only when checkinBean exists.
            try {
                JSONObject customProps = new JSONObject();
                if (checkinBean != null) {
                    customProps.put("kid",checkinBean.kindergartenid);
                }
                customProps.put("mouban_id",pendingTemplate.templateId);
                UmengUtils.onEvent(this,getString(R.string.event_click_meitu_choose_template),customProps);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	/** A swipe back leaves the list as the back key does. */
	private class SwipeBackCallback implements com.ralvodor.view.SwipeBackLayout.SwipeListener {
		private final SelectModeListActivity activity;

		SwipeBackCallback(SelectModeListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSwipeBack() {
			activity.onBackPressed();
		}
	}

	/**
	 * One row per template group (the tab of the same index): each template of the group shows its
	 * first frame image (tagged with the template, a tap goes to onClick) and its download progress.
	 */
	private class ImageTemplateAdapter extends android.widget.BaseAdapter {
		private final android.content.Context context;
		private final ShowImgParseBean bean;
		private String globalName;

		ImageTemplateAdapter(android.content.Context context, CheckinClassBean checkin, ShowImgParseBean bean) {
			this.context = context;
			this.bean = bean;
		}

		void setGlobalName(String globalName) {
			this.globalName = globalName;
		}

		String getGlobalName() {
			return globalName;
		}

		@Override
		public int getCount() {
			return bean.activity.templates.size();
		}

		@Override
		public Object getItem(int position) {
			return bean.activity.templates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			LinearLayout row = new LinearLayout(context);
			int size = DensityUtils.dip2px(context, 100);
			for (TemplateItem item : bean.activity.templates.get(position).items) {
				LinearLayout cell = new LinearLayout(context);
				cell.setOrientation(LinearLayout.VERTICAL);
				ImageView image = new ImageView(context);
				image.setId(R.id.iv);
				image.setTag(R.id.image, item);
				image.setOnClickListener(SelectModeListActivity.this);
				if (!item.templates.isEmpty()) {
					com.lantemex.ImageLoader.getInstance().displayImage(item.templates.get(0).image, image);
				}
				cell.addView(image, size, size);
				TextView progress = new TextView(context);
				progress.setText(item.state == 1 ? item.currentProgress + "%" : "");
				cell.addView(progress);
				row.addView(cell);
			}
			return row;
		}
	}
}
