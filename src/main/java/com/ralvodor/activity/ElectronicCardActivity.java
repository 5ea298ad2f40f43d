/*
 * Shows a QR-code card built from a server reply. The kid id from the intent is posted to the
 * card-info endpoint, and a successful reply supplies a unique id. That id is appended to the
 * configured viewing URL and drawn as a QR code over one of two background images. Views bound in
 * findViewById are used by processBiz, setListener and the click handlers, so binding must happen
 * first. The commit button cycles backgrounds, save writes a capture of the card layout to the
 * image directory, and share uploads such a capture before sharing a link.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.mode.ImageUtil;
import com.ralvodor.parseBean.EcardGetinfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.ProgressLayout;
import com.ralvodor.view.RoundButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 园所二维码应用 名片
 */
public class ElectronicCardActivity extends FrameBaseActivity {
	/**
	 * When non-null, every method of this class hands its call and arguments to this hook under a
	 * signature key, returns the hook's result and skips its own body.
	 */
	public static volatile BLRalvoDorInject $blinject;
	public static final String KID_CARD_EXTRA = "kidcard";
	public static final String CLASS_NAME_EXTRA = "classNameCard";
	public static final String RECRUIT_EXTRA = "recruit";

	private View navBarLeftButton, navLeftCancel; // 顶部左边按钮
	private ImageView qrCodeBackground;
	private Button commitButton, secondaryButton; // 完成按钮
	private TextView titleText; // 顶部标题
	private ImageView qrCodeImage; // 二维码图片
	private RoundButton shareButton;
	private RoundButton saveButton;
	private TextView detailedAddressText; // 园所信息/详细地址
	private TextView addressText;
	private RelativeLayout cardLayout; // 包含园所信息的布局
	private String kidId ;
	public String className ;
	/**
	 * Starts empty and is replaced in shareCardImage only when className is known; sendShareLink
	 * passes it along with the share.
	 */
	public String shareText = "";
	/**
	 * Both stay null until a successful card-info reply; shareUrl is the viewing URL plus uniqueId
	 * and is the text the QR code encodes.
	 */
	private String shareUrl, uniqueId;
	private DisplayMetrics displayMetrics;
	private ProgressLayout progressLayout;
	/**
	 * The QR bitmap on screen; it stays null until a reply succeeds and encoding works, and save
	 * and share return early while it is null.
	 */
	private Bitmap cardBitmap;
	/**
	 * Filled on the first background switch; backgroundIndex names the background the next switch
	 * will show.
	 */
	private Drawable[] cardBackgrounds;
	private int backgroundIndex = 0;
	private File cardImageFile;

	private HttpCallback responseCallback = new EcardInfoCallback();

	/**
	 * 1.加载布局
	 */
	@Override
	public void loadLayout() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("loadLayout.()V", this);
			return;
		}
		// Either extra may be absent, leaving kidId or className null; with a null className,
		// shareCardImage keeps the previous shareText.
		Intent intent = getIntent();
		kidId = intent.getStringExtra(KID_CARD_EXTRA);
		className = intent.getStringExtra(CLASS_NAME_EXTRA);
		setContentView(R.layout.activity_electroniccard);
	}

	/**
	 * 2.找View控件
	 */
	@Override
	public void findViewById() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("findViewById.()V", this);
			return;
		}
		navBarLeftButton = findViewById(R.id.navi_bar_leftbtn);
		navLeftCancel = findViewById(R.id.navi_left_cancel);
		qrCodeBackground = (ImageView) findViewById(R.id.iv_qrcode_bg);
		commitButton = (Button) findViewById(R.id.btn_commit);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
		shareButton = (RoundButton) findViewById(R.id.btn_qrcode_share);
		saveButton = (RoundButton) findViewById(R.id.btn_qrcode_save);
		detailedAddressText = (TextView) findViewById(R.id.tv_qrcode_detailedaddress);
		addressText = (TextView) findViewById(R.id.tv_qrcode_address);
		progressLayout = (ProgressLayout) findViewById(R.id.presslayout);
		cardLayout = (RelativeLayout) findViewById(R.id.rl_electronic_card);

		// The loading state stays on until EcardInfoCallback receives a response or an error.
		progressLayout.setLoading(true);
	}

	/**
	 * 3.View设置参数、数据
	 */
	@SuppressLint("NewApi")
	@Override
	public void processBiz() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("processBiz.()V", this);
			return;
		}
		navBarLeftButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.qrcode_title);
		commitButton.setVisibility(View.VISIBLE);
		commitButton.setText(getString(R.string.qrcode_change));


		// The token-marked request sends only the kid id; the reply arrives on responseCallback,
		// which fills in the card.
		RequestParams params = new RequestParams();
		params.setTokenRequired(true);
		params.put("kid", kidId);
		RequestManager.getInstance().post(R.string.ecard_info, params, responseCallback);
	}

	/**
	 * 4.设置控件监听器
	 */
	@Override
	public void setListener() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("setListener.()V", this);
			return;
		}
		commitButton.setOnClickListener(this);
		navBarLeftButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	/**
	 * 5.点击响应事件处理
	 */
	@Override
	public void onClick(View v) {
		if (null != $blinject) {
			$blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
			return;
		}
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.btn_qrcode_save: // 保存
			saveCardImage();
			UmengUtils.onEvent(this, getString(R.string.event_mobie_website_ecard_download));
			break;
		case R.id.btn_qrcode_share: // 分享
			shareCardImage();
			UmengUtils.onEvent(this,
					getString(R.string.event_mobie_website_ecard_share));

			break;
		case R.id.btn_commit: // 重新生成
			switchCardBackground();

			break;
		}
	}

	/**
	 * 保存园所二维码名片图片
	 */
	private void saveCardImage() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("a.()V", this);
			return;
		}
		// Guards against taps before a QR code exists, such as while loading or after a failed
		// request.
		if (cardBitmap == null) {
			return;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Second-precision timestamps name the file, so two saves within the same second produce
		// the same path.
		String imageName = String.format("%s/%s.jpg", FileUtil.getImageDir(), simpleDateFormat.format(new Date()));
		// Captures cardLayout rather than cardBitmap, so the saved image is whatever that layout
		// currently shows.
		Bitmap bitmap = ImageUtil.captureView(cardLayout);
		new SaveCardImageTask(this, imageName, bitmap).execute();
	}

	/**
	 * 切换名片二维码背景图片
	 */
	private void switchCardBackground() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("b.()V", this);
			return;
		}
		if (cardBackgrounds == null) {
			Resources resource = getResources();
			cardBackgrounds = new Drawable[] { resource.getDrawable(R.drawable.card_bg),
					resource.getDrawable(R.drawable.card_bg2), };
		}

		// The index is read before it is advanced, so the first call, from parseEcardInfo, shows
		// card_bg.
		qrCodeBackground.setImageDrawable(cardBackgrounds[backgroundIndex]);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrCodeImage.getLayoutParams();

		// 因为背景图有微小差异，故二维码相对位置需要调整
		if (backgroundIndex == 0) {
			layoutParams.topMargin = dpToPx(30);
			// createQrCode returns null for an empty shareUrl or a failed encode; cardBitmap then
			// becomes null and save and share return early.
			cardBitmap = createQrCode(shareUrl, dpToPx(130));
		} else {
			layoutParams.topMargin = -dpToPx(6);
			cardBitmap = createQrCode(shareUrl, dpToPx(185));
		}

		qrCodeImage.setLayoutParams(layoutParams);
		qrCodeImage.setImageBitmap(cardBitmap);

		// Wraps by the array length, so with two backgrounds the index alternates 0, 1, 0.
		backgroundIndex++;
		backgroundIndex %= cardBackgrounds.length;
	}

	/**
	 * 上传名片图片，上传后再分享
	 */
	private void shareCardImage() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("c.()V", this);
			return;
		}

		if (cardBitmap == null) {
			return;
		}
		Bitmap bitmap = ImageUtil.captureView(cardLayout);
		// If saving the capture yields no file, no dialog is shown and nothing is uploaded.
		cardImageFile = ImageUtil.saveBitmap(this, bitmap, true);
		if (cardImageFile != null) {
			String imageFilePath = cardImageFile.getAbsolutePath();

			if (className != null) {
				shareText = "欢迎了解" + className;
			}

			ProgressDialogUtil.show(this, getString(R.string.uploading_image));
			UploadManager.getInstance().uploadImage(imageFilePath, new UploadCardCallback(this, this), null);
		}
	}

	/**
	 * 分享连接
	 */
	private void sendShareLink(String urlPic) {
		if (null != $blinject) {
			$blinject.ralvodor$inject("a.(Ljava/lang/String;)V", this, urlPic);
			return;
		}

		// Shares a title built from className, the uploaded picture URL and the viewing URL plus
		// uniqueId, together with shareText.
		ShareUtil.share(this, getString(R.string.share_link_text, className),
				urlPic, AppUtils2.getUrl(this, "REQUEST_ECARD_LOOK") + uniqueId,
				"", 6, -1, true, shareText, new String[0]);
	}

	/**
	 * 5.数据刷新
	 */
	@Override
	public void refresh(Object... params) {
		if (null != $blinject) {
			$blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
			return;
		}
	}

	/**
	 * 分享结果交给友盟处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != $blinject) {
			$blinject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode), new Integer(resultCode), data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is handed to the sharing library so it can complete a share it started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 解析返回值
	 * 
	 * @param info
	 */
	private void parseEcardInfo(String info) {
		if (null != $blinject) {
			$blinject.ralvodor$inject("b.(Ljava/lang/String;)V", this, info);
			return;
		}
		// String.valueOf turns a null response into the text "null"; if bean is null, errcode
		// stays -1 and the default branch reports it.
		EcardGetinfoParseBean bean = JsonUtils.fromJson(String.valueOf(info), EcardGetinfoParseBean.class);
		int errcode = -1;
		String errMsg = "";
		if (bean != null) {
			errcode = bean.errcode;
			errMsg = bean.errmsg;
		}

		switch (errcode) {
		case 0:
			// uniqueId must be set before shareUrl, and shareUrl before switchCardBackground,
			// which encodes it.
			uniqueId = bean.unique_id;
			addressText.setText(bean.name);
			String downPath = AppUtils2.getUrl(this.getApplication(),
					"REQUEST_ECARD_LOOK");
			shareUrl = downPath + uniqueId;
			switchCardBackground();

			break;
		default:
			HttpErrorHandler.handleError(this, errcode, errMsg);
			break;
		}
	}

	/**
	 * dp转px
	 */
	private int dpToPx(float value) {
		if (null != $blinject) {
			return ((Number) $blinject.ralvodor$inject("a.(F)I", this, new Float(value))).intValue();
		}
		// The metrics are fetched once and reused by later conversions.
		if (displayMetrics == null) {
			displayMetrics = getResources().getDisplayMetrics();
		}

		// applyDimension returns a float that the cast truncates; for example, 6dp at density 1.75
		// gives 10.5, which becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
	}

	/**
	 * 生成二维码
	 * 
	 * @param text 待生成二维码内容
	 * @param size 生成二维码图片边长
	 * @return 二维码
	 */
	private Bitmap createQrCode(String text, int size) {
		if (null != $blinject) {
			return (Bitmap) $blinject.ralvodor$inject("a.(Ljava/lang/String;I)Landroid/graphics/Bitmap;", this, text, new Integer(size));
		}
		// Empty or null text yields no bitmap instead of reaching the encoder.
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		try {
			Bitmap bitmap = null;
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.a, size, size);
			int width = bitMatrix.a;
			int height = bitMatrix.b;
			// The array holds one int per matrix cell, row-major at y*width+x. Cells left at 0 are
			// fully transparent, and set cells get one fixed opaque colour, so the background
			// image shows between modules.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * width + x] = 0xff5ea800;
					}
				}
			}

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			LogUtil.info(String.format("生成二维码图片，size=%s,width=%s,height=%s", size, width, height));

			return bitmap;
		} catch (Exception e) {
			LogUtil.error("生成二维码图片失败", e);
		}

		return null;
	}

	/**
	 * 名片信息接口回调
	 */
	private class EcardInfoCallback extends HttpCallback {
		public static volatile BLRalvoDorInject $blinject;

		@Override
		public void onResponse(int method, String response) {
			if (null != $blinject) {
				$blinject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(method), response);
				return;
			}
			LogUtil.info("response=" + response);

			// Parsing runs before the loading state clears, so the card is filled in by the time
			// it shows.
			parseEcardInfo(response);
			progressLayout.setLoading(false);
		}

		@Override
		public void onError(int method, Throwable error) {
			if (null != $blinject) {
				$blinject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, new Integer(method), error);
				return;
			}
			// A network error only clears the loading state; no card is drawn and cardBitmap stays
			// null.
			progressLayout.setLoading(false);
		}
	}
}
