// Stand-in for the Qiniu PLDroidMediaStreaming SDK (com.qiniu.pili.droid.streaming), which no registry serves: a plain stand-in with no camera, encoder or network.
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {

	public enum ENCODING_ORIENTATION {
		LAND, PORT
	}

	public enum EncoderRCModes {
		QUALITY_PRIORITY, BITRATE_PRIORITY
	}

	public enum BitrateAdjustMode {
		Auto, Manual, Disable
	}

	public static class StreamStatusConfig {

		public final int intervalSeconds;

		public StreamStatusConfig(int intervalSeconds) {
			this.intervalSeconds = intervalSeconds;
		}
	}

	public static class SendingBufferProfile {

		public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit, long lowThresholdTimeout) {
		}
	}

	public static class StreamStatus {

		public int audioFps;
		public int videoFps;
		public int totalAVBitrate;
		public int audioBitrate;
		public int videoBitrate;
		public int meanTcpSendTimeInMilliseconds;
		public int totalAVBitrateProduce;
	}

	private int videoQuality;
	private int encodingSizeLevel;
	private ENCODING_ORIENTATION encodingOrientation = ENCODING_ORIENTATION.PORT;
	private EncoderRCModes encoderRCMode;
	private BitrateAdjustMode bitrateAdjustMode;
	private boolean fpsControllerEnable;
	private int audioQuality;
	private DnsManager dnsManager;
	private StreamStatusConfig streamStatusConfig;
	private SendingBufferProfile sendingBufferProfile;
	private String pictureStreamingFilePath;
	private String publishUrl;

	public StreamingProfile setVideoQuality(int quality) {
		videoQuality = quality;
		return this;
	}

	public StreamingProfile setEncodingSizeLevel(int level) {
		encodingSizeLevel = level;
		return this;
	}

	public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
		encodingOrientation = orientation;
		return this;
	}

	public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
		encoderRCMode = mode;
		return this;
	}

	public StreamingProfile setBitrateAdjustMode(BitrateAdjustMode mode) {
		bitrateAdjustMode = mode;
		return this;
	}

	public StreamingProfile setFpsControllerEnable(boolean enable) {
		fpsControllerEnable = enable;
		return this;
	}

	public StreamingProfile setAudioQuality(int quality) {
		audioQuality = quality;
		return this;
	}

	public StreamingProfile setDnsManager(DnsManager manager) {
		dnsManager = manager;
		return this;
	}

	public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
		streamStatusConfig = config;
		return this;
	}

	public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
		sendingBufferProfile = profile;
		return this;
	}

	public StreamingProfile setPictureStreamingFilePath(String path) {
		pictureStreamingFilePath = path;
		return this;
	}

	/** Checks that the URL parses; throws URISyntaxException when it does not. */
	public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
		new URI(url);
		publishUrl = url;
		return this;
	}

	String getPublishUrl() {
		return publishUrl;
	}
}
