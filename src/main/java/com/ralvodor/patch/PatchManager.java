/*
 * Downloads, stores and loads code patches, and swaps patched class instances in through
 * reflection. init records the context and suffixes the preference keys with the version code. It
 * then either asks the server for patch info or, when offline, loads the last stored patch on a
 * background thread. A new sort number triggers a download, which is written under the files
 * directory, loaded through PatchLoader, and recorded in SharedPrefs as version and path. Failures
 * fall back to loadPatch, which uses the stored path.
 */
package com.ralvodor.patch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvodor.http.BackgroundExecutor;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.LoadPatchParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PatchManager {
    /**
     * Not final: appendVersionToKeys appends the version code to all four keys, e.g. 57 makes this
     * APATCH_VERSION57, so stored patch state is kept per app version; each call appends again, so
     * it must run once.
     */
    public static String VERSION_KEY = "APATCH_VERSION";//热更新版本
    public static String FIX_ERR_KEY = "APATCH_FIXERR";
    public static String SORT_ERR_KEY = "APATCH_SORTERR";
    public static String PATH_SUCC_KEY = "APATCH_PATHSUCC";//合并成功补丁路径
    /**
     * getPatchPath joins these under getFilesDir, e.g. sort 4 gives
     * <filesDir>/teacherpc/blfix4.jar.
     */
    private static final String PATCH_DIR = "/teacherpc";
    private static final String PATCH_PREFIX = "blfix";
    /**
     * Set only by init; loadPatch, addPatch, getPatchPath and reportCrash read it, so init must
     * run before them.
     */
    private static Context appContext;
    private static PatchRequestCallback patchCallback = new PatchRequestCallback();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean postToMainThread = false;//为true时通过主线程Handler加载补丁类

    public static void appendVersionToKeys(Context context) {
        int versionCode = AppUtils2.getVersionCode(context);
        VERSION_KEY += versionCode;
        FIX_ERR_KEY += versionCode;
        SORT_ERR_KEY += versionCode;
        PATH_SUCC_KEY += versionCode;
    }

    public static void init(Context context) {
        appContext = context;
        appendVersionToKeys(context);
        // Without a network no request is made, and only the previously stored patch is loaded,
        // off the main thread.
        if (NetworkUtil.isNetworkAvailable(context)) {
            requestHttpPatch();
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadPatch();
                }
            });
        }
    }

    private static synchronized void requestHttpPatch() {
        LogUtil.e("loadpatch", "========requestHttpPatch");
        RequestParams params = new RequestParams();
        // The string resource id doubles as the request id, which PatchRequestCallback.onSuccess
        // matches to route the reply to downloadPatch.
        params.setShowToast(false);
        HttpManager.getInstance()
                .requestServer3Get(R.string.teacher_system_patch, params, patchCallback);
    }

    private static synchronized void downloadPatch(final String url) {
        // The lock is held only while the task is submitted; the work runs later on the background
        // executor.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // url holds the server's response text, parsed as JSON; the download address
                    // is loadPatchBean.patch.
                    LoadPatchParseBean loadPatchBean =
                            GsonUtil.fromJson(url, LoadPatchParseBean.class);
                    LogUtil.e("loadpatch", "---downloadPatch--->" + url);
                    int sort = SharedPrefs.getInt(VERSION_KEY, 0);
                    if (loadPatchBean != null && !TextUtils.isEmpty(loadPatchBean.patch)) {
                        // Downloads only when the served sort differs from the stored one or
                        // nothing is stored: stored 3 with served 4 downloads, while stored 3 with
                        // served 3 loads the stored file.
                        if (sort != loadPatchBean.sort || sort == 0) {
                            OkHttpClient client = new OkHttpClient();
                            Request getRequest =
                                    new Request.Builder().url(loadPatchBean.patch).build();
                            Response response = client.newCall(getRequest).execute();
                            // Only HTTP 200 counts; any other reply is closed and the stored patch
                            // is loaded instead.
                            if (response != null && response.code() == 200) {
                                LogUtil.e("loadpatch", "---- downloadPatch-->" + response);
                                addPatch(response.body().byteStream(), loadPatchBean);
                            } else {
                                LogUtil.e("loadpatch", "---- downloadPatch-initPatchLoader->" + response);
                                if (response != null) {
                                    response.close();
                                }
                                loadPatch();
                            }
                        } else {
                            LogUtil.e("loadpatch", "---- downloadPatch-补丁相同-initPatchLoader");
                            loadPatch();
                        }
                    } else {
                        // errcode 0 with no patch url means nothing is served. The loaded patch is
                        // unloaded first, because reloadPatch reads the version and path that the
                        // next two lines clear.
                        if (loadPatchBean != null && loadPatchBean.errcode == 0 && TextUtils
                                .isEmpty(loadPatchBean.patch)) {
                            reloadPatch();
                            SharedPrefs.putString(PATH_SUCC_KEY, "");
                            SharedPrefs.putInt(VERSION_KEY, 0);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure, such as an unparsable reply or a network error, falls back to
                    // the stored patch.
                    loadPatch();
                    LogUtil.e("loadpatch", "downloadPatch===>" + e.getMessage());
                    reportCrash(e);
                }
            }
        });
    }

    private static synchronized void loadPatch() {
        int sort = SharedPrefs.getInt(VERSION_KEY, 0);
        String prePath = SharedPrefs.getString(PATH_SUCC_KEY, "");
        // Needs both a non-zero version and a path; this class sets and clears the two together.
        if (sort != 0 && !TextUtils.isEmpty(prePath)) {
            File patch = new File(prePath);
            // A missing or empty file clears both records and asks the server again; once they are
            // cleared, a later loadPatch does nothing, so a failing request does not loop.
            if (!patch.exists() || patch.length() <= 0) {
                SharedPrefs.putString(PATH_SUCC_KEY, "");
                SharedPrefs.putInt(VERSION_KEY, 0);
                requestHttpPatch();
            } else {
                try {
                    PatchLoader.load(appContext, prePath);
                } catch (Throwable e) {
                    LogUtil.e("PatchManager", "initPatchLoader---->" + e.getMessage());
                    reportCrash(e);
                }
            }
        }
    }

    private static synchronized void addPatch(InputStream is, LoadPatchParseBean bean) {
        boolean patchAssert = false;
        try {
            // Read before the new path is stored, so the previous file can be deleted once the new
            // one loads; blfix3.jar is deleted after blfix4.jar is loaded and recorded.
            String prePath = SharedPrefs.getString(PATH_SUCC_KEY, "");
            String patchpath = writePatchFile(is, appContext, bean.sort);
            File patchFile = new File(patchpath);
            LogUtil.e("loadpatch", "---addPatchLoader--->" + patchFile.length());
            // A failed write returns an empty path that names no file, so its length is 0 and the
            // attempt counts as failed.
            if (patchFile.length() > 0) {
                PatchLoader.load(appContext, patchpath);
                // The version and path are recorded only after PatchLoader.load returns, so a
                // patch that throws on load is never stored.
                SharedPrefs.putInt(VERSION_KEY, bean.sort);
                SharedPrefs.putString(PATH_SUCC_KEY, patchpath);
                LogUtil.e("loadpatch", patchFile.length() + "patch bugfix success===>" + patchpath);
                if (!TextUtils.isEmpty(prePath)) {
                    new File(prePath).delete();
                    LogUtil.e("loadpatch", "pre path  delete success===>" + patchpath);
                }
            } else {
                patchAssert = true;
            }
        } catch (Throwable e) {
            LogUtil.e("loadpatch", "addPatchLoader==ass=>" + e.getMessage());
            patchAssert = true;
            reportCrash(e);
        } finally {
            // Falls back to the stored patch only when the failed patch's sort is above 1; with
            // sort 1, nothing is loaded.
            if (bean.sort > 1 && patchAssert) {
                loadPatch();
            }
        }
    }

    public static void logStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        t.printStackTrace();
        // The printStackTrace output of t, and of each cause in turn followed by CRLF, is gathered
        // into one logged message; t is also printed to standard error.
        for (Throwable t2 = t.getCause(); t2 != null; t2 = t2.getCause()) {
            t2.printStackTrace(pw);
            pw.append("\r\n");
        }
        pw.close();
        LogUtil.e("loadpatch", "addPatchLoader==assert=>" + sw.toString());
    }

    private static synchronized void reloadPatch() {
        int sort = SharedPrefs.getInt(VERSION_KEY, 0);
        String prePath = SharedPrefs.getString(PATH_SUCC_KEY, "");
        if (sort != 0 && !TextUtils.isEmpty(prePath)) {
            File patch = new File(prePath);
            if (patch.exists() && patch.length() > 0) {
                try {
                    PatchLoader.unload(appContext, prePath);
                } catch (Throwable e) {
                    reportCrash(e);
                }
            }
        }
    }

    private static synchronized String writePatchFile(InputStream is, Context context, int sort) {
        int read;
        byte[] buffer = new byte[1024];
        FileOutputStream out = null;
        String patchPath = "";
        try {
            patchPath = getPatchPath(sort);
            out = new FileOutputStream(patchPath);
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            LogUtil.e("loadpatch", "---patchByteFile--->" + patchPath);
        } catch (Exception e) {
            LogUtil.e("loadpatch", "patchByteFile===>" + e.getMessage());
            // An empty path tells addPatch that the write failed.
            patchPath = "";
            reportCrash(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The input stream is closed here, so callers must not read it afterwards.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return patchPath;
    }

    private static synchronized String getPatchPath(int sort) {
        String patchDir = appContext.getFilesDir() + PATCH_DIR;
        File file = new File(patchDir);

        if (!file.exists()) {
            file.mkdir();
        }
        patchDir += "/" + PATCH_PREFIX + sort + ".jar";
        return patchDir;
    }

    public static void reportCrash(Throwable e) {
        try {
            // Reporting errors are swallowed, so calling this from a catch block never throws.
            com.ralvodor.report.CookieManager.report(appContext, 10086, e);
        } catch (Throwable e1) {
        }
    }

    public static void applyPatch(String className, Class<?> replaceCls) throws Throwable {
        // When postToMainThread is true, an ActivityLauncher is posted to the main looper with
        // these arguments, and this method does no swap itself.
        if (postToMainThread) {
            mainHandler.post(new ActivityLauncher(className, replaceCls));
        } else {
            ClassLoader cl = replaceCls.getClassLoader();
            Class<?> oldClass = null;
            try {
                // The patch class is className plus $Patch, loaded through replaceCls's class
                // loader; its new instance becomes the target class's static $blinject value.
                oldClass = cl.loadClass(className + "$Patch");
                Object newInstance = oldClass.newInstance();
                Class<?> realClazz = cl.loadClass(className);

                Field blinjectField = realClazz.getDeclaredField("$blinject");
                blinjectField.setAccessible(true);
                Object obj = blinjectField.get(null);
                if (obj != null) {
                    // Before the replacement, the previous instance's class has its static
                    // $obsolete field set to true.
                    Field obsoleteField = obj.getClass().getDeclaredField("$obsolete");
                    if (obsoleteField != null) {
                        obsoleteField.set(null, true);
                    }
                }
                blinjectField.set(null, newInstance);
            } catch (Throwable ignored) {
                // If the $Patch class could not be loaded, the target class itself is loaded and
                // any error from that reaches the caller; failures after the patch class loaded
                // are ignored.
                if (oldClass == null) {
                    cl.loadClass(className);
                }
            }
        }
    }

    /**
     * Performs the same swap as applyPatch's inline branch on the calling thread, logs the result,
     * and reports errors instead of throwing.
     */
    public static void applyPatchSync(String className, Class<?> replaceCls) {
        try {
            ClassLoader cl = replaceCls.getClassLoader();
            Class<?> oldClass = null;
            try {
                oldClass = cl.loadClass(className + "$Patch");
                Object newInstance = oldClass.newInstance();
                Class<?> realClazz = cl.loadClass(className);

                Field blinjectField = realClazz.getDeclaredField("$blinject");
                blinjectField.setAccessible(true);
                Object obj = blinjectField.get(null);
                if (obj != null) {
                    Field obsoleteField = obj.getClass().getDeclaredField("$obsolete");
                    if (obsoleteField != null) {
                        obsoleteField.set(null, true);
                    }
                }
                blinjectField.set(null, newInstance);
                LogUtil.e("PatchManager", "==SyncloadPatch====>" + oldClass.getName()+"==originalClass=="+realClazz);
            } catch (Throwable ignored) {
                if (oldClass == null) {
                    cl.loadClass(className);
                }
            }
        } catch (Throwable t1) {
            reportCrash(t1);
        }
    }

    public static void removePatch(String className, Class<?> replaceCls) throws Throwable {
        ClassLoader cl = replaceCls.getClassLoader();
        try {
            Class<?> realClazz = cl.loadClass(className);

            Field blinjectField = realClazz.getDeclaredField("$blinject");
            blinjectField.setAccessible(true);
            Object obj = blinjectField.get(null);
            if (obj != null) {
                Field obsoleteField = obj.getClass().getDeclaredField("$obsolete");
                if (obsoleteField != null) {
                    obsoleteField.set(null, true);
                }
            }
            // Marking the old instance obsolete and then nulling $blinject removes the patch;
            // every failure is ignored.
            blinjectField.set(null, null);
        } catch (Throwable ignored) {
        }
    }

    private static class PatchRequestCallback extends HttpCallback {
        @Override
        public void onSuccess(int requestId, String result) {
            // Only the patch request's reply is handled; other request ids fall through.
            switch (requestId) {
                case R.string.teacher_system_patch:
                    LogUtil.e("loadpatch", "====onSuccess====" + result + "thread" + Thread.currentThread().getName());
                    downloadPatch(result);
                    break;
            }
        }

        @Override
        public void onFailure(int requestId, Throwable error) {
            super.onFailure(requestId, error);
            LogUtil.e("loadpatch", "====onFail====" + error.getMessage());
            LogUtil.e("loadpatch", "====onFail====thread" + Thread.currentThread().getName());
            // On failure, the stored patch is loaded on a background thread, as init does when
            // offline.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadPatch();
                }
            });
        }
    }
}
