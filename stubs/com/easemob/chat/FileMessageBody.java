// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
// Files stay on this device: the remote URL is the local file's URI and there is no secret.
package com.easemob.chat;

import android.net.Uri;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {

	protected final String localUrl;
	protected final String fileName;

	protected FileMessageBody(File file) {
		localUrl = file.getAbsolutePath();
		fileName = file.getName();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getRemoteUrl() {
		return Uri.fromFile(new File(localUrl)).toString();
	}

	public String getSecret() {
		return "";
	}
}
