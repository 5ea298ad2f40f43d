/*
 * Finds the live display view inside a given view and passes each share result event to it as its
 * programme; binding does nothing when the view was not found.
 */
package com.ralvodor.fragment.live;

import android.view.View;

import com.ralvodor.module.live.stream.widget.LiveDisplayView;
import com.ralvodor.sharelibrary.event.ShareResultEvent;
import com.ralvodor.teacher.R;

public class LiveStreamHolder {
    LiveDisplayView liveDisplayView;

    public LiveStreamHolder(View view) {
        liveDisplayView = (LiveDisplayView) view.findViewById(R.id.view_live_stream);
    }

    public void bindStream(ShareResultEvent result) {
        if (liveDisplayView != null) {
            liveDisplayView.setProgramme(result);
        }
    }
}
