package com.ralvodor.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.ralvodor.bean.PhoneContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone book (name, number, sort key) off the main thread and hands the list to the
 * callback on the main thread. A read that fails (e.g. no READ_CONTACTS permission) gives an empty
 * list.
 */
public class ContactLoader {

	public interface LoadCallback {
		void onContactsLoaded(List<PhoneContactBean> contacts);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LoadCallback callback;

	private ContactLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ContactLoader getInstance(Context context) {
		return new ContactLoader(context);
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}

	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PhoneContactBean> contacts = query();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onContactsLoaded(contacts);
						}
					}
				});
			}
		}).start();
	}

	private List<PhoneContactBean> query() {
		List<PhoneContactBean> contacts = new ArrayList<PhoneContactBean>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key" },
					null, null, "sort_key");
			while (cursor != null && cursor.moveToNext()) {
				PhoneContactBean bean = new PhoneContactBean();
				bean.displayName = cursor.getString(0);
				bean.phoneNum = cursor.getString(1) == null ? null : cursor.getString(1).replaceAll("[^0-9+]", "");
				bean.sortKey = cursor.getString(2);
				contacts.add(bean);
			}
		} catch (Exception e) {
			LogUtil.e("ContactLoader", "read contacts failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}
}
