// Stand-in for the Qiniu PLDroidMediaStreaming SDK (com.qiniu.pili.droid.streaming), which no registry serves: a plain stand-in with no camera, encoder or network.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
	PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, DISCONNECTED, UNKNOWN, SENDING_BUFFER_EMPTY,
	SENDING_BUFFER_FULL, AUDIO_RECORDING_FAIL, INVALID_STREAMING_URL, UNAUTHORIZED_STREAMING_URL
}
