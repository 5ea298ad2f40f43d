// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
