/*
 * Turns pinch scale factors into zoom values for a Qiniu MediaStreamingManager, and forwards
 * single taps to it when tapping is enabled. onScale pushes each factor into an RxJava stream that
 * keeps only the last factor in each 62 ms window. The subscriber maps that factor onto 0..maxZoom
 * and then calls setZoomValue.
 */
package com.ralvodor.livestream.activity.business.zoom;

import android.view.MotionEvent;

import com.ralvodor.util.LogUtil;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 七牛推流的手势缩放处理器。
 */
public class QiniuZoomHandler implements ZoomGestureListener {

    private MediaStreamingManager zoomManager;

    private int zoomLevel = 0;
    private int maxZoom = 0;
    private Subscriber<? super Float> emitter;
    private boolean tapEnabled = false;
    private Subscription zoomSubscription;

    public QiniuZoomHandler(MediaStreamingManager manager) {
        this.zoomManager = manager;

        //基于RxJava实现的缩放因子处理
        zoomSubscription = Observable.create(new Observable.OnSubscribe<Float>() {
            @Override
            public void call(Subscriber<? super Float> subscriber) {
                QiniuZoomHandler.this.emitter = subscriber;
            }
        }).throttleLast(62L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Float>() {
                    @Override
                    public void call(Float aFloat) {
                        // With no scheduler argument, RxJava 1's throttleLast uses its computation
                        // scheduler, so this runs off the caller's thread. With maxZoom 10, a
                        // factor of 0.55 gives 5 and a factor of 1.4 gives 14, which is clamped to
                        // 10. Until setMaxZoom is called, every level is 0.
                        if (zoomManager.isZoomSupported()) {
                            zoomLevel = (int) (maxZoom * aFloat);
                            zoomLevel = Math.min(zoomLevel, maxZoom);
                            zoomLevel = Math.max(0, zoomLevel);
                            LogUtil.debug("zoom ongoing, scale: " + zoomLevel + ",factor:" + aFloat+",maxZoom:"+maxZoom);
                            zoomManager.setZoomValue(zoomLevel);
                        }
                    }

                });
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if(tapEnabled && event!=null){
            zoomManager.doSingleTapUp((int) event.getX(), (int) event.getY());
        }
        // Returns false so the event is not reported as consumed.
        return false;
    }

    @Override
    public boolean onScale(float scaleFactor) {
        if (emitter != null) {
            emitter.onNext(scaleFactor);
        }
        return false;
    }



    public void setMaxZoom(int maxZoom) {
        this.maxZoom=maxZoom;
    }

    public void setTapEnabled(boolean tapEnabled) {
        this.tapEnabled = tapEnabled;
    }

    /** Ends the zoom sampling (and its 62 ms timer) when the stream is destroyed. */
    public void release() {
        zoomSubscription.unsubscribe();
    }

}
