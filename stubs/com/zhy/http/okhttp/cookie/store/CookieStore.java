/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

	void add(HttpUrl uri, List<Cookie> cookies);

	List<Cookie> get(HttpUrl uri);
}
