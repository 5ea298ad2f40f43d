/*
 * Shows an image whose path comes in the intent and lets the user crop it, then saves the crop as
 * temp_avatar.jpg and uploads it. Depending on intent flags, the uploaded URL then updates the
 * user's avatar, updates a camera photo, or is only posted as events. findViewById builds the crop
 * views, decodes a downsampled bitmap and finishes the activity if decoding fails. The confirm
 * button runs clip, save and upload. The server reply for an avatar or camera update goes to the
 * shared UpdateCallback, which posts change events and closes the screen. A dismiss callback on
 * the progress dialog re-enables the button after each attempt.
 */
package com.ralvodor.avatarclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralvodor.bean.CameraListBean;
import com.ralvodor.event.AvatarChangedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.event.ImageUploadEvent;
import com.ralvodor.event.PhotoUpdateEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.parseBean.UpdateInfoBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.event.ImageUrlEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 剪切图片
 * 
 */
public class ClipImgActivity extends FrameBaseActivity
{
    /**
     * 剪切的Layout
     */
    private ClipImageLayout clipLayout;
	private ClipZoomImageView zoomImageView;
	private ClipImageBorderView borderView;
	private Bitmap bitmap;
	private View leftButton;
	RoundButton sureButton;
	boolean isTakePhoto;
	boolean isFromLiveCover;
	boolean isUploadImageOnly;//只上传图片，不更新头像或其他
	/**
	 * Keeps the URL sent in the camera update so UpdateCallback can put it in the
	 * PhotoUpdateEvent.
	 */
	private String photoUrl;
	private CameraListBean.CamerasEntity camerasEntity;
	private String checkinId;
	@Override
	protected void loadLayout()
	{
		setContentView(R.layout.activity_clipview);
	}

	@Override
	protected void findViewById()
	{
		clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		leftButton = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
		sureButton = (RoundButton) findViewById(R.id.btn_sure);
		zoomImageView = new ClipZoomImageView(this);
		borderView = new ClipImageBorderView(this);

		RelativeLayout.LayoutParams layoutLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		clipLayout.addView(zoomImageView,layoutLogoParams);
		// The border view is added after the zoom view, so it is drawn on top of the image.
		clipLayout.addView(borderView,layoutLogoParams);
		Bundle extras = getIntent().getExtras();
	   if(extras!=null){
		String imgPath = extras.getString("path");
	   	isTakePhoto = extras.getBoolean("isTakePhoto",false);
	   	isFromLiveCover = extras.getBoolean("isFromLiveCover",false);
	   	isUploadImageOnly = extras.getBoolean("isUploadImageOnly",false);
	   	camerasEntity = extras.getParcelable("CAMERA");
	   	checkinId = extras.getString("checkinid");
		LogUtil.log("camerasEntity="+camerasEntity +" checkinid="+checkinId);
		// When a processed copy of the file exists, it is used instead and listed in
		// MediaCache.cachedPaths; onDestroy calls MediaCache.clear.
		if(!TextUtils.isEmpty(imgPath)) {
			String  path = BitmapFileLoader.getProcessedPath(imgPath, -1);
			if(!TextUtils.isEmpty(path)){
				imgPath = path;

				MediaCache.cachedPaths.add(path);
			}

		}
		LogUtil.logTag("imgPath","===="+imgPath);
		//对要显示的bitmap进行压缩
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		int photoHeight = options.outHeight;
		int photoWidth = options.outWidth;
		//获取屏幕的宽和高
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		//根据屏幕的宽高和bitmap的宽高计算缩放比例
		int widthRatio = photoWidth/screenWidth;
		int heightRatio = photoHeight/screenHeight;

		// 比例相等或不足1时默认取3
		int suitRatio = (widthRatio < heightRatio && widthRatio >= 1) ? heightRatio : ((widthRatio > heightRatio && heightRatio >= 1) ? widthRatio : 3);
		//设置inSampleSize的值
		options.inJustDecodeBounds = false;
		options.inSampleSize = suitRatio;
		// The second decode loads pixels at the chosen sample size and returns null for a file it
		// cannot decode.
		bitmap = BitmapFactory.decodeFile(imgPath, options);

		if(bitmap != null)
		{
			LogUtil.logTag("imgpathclip", imgPath);
			zoomImageView.setImageBitmap(bitmap);
			clipLayout.setViews(this, zoomImageView, borderView);
		}else{
			finish();
		}}
	}

	@Override
	protected void setListener()
	{
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				ClipImgActivity.this.finish();
			}
		});

		sureButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProgressDialogUtil.show(ClipImgActivity.this, getResources().getString(R.string.downloading));
				// The button stays disabled during the upload to block repeat taps. It is
				// re-enabled by the dialog's dismiss callback, by onFailure, or directly when
				// saving fails.
				sureButton.setEnabled(false);

				Bitmap bitmap = clipLayout.getClipBitmap();
				String fileUrl = saveMyBitmap(bitmap);
				if(fileUrl!=null) {
					UploadManager.getInstance().uploadMode1(fileUrl, new UploadManager.UploadCallback() {
						@Override
						public void onSuccess(UploadImageParseBean parseBean) {
							// The local copy is removed once the server has the image.
							File file = new File(StorageUtils.getStorageDir(ClipImgActivity.this), "temp_avatar.jpg");
							if (file.exists()) {
								file.delete();
							}
							if (parseBean != null) {
								// With neither flag set, the avatar is updated. With
								// isFromLiveCover, the camera photo is updated. With
								// isUploadImageOnly, events go out and the screen closes at once.
								// If both flags are set, the camera update is sent and the screen
								// also closes.
								if(!isFromLiveCover && !isUploadImageOnly){
								updateAvatar(parseBean.imageurl);
								}else if(isFromLiveCover) {
									updateCameraPhoto(parseBean.imageurl);
								}
								if(isUploadImageOnly){
									EventBus.post(new ImageUploadEvent(parseBean!=null ?parseBean.imageurl :""));
									EventBus.post(new ImageUrlEvent(parseBean!=null ?parseBean.imageurl :""));
									EventBus.post(new FinishEvent());
									ClipImgActivity.this.finish();
								}
							} else {
								ToastUtils.show("操作失败");

							}
							// The dialog is dismissed even while an update request is still
							// pending, so the dismiss callback re-enables the button at this
							// point.
							ProgressDialogUtil.dismiss();

						}

						@Override
						public void onFail(Exception e) {
							ToastUtils.show("操作失败");
							ProgressDialogUtil.dismiss();
						}
					}, new UploadManager.ProgressCallback() {
						@Override
						public void onProgress(float progress) {
						}
					});
				} else {
					ToastUtils.show("更换失败");
					ProgressDialogUtil.dismiss();
					sureButton.setEnabled(true);
				}

			}
		});

		// The callback is registered on ProgressDialogUtil, so every dismiss re-enables the
		// confirm button.
		ProgressDialogUtil.setCallback(new ProgressDialogUtil.ProgressDialogCallback()
		{
			@Override
			public void onDismiss()
			{
				sureButton.setEnabled(true);
			}
		});
	}

	private void updateAvatar(String imageUrl){
		RequestParams requestParams = new RequestParams();
		requestParams.put("avatar", imageUrl);

		HttpManager.getInstance().requestServer3Get(R.string.teacher_userupdate,requestParams,updateCallback);
	}

	private void updateCameraPhoto(String imageUrl){
		this.photoUrl = imageUrl;
		RequestParams requestParams = new RequestParams();
		requestParams.put("photo", imageUrl);
		// camerasEntity is read from the CAMERA extra, so the live-cover path needs that extra to
		// be present.
		requestParams.put("cameraId", camerasEntity.cameraId);
		requestParams.put("checkinid", checkinId);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_camera_update, requestParams,updateCallback);
	}

	/**
	 * Handles replies to both update requests, told apart by the string resource id passed to
	 * requestServer3Get as the request code. A body that does not parse counts as errcode -1.
	 */
	private class UpdateCallback extends HttpCallback{
		@Override
		public void onSuccess(int requestCode, String successString) {
			BaseBean bean = GsonUtil.fromJson(successString, BaseBean.class);
			int errcode = bean ==null?-1:bean.errcode;
			String errmsg = bean !=null?bean.errmsg:"";

			ProgressDialogUtil.dismiss();
			switch (requestCode){
				case R.string.teacher_camera_update:
					if(0 ==errcode){
						PhotoUpdateEvent photoUpdateEvent = new PhotoUpdateEvent();
						photoUpdateEvent.setPhotoUrl(photoUrl);
						EventBus.post(photoUpdateEvent);
						EventBus.post(new FinishEvent());
						// Finishing happens only when errcode is 0; otherwise the user stays on
						// the screen and can retry.
						finish();
					}else{
						ToastUtils.show("更换失败");
					}
					break;
				case R.string.teacher_userupdate:
					if(0 ==errcode){
						// The same body is parsed again as UpdateInfoBean to read the new photo
						// URL, and success also requires that URL to be non-empty.
						UpdateInfoBean updateInfoBean = GsonUtil.fromJson(successString.toString(),UpdateInfoBean.class);
							if(!TextUtils.isEmpty(updateInfoBean.photo)){
								AvatarChangedEvent avatarChangedEvent = new AvatarChangedEvent();
								avatarChangedEvent.setAvatarUrl(updateInfoBean.photo);
								EventBus.post(avatarChangedEvent);
								EventBus.post(new FinishEvent());
								ClipImgActivity.this.finish();
							}else{
								ToastUtils.show("更换失败");
							}
					}
					break;
			}
		}

		@Override
		public void onFailure(int requestCode, Throwable e) {
			ProgressDialogUtil.dismiss();
			sureButton.setEnabled(true);
		}
	};

	/**
	 * One instance serves both the avatar request and the camera request.
	 */
	private HttpCallback updateCallback = new UpdateCallback();

	/**
	 * Writes the bitmap as JPEG at quality 100, always to the same temp_avatar.jpg, overwriting
	 * any earlier crop. Returns the absolute path, or null when external storage is not mounted or
	 * the write throws.
	 */
	public String saveMyBitmap(Bitmap mBitmap )  {
		String filePath = null;
		if(isSdCardMounted()) {
			File f = new File(StorageUtils.getStorageDir(this), "temp_avatar.jpg");
			try {
				FileOutputStream fos = new FileOutputStream(f);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				filePath = f.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return filePath;
	}

	boolean isSdCardMounted() {
		// The state string is compared against MEDIA_MOUNTED, so mounted read-only storage also
		// counts as unavailable.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	@Override
	public void refresh(Object... params)
	{
		
	}

	@Override
	public void onClick(View v)
	{
		
	}

	@Override
	protected void processBiz() {

	}

	@Override
	protected void onDestroy() {
		// MediaCache is cleared on destroy, which covers paths added to it in findViewById.
		MediaCache.clear(this);

		super.onDestroy();
	}
}
