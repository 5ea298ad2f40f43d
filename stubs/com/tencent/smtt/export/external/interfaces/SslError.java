// Stand-in for the Tencent X5 TBS web view SDK (com.tencent.smtt), which is not used here: a thin wrapper over android.webkit.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {

	int getPrimaryError();

	String getUrl();
}
