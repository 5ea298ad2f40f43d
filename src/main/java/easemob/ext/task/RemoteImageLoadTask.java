package easemob.ext.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import easemob.ext.cache.BitmapCache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a chat picture off the main thread (into localPath when one is given, so it is kept)
 * and shows it; while it loads the thumbnail file is shown if there is one.
 */
public class RemoteImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final int MAX_WIDTH = 640;
	private static final int MAX_HEIGHT = 960;

	private final Activity activity;
	private final String url;
	private final String localPath;
	private final String thumbPath;
	private final ImageView imageView;
	private final View progress;

	public RemoteImageLoadTask(Activity activity, String url, String localPath, String thumbPath, ImageView imageView, View progress) {
		this.activity = activity;
		this.url = url;
		this.localPath = localPath;
		this.thumbPath = thumbPath;
		this.imageView = imageView;
		this.progress = progress;
	}

	@Override
	protected void onPreExecute() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		if (thumbPath != null && new File(thumbPath).exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(thumbPath));
		}
	}

	@Override
	protected Bitmap doInBackground(Void... voids) {
		try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful() || response.body() == null) {
				return null;
			}
			if (localPath == null) {
				return BitmapFactory.decodeStream(response.body().byteStream());
			}
			File file = new File(localPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
				FileUtil.copyStream(in, out);
			} catch (Exception e) {
				file.delete();
				throw e;
			}
			Bitmap bitmap = LocalImageLoadTask.decode(localPath, MAX_WIDTH, MAX_HEIGHT);
			BitmapCache.getInstance().put(localPath, bitmap);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		if (bitmap != null && !activity.isFinishing()) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
