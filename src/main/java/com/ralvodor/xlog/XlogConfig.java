package com.ralvodor.xlog;

/** How Xlog logs: the lowest level written, the tag, thread info, stack depth, and async writing. */
public class XlogConfig {

	public final int level;
	public final String tag;
	public final boolean threadInfo;
	public final int stackDepth;
	public final boolean async;

	private XlogConfig(Builder builder) {
		this.level = builder.level;
		this.tag = builder.tag;
		this.threadInfo = builder.threadInfo;
		this.stackDepth = builder.stackDepth;
		this.async = builder.async;
	}

	public static class Builder {
		private int level = android.util.Log.VERBOSE;
		private String tag = "Xlog";
		private boolean threadInfo;
		private int stackDepth;
		private boolean async;

		/** Messages below this level are dropped. */
		public Builder setLevel(int level) {
			this.level = level;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/** Adds the name of the logging thread to each message. */
		public Builder enableThreadInfo() {
			this.threadInfo = true;
			return this;
		}

		/** Adds this many frames of the caller's stack to each message. */
		public Builder setStackDepth(int stackDepth) {
			this.stackDepth = stackDepth;
			return this;
		}

		/** Writes on a background thread. */
		public Builder setAsync() {
			this.async = true;
			return this;
		}

		public XlogConfig build() {
			return new XlogConfig(this);
		}
	}
}
