package com.ralvodor.mediathum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ralvodor.bean.Image;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's pictures (grouped by folder) and videos from the media store and keeps them
 * until they are cleared. A bucket set with setBucket is shown first.
 */
public class MediaLoader {

	private static MediaLoader instance;

	private Context context;
	private List<MediaBucket> buckets;
	private List<Image> videos;
	private MediaBucket extraBucket;

	private MediaLoader() {
	}

	public static synchronized MediaLoader getInstance() {
		if (instance == null) {
			instance = new MediaLoader();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Starts afresh: what was read before is read again on the next load. */
	public synchronized void init() {
		buckets = null;
		videos = null;
	}

	/** Forgets what was read and reads the media store again in the background. */
	public void reload() {
		clear();
		if (context == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadBuckets(true);
				loadVideos(true);
			}
		}, "MediaLoader").start();
	}

	/** Forgets what was read and the extra bucket. */
	public synchronized void reset() {
		buckets = null;
		videos = null;
		extraBucket = null;
	}

	/** Forgets what was read. */
	public synchronized void clear() {
		buckets = null;
		videos = null;
	}

	/** A bucket shown before the phone's folders, or null for none. */
	public synchronized void setBucket(MediaBucket bucket) {
		extraBucket = bucket;
	}

	/** The pictures of the bucket at that place of the last loaded list, for -1 those of every bucket in list order (empty if none). */
	public synchronized ArrayList<Image> getBucketImages(int position) {
		ArrayList<Image> result = new ArrayList<Image>();
		List<MediaBucket> list = buckets == null ? new ArrayList<MediaBucket>() : withExtra(buckets);
		for (int i = 0; i < list.size(); i++) {
			if ((position == -1 || position == i) && list.get(i).images != null) {
				result.addAll(list.get(i).images);
			}
		}
		return result;
	}

	/** The picture folders, newest pictures first; refresh reads the media store again. */
	public synchronized List<MediaBucket> loadBuckets(boolean refresh) {
		if (refresh || buckets == null) {
			buckets = queryBuckets();
		}
		return withExtra(buckets);
	}

	/** The videos, newest first; refresh reads the media store again. */
	public synchronized List<Image> loadVideos(boolean refresh) {
		if (refresh || videos == null) {
			videos = queryVideos();
		}
		return new ArrayList<Image>(videos);
	}

	private List<MediaBucket> withExtra(List<MediaBucket> list) {
		List<MediaBucket> result = new ArrayList<MediaBucket>();
		if (extraBucket != null) {
			result.add(extraBucket);
		}
		result.addAll(list);
		for (int i = 0; i < result.size(); i++) {
			result.get(i).position = i;
		}
		return result;
	}

	private List<MediaBucket> queryBuckets() {
		Map<String, MediaBucket> map = new LinkedHashMap<String, MediaBucket>();
		if (context == null) {
			return new ArrayList<MediaBucket>();
		}
		ContentResolver resolver = context.getContentResolver();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.WIDTH,
				MediaStore.Images.Media.HEIGHT};
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return new ArrayList<MediaBucket>();
		}
		try {
			while (cursor.moveToNext()) {
				Image image = new Image(null, false, cursor.getString(1), cursor.getString(2), false);
				image.imageId = cursor.getString(0);
				image.totalSize = cursor.getLong(5);
				image.dateAdded = cursor.getLong(6);
				image.width = cursor.getInt(7);
				image.height = cursor.getInt(8);
				String bucketId = cursor.getString(3);
				MediaBucket bucket = map.get(bucketId);
				if (bucket == null) {
					bucket = new MediaBucket();
					bucket.name = cursor.getString(4);
					map.put(bucketId, bucket);
				}
				bucket.images.add(image);
				bucket.count = bucket.images.size();
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<MediaBucket>(map.values());
	}

	private List<Image> queryVideos() {
		List<Image> result = new ArrayList<Image>();
		if (context == null) {
			return result;
		}
		String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION};
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				Image video = new Image(null, false, cursor.getString(1), cursor.getString(2), true);
				video.imageId = cursor.getString(0);
				video.totalSize = cursor.getLong(3);
				video.dateAdded = cursor.getLong(4);
				video.videoDuration = cursor.getLong(5);
				result.add(video);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
