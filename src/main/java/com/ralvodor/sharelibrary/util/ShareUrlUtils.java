package com.ralvodor.sharelibrary.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Image addresses for loading: web addresses stay as they are (small, thumbnail and scaled
 * copies get the image host's processing suffix, except a video frame request), local file paths become file:// URIs.
 */
public class ShareUrlUtils {

	private static final String FILE_SCHEME = "file://";
	private static final int SMALL_WIDTH = 200;
	private static final int PREVIEW_WIDTH = 1080;

	private static boolean isWeb(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	private static String stripQuery(String url) {
		int q = url.indexOf('?');
		return q >= 0 ? url.substring(0, q) : url;
	}

	/** A web address, a file:// or content:// URI, or a local path made a file:// URI. */
	public static String getImageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (isWeb(url) || url.startsWith(FILE_SCHEME) || url.startsWith("content://") || url.startsWith("drawable://")) {
			return url;
		}
		return url.startsWith("/") ? FILE_SCHEME + url : url;
	}

	public static String formatImageUrl(String url) {
		return getImageUrl(url);
	}

	public static String toImageUrl(String url) {
		return getImageUrl(url);
	}

	public static String toImageUri(String path) {
		return getImageUrl(path);
	}

	public static String formatPath(String path) {
		return getImageUrl(path);
	}

	public static String getFullUrl(String url) {
		return getImageUrl(url);
	}

	public static String buildUrl(String url) {
		return getImageUrl(url);
	}

	public static String formatUrl(String url) {
		return getImageUrl(url);
	}

	/** small: the small copy of a web image. */
	public static String formatUrl(String url, boolean small) {
		return small ? getSmallImageUrl(url) : getImageUrl(url);
	}

	/** A web image scaled by the image host to the width and height; other addresses (and video frame requests) unchanged. */
	public static String getScaledUrl(String url, int width, int height) {
		String full = getImageUrl(url);
		if (!isWeb(full) || full.contains("?vframe/")) {
			return full;
		}
		return String.format(Locale.US, "%s?imageView2/1/w/%d/h/%d", stripQuery(full), width, height);
	}

	private static String widthUrl(String url, int width) {
		String full = getImageUrl(url);
		if (!isWeb(full) || full.contains("?vframe/")) {
			return full;
		}
		return String.format(Locale.US, "%s?imageView2/2/w/%d", stripQuery(full), width);
	}

	public static String getSmallImageUrl(String url) {
		return widthUrl(url, SMALL_WIDTH);
	}

	public static String smallUrl(String url) {
		return getSmallImageUrl(url);
	}

	public static String getThumbUrl(String url) {
		return getSmallImageUrl(url);
	}

	public static String thumbUrl(String url) {
		return getSmallImageUrl(url);
	}

	public static String getPreviewUrl(String url) {
		return widthUrl(url, PREVIEW_WIDTH);
	}

	/**
	 * The size to show an image of the given "WxH" size at: the whole width given when the frame
	 * is hidden, else half of it, with the height from the image's ratio (a square without one).
	 */
	public static int[] getImageSize(Context context, boolean hideFrame, String size, float width) {
		int w = (int) (hideFrame ? width : width / 2);
		float ratio = 1f;
		if (size != null && size.indexOf('x') > 0) {
			String[] parts = size.split("x");
			try {
				float iw = Float.parseFloat(parts[0]);
				float ih = Float.parseFloat(parts[1]);
				if (iw > 0 && ih > 0) {
					ratio = iw / ih;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return new int[] { w, (int) (w / ratio) };
	}
}
