package com.ralvodor.applink.handler;

/** Tells the app's own link prefixes: the app scheme and the in-app web scheme (null: not one). */
public interface SchemeMatcher {

	String getAppScheme(String url);

	String getWebScheme(String url);
}
