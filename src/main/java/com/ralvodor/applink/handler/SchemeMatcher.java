package com.ralvodor.applink.handler;

/** Tells the app's own link schemes: the scheme prefix a URL starts with, or null when it isn't one. */
public interface SchemeMatcher {

	String getAppScheme(String url);

	String getWebScheme(String url);
}
