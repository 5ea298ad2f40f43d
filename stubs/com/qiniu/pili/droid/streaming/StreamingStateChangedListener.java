// Stand-in for the Qiniu PLDroidMediaStreaming SDK (com.qiniu.pili.droid.streaming), which no registry serves: a plain stand-in with no camera, encoder or network.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {

	void onStateChanged(StreamingState state, Object extra);
}
