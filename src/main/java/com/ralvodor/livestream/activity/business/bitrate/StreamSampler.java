/*
 * Keeps a sliding window of the last three stream-quality samples and switches between a normal
 * and a degraded mode, notifying a listener on each switch. Subclasses decide how a sample is
 * built and whether it is healthy. addSample appends the sample, trims the window and then
 * evaluates it. The window and the mode are shared state under addSample's lock, so evaluation and
 * listener callbacks run while that lock is held.
 */
package com.ralvodor.livestream.activity.business.bitrate;

import com.ralvodor.livestream.activity.business.cache.StreamSample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 观察直播质量，在直播画质降级、恢复之间做判断
 */
public abstract class StreamSampler {

    private static final int MODE_NORMAL = 0;
    private static final int MODE_DEGRADED = 1;
    private Listener listener;

    private List<StreamSample> samples =new ArrayList<>();
    /**
     * Not reset when the window is cleared, so a degraded stream stays degraded across a time gap.
     */
    private int mode=MODE_NORMAL;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void addSample(int audioFps, int videoFps, int totalAVBitrate, int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds, int totalAVBitrateProduce, int time) {
        int lastIndex=samples.size();
        StreamSample sample = createSample(audioFps, videoFps, totalAVBitrate, audioBitrate, videoBitrate, meanTcpSendTimeInMilliseconds, totalAVBitrateProduce, time);

        //判断采样时间连贯性，原则上不能中断时间要超过20s
        if(lastIndex>0){
            StreamSample lastSample = samples.get(lastIndex - 1);
            // A gap over 20000 discards the whole window and this sample as well; for example, a
            // last time of 10000 and a new one of 35000 give 25000. Three more samples are then
            // needed before evaluate can decide again.
            if(sample.getTime()-lastSample.getTime()>20*1000L){
                samples.clear();
                return;
            }
        }

        samples.add(sample);
        //保留3次采集，支持3次质量判断
        if(samples.size()>3){
            samples.remove(0);
        }

        evaluate(samples);
    }

    private void evaluate(List<StreamSample> samples) {
        if(samples.size()<3){
            return;
        }
        if(mode==MODE_NORMAL){
            //正常状态，判断是否要降级
            checkDegrade(samples);
        }else{
            //降级状态，判断是否要恢复
            checkRecover(samples);

        }
    }

    /**
     * Right after degrading, the window holds three unhealthy samples. If the next one is healthy,
     * the window becomes two unhealthy samples plus one healthy one, and this recovers at once.
     */
    private void checkRecover(List<StreamSample> samples) {
        // One healthy sample is enough to recover. The loop stops at the first healthy sample, so
        // onRecovered runs at most once per call.
        for(StreamSample sample:samples){
            if(isHealthy(sample)){
                // The listener gets a read-only view backed by the live window, which changes on
                // the next addSample.
                recover(Collections.unmodifiableList(samples));
                return;
            }
        }
    }

    private void recover(List<StreamSample> samples) {
        mode=MODE_NORMAL;
        if(listener!=null){
            listener.onRecovered(samples);
        }
    }


    private void checkDegrade(List<StreamSample> samples) {
        for(StreamSample sample:samples){
            if(isHealthy(sample)){
               return;
            }
        }
        //3次都异常，才降低
        degrade(Collections.unmodifiableList(samples));
    }

    private void degrade(List<StreamSample> samples) {
        mode=MODE_DEGRADED;
        if(listener!=null){
            listener.onDegraded(samples);
        }
    }

    /**
     * 是否健康
     */
    protected abstract boolean isHealthy(StreamSample sample);

    protected abstract StreamSample createSample(int audioFps, int videoFps, int totalAVBitrate, int audioBitrate, int videoBitrate, float meanTcpSendTimeInMilliseconds, int totalAVBitrateProduce, int time);

    public interface Listener {
        void onDegraded(List<StreamSample> samples);
        void onRecovered(List<StreamSample> samples);
    }
}
