// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// Produces no sound: each text is reported through the listener as spoken, on the main thread (begin, buffered,
// progress 100, completed).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	private final Map<String, String> parameters = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending;
	private boolean speaking;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public int startSpeaking(final String text, final SynthesizerListener listener) {
		stopSpeaking();
		speaking = true;
		Log.d("SpeechSynthesizer", "speak: " + text);
		listener.onSpeakBegin();
		pending = new Runnable() {
			@Override
			public void run() {
				int length = text == null ? 0 : text.length();
				listener.onBufferProgress(100, 0, length, null);
				listener.onSpeakProgress(100, 0, length);
				speaking = false;
				pending = null;
				listener.onCompleted(null);
			}
		};
		handler.post(pending);
		return 0;
	}

	public void stopSpeaking() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
		speaking = false;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
