/*
 * Lets a teacher change a class nickname (sent as both nick and memo) and lets the user pick an
 * avatar from the camera or the album, with a crop step. The base-class hooks set up the screen:
 * findViewById reads the intent extras and binds views, setListener wires clicks, and processBiz
 * fills the inputs from classInfo or from saved preferences, so views must be bound before
 * processBiz runs. Confirming sends the new nickname to the server through UpdateCallback; on
 * success the updated classInfo is returned to the caller with result code 1003 and the screen
 * closes. Avatar images pass through one temp file shared by the camera, crop and result steps of
 * onActivityResult.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.UpdateClassInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;

import eu.janmuller.android.simplecropimage.CropImage;

import app.data.prefs.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户个人信息修改（姓名、头像）
 */
public class UserInfoActivity extends FrameBaseActivity {
	/** 进入来源 */
	public static String ENTER_FROM = "enter_from";
	/**
	 * Raw ENTER_FROM extra; "1" or "3" selects the personal-info texts and "2" the class-nickname
	 * texts in findViewById.
	 */
	private String enterFrom;

	/**
	 * Resolved once when the class loads, so every instance writes the photo into the same
	 * directory.
	 */
	private static final String tempDir = StorageUtils.getTempDirectory();
	/**
	 * The single file used as camera output, as the copy target for album images before cropping,
	 * and as the input to the cropper.
	 */
	private static final String PHOTO_FILE_NAME = "avatar_face_image.jpg";

	/** 获取头像图片返回码 */
	private static final int REQUEST_CAMERA = 0; // 拍照
	/**
	 * Request codes are matched in onActivityResult; with cropping on, both picker choices use
	 * REQUEST_CROP instead of REQUEST_CAMERA or REQUEST_ALBUM.
	 */
	private static final int REQUEST_ALBUM = 1; // 相册
	private static final int REQUEST_CROP = 2; // 剪切
	private static final int REQUEST_CROP_RESULT = 3;// 剪切结果
	private static final int REQUEST_EXTRA = 5;

	/** 头像 */
	private ImageView avatarView;
	/**
	 * Holds the bitmap most recently shown in avatarView after a camera, album or crop result.
	 */
	private Bitmap avatarBitmap = null;

	/** 清除 */
	private View cancelButton;
	/** 姓名或班级昵称 */
	private EditText nickEdit;
	/** 备注名输入框 */
	private EditText noteEdit;

	/** 左侧按钮 */
	private View leftButton;
	/** 左侧按钮文本 */
	private TextView leftCancelText;
	/** 右侧按钮，完成编辑 */
	private Button rightButton;
	/** 标题 */
	private TextView titleText;
	/** 提示语 */
	private TextView tipText;

	/** 更新本人姓名或班级昵称 */
	private boolean isUpdateInfo = false;
	/** 未完善姓名或班级昵称或图片，不显示更多 */
	private boolean isRegister = false;

	/**
	 * Class membership passed in as the "classInfo" extra; without it submitNick returns silently
	 * and no request is made.
	 */
	private CheckinClassBean classInfo = null;

	private ImageOptions imageOptions;
	private ImageLoader imageLoader;

	/**
	 * Set by submitNick before the request and read back in handleUpdateResult, so it must still
	 * hold the submitted value when the response arrives.
	 */
	String newNick = "";
	/**
	 * Read from preferences when the activity instance is created; processBiz replaces both values
	 * when classInfo is present.
	 */
	private String nickTemp = SharedPrefs
			.getString("user_nick_temp", "");// 注册时的临时编辑项，用于放置历史输入
	private String photoTemp = SharedPrefs.getString(
			"user_photo_temp", "");// 注册时的临时编辑项，用于放置历史输入

	private void showToast(int resId) {
		ToastUtils.showMessage(resId);
	}

	private HttpCallback callback = new UpdateCallback();

	/**
	 * The request id is the string resource passed to requestServer3Get, so only responses to the
	 * member-update call are handled here.
	 */
	private class UpdateCallback extends HttpCallback {
		@Override
		public void onSuccess(int requestId, String response) {
			BaseBean base = GsonUtil.fromJson(response, BaseBean.class);
			// A body that does not parse yields errcode -1, which goes to the generic error
			// handler rather than the success path.
			int errcode = base == null ? -1 : base.errcode;
			String errmsg = base == null ? null : base.errmsg;
			if (requestId == R.string.teacher_checkin_member_update) {
				if (errcode == 0) {
					// The body is parsed a second time into the specific response type only after
					// errcode 0 is confirmed.
					UpdateClassInfoParseBean resp = GsonUtil.fromJson(
							response.toString(),
							UpdateClassInfoParseBean.class);
					handleUpdateResult(resp);
				} else {
					HttpErrorHandler.handleError(getApplicationContext(),errcode, errmsg);
				}
			}
		}
	}

	/**
	 * 备注名修改成功
	 */
	private void handleUpdateResult(UpdateClassInfoParseBean resp) {
		// Writes the new name into both nick and memo, so a later submit of the same text is
		// stopped by the memo comparison in submitNick.
		showToast(R.string.userinfo_update_success);
		classInfo.nick=newNick;
		classInfo.memo=newNick;
		SharedPrefs.putString("user_nick_temp", newNick);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("checkin", classInfo);
		// The caller receives result code 1003 with the updated bean under "checkin".
		setResult(1003, resultIntent);
		finish();
	}

	@Override
	protected void loadLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_class_note);
	}

	@Override
	protected void findViewById() {
		rightButton = (Button) findViewById(R.id.right_btn);
		avatarView = (ImageView) findViewById(R.id.user_avatar);
		RelativeLayout nicklayout = (RelativeLayout) findViewById(R.id.nick);
		RelativeLayout notelayout = (RelativeLayout) findViewById(R.id.note);

		nickEdit = (EditText) nicklayout.findViewById(R.id.input_text);
		// Caps the nick field at 10 characters; the note field has no filter here, and its 2 to 8
		// range is checked only on submit.
		InputFilter[] filters = {new InputFilter.LengthFilter(10)};
		nickEdit.setFilters(filters);
		cancelButton = notelayout.findViewById(R.id.btn_cancel);
		noteEdit = (EditText) notelayout.findViewById(R.id.edit_content);

		leftButton = findViewById(R.id.navi_bar_leftbtn);
		leftCancelText = (TextView) findViewById(R.id.navi_left_cancel);
		leftCancelText.setText("更多");
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		tipText = (TextView) findViewById(R.id.text_cnick_tip);

		leftButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.btn_sure);
		rightButton.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		// Intent extras drive the layout: isRegister hides the left button and, through
		// onBackPressed, disables the back key.
		isUpdateInfo = intent.getBooleanExtra("isUpdateInfo", false);
		classInfo = intent.getParcelableExtra("classInfo");
		enterFrom = intent.getStringExtra(ENTER_FROM);
		isRegister = intent.getBooleanExtra("isRegister", false);
		if (isRegister) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
		}
		// Each branch picks the title, tip text, hint and which field gets the delayed keyboard.
		if ("1".equals(enterFrom)
				|| "3".equals(enterFrom)) {
			avatarView.setVisibility(View.VISIBLE);
			nicklayout.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
			nickEdit.setHint(R.string.userinfo_name_hint);
			titleText.setText(R.string.userinfo_title);
			tipText.setText(R.string.userinfo_name_tip);
			showKeyboard(nickEdit);
		} else if ("2".equals(enterFrom)) {
			avatarView.setVisibility(View.GONE);
			nicklayout.setVisibility(View.GONE);
			notelayout.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.btn_sure);
			noteEdit.setHint(R.string.userinfo_class_nick);
			titleText.setText(R.string.userinfo_class_title);
			tipText.setText(R.string.userinfo_class_nick_tip);
			showKeyboard(noteEdit);
		}
		// Whatever branch ran, these lines leave only the note input visible, with the avatar and
		// the nick row hidden.
		avatarView.setVisibility(View.GONE);
		nicklayout.setVisibility(View.GONE);
		notelayout.setVisibility(View.VISIBLE);
	}
	
	private void showKeyboard(final EditText editText) {
		// The keyboard request is delayed 500 ms and runs on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) UserInfoActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 500);
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Shows the clear button only while the note field holds text, e.g. it hides again after
		// the clear button empties it.
		noteEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void processBiz() {
		imageLoader = ImageLoader.getInstance();
		imageOptions = ImageOptionsProvider.getImageOptions();
		// Both inputs start from classInfo.nick, and the cursor is moved to the end so typing
		// appends.
		if (classInfo != null) {
			nickEdit.setText(classInfo.nick);
			noteEdit.setText(classInfo.nick);
			noteEdit.setSelection(noteEdit.getText().length());
			ImageLoadHelper.loadHead(this, classInfo.photo, avatarView);
			nickTemp = classInfo.nick;
			photoTemp = classInfo.photo;
		} else {
			// Without classInfo, falls back to values saved by an earlier successful update,
			// loading the photo scaled to 180 by 180.
			if (!TextUtils.isEmpty(nickTemp))
				nickEdit.setText(nickTemp);
			if (!TextUtils.isEmpty(photoTemp)) {
				ImageLoadHelper.loadHead(this, ShareUrlUtils.getScaledUrl(photoTemp, 180,180), avatarView);
			}
		}
		LogUtil.debug("processBiz()", "phototemp=" + photoTemp+", nicktemp="+nickTemp);
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				noteEdit.setText("");
				noteEdit.requestFocus();
				break;
			case R.id.navi_bar_leftbtn:
				finish();
				break;
			case R.id.right_btn:
				onConfirm();
				break;
			case R.id.user_avatar:
				showPicturePicker(this, true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// In register mode the back key is swallowed, so the screen can be left only through a
		// successful confirm.
		if (!isRegister) {
			super.onBackPressed();
		}
	}

	/**
	 * 点击确定
	 */
	private void onConfirm() {
		submitNick();
	}

	/**
	 * 提交姓名或班级昵称，头像处理逻辑中已上传直接获取url
	 */
	private void submitNick() {
		// The note field's text is what gets submitted, trimmed first, so "  ab  " is sent as
		// "ab".
		newNick = noteEdit.getText().toString().trim();
		if (newNick == null || "".equals(newNick)) {
			showToast(R.string.userinfo_err_4);
			return;
		}
		// The length counts UTF-16 units: a one-character name is rejected, and so is a
		// nine-character one.
		if (newNick.length() < 2 || newNick.length() > 8) {
			showToast(R.string.userinfo_err_5);
			return;
		}
		if (AppUtils.matchesRegex(newNick, this)) {
			// 特殊字符
			showToast(R.string.userinfo_err_7);
			return;
		}

		if (classInfo == null) {
			return;
		}
		// An unchanged name shows a message instead of sending a request.
		if (newNick.equals(classInfo.memo)) {
			showToast(R.string.userinfo_err_6);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("checkinid", classInfo.checkinid);
		params.put("kindergartenid", classInfo.kindergartenid);

		// The same value is sent as both nick and memo, together with the membership's checkinid
		// and kindergartenid.
		params.put("nick", newNick);
		params.put("memo", newNick);

		HttpManager.getInstance().requestServer3Get(
				R.string.teacher_checkin_member_update, params, callback);
	}

	public void showPicturePicker(final Context context, final boolean isCrop) {
		AlertDialog.Builder picBuilder = new AlertDialog.Builder(context);
		picBuilder.setTitle(R.string.photo_resource);
		picBuilder.setNegativeButton(R.string.btn_no, null);
		picBuilder.setItems(
				new String[]{getString(R.string.take_photo),
						getString(R.string.album)},
				new DialogInterface.OnClickListener() {
					// Request code chosen for the tapped item; it is kept in the listener and
					// passed to startActivityForResult.
					int camera;

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:// 拍照
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								if (isCrop) {
									// 头像裁剪
									camera = REQUEST_CROP;
									// For cropping, the temp file is prepared before the camera is
									// asked to write its full-size image to it through
									// EXTRA_OUTPUT.
									BitmapUtil.prepareFile(tempDir,
											PHOTO_FILE_NAME);
								} else {
									camera = REQUEST_CAMERA;
								}
								openCameraIntent.putExtra(
										MediaStore.EXTRA_OUTPUT, AppUtils2
												.getFileUri(
														context,
														new File(
																tempDir,
																PHOTO_FILE_NAME)));
								// Lets the camera app read and write the URI built for the temp
								// file.
								openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								startActivityForResult(openCameraIntent, camera);
								break;
							case 1:// 相册
								Intent openAlbumIntent = new Intent(
										Intent.ACTION_GET_CONTENT);
								if (isCrop) {
									// 头像裁剪
									camera = REQUEST_CROP;
								} else {
									camera = REQUEST_ALBUM;
								}
								openAlbumIntent
										.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
								startActivityForResult(openAlbumIntent, camera);
								break;
							default:
								break;
						}
					}
				});
		AlertDialog picDialog = picBuilder.create();
		picDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results are ignored, leaving the current avatar in place.
		if (resultCode != RESULT_OK) {
			return;
		}
		ByteArrayOutputStream baos = null;
		switch (requestCode) {
			case REQUEST_CAMERA:
				String filePath = new File(tempDir, PHOTO_FILE_NAME).getAbsolutePath();
				Bitmap bm = BitmapFactory.decodeFile(filePath);
				// Shrinks each side to one fifth, e.g. 2000 by 1500 becomes 400 by 300, and then
				// the full-size bitmap is recycled.
				Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bm, bm.getWidth() / 5,
						bm.getHeight() / 5);
				avatarBitmap = scaledBitmap;
				bm.recycle();
				avatarView.setImageBitmap(scaledBitmap);
				// Also saves the scaled copy to the external storage root under the current time
				// in milliseconds.
				BitmapUtil.saveBitmap(scaledBitmap, Environment
						.getExternalStorageDirectory().getAbsolutePath(), String
						.valueOf(System.currentTimeMillis()));
				break;
			case REQUEST_ALBUM:
				// 照片的原始资源地址
				ContentResolver contentResolver = getContentResolver();
				Uri originalUri = data.getData();
				try {
					// 使用ContentProvider通过URI获取原始图片
					Bitmap photo = MediaStore.Images.Media.getBitmap(
							contentResolver, originalUri);
					if (photo != null) {
						Bitmap smallBitmap = BitmapUtil.scaleBitmap(photo,
								photo.getWidth() / 5, photo.getHeight() / 5);
						// 释放原始图片占用的内存，防止out of memory异常发生
						photo.recycle();
						avatarBitmap = smallBitmap;
						avatarView.setImageBitmap(smallBitmap);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// An album pick returns data, so its image is copied into the temp file; a camera
			// capture with EXTRA_OUTPUT may return no data, and then the file the camera already
			// wrote is used as it is.
			case REQUEST_CROP:
				Uri cropUri;
				if (data != null) {
					try {
						InputStream inputStream = getContentResolver()
								.openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
								new File(tempDir, PHOTO_FILE_NAME));
						FileUtil.copyStream(inputStream, fileOutputStream);
						fileOutputStream.close();
						inputStream.close();
					} catch (Exception e) {
						// 复制失败时沿用临时目录中已有的文件
					}
					cropUri = AppUtils2.getFileUri(UserInfoActivity.this,
							new File(tempDir, PHOTO_FILE_NAME));
				} else {
					cropUri = AppUtils2.getFileUri(
							UserInfoActivity.this, new File(tempDir,
									PHOTO_FILE_NAME));
				}
				// Sends the temp file to the cropper for a square 400 by 400 result, which comes
				// back as REQUEST_CROP_RESULT.
				cropImage(cropUri, 400, 400,
						REQUEST_CROP_RESULT);
				break;
			case REQUEST_CROP_RESULT:
				Bitmap bitmap = null;
				// First tries the file path in the returned URI, then falls back to a bitmap
				// carried in the "data" extra.
				Uri imageUri = data.getData();
				if (imageUri != null) {
					bitmap = BitmapFactory.decodeFile(imageUri.getPath());
				}
				if (bitmap == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						bitmap = (Bitmap) extra.get("data");
						baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					}
				}
				avatarBitmap = bitmap;
				avatarView.setImageBitmap(avatarBitmap);
				break;
		}
	}

	/**
	 * 头像剪切
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Opens the crop screen with a fixed 1:1 aspect ratio and scaling on, requesting output of
		// outputX by outputY pixels.
		Intent intent = new Intent(this, CropImage.class);
		intent.setData(uri);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		startActivityForResult(intent, requestCode);
	}
}
