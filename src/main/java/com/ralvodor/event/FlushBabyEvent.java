package com.ralvodor.event;

/**
 * Baby data changed; type says what changed (0 = nothing to reload).
 */
public class FlushBabyEvent {
	public int type;

	public FlushBabyEvent(int type) {
		this.type = type;
	}

	public boolean shouldRefresh() {
		return type != 0;
	}
}
