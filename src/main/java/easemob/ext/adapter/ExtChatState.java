package easemob.ext.adapter;

import android.media.MediaPlayer;

/** The voice message now playing in a chat, if any. */
public class ExtChatState {

	public static boolean isPlaying;

	public static MediaPlayer playingItem;
}
