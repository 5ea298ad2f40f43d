/*
 * Applies pinch zoom directly on a Tencent TXLivePusher, with no throttling, and forwards touches
 * to its TXCloudVideoView.
 */
package com.ralvodor.livestream.activity.business.zoom;

import android.view.MotionEvent;

import com.ralvodor.util.LogUtil;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 腾讯云变焦实现
 */
public class TencentZoomHandler implements ZoomGestureListener {

    private TXLivePusher pusher;
    private TXCloudVideoView videoView;
    private int zoomLevel = 0;
    private int maxZoom = 0;

    public TencentZoomHandler(TXLivePusher pusher, TXCloudVideoView videoView) {
        this.pusher = pusher;
        this.videoView=videoView;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if(videoView!=null && event!=null){
            videoView.dispatchTouchEvent(event);
        }
        // Reports every touch as consumed, even when nothing was forwarded.
        return true;
    }

    @Override
    public boolean onScale(float scaleFactor) {
        // A maxZoom of zero or less is read from the pusher on first use, so setMaxZoom matters
        // only with a positive value. With maxZoom 5, a factor of 0.5 gives 2.
        if(maxZoom<=0){
            maxZoom=pusher.getMaxZoom();
        }
        zoomLevel=(int) (maxZoom * scaleFactor);
        zoomLevel=Math.min(zoomLevel, maxZoom);
        zoomLevel=Math.max(0, zoomLevel);
        LogUtil.debug("zoom ongoing, scale: " + zoomLevel + ",factor:" + scaleFactor+",maxZoom:"+maxZoom);
        pusher.setZoom(zoomLevel);
        return false;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }
}
