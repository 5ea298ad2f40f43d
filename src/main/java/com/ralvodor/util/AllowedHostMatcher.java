package com.ralvodor.util;

/** Whether a web host is one of the app's own (the host or a subdomain of an allowed host). */
public class AllowedHostMatcher {

	public static boolean isAllowedHost(String[] allowedHosts, String host) {
		if (allowedHosts == null || host == null) {
			return false;
		}
		String h = host.toLowerCase();
		for (String allowed : allowedHosts) {
			if (allowed == null || allowed.length() == 0) {
				continue;
			}
			String a = allowed.toLowerCase();
			if (h.equals(a) || h.endsWith("." + a)) {
				return true;
			}
		}
		return false;
	}

	public static boolean matches(String[] allowedHosts, String host) {
		return isAllowedHost(allowedHosts, host);
	}
}
