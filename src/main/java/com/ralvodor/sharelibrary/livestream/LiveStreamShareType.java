package com.ralvodor.sharelibrary.livestream;

/** Where a new live stream is shared: nowhere, WeChat chat, WeChat moments or QQ. */
public enum LiveStreamShareType {
	none,
	wechat,
	quan,
	qq
}
