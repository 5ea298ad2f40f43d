// Stand-in for the China Merchants Bank secure keyboard SDK (cmb.pb.util), which no registry serves: there is no
// bank keyboard here, so it handles no URL and the web view loads every URL itself.
package cmb.pb.util;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

public class CMBKeyboardFunc {

	public CMBKeyboardFunc(Activity activity) {
	}

	public boolean HandleUrlCall(WebView webView, String url) {
		return false;
	}
}
