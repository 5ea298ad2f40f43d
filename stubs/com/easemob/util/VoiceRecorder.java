// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
// Records AMR voice clips with MediaRecorder and reports the sound level (0-13) to the handler while recording.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class VoiceRecorder {

	private static final String TAG = "VoiceRecorder";

	private final Handler handler;
	private MediaRecorder recorder;
	private boolean recording;
	private long startTime;
	private String voiceFileName;
	private File file;

	private final Runnable levelReporter = new Runnable() {
		@Override
		public void run() {
			if (recording && recorder != null) {
				int level = recorder.getMaxAmplitude() * 13 / 0x7FFF;
				handler.sendEmptyMessage(level);
				handler.postDelayed(this, 100);
			}
		}
	};

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/** Starts recording a clip for the chat with toChatUsername; returns its path, or null when it cannot start. */
	public String startRecording(String appKey, String toChatUsername, Context context) {
		discardRecording();
		voiceFileName = toChatUsername + System.currentTimeMillis() + ".amr";
		File dir = new File(context.getFilesDir(), "voice");
		dir.mkdirs();
		file = new File(dir, voiceFileName);
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot record", e);
			release();
			file = null;
			return null;
		}
		recording = true;
		startTime = System.currentTimeMillis();
		handler.post(levelReporter);
		return file.getAbsolutePath();
	}

	public boolean isRecording() {
		return recording;
	}

	/** Stops and deletes the clip. */
	public void discardRecording() {
		release();
		if (file != null && file.exists()) {
			file.delete();
		}
		file = null;
	}

	/** Stops recording; returns the clip's length in seconds, or a negative number when there is no clip. */
	public int stopRecoding() {
		if (!recording) {
			return -1;
		}
		release();
		if (file == null || !file.exists() || file.length() == 0) {
			return -1;
		}
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	/** The name of the clip being or last recorded. */
	public String getVoiceFileName(String uid) {
		return voiceFileName;
	}

	private void release() {
		recording = false;
		handler.removeCallbacks(levelReporter);
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				Log.w(TAG, "stop", e);
			}
			recorder.release();
			recorder = null;
		}
	}
}
