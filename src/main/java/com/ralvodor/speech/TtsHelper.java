/*
 * Wraps one shared iFlytek speech synthesizer and its event listener, both kept in static fields.
 * initSpeechUtility passes the app id and engine mode to the SDK. initSynthesizer creates the
 * synthesizer, applies fixed voice, speed, pitch, volume, stream and audio-file settings, and
 * stores the callback listener. speak, setSpeed, setVolume, stopSpeaking and isSpeaking all act on
 * that shared instance and do nothing, or return false, while it is null. release destroys the
 * synthesizer and clears it, so initSynthesizer must run again before the next speak.
 */
package com.ralvodor.speech;

import android.content.Context;

import com.ralvodor.util.LogUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 讯飞语音合成
 */
public class TtsHelper {

    /**
     * Shared by every static method; null until initSynthesizer runs and null again after release.
     */
    private static SpeechSynthesizer synthesizer;
    /**
     * Set only by initSynthesizer and not cleared by release; speak needs both this and the
     * synthesizer to be non-null.
     */
    private static SynthesizerListener listener;

    /**
     * 讯飞平台应用 appid，用于初始化SDK
     */

    private static final String APP_ID = "YOUR_IFLYTEK_APP_ID";
    /**
     * 合成语音角色：小燕
     */
    private static final String VOICE_NAME = "xiaoyan";
    /**
     * 合成语音的语速
     */
    private static final String SPEED = "55";
    /**
     * 合成语音的音调
     */
    private static final String PITCH = "50";
    /**
     * 合成语音的音量
     */
    private static final String VOLUME = "80";

    /**
     * 合成语音的音频流类型
     */
    private static final String STREAM_TYPE = "3";

    /**
     * 初始化
     */
    public static SpeechUtility initSpeechUtility(Context context) {
        // 传入 appid 和引擎模式完成SDK初始化
        return SpeechUtility.createUtility(context, "appid=" + APP_ID + "," + "engine_mode" + "=" + "msc");
    }


    /**
     * 初始化可监听事件的合成器
     */

    public static void initSynthesizer(Context context, BLSpeechCallBackListener callBackListener) {
        listener = callBackListener;
        // The init result code is only logged; the parameters below are set as soon as
        // createSynthesizer returns, without waiting for onInit.
        synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                LogUtil.info("initSpeechSynthesizer->i=" + code);
            }
        });
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("voice_name", VOICE_NAME);     //设置发音人
        synthesizer.setParameter("speed", SPEED);   //设置合成语速
        synthesizer.setParameter("pitch", PITCH);    //设置合成音调
        synthesizer.setParameter("volume", VOLUME);   //设置合成音量
        synthesizer.setParameter("stream_type", STREAM_TYPE);
        synthesizer.setParameter("request_audio_focus", "true"); //设置播放合成音频打断音乐播放

        // 设置音频保存格式和路径
        synthesizer.setParameter("audio_format", "wav");
        synthesizer.setParameter("tts_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/tts.pcm");
    }

    /**
     * 设置合成语音时的语速
     */
    public static void setSpeed(int speed) {
        if (synthesizer != null) {
            // Overrides the SPEED default from initSynthesizer, for example 60 becomes the string
            // "60"; before init the value is dropped.
            synthesizer.setParameter("speed", String.valueOf(speed));
        }
    }


    /**
     * 声音合成时的音量
     */
    public static void setVolume(int volume) {
        if (synthesizer != null) {
            synthesizer.setParameter("volume", String.valueOf(volume));
        }
    }

    /**
     * 开始说话
     */
    public static void speak(String content) {
        // If either field is null, the text is dropped without any log line or callback.
        if (synthesizer != null && listener != null) {
            synthesizer.startSpeaking(content, listener);
            LogUtil.info("讯飞语音->播读语音:" + content);
        }
    }

    /**
     * 停止说话
     */
    public static void stopSpeaking() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
    }

    /**
     * 释放资源
     */
    public static void release() {
        if (synthesizer != null) {
            // Playback is stopped before destroy; nulling the field turns every other method into
            // a no-op until initSynthesizer runs again.
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
            LogUtil.info("讯飞语音->TTS release");
        }
    }


    /**
     * 是否正在说话
     */
    public static boolean isSpeaking() {

        if (synthesizer != null) {
            return synthesizer.isSpeaking();
        }

        // Reports not speaking when no synthesizer exists, whether before init or after release.
        return false;
    }
}
