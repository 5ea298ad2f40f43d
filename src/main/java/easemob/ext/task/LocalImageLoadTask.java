package easemob.ext.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import easemob.ext.cache.BitmapCache;

/**
 * Decodes a picture file off the main thread, scaled down to about the size asked for, keeps it
 * in BitmapCache and shows it; the progress view is hidden when done.
 */
public class LocalImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final Context context;
	private final String path;
	private final ImageView imageView;
	private final View progress;
	private final int width;
	private final int height;

	public LocalImageLoadTask(Context context, String path, ImageView imageView, View progress, int width, int height) {
		this.context = context;
		this.path = path;
		this.imageView = imageView;
		this.progress = progress;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onPreExecute() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... voids) {
		return decode(path, width, height);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		if (bitmap != null) {
			BitmapCache.getInstance().put(path, bitmap);
			imageView.setImageBitmap(bitmap);
		}
	}

	/** The file decoded with the largest power-of-two sample size that keeps it at least width x height. */
	static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
