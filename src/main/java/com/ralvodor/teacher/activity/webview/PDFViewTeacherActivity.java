package com.ralvodor.teacher.activity.webview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.FileUtil;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * PDF 查看页: downloads the document at "INTENT_SHARE_URL" ("encoded": URL-encoded) and shows its
 * pages one under the other, each rendered when its row is shown.
 */
public class PDFViewTeacherActivity extends FrameBaseActivity {

	private CusRelativeLayoutOnlyTitle titleLayout;
	private ListView pagesView;
	private TextView stateView;
	private PdfRenderer renderer;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_pdf_view);
	}

	@Override
	protected void findViewById() {
		titleLayout = mFindViewById(R.id.rel_title);
		pagesView = mFindViewById(R.id.lv_pdf_pages);
		stateView = mFindViewById(R.id.tv_pdf_state);
		titleLayout.backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		titleLayout.backButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleLayout.titleText.setText(title);
		}
		String url = getIntent().getStringExtra("INTENT_SHARE_URL");
		if (url != null && getIntent().getBooleanExtra("encoded", false)) {
			url = Uri.decode(url);
		}
		if (TextUtils.isEmpty(url)) {
			stateView.setText(R.string.pdf_view_failed);
			return;
		}
		stateView.setText(R.string.pdf_view_loading);
		download(url);
	}

	@Override
	protected void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		if (v == titleLayout.backButton) {
			finish();
		}
	}

	private void download(final String url) {
		final File file = new File(getCacheDir(), "pdf_" + Integer.toHexString(url.hashCode()) + ".pdf");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
					if (response.isSuccessful() && response.body() != null) {
						try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
							FileUtil.copyStream(in, out);
						}
						saved = true;
					}
				} catch (Exception e) {
					saved = false;
				}
				final boolean ok = saved;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (ok) {
								showPages(file);
							} else {
								stateView.setText(R.string.pdf_view_failed);
							}
						}
					}
				});
			}
		}, "pdf-download").start();
	}

	private void showPages(File file) {
		try {
			renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			final int width = getResources().getDisplayMetrics().widthPixels;
			final int count = renderer.getPageCount();
			pagesView.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return count;
				}

				@Override
				public Object getItem(int position) {
					return position;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView pageView = convertView != null ? (ImageView) convertView : new ImageView(PDFViewTeacherActivity.this);
					PdfRenderer.Page page = renderer.openPage(position);
					Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
					bitmap.eraseColor(Color.WHITE);
					page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					page.close();
					pageView.setAdjustViewBounds(true);
					pageView.setImageBitmap(bitmap);
					return pageView;
				}
			});
			stateView.setVisibility(View.GONE);
		} catch (Exception e) {
			stateView.setText(R.string.pdf_view_failed);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (renderer != null) {
			renderer.close();
		}
	}
}
