package com.ralvodor.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that plays a file path, URL or resource URI at once and reports to a listener. */
public class BLVideoView extends VideoView {

	/** What happens to the video. */
	public interface VideoListener {
		void onPrepared(MediaPlayer mp);

		void onCompletion(MediaPlayer mp);

		boolean onError(MediaPlayer mp, int what, int extra);

		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public BLVideoView(Context context) {
		super(context);
	}

	public BLVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Plays the video at this path, URL or URI. */
	public void play(String uri) {
		play(uri, null);
	}

	public void play(String uri, final VideoListener listener) {
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (listener != null) {
					mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer player, int percent) {
							listener.onBufferingUpdate(player, percent);
						}
					});
					listener.onPrepared(mp);
				}
			}
		});
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener != null && listener.onError(mp, what, extra);
			}
		});
		loadVideo(uri);
	}

	/** Sets the video (path, URL or URI) and starts it. */
	public void loadVideo(String uri) {
		setVideoURI(Uri.parse(uri));
		start();
	}
}
