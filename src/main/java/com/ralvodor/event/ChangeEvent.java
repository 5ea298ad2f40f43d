package com.ralvodor.event;

/**
 * Babies or parents changed (1 = baby added, 2 = parent changed).
 */
public class ChangeEvent {
	public int type;

	public ChangeEvent(int type) {
		this.type = type;
	}
}
