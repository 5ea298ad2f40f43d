package easemob.ext.util;

import com.ralvodor.util.AppInitHelper;

import java.io.File;

/** Where a chat picture is kept on this device. */
public class LocalImageHelper {

	/** The copy of the picture at path in the app's chat image folder (same file name). */
	public static String getLocalPath(String path) {
		File dir = new File(AppInitHelper.getContext().getFilesDir(), "chat_images");
		return new File(dir, new File(path).getName()).getAbsolutePath();
	}
}
