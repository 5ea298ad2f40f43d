// Stand-in for the Tencent live SDK's video renderer (com.tencent.liteav.renderer, named "b" in the SDK's build), which
// no registry serves. The real one runs queued events on its GL thread; without the SDK there is no renderer thread, so
// queued events wait and are never run.
package com.tencent.liteav.renderer;

import java.util.ArrayList;
import java.util.List;

public class b {

	private final List<Runnable> queued = new ArrayList<Runnable>();

	/** Queues an event for the renderer's GL thread. */
	public void a(Runnable event) {
		queued.add(event);
	}
}
