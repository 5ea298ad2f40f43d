package com.ralvodor.community.writepost;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.http.VideoUploadManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Writing a community post: a title and a text, pictures or a video picked by the subclass's pickers,
 * uploaded and sent to the board (plate) with the subclass's endpoint. A sent post closes the screen with RESULT_OK.
 */
public abstract class WritePostsActivity extends Activity {

	private static final int MAX_IMAGES = 9;

	protected EditText titleEdit;
	protected EditText contentEdit;
	protected TextView mediaView;
	protected Button sendButton;

	private String plateId;
	private final List<String> imagePaths = new ArrayList<>();
	private final List<String> imageSizes = new ArrayList<>();
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleEdit = new EditText(this);
		contentEdit = new EditText(this);
		mediaView = new TextView(this);
		Button imageButton = new Button(this);
		imageButton.setText(com.ralvodor.teacher.R.string.write_post_add_image);
		Button videoButton = new Button(this);
		videoButton.setText(com.ralvodor.teacher.R.string.write_post_add_video);
		sendButton = new Button(this);
		sendButton.setText(com.ralvodor.teacher.R.string.write_post_send);
		root.addView(titleEdit);
		root.addView(contentEdit);
		root.addView(mediaView);
		root.addView(imageButton);
		root.addView(videoButton);
		root.addView(sendButton);
		setContentView(root);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openImagePicker(MAX_IMAGES - imagePaths.size());
			}
		});
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openVideoPicker();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		EventBus.register(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		EventBus.unregister(this);
		super.onDestroy();
	}

	/** Reads what the screen was opened with; subclasses call through first. */
	protected void initData() {
	}

	protected void setPlateId(String plateId) {
		this.plateId = plateId;
	}

	protected void addImage(String path, int width, int height) {
		imagePaths.add(path);
		imageSizes.add(width + "x" + height);
		showMedia();
	}

	protected void addVideo(String path, int width, int height) {
		videoPath = path;
		showMedia();
	}

	private void showMedia() {
		mediaView.setText(imagePaths.size() + (videoPath == null ? "" : " + 1"));
	}

	protected abstract void openImagePicker(int maxSelect);

	protected abstract void openVideoPicker();

	public abstract void showBeiliaoToast(int id);

	/** The endpoint (string resource) the post is sent to. */
	public abstract int getSendPostAction();

	private void send() {
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showBeiliaoToast(com.ralvodor.teacher.R.string.write_post_empty);
			return;
		}
		sendButton.setEnabled(false);
		send(title, content, new ArrayList<String>(), null);
	}

	/**
	 * Uploads the picked pictures one after another, then the video, and sends the post with their
	 * addresses (pics and pic_sizes as the reply screen sends them, video_url and video_thum).
	 */
	private void send(final String title, final String content, final List<String> pics, final UploadVideoParseBean video) {
		if (pics.size() < imagePaths.size()) {
			UploadManager.getInstance().uploadMode2(imagePaths.get(pics.size()), new UploadManager.UploadCallback() {
				@Override
				public void onSuccess(UploadImageParseBean data) {
					if (data == null) {
						sendFailed();
						return;
					}
					pics.add(data.imageurl);
					send(title, content, pics, video);
				}

				@Override
				public void onFail(Exception e) {
					sendFailed();
				}
			}, null);
			return;
		}
		if (videoPath != null && video == null) {
			VideoUploadManager.getInstance().upload(videoPath, System.currentTimeMillis(), new VideoUploadManager.VideoUploadCallback() {
				@Override
				public void onProgress(float progress) {
				}

				@Override
				public void onComplete(UploadVideoParseBean response) {
					if (response.exception != null) {
						sendFailed();
					} else {
						send(title, content, pics, response);
					}
				}
			});
			return;
		}
		RequestParams params = new RequestParams();
		params.put("plate_id", plateId);
		params.put("title", title);
		params.put("content", content);
		params.put("pics", TextUtils.join(",", pics));
		params.put("pic_sizes", TextUtils.join(",", imageSizes));
		if (video != null) {
			params.put("video_url", video.videoUrl);
			params.put("video_thum", video.thumbUrl);
		}
		HttpManager.getInstance().requestCommunity(getSendPostAction(), params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String result) {
				BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
				if (bean != null && bean.isSuccess()) {
					setResult(RESULT_OK);
					finish();
				} else {
					sendFailed();
				}
			}

			@Override
			public void onFailure(int action, Throwable error) {
				sendFailed();
			}
		});
	}

	private void sendFailed() {
		sendButton.setEnabled(true);
		showBeiliaoToast(com.ralvodor.teacher.R.string.bm_community_write_post_send_failed);
	}
}
