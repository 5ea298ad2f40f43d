/*
 * Supplies the default sampling policy for StreamSampler. Each sample is built as a StreamInfo. A
 * sample counts as healthy only by its video frame rate; audio fps, bitrates and send time are
 * ignored. StreamSampler calls both overrides from addSample.
 */
package com.ralvodor.livestream.activity.business.bitrate;

import com.ralvodor.livestream.activity.business.cache.StreamSample;

public class DefaultStreamSampler extends StreamSampler {

    /**
     * The threshold is inclusive: a sample at 16 fps is healthy and one at 15 fps is not.
     */
    private static final int MIN_VIDEO_FPS = 16;

    @Override
    protected StreamSample createSample(int audioFps, int videoFps, int totalAVBitrate, int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds, int totalAVBitrateProduce, int time) {
        return new StreamInfo(audioFps, videoFps, totalAVBitrate, audioBitrate, videoBitrate, meanTcpSendTimeInMilliseconds, totalAVBitrateProduce, time);
    }

    @Override
    protected boolean isHealthy(StreamSample sample) {
        //默认情况只检查视频fps，fps低于16就算异常
        return sample.getVideoFps()>=MIN_VIDEO_FPS;
    }

    /**
     * 默认的直播采样数据结构
     */
    public static class StreamInfo extends StreamSample {
        public StreamInfo(int audioFps, int videoFps, int totalAVBitrate, int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds, int totalAVBitrateProduce, int time) {
            super(audioFps, videoFps, totalAVBitrate, audioBitrate, videoBitrate, meanTcpSendTimeInMilliseconds, totalAVBitrateProduce, time);
        }

        /**
         * Prints all eight sample fields; otherwise StreamInfo only passes its arguments to
         * StreamSample.
         */
        @Override
        public String toString() {
            return "StreamInfo{" +
                    "audioFps=" + audioFps +
                    ", videoFps=" + videoFps +
                    ", totalAVBitrate=" + totalAVBitrate +
                    ", audioBitrate=" + audioBitrate +
                    ", videoBitrate=" + videoBitrate +
                    ", meanTcpSendTimeInMilliseconds=" + meanTcpSendTimeInMilliseconds +
                    ", totalAVBitrateProduce=" + totalAVBitrateProduce +
                    ", time=" + time +
                    "}";
        }
    }
}
