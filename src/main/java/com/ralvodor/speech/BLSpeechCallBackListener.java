package com.ralvodor.speech;

import com.iflytek.cloud.SynthesizerListener;

/**
 * What a screen hears back while TtsHelper reads a text aloud (begin, progress, pause, resume,
 * completion, engine events): the speech synthesizer's listener under the app's own name.
 */
public interface BLSpeechCallBackListener extends SynthesizerListener {
}
