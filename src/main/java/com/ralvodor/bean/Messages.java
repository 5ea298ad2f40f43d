/*
 * Looks up strings from the com.ralvodor.bean.messages resource bundle, which is loaded once when
 * the class initializes.
 */
package com.ralvodor.bean;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ralvodor.bean.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key is returned wrapped in exclamation marks instead of throwing; for example,
	 * "title" gives "!title!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
