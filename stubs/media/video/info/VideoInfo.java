// Stand-in for the video info helper (media.video.info), which no registry serves: holds the size and URI of the
// video being added.
package media.video.info;

import android.content.Context;
import android.net.Uri;

public class VideoInfo {

	private static long fileSize;
	private static Uri videoUri;

	public static void setFileSize(long size) {
		fileSize = size;
	}

	public static void setVideoUri(Context context, Uri uri) {
		videoUri = uri;
	}
}
