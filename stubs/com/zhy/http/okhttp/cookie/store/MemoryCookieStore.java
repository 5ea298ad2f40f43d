/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Cookies kept in memory per host; a new cookie replaces one of the same name. */
public class MemoryCookieStore implements CookieStore {
	private final Map<String, List<Cookie>> allCookies = new HashMap<String, List<Cookie>>();

	@Override
	public synchronized void add(HttpUrl url, List<Cookie> cookies) {
		List<Cookie> old = allCookies.get(url.host());
		if (old == null) {
			old = new ArrayList<Cookie>();
			allCookies.put(url.host(), old);
		}
		for (Cookie cookie : cookies) {
			Iterator<Cookie> it = old.iterator();
			while (it.hasNext()) {
				if (it.next().name().equals(cookie.name())) {
					it.remove();
				}
			}
			old.add(cookie);
		}
	}

	@Override
	public synchronized List<Cookie> get(HttpUrl url) {
		List<Cookie> cookies = allCookies.get(url.host());
		return cookies == null ? new ArrayList<Cookie>() : new ArrayList<Cookie>(cookies);
	}
}
