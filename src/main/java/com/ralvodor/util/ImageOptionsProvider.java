package com.ralvodor.util;

import android.content.Context;

import com.lantemex.ImageOptions;
import com.ralvodor.teacher.R;

/**
 * The image display options the screens share: pictures show the no-image drawable while they
 * load and when they fail, heads and baby photos the default head; all are cached in memory and
 * on disk.
 */
public class ImageOptionsProvider {

	private static ImageOptions build(int placeholderRes) {
		return new ImageOptions.Builder()
				.setLoadingRes(placeholderRes)
				.setEmptyRes(placeholderRes)
				.setFailRes(placeholderRes)
				.setCacheInMemory(true)
				.setCacheOnDisk(true)
				.build();
	}

	/** Options for pictures in lists. */
	public static ImageOptions getDisplayOptions(Context context) {
		return build(R.drawable.all_noimg);
	}

	/** Options for a person's head picture. */
	public static ImageOptions getHeadOptions() {
		return build(R.drawable.head_default);
	}

	/** Options for a baby's photo, shown like a head. */
	public static ImageOptions getBabyPhotoOptions() {
		return build(R.drawable.head_default);
	}

	/** Options for the small pictures of an image grid. */
	public static ImageOptions getImageOptions() {
		return build(R.drawable.all_noimg);
	}

	/** Options for a picture shown on its own (a profile's avatar). */
	public static ImageOptions getDefaultOptions() {
		return build(R.drawable.head_default);
	}

	/** Options with the caching asked for and this picture while loading and on failure (0: none). */
	public static ImageOptions getOptions(boolean cacheInMemory, boolean cacheOnDisk, int placeholderRes) {
		return new ImageOptions.Builder()
				.setLoadingRes(placeholderRes)
				.setEmptyRes(placeholderRes)
				.setFailRes(placeholderRes)
				.setCacheInMemory(cacheInMemory)
				.setCacheOnDisk(cacheOnDisk)
				.build();
	}
}
