package easemob.ext.adapter;

import android.media.MediaPlayer;

/** The voice message now playing in a chat, if any. */
public class ExtChatState {

	public static boolean isPlaying;

	public static MediaPlayer playingItem;

	/** Stops the voice message now playing, if any. */
	public static void reset() {
		if (isPlaying && playingItem != null) {
			playingItem.stop();
		}
		isPlaying = false;
	}

	/** Forgets the voice message played last, releasing its player. */
	public static void clear() {
		if (playingItem != null) {
			playingItem.release();
		}
		playingItem = null;
	}
}
