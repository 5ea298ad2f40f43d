// Stand-in for the Tencent LiteAV live pusher SDK (com.tencent.rtmp), which is not used here: a plain stand-in with no camera, encoder or network.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {

	void onPushEvent(int event, Bundle param);

	void onNetStatus(Bundle status);
}
