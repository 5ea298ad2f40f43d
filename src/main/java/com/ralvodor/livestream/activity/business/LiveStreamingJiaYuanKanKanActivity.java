/*
 * Abstract channel base whose only change to LiveStreamingActivity is supplying a
 * LiveStreamingView as the streaming host; subclasses provide everything else.
 */
package com.ralvodor.livestream.activity.business;

import android.content.Context;

import com.ralvodor.livestream.activity.LiveStreamingActivity;
import com.ralvodor.livestream.activity.business.ui.LiveStreamingView;
import com.ralvodor.sharelibrary.livestream.LiveStreamingHost;

/**
 * 家园看看频道开播
 */
abstract public class LiveStreamingJiaYuanKanKanActivity extends LiveStreamingActivity {

    @Override
    protected LiveStreamingHost createStreamingView(Context context) {
        return new LiveStreamingView(context);
    }

}
