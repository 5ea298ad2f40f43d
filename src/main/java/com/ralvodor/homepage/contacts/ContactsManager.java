package com.ralvodor.homepage.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.helper.ChatHelper;

import java.util.List;

/** Loads the teacher's chat contacts off the UI thread and hands them over on it. */
public class ContactsManager {

	public interface OnContactsLoadedListener {
		void onContactsLoaded(List<ChatUser> contacts);
	}

	private static ContactsManager sInstance;
	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized ContactsManager getInstance() {
		if (sInstance == null) {
			sInstance = new ContactsManager();
		}
		return sInstance;
	}

	public void loadContacts(final Context context, final OnContactsLoadedListener listener) {
		new Thread("contacts") {
			@Override
			public void run() {
				final List<ChatUser> contacts = ChatHelper.getUserDb(context).getUsersByType(1);
				if (listener != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onContactsLoaded(contacts);
						}
					});
				}
			}
		}.start();
	}
}
