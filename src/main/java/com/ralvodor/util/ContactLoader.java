package com.ralvodor.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

import com.ralvodor.bean.PhoneContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone numbers of the device's contacts from the contacts provider on a background
 * thread and hands the list, ordered by sort key, to the callback on the main thread.
 */
public class ContactLoader {

	private static final String TAG = "ContactLoader";

	public interface Callback {
		void onLoaded(List<PhoneContactBean> contacts);
	}

	public interface LoadCallback {
		void onContactsLoaded(List<PhoneContactBean> contacts);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Callback callback;
	private LoadCallback loadCallback;

	private ContactLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ContactLoader getInstance(Context context) {
		return new ContactLoader(context);
	}

	public static ContactLoader create(Context context) {
		return new ContactLoader(context);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setCallback(LoadCallback callback) {
		this.loadCallback = callback;
	}

	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PhoneContactBean> contacts = query();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onLoaded(contacts);
						}
						if (loadCallback != null) {
							loadCallback.onContactsLoaded(contacts);
						}
					}
				});
			}
		}).start();
	}

	private List<PhoneContactBean> query() {
		List<PhoneContactBean> contacts = new ArrayList<>();
		String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
			while (cursor != null && cursor.moveToNext()) {
				PhoneContactBean bean = new PhoneContactBean();
				bean.displayName = cursor.getString(0);
				String number = cursor.getString(1);
				bean.phoneNum = number == null ? "" : number.replace(" ", "").replace("-", "");
				String sortKey = cursor.getString(2);
				bean.sortKey = sortKey != null ? sortKey : bean.displayName;
				contacts.add(bean);
			}
		} catch (RuntimeException e) {
			// A denied READ_CONTACTS permission ends here; the caller checks it and shows its message.
			Log.w(TAG, "contacts query failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}
}
