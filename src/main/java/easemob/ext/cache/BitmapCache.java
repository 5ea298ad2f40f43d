package easemob.ext.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded pictures of the chat kept in memory by their file path (an eighth of the heap).
 */
public class BitmapCache {
	private static final BitmapCache INSTANCE = new BitmapCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static BitmapCache getInstance() {
		return INSTANCE;
	}

	public Bitmap get(String path) {
		return path == null ? null : cache.get(path);
	}

	public void put(String path, Bitmap bitmap) {
		if (path != null && bitmap != null) {
			cache.put(path, bitmap);
		}
	}
}
