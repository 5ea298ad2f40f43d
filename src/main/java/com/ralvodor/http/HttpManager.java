/*
 * Sends HTTP requests through one shared OkHttp client, held in a process-wide singleton, and
 * hands the results back to callbacks on the Android main thread. init builds the client, stores
 * the application context and loads each base URL from app config into a name-to-URL map. It must
 * run before any request, because URL building and resource lookup go through that context. The
 * request helpers join a base URL with an action path read from string resources and pass it to
 * doRequest. doRequest merges the shared common parameters into a new RequestParams and runs the
 * work on an io thread, then runs a second pass through handleResponse. Results leave through
 * deliverSuccess or deliverFailure, and the loading dialog is shown and closed around each call.
 */
package com.ralvodor.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.Storage;
import com.ralvodor.http.download.FileDownloader;
import com.ralvodor.upload.UploadHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.MemoryCookieStore;
import com.zhy.http.okhttp.https.HttpsUtils;

import app.data.prefs.SharedPrefs;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpManager {
    /**
     * Config keys, not URLs: init looks each name up with AppUtils2.getConfigValue and uses the
     * same name as the key into serverUrls.
     */
    private final String serverApi = "SERVER_API";
    private final String serverApi2 = "SERVER_API2";
    private final String serverApi3 = "SERVER_API3";
    private final String serverApi3Https = "SERVER_API3_HTTPS";
    private final String serverApiCommunity = "SERVER_API_COMMUNITY";
    private final String serverApiManagerApp = "SERVER_API_MANAGER_APP";
    private final String serverApiMashup = "SERVER_API_MASHUP";
    private final String serverApiCourse = "SERVER_API_COURSE";
    private final String serverApiPay = "SERVER_API_PAY";
    private final String serverApiLive = "SERVER_API_LIVE";
    /**
     * Keys under which the token and openid are read from SharedPrefs and also put into the common
     * parameters of every request.
     */
    public final static String ACCESS_TOKEN_KEY = "accesstoken";
    public final static String OPENID_KEY = "openid";

    /**
     * Used for both the connect and read timeouts of the OkHttp client, so a stalled call fails
     * after 60 seconds.
     */
    public final static int TIMEOUT_MS = 60_000;
    /**
     * Method codes stored in RequestParams.method; postFiles also passes GET as the action code in
     * its callbacks.
     */
    public final static int GET = 0;
    public final static int POST = 1;

    private static final String TAG = "RequestTrack";

    /**
     * Filled by init from config and changeable through setServerUrl; a name that was never loaded
     * maps to null.
     */
    private final HashMap<String, String> serverUrls = new HashMap<String, String>();

    /**
     * Created lazily by getInstance; the fields below are shared by every caller of the singleton.
     */
    private static HttpManager instance;
    private Storage storage;
    private String sessionId;
    private DialogFactory loadingDialogFactory;
    private DialogFactory errorDialogFactory;

    /**
     * Hold the dialogs currently on screen, so a new request can dismiss the previous ones before
     * showing its own.
     */
    private Dialog loadingDialog;
    private Dialog errorDialog;
    private ResultCallback resultCallback;

    /**
     * Shared parameters merged into every request by doRequest; the token and openid are
     * overwritten on each request, and other keys come from addCommonParam.
     */
    private RequestParams commonParams = new RequestParams();
    private static Context appContext;
    private int lastStatus = -1;
    private String versionName = "";

    private boolean enabled = true;
    /**
     * Starts at -1 and is only read and written through the session state accessors.
     */
    private int sessionState = -1;

    /**
     * The null check is repeated inside the class lock so that two threads arriving together do
     * not both construct an instance.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    private HttpManager() {
    }

    /**
     * Order matters: appContext must be set before the loadServerUrl calls, because each lookup
     * reads config through it. The client speaks only HTTP/1.1, keeps cookies in memory so they
     * are lost when the process ends, and logs each call under the RequestTrack tag.
     */
    public void init(Context context, boolean debuggable) {
        Context applicationContext = context.getApplicationContext();
        UploadHelper.init(applicationContext);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .protocols(Util.immutableList(new Protocol[]{Protocol.HTTP_1_1}))
                .addInterceptor(new com.zhy.http.okhttp.log.LoggerInterceptor(TAG))
                .cookieJar(new CookieJarImpl(new MemoryCookieStore()))
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    // Hostname checks delegate to the platform's default HttpsURLConnection
                    // verifier.
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
        // Only debuggable builds get the socket factory from HttpsUtils and the extra
        // DebugInterceptor.
        if (debuggable) {
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, null);
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
            builder.addInterceptor(new com.ralvodor.http.interceptor.DebugInterceptor(applicationContext));
        }
        // Installs the client as OkHttpUtils' global one, which postFiles and cancelRequest go
        // through.
        OkHttpUtils.initClient(builder.build());

        SharedPrefs.init(applicationContext);
        ErrorReporter.getInstance().init(applicationContext);

        appContext = applicationContext;
        storage = Storage.getInstance(applicationContext);

        loadServerUrl(serverApi);
        loadServerUrl(serverApi2);
        loadServerUrl(serverApi3);
        loadServerUrl(serverApi3Https);
        loadServerUrl(serverApiCommunity);
        loadServerUrl(serverApiMashup);
        loadServerUrl(serverApiManagerApp);
        loadServerUrl(serverApiCourse);
        loadServerUrl(serverApiLive);
        loadServerUrl(serverApiPay);
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * The config value for the name, which may be null, is stored under that same name.
     */
    private void loadServerUrl(String name) {
        serverUrls.put(name, AppUtils2.getConfigValue(appContext, name));
    }

    public String getServerUrl(String name) {
        return serverUrls.get(name);
    }

    public void setServerUrl(String name, String url) {
        serverUrls.put(name, url);
    }

    /**
     * A null base becomes the text "null" in the result, and a missing resource leaves just the
     * base.
     */
    public String buildApi3Url(int actionRes) {
        return getServerUrl(serverApi3) + getResString(actionRes);
    }

    /**
     * The base plus the action path is passed with params to ColorUtils.buildUrl, whose result is
     * returned.
     */
    public String buildCommunityUrl(int actionRes, Map<String, String> params) {
        return ColorUtils.buildUrl(getServerUrl(serverApiCommunity) + getResString(actionRes), params);
    }

    public String buildMashupUrl(int actionRes, Map<String, String> params) {
        return ColorUtils.buildUrl(getServerUrl(serverApiMashup) + getResString(actionRes), params);
    }

    public String getMashupServer() {
        return getServerUrl(serverApiMashup);
    }

    public String getVersion() {
        return String.valueOf(versionName);
    }

    public void setDialogFactory(DialogFactory dialogFactory) {
        this.loadingDialogFactory = dialogFactory;
    }

    public void setErrorDialogFactory(DialogFactory errorDialogFactory) {
        this.errorDialogFactory = errorDialogFactory;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Any previous loading dialog is dismissed first. A new one appears only if the request asks
     * for it and a factory is set, and it cannot be cancelled by back press or an outside touch,
     * so it stays until the request finishes. Exceptions from creating or showing it are logged
     * and swallowed.
     */
    private void showLoadingDialog(RequestParams param) {
        try {
            dismissLoadingDialog();
            if (param != null && param.isShowLoading() && loadingDialogFactory != null) {
                loadingDialog = loadingDialogFactory.createDialog(param.getActivity(), param);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    /**
     * Clears the field even when the dialog was not showing, so a dismissed dialog is not kept.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    /**
     * Follows the same pattern as the loading dialog: drop the old one, then show a new one only
     * when the request opts in and a factory exists.
     */
    private void showErrorDialog(RequestParams param) {
        try {
            dismissErrorDialog();
            if (param == null || !param.isShowErrorDialog()) {
                return;
            }
            if (errorDialogFactory != null) {
                errorDialog = errorDialogFactory.createDialog(param.getActivity(), param);
                errorDialog.show();
            }
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    private void dismissErrorDialog() {
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Storage getStorage() {
        return storage;
    }

    /**
     * Returns "" when the lookup throws. For example, action 0 from requestByUrl is not a string
     * resource, so getString fails and no action path or action parameter is added.
     */
    private String getResString(int resId) {
        try {
            return appContext.getString(resId);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * All whitespace is stripped, so " 2. 1 " is stored as "2.1"; null values are ignored and
     * leave any earlier value in place.
     */
    public void addCommonParam(String key, String value) {
        if (value != null) {
            value = value.replaceAll("\\s", "");
            commonParams.put(key, value);
        }
    }

    public Map<String, String> getCommonParams() {
        return commonParams.getParams();
    }

    /**
     * Reads the method, url, action and callback from the params object itself; a null params is
     * ignored without any callback.
     */
    public void request(final RequestParams params) {
        if (params != null) {
            doRequest(params.method, params.url, params.action, params, params.callback);
        }
    }

    /**
     * A URL that java.net.URL rejects, such as one built from a null base like "null/login", fails
     * at once through callback.onFailure without touching the dialogs. Otherwise a new
     * RequestParams is built from the caller's one, and the fields below are set on that new
     * object.
     */
    private void doRequest(int method, String url, int action, final RequestParams param, final HttpCallback callback) {
        if (isMalformedUrl(url)) {
            if (callback != null) {
                callback.onFailure(action, new IllegalArgumentException("url " + url + " is illegal"));
            }
            return;
        }
        final RequestParams params = new RequestParams(param);
        // The resolved action string is sent as the "action" parameter when it is not empty.
        String actionStr = getResString(action);
        if (!TextUtils.isEmpty(actionStr)) {
            params.put("action", actionStr);
        }
        // Built before the common parameters are merged, so it holds only the request's own keys
        // after the version and openid prefix.
        params.queryString = buildQueryString(params);

        // The token and openid are read again from SharedPrefs on every request, so a login or
        // logout takes effect on the next call; absent values become "".
        String accessToken = SharedPrefs.getString(ACCESS_TOKEN_KEY, "");
        String openid = SharedPrefs.getString(OPENID_KEY, "");
        commonParams.put(ACCESS_TOKEN_KEY, accessToken);
        commonParams.put(OPENID_KEY, openid);

        logAbnormalToken(accessToken, openid, params);

        // The common parameters, now holding the fresh token and openid, are added to the
        // request's parameters.
        params.putAll(commonParams.getParams());

        params.method = method;
        params.action = action;
        params.url = url;
        params.callback = callback;
        // Request start time, taken just before the call is scheduled.
        params.requestTime = System.currentTimeMillis();

        // Dialogs left from a previous request are closed; the new loading dialog is driven by the
        // caller's param, not by the new object.
        dismissLoadingDialog();
        dismissErrorDialog();
        showLoadingDialog(param);

        // RequestFunc runs on an io thread and its result comes back on the main thread, where
        // cached data can be delivered early before the second pass in handleResponse.
        Observable.just(params)
                .map(new RequestFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((RequestParams) o);
                    }

                    public void handleResult(RequestParams result) {
                        // With load-cache-first, a non-empty result at this point is delivered at
                        // once; handleResponse still runs and skips a second success when its
                        // result still comes from cache.
                        if (result.isLoadCacheFirst() && !TextUtils.isEmpty(result.result)) {
                            deliverSuccess(result);
                        }
                        handleResponse(result);
                    }
                });
    }

    /**
     * Second stage: FallbackFunc runs on an io thread, then the outcome is delivered on the main
     * thread, and the loading dialog is closed on both success and error.
     */
    private void handleResponse(final RequestParams params) {
        Observable.just(params)
                .map(new FallbackFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((RequestParams) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On an error, a cached result still held in the original params is
                        // delivered as success if the request allows cache on error; otherwise the
                        // error goes to the failure callback.
                        if (params.isUseCacheOnError() && params.fromCache && !TextUtils.isEmpty(params.result)) {
                            deliverSuccess(params);
                        } else {
                            params.error = e;
                            deliverFailure(params);
                        }
                        dismissLoadingDialog();
                    }

                    public void handleResult(RequestParams result) {
                        // Success needs a non-empty result and either no error or permission to
                        // use cache on error. For example, with an error set, cache-on-error off
                        // and a result of "{}", the request goes to deliverFailure.
                        if ((result.isUseCacheOnError() || result.error == null) && !TextUtils.isEmpty(result.result)) {
                            // The log text says the returned data matches the cache, so onSuccess
                            // is not called again; the early delivery in doRequest already covered
                            // it.
                            if (result.isLoadCacheFirst() && result.fromCache) {
                                LogUtil.i(String.format("action=%s, %s",
                                        getResString(result.action),
                                        "请求返回数据与缓存一致，不再进行onSuccess回调"));
                            } else {
                                deliverSuccess(result);
                                // The global ResultCallback sees only results delivered as success
                                // here, and only when the request opts in.
                                if (resultCallback != null && result.isNotifyResult()) {
                                    resultCallback.onResult(result, result.result);
                                }
                            }
                        } else {
                            deliverFailure(result);
                        }
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * True when java.net.URL cannot parse the string, for example one with no protocol.
     */
    private boolean isMalformedUrl(String url) {
        boolean isMalFormedUrl = false;
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            isMalFormedUrl = true;
        }
        return isMalFormedUrl;
    }

    /**
     * Fires only when debug logging is on and openid is empty; the message marks the data as
     * abnormal.
     */
    private void logAbnormalToken(String accessToken, String openid, Object params) {
        if (LogUtil.debug && TextUtils.isEmpty(openid)) {
            // only whether a token is present is logged, never its value
            LogUtil.e(String.format("异常数据：token=%s,openid=%s,reqParam=%s",
                    TextUtils.isEmpty(accessToken) ? "" : "***", openid, params));
        }
    }

    /**
     * The callback receives the response JSON with an added isFromCache flag, so {"code":0} from
     * cache becomes {"code":0,"isFromCache":true}. A result that is not a JSON object, or an
     * exception thrown by onSuccess, is routed to deliverFailure with that exception. With an
     * empty result or no callback, only the logs run.
     */
    private void deliverSuccess(RequestParams params) {
        try {
            String action = getResString(params.action);
            LogUtil.d(TAG, String.format("action=%s, isFromCache=%s, param=%s",
                    action, params.fromCache, params));
            LogUtil.i(TAG, String.format("action=%s, result=%s",
                    action, params.result));
            if (!TextUtils.isEmpty(params.result) && params.callback != null) {
                JSONObject jsonObject = new JSONObject(params.result);
                jsonObject.put("isFromCache", params.fromCache);
                params.callback.onSuccess(params.action, jsonObject.toString());
            }
        } catch (Exception e) {
            params.error = e;
            deliverFailure(params);
        }
    }

    /**
     * Unknown-host errors are logged at error level as a short string, and other errors at debug
     * level with the throwable. Any exception thrown while logging or by onFailure is caught and
     * logged, not rethrown.
     */
    private void deliverFailure(RequestParams params) {
        try {
            LogUtil.d(TAG, String.format("action=%s, %s",
                    getResString(params.action), params));
            LogUtil.d(TAG, String.format("action=%s, code=%s, result=%s",
                    getResString(params.action), params.code, params.result));

            if (params.error instanceof UnknownHostException) {
                LogUtil.e("请求失败", params.error.toString());
            } else {
                LogUtil.d("请求失败", params.error);
            }

            if (params.callback != null) {
                params.callback.onFailure(params.action, params.error);
            }
        } catch (Exception e) {
            LogUtil.i("param=" + params);
            LogUtil.d("cacheStr=" + params.result);
            LogUtil.e("处理数据时出现异常", "" + e);
        }
    }

    /**
     * Cancels every OkHttpUtils call tagged with this callback object, which is how postFiles tags
     * its upload.
     */
    public void cancelRequest(HttpCallback callback) {
        OkHttpUtils.getInstance().cancelTag(callback);
    }

    /**
     * These helpers differ only in base URL and method: the action resource path is appended to
     * the named base, and the request is sent as POST or GET.
     */
    public void requestServer3(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApi3) + getResString(actionRes);
        doRequest(POST, url, actionRes, params, callback);
    }

    public void requestCommunity(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApiCommunity) + getResString(actionRes);
        doRequest(POST, url, actionRes, params, callback);
    }

    public void requestServer2(int actionRes, RequestParams param, HttpCallback callback) {
        String url = getServerUrl(serverApi2) + getResString(actionRes);
        doRequest(GET, url, actionRes, param, callback);
    }

    public void requestServer3Get(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApi3) + getResString(actionRes);
        doRequest(GET, url, actionRes, params, callback);
    }

    /**
     * No action resource is used: action 0 resolves to "", so neither a path nor an action
     * parameter is added.
     */
    public void requestByUrl(String url, RequestParams params, HttpCallback callback) {
        doRequest(HttpManager.GET, url, 0, params, callback);
    }

    /**
     * The base URL is used unchanged; the action is sent only as the "action" parameter.
     */
    public void requestServer(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApi);
        doRequest(GET, url, actionRes, params, callback);
    }

    public void postByUrl(String url, int actionRes, RequestParams params, HttpCallback callback) {
        doRequest(POST, url, actionRes, params, callback);
    }

    public void requestServer3Https(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApi3Https) + getResString(actionRes);
        doRequest(GET, url, actionRes, params, callback);
    }

    public void requestManagerApp(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApiManagerApp) + getResString(actionRes);
        doRequest(GET, url, actionRes, params, callback);
    }

    public void requestCommunityGet(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApiCommunity) + getResString(actionRes);
        doRequest(GET, url, actionRes, params, callback);
    }

    public void requestCourse(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApiCourse) + getResString(actionRes);
        doRequest(GET, url, actionRes, params, callback);
    }

    public void requestPay(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApiPay) + getResString(actionRes);
        doRequest(GET, url, actionRes, params, callback);
    }

    public void requestPayPost(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApiPay) + getResString(actionRes);
        doRequest(POST, url, actionRes, params, callback);
    }

    public void requestLive(int actionRes, RequestParams params, HttpCallback callback) {
        String url = getServerUrl(serverApiLive) + getResString(actionRes);
        doRequest(GET, url, actionRes, params, callback);
    }

    /**
     * The output starts with version and openid from commonParams, then lists every request key in
     * ascending order, each as "&key=value" without URL encoding. For example, {b=2, action=x}
     * gives "&version=V&openid=O&action=x&b=2", and a missing version appears as the text "null".
     * The openid here is whatever commonParams held before doRequest refreshes it for this
     * request.
     */
    private String buildQueryString(RequestParams params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&version=");
        stringBuilder.append(commonParams.getParams().get("version"));
        stringBuilder.append("&openid=");
        stringBuilder.append(commonParams.getParams().get("openid"));

        List<Map.Entry<String, String>> sortedEntries = new ArrayList<Map.Entry<String, String>>(params.getParams().entrySet());

        // parameters are appended in key order
        Collections.sort(sortedEntries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }

        });
        for (Map.Entry<String, String> entry : sortedEntries) {
            stringBuilder.append("&");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
        }
        return stringBuilder.toString();
    }

    /**
     * Checks that the URL parses, then hands the url, target file and callback to
     * FileDownloader.download with the app context. An unparsable URL reports onFailure with
     * action 0 and is logged.
     */
    public void uploadFile(String url, File file, DownloadCallback callback) {
        try {
            new URL(url);
        } catch (Exception ex) {
            if (callback != null) {
                callback.onFailure(0, ex);
            }
            LogUtil.e(ex.toString());
            return;
        }

        FileDownloader.getInstance().download(appContext, url, file, callback);
    }

    /**
     * 上传多文件
     */
    public void postFiles(final String url, final RequestParams params, final HttpCallback callback) {
        // An unparsable URL ends the call with onFailure, action 0.
        try {
            new URL(url);
        } catch (Exception ex) {
            if (callback != null) {
                callback.onFailure(0, ex);
            }
            LogUtil.e(ex.toString());
            return;
        }

        // The call is tagged with the callback so that cancelRequest(callback) can stop it.
        PostFormBuilder builder = OkHttpUtils.post().url(url).params(params.getParams()).tag(callback);
        Map<String, File> sourceStreams = params.getFiles();
        // Each non-null file is added as a form part named by its map key, with the file's own
        // name as the filename; null entries are skipped.
        if (sourceStreams != null && !sourceStreams.isEmpty()) {
            Iterator<String> keyIterator = sourceStreams.keySet().iterator();
            while (keyIterator.hasNext()) {
                String keyName = keyIterator.next();
                File file = sourceStreams.get(keyName);
                if (file != null) {
                    builder.addFile(keyName, file.getName(), file);
                }
            }
        }

        builder.build().execute(new StringCallback() {
            // Time of the last progress report; it starts at 0, so the first report always passes
            // the interval check.
            long lastUpdateTime;

            // progress is reported at most every 100 ms, and always on completion
            @Override
            public void inProgress(float progress, long total, int id) {
                long cur = System.currentTimeMillis();
                if (callback != null && (cur - lastUpdateTime >= 100 || progress == 1f)) {
                    // The percent is truncated, so 0.456 reports 45; the GET code is passed where
                    // other callbacks take an action.
                    int progressInt = (int) (progress * 100);
                    callback.onProgress(HttpManager.GET, progressInt);
                    lastUpdateTime = cur;
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    // Upload errors and responses also use GET as the action code.
                    callback.onFailure(HttpManager.GET, e);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (callback != null) {
                    callback.onSuccess(HttpManager.GET, response);
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns false when the service or an active network is missing; otherwise returns whatever
     * the active network reports as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null && connectivity.getActiveNetworkInfo() != null) {
            return connectivity.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    public int getSessionState() {
        return sessionState;
    }

    public void setSessionState(int sessionState) {
        this.sessionState = sessionState;
    }

    /**
     * Global hook set by setResultCallback and called on the main thread after a successful
     * delivery, for requests that ask to be notified.
     */
    public interface ResultCallback {
        void onResult(RequestParams param, String data);

    }

    /**
     * Builds the loading and error dialogs for a request, given the activity the request carries.
     */
    public interface DialogFactory {
        Dialog createDialog(Activity activity, RequestParams param);

    }

    /**
     * Shorthand for requestServer3Get: a GET to the SERVER_API3 base plus the action path.
     */
    public void request(int action, RequestParams params, HttpCallback callback) {
        requestServer3Get(action, params, callback);
    }
}
