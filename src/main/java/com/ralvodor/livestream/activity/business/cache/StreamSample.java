package com.ralvodor.livestream.activity.business.cache;

/**
 * One measurement of a running live stream: frame rates, bitrates, send time and when it was
 * taken (time, in ms of the stream).
 */
public class StreamSample {

	protected int audioFps;
	protected int videoFps;
	protected int totalAVBitrate;
	protected int audioBitrate;
	protected int videoBitrate;
	protected float meanTcpSendTimeInMilliseconds;
	protected int totalAVBitrateProduce;
	protected int time;

	public StreamSample(int audioFps, int videoFps, int totalAVBitrate, int audioBitrate, int videoBitrate,
			float meanTcpSendTimeInMilliseconds, int totalAVBitrateProduce, int time) {
		this.audioFps = audioFps;
		this.videoFps = videoFps;
		this.totalAVBitrate = totalAVBitrate;
		this.audioBitrate = audioBitrate;
		this.videoBitrate = videoBitrate;
		this.meanTcpSendTimeInMilliseconds = meanTcpSendTimeInMilliseconds;
		this.totalAVBitrateProduce = totalAVBitrateProduce;
		this.time = time;
	}

	public int getVideoFps() {
		return videoFps;
	}

	public int getTime() {
		return time;
	}
}
