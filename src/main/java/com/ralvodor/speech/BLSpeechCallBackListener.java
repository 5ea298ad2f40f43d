package com.ralvodor.speech;

import com.iflytek.cloud.SynthesizerListener;

/**
 * 语音合成回调：TtsHelper 把合成器的各个进度直接交给它
 */
public interface BLSpeechCallBackListener extends SynthesizerListener {
}
