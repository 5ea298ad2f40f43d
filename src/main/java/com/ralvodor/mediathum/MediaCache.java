package com.ralvodor.mediathum;

import android.net.Uri;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The pictures and videos picked on the media screens, shared between the picker, the
 * preview and the publish screens until they are cleared. Items are the app's media beans
 * (com.ralvodor.bean.Image); their "isVideo" and "path" fields tell videos and files apart.
 */
public class MediaCache {

	private static final MediaCache INSTANCE = new MediaCache();

	private static final ArrayList<Object> selected = new ArrayList<Object>();

	/** Paths of files made for this pick (taken photos, edited copies). */
	public static final List<String> cachedPaths = new ArrayList<String>();

	public static int selectMode;
	public static int maxCount;
	public static int maxImage;
	public static int maxVideo;
	public static int maxImageCount;
	public static int maxVideoCount;

	public static MediaCache getInstance() {
		return INSTANCE;
	}

	public static void add(Object media) {
		if (media != null && !selected.contains(media)) {
			selected.add(media);
		}
	}

	public static void addImage(Object media) {
		add(media);
	}

	public static void addSelected(Object media) {
		add(media);
	}

	public static void addAll(Collection<?> media) {
		if (media != null) {
			for (Object m : media) {
				add(m);
			}
		}
	}

	/** Picks just this one. */
	public static void select(Object media) {
		selected.clear();
		add(media);
	}

	public static void remove(Object media) {
		selected.remove(media);
	}

	public static void removeImage(Object media) {
		remove(media);
	}

	public static boolean contains(Object media) {
		return selected.contains(media);
	}

	public static boolean containsImage(Object media) {
		return contains(media);
	}

	public static void setSelected(Collection<?> media) {
		selected.clear();
		addAll(media);
	}

	public static void setSelectedImages(Collection<?> media) {
		setSelected(media);
	}

	public static void setImages(Collection<?> media) {
		setSelected(media);
	}

	/** A copy of the picked items, in the order picked. */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> getSelected() {
		return (ArrayList<T>) new ArrayList<Object>(selected);
	}

	public static <T> ArrayList<T> getSelectedImages() {
		return getSelected();
	}

	public static int getSelectedCount() {
		return selected.size();
	}

	public static int getCheckedCount() {
		return getSelectedCount();
	}

	public static int getVideoCount() {
		int n = 0;
		for (Object m : selected) {
			if (isVideo(m)) {
				n++;
			}
		}
		return n;
	}

	public static int getImageCount() {
		return selected.size() - getVideoCount();
	}

	public static Uri[] getUris() {
		List<Uri> uris = new ArrayList<Uri>();
		for (Object m : selected) {
			String path = path(m);
			if (path != null) {
				uris.add(Uri.fromFile(new File(path)));
			}
		}
		return uris.toArray(new Uri[uris.size()]);
	}

	public static Uri[] getSelectedUris() {
		return getUris();
	}

	/** The first picked item's file, or null. */
	public static Uri getUri() {
		Uri[] uris = getUris();
		return uris.length == 0 ? null : uris[0];
	}

	public static Uri getSelectedUri() {
		return getUri();
	}

	public static void clearSelected() {
		selected.clear();
	}

	public static void clearSelection() {
		selected.clear();
	}

	/** Forgets the pick and the files made for it. */
	public static void clear() {
		selected.clear();
		cachedPaths.clear();
	}

	/** Forgets the pick when its screen closes. */
	public static void clear(android.content.Context context) {
		clear();
	}

	public static void reset() {
		clear();
	}

	public static void release() {
		clear();
	}

	private static Object field(Object media, String name) {
		try {
			Field f = media.getClass().getField(name);
			return f.get(media);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean isVideo(Object media) {
		return Boolean.TRUE.equals(field(media, "isVideo"));
	}

	private static String path(Object media) {
		Object p = field(media, "path");
		return p instanceof String ? (String) p : null;
	}
}
