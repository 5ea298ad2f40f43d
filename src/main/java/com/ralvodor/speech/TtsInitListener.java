package com.ralvodor.speech;

import com.ralvodor.util.LogUtil;
import com.iflytek.cloud.InitListener;

/**
 * Logs whether speech engine initialization succeeded, treating result code 0 as success and any
 * other code as failure.
 */
public class TtsInitListener implements InitListener {

    @Override
    public void onInit(int code) {

        if (code == 0) {
            LogUtil.info("init TTS succee...");
        } else {
            LogUtil.info("Fail to init TTS...");
        }
    }
}
