/*
 * Builds a photo-template preview: a template image with slots, the chosen photos placed in those
 * slots, and on commit the whole composed layout drawn into one JPEG for the publish screen.
 * processBiz reads the template and photos from the intent, or opens the media picker for them.
 * setImages then calls selectPage and refreshPreview, which post ShowImageTask to the handler so
 * the image loader shows the template in imageView. When loading completes, a one-shot pre-draw
 * listener rebuilds contentLayout with one TouchImageView per slot, scaled from template
 * coordinates to the measured view. Slot taps come back through PreviewHandler to open the editor,
 * and every decoded bitmap is kept in bitmaps so onDestroy can recycle it.
 */
package com.ralvodor.mode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.crop.CropImageUtil;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.ShowImgParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.DensityUtils;
import com.lantemex.ImageOptions;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ActionTracker;
import com.lantemex.assist.FailReason;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SingleModePreviewActivity extends FrameBaseActivity {
	private final int selectModeSingle = 1;
	/**
	 * Passed to MediaSelectActivity as its select_mode when the photos are first picked;
	 * selectModeSingle is declared beside it.
	 */
	private final int selectModeMulti = 2;
	public static final int REQUEST_SELECT_IMAGES = 1;
	/**
	 * MSG_COMMIT and MSG_FINISH are the only what values PreviewHandler tests; any other message
	 * is treated as a slot tap.
	 */
	public static final int MSG_COMMIT = 4;
	public static final int MSG_FINISH = 5;
	private View titleBar;
	private View naviLeftButton;
	private TextView titleText;
	private Button commitButton;
	/**
	 * The selected photos in slot order; the photo for slot i on page position is at index
	 * position * 2 + i.
	 */
	private ArrayList<Image> images = new ArrayList<Image>();
	private ArrayList<ShowImgParseBean.ItemTemplate> itemTemplates;
	private MultiScrollView scrollView;
	private RelativeLayout contentLayout;
	private ImageView imageView;
	/**
	 * Recreated on each layout pass with one entry per slot; onActivityResult uses it to redraw an
	 * edited slot.
	 */
	private TouchImageView[] touchImageViews;
	private PreviewImageListener imageListener;
	private ModePreviewData dataHolder;
	private ShowImgParseBean.TemplateItem templateItem;
	private CheckinClassBean checkinBean;
	public boolean isPostGroup;
	private com.lantemex.ImageLoader imageLoader;
	private com.lantemex.ImageOptions displayOptions;
	/**
	 * Set from a tap message's arg1 and read when the editor returns, so the edited path goes back
	 * to the tapped photo.
	 */
	private int currentIndex = 0;
	public String globalName = "";
	/**
	 * Holds every bitmap decoded by loadImageInto so recycleBitmaps can free them all when the
	 * screen is destroyed.
	 */
	private List<Bitmap> bitmaps = new ArrayList();

	@Override
	public void loadLayout() {
		setContentView(R.layout.activity_mode_singleimage);
	}

	@Override
	public void findViewById() {
		scrollView = (MultiScrollView) findViewById(R.id.layout);
		contentLayout = (RelativeLayout) findViewById(R.id.rel_content);
		imageView = (ImageView) findViewById(R.id.imageMode);
		imageLoader = com.lantemex.ImageLoader.getInstance();
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		displayOptions = ImageOptions.getPreviewOptions();

		titleBar = findViewById(R.id.rel_title_bar);
		naviLeftButton = findViewById(R.id.navi_bar_leftbtn);
		naviLeftButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		titleText.setText(R.string.mode_title);

		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setText(R.string.btn_ok);
		commitButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void setListener() {
		naviLeftButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	/**
	 * Decodes one photo from path into a slot view, registering the bitmap for later recycling.
	 */
	private void loadImageInto(TouchImageView touchImageView, String path) {
		ShareUrlUtils.formatPath(path);
		//不加会有一瞬间时空间有原来图片
		touchImageView.setImageBitmap(null);
		// A nonzero angle means the photo must be rotated before display; otherwise the sampled
		// decode is used unchanged.
		int angle = CropImageUtil.readPictureDegree(path);
		if (angle != 0) {
			Matrix mx = new Matrix();
			mx.postRotate(angle);
			Bitmap compressBitmap = CropImageUtil.decodeBitmap(path);
			Bitmap bitmap = CropImageUtil.rotateBitmap(compressBitmap, angle);
			touchImageView.setImageBitmap(bitmap);
			bitmaps.add(bitmap);
		} else {
			Bitmap bitmap = CropImageUtil.decodeSampledBitmap(path, 960, 1200);
			touchImageView.setImageBitmap(bitmap);
			bitmaps.add(bitmap);
		}

	}

	/**
	 * Stores the page index on the listener for slot numbering, then posts the template load so it
	 * runs on a later pass of the message loop. The template path is always the first entry of
	 * templateItem.imgList, whatever index is given.
	 */
	public void refreshPreview(int index) {
		imageListener.setPosition(index);
		String vechatImgPath = templateItem.imgList.get(0);
		vechatImgPath = ShareUrlUtils.formatPath(vechatImgPath);
		handler.post(new ShowImageTask(this, vechatImgPath));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				finish();
				break;
			case R.id.btn_commit:
				ActionTracker.getInstance().trackEvent(this, 4);
				// The dialog is shown before MSG_COMMIT is sent, and it cannot be cancelled while
				// the layout is rendered; PreviewHandler dismisses it.
				ProgressDialogUtil.show(this, getString(R.string.downloading));
				ProgressDialogUtil.setCancelable(false);
				handler.sendEmptyMessage(MSG_COMMIT);
				break;
		}
	}

	@Override
	public void processBiz() {
		// Needs the templateList extra: templateItem is dereferenced right away for its templates,
		// image count and size.
		Intent intent = this.getIntent();
		imageListener = new PreviewImageListener();
		isPostGroup = intent.getBooleanExtra("ispostGroup", false);

		checkinBean = intent.getParcelableExtra("checkin");
		templateItem = (ShowImgParseBean.TemplateItem) intent.getSerializableExtra("templateList");
		globalName = intent.getStringExtra("globalname");

		itemTemplates = templateItem.templates;

		// With selectmode set, photos are picked now, at most templateItem.imgNum; otherwise they
		// come in the selectImages extra, and a null or empty list closes the screen.
		if (intent.getBooleanExtra("selectmode", false)) {
			openMediaSelect(templateItem.imgNum);
		} else {
			 @SuppressWarnings("unchecked")
			 ArrayList<Image> selectedImgList = (ArrayList<Image>) intent
			 .getSerializableExtra("selectImages");
			setImages(selectedImgList);
		}

		android.view.ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
		// The template width is the screen width minus 30dp, and its height keeps the template's
		// ratio. Example: a 1080 px screen at density 3 loses 90 px, giving 990; a 600x800
		// template then gets 800 * 990 / 600 = 1320. Multiplying before dividing keeps integer
		// precision.
		int imageWidth = NetworkUtil.getScreenSize(this)[0]
				- DensityUtils.dip2px(this, 30.0F);
		imageViewLayoutParams.height = templateItem.height * imageWidth / templateItem.width;
		imageViewLayoutParams.width = imageWidth;
		imageView.setLayoutParams(imageViewLayoutParams);
	}

	/**
	 * Posts template loads, receives commit and slot-tap messages, and is emptied and dropped in
	 * onDestroy.
	 */
	public Handler handler = new PreviewHandler(this);

	@Override
	public void onDestroy() {
		super.onDestroy();
		recycleBitmaps();
		if (handler != null) {
			// Removing queued work keeps a pending MSG_COMMIT or ShowImageTask from running
			// against a destroyed screen.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Recycles each registered bitmap not already recycled, then drops the list, so the method is
	 * meant to run once, from onDestroy.
	 */
	private void recycleBitmaps() {
		if (bitmaps != null) {
			for (Bitmap bmp : bitmaps) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
		bitmaps.clear();
		bitmaps = null;
	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * The picked list returns in onActivityResult under REQUEST_SELECT_IMAGES and replaces all
	 * current photos.
	 */
	private void openMediaSelect(int maxSelectNumber) {
		Intent intent = new Intent(this, MediaSelectActivity.class);
		intent.putExtra("select_mode", selectModeMulti);// 选择图片模式
		intent.putExtra("select_image_max", maxSelectNumber);
		intent.putExtra("isDialog", true);
		startActivityForResult(intent, REQUEST_SELECT_IMAGES);
	}

	private static final int REQUEST_IMAGE_EDIT = 2;

	private void openImageEditor(Image selectModel) {
		// The shared MediaCache selection is reset to just this photo so the picker opens with it
		// as the only selection.
		MediaCache.clearSelected();
		MediaCache.addSelected(selectModel);
		Intent intent = new Intent(this, MediaSelectActivity.class);
		intent.putExtra("select_mode", 0);// 选择图片模式
		intent.putExtra("select_image_max", 1); // 选择图片数量
		IntentUtils.startActivityForResult(this, intent,
				REQUEST_IMAGE_EDIT);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_IMAGES && data != null) {
			ArrayList<Image> selectedImgList = (ArrayList<Image>) data
					.getSerializableExtra("selectImages");
			setImages(selectedImgList);
		} else if (requestCode == REQUEST_IMAGE_EDIT && data != null) {
			ArrayList<Image> editedImgPaths = (ArrayList<Image>) data.getSerializableExtra("selectImages");
			if (editedImgPaths != null && editedImgPaths.size() > 0) {
				Image image = images.get(currentIndex);
				Image imagePath = editedImgPaths.get(0);
				if (!imagePath.path.equals(image.path)) {
					image.path = editedImgPaths.get(0).path;
					loadImageInto(touchImageViews[currentIndex], image.path);
					editedImgPaths.clear();
				}

			}
		}
		// Whatever request it answers, result code 1013 closes this screen and passes the same
		// code on to its caller.
		if (resultCode == 1013) {
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * Copies the list into images and then clears the caller's list. A null or empty list finishes
	 * the activity instead of showing an empty template.
	 */
	private void setImages(ArrayList<Image> selectedImgList) {
		if (selectedImgList != null && selectedImgList.size() > 0) {
			images.clear();
			images.addAll(selectedImgList);
			selectPage(0);
			selectedImgList.clear();
		} else {
			finish();
		}
	}

	private void selectPage(int index) {
		refreshPreview(index);
	}

	/**
	 * Keeps the page index used to number slots; of the loading callbacks, only completion does
	 * any work.
	 */
	class PreviewImageListener implements com.lantemex.listener.ImageLoadingListener {
		private int position;

		private PreviewImageListener() {
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView targetView = (ImageView) view;
			ViewTreeObserver vto = targetView.getViewTreeObserver();
			// Layout waits for a pre-draw pass because the slot sizes depend on the measured size
			// of the loaded template view.
			vto.addOnPreDrawListener(new SlotLayoutPreDrawListener(this, targetView));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

		// Rebuilds the content layout: template image, one touch view per slot, then the name labels on top
		private void buildPreviewLayout(ImageView targetView) {
			// The four name labels are looked up before removeAllViews so they can be added back.
			// Children added later draw on top, so the photos sit under the template image and the
			// labels sit above both.
			RelativeLayout contentLayout = SingleModePreviewActivity.this.contentLayout;
			TextView kindergartenTv2 = (TextView) contentLayout.findViewById(R.id.tv_kindergartennametwo);
			TextView userTv2 = (TextView) contentLayout.findViewById(R.id.tv_usernametwo);
			TextView kindergartenTv1 = (TextView) contentLayout.findViewById(R.id.tv_kindergartennameone);
			TextView userTv1 = (TextView) contentLayout.findViewById(R.id.tv_usernameone);

			SingleModePreviewActivity.this.contentLayout.removeAllViews();
			// Only the first template's slot list is used to build slots.
			ArrayList<ShowImgParseBean.ItemTemplateInfo> infos = SingleModePreviewActivity.this.itemTemplates.get(0).infos;
			createTouchImageViews(infos, targetView);
			SingleModePreviewActivity.this.contentLayout.addView(imageView);
			SingleModePreviewActivity.this.contentLayout.addView(kindergartenTv2);
			SingleModePreviewActivity.this.contentLayout.addView(userTv2);
			SingleModePreviewActivity.this.contentLayout.addView(kindergartenTv1);
			SingleModePreviewActivity.this.contentLayout.addView(userTv1);
		}

		/**
		 * Slot geometry is scaled from template units to measured pixels. Example: a view measured
		 * at 990x1320 with a 600x800 template maps a slot at x = 60, width = 300 to x = 99, width
		 * = 495.
		 */
		private void createTouchImageViews(ArrayList<ShowImgParseBean.ItemTemplateInfo> infos, ImageView targetView) {
			int pageWidth = targetView.getMeasuredWidth();
			int pageHeight = targetView.getMeasuredHeight();
			int templateItemHeight = templateItem.height;
			int templateItemWidth = templateItem.width;
			touchImageViews = new TouchImageView[infos.size()];
			int i = 0;
			for (ShowImgParseBean.ItemTemplateInfo info : infos) {
				TouchImageView touchImageView = new TouchImageView(
						SingleModePreviewActivity.this);
				// Scale template coordinates to the measured size of the displayed template
				LocationBean locationBean = new LocationBean();
				locationBean.locationW = info.width * pageWidth / templateItemWidth;
				locationBean.locationH = info.height * pageHeight / templateItemHeight;
				locationBean.locationX = info.x * pageWidth / templateItemWidth;
				locationBean.locationY = info.y * pageHeight / templateItemHeight;

				RelativeLayout.LayoutParams vechatTouchImageViewLP = new RelativeLayout.LayoutParams(
						locationBean.locationW, locationBean.locationH);

				touchImageView.setLayoutParams(vechatTouchImageViewLP);
				touchImageView.setY(locationBean.locationY);
				// X is shifted by the template view's left edge so the slot lines up with the
				// image inside contentLayout; Y gets no offset.
				touchImageView.setX(locationBean.locationX + imageView.getLeft());
				touchImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Slots beyond the number of photos are left empty but still receive a handler and
				// an index.
				if (position * 2 + i < images.size()) {
					loadPageImage(touchImageView, i);
				}
				// The tap index given to the slot is the photo index, position * 2 + i, which the
				// handler checks against images.size().
				touchImageView.setHandler(handler, 1, position * 2 + i);
				touchImageViews[i] = touchImageView;
				contentLayout.addView(touchImageView);
				i++;
			}
		}

		private void loadPageImage(TouchImageView touchImageView, int index) {
			Image image = images.get(position * 2 + index);
			loadImageInto(touchImageView, image.path);
		}

		/**
		 * Limits horizontal scrolling to the left and right edges of the template image.
		 */
		private void updateScrollBounds() {
			int[] bounds = { imageView.getLeft(), imageView.getRight() };
			scrollView.setHorizontalRange(bounds);
		}
	}

	/** Shows the template image; once it is loaded the listener lays the photos into its slots. */
	private static class ShowImageTask implements Runnable {
		private final SingleModePreviewActivity activity;
		private final String path;

		ShowImageTask(SingleModePreviewActivity activity, String path) {
			this.activity = activity;
			this.path = path;
		}

		@Override
		public void run() {
			// displayImage loads asynchronously; imageListener then receives completion and starts
			// the slot layout.
			activity.imageLoader.displayImage(path, activity.imageView, activity.displayOptions, activity.imageListener);
		}
	}

	/** Lays out the slots once the loaded template image has its size. */
	private static class SlotLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		private final PreviewImageListener listener;
		private final ImageView targetView;

		SlotLayoutPreDrawListener(PreviewImageListener listener, ImageView targetView) {
			this.listener = listener;
			this.targetView = targetView;
		}

		@Override
		public boolean onPreDraw() {
			// The listener removes itself first, so the layout changes that buildPreviewLayout
			// triggers do not run it again; returning true lets the frame draw.
			targetView.getViewTreeObserver().removeOnPreDrawListener(this);
			listener.buildPreviewLayout(targetView);
			listener.updateScrollBounds();
			return true;
		}
	}

	/**
	 * A tap on a slot (arg1 = the photo's index) picks another photo for it; MSG_COMMIT draws the
	 * template with its photos into one picture and hands it on to be published; MSG_FINISH closes.
	 */
	private static class PreviewHandler extends Handler {
		private final SingleModePreviewActivity activity;

		PreviewHandler(SingleModePreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_COMMIT) {
				RelativeLayout content = activity.contentLayout;
				// Each side is at least 1 because Bitmap.createBitmap rejects a zero width or
				// height, as in a layout not yet measured.
				Bitmap bitmap = Bitmap.createBitmap(Math.max(content.getWidth(), 1), Math.max(content.getHeight(), 1),
						Bitmap.Config.ARGB_8888);
				content.draw(new android.graphics.Canvas(bitmap));
				// The current time in the name keeps each committed picture in its own cache file.
				java.io.File file = com.ralvodor.helper.BitmapUtil.saveBitmap(activity.getCacheDir() + "/mode_"
						+ System.currentTimeMillis() + ".jpg", bitmap, true);
				// The dialog is dismissed before the null check, so it closes even when saving
				// fails and nothing is published.
				ProgressDialogUtil.dismiss();
				if (file == null) {
					return;
				}
				ArrayList<Image> pictures = new ArrayList<Image>();
				pictures.add(new Image(file.getPath()));
				Intent intent = new Intent(activity, PublishHuodongActivity.class);
				intent.putExtra("images", pictures);
				intent.putExtra("checkin", activity.checkinBean);
				intent.putExtra("ispostGroup", activity.isPostGroup);
				intent.putExtra("templateList", activity.templateItem);
				// The publish screen's answer is acted on in onActivityResult only through result
				// code 1013.
				IntentUtils.startForResult(activity, intent, 3);
			} else if (msg.what == MSG_FINISH) {
				activity.finish();
			} else if (msg.arg1 < activity.images.size()) {
				activity.currentIndex = msg.arg1;
				activity.openImageEditor(activity.images.get(msg.arg1));
			}
		}
	}

	/** Declared by the screen; nothing of it is used. */
	private static class ModePreviewData {
	}
}
