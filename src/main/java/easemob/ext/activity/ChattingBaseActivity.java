package easemob.ext.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.ToastUtils;

/** The chat screens' base: a FrameBaseActivity that checks and asks for the runtime permissions chatting needs. */
public abstract class ChattingBaseActivity extends FrameBaseActivity {

	private static final int REQUEST_PERMISSION = 301;

	/** Whether permission is granted to this app. */
	public boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Asks for permission when it is missing, after telling the user why (reason); tipRes is shown when it stays refused. */
	public void requestPermissionIfNecessary(String permission, String reason, int tipRes) {
		if (checkPermission(permission)) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23) {
			if (shouldShowRequestPermissionRationale(permission)) {
				ToastUtils.showText(reason);
			}
			requestPermissions(new String[] { permission }, REQUEST_PERMISSION);
		} else {
			ToastUtils.showTip(tipRes);
		}
	}
}
