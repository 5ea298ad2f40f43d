/*
 * Static helpers over Glide 3 that load a model (a URL, a resource id or any object Glide accepts)
 * into an ImageView or a bitmap target, each variant fixing its own placeholder, error image,
 * animation and cache choice, with most of them catching and logging any exception raised while
 * the request is built. The two synchronous loaders block until Glide hands back a Bitmap.
 * loadImageWithCache keeps its own file cache in an imageCache subfolder: it decodes the file on
 * an io thread, falls back to an OkHttp download when the file is missing or fails to decode, and
 * saves each download back to that file, using a view tag as an in-flight flag.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.http.SimpleSubscriber;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.util.FileNameUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lantemex.listener.ImageLoadingListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageLoadHelper {
    /**
     * Used by loadWithLoadingColor as both its placeholder and its error image.
     */
    private static int loadingColor = R.color.bigimage_savebtn_on;
    private static int fallbackColor = R.color.bigimage_savebtn_on;
    private static int defaultHeadRes = R.drawable.head_default;
    private static int nothingIconRes = R.drawable.nothing_icon;
    private static int translucentColor = R.color.translucent;

    /**
     * Empty; most loaders call it before building a request, so setup placed here runs before
     * their Glide call.
     */
    private static void init(Context context) {
    }

    public static void loadHead(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            // The default head drawable stands in while loading and on failure; dontAnimate swaps
            // in the result with no fade.
            Glide.with(context)
                    .load(url)
                    .placeholder(defaultHeadRes)
                            .error(defaultHeadRes)
                            .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadHeadUrl(Context context, String url, ImageView imageView) {
        init(context);
        // The string goes through ShareUrlUtils.getImageUrl before loading; loadHead itself accepts any
        // model object.
        loadHead(context, ShareUrlUtils.getImageUrl(url), imageView);
    }

    public static void loadWithLoadingColor(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            // crossFade fades from the colour placeholder to the loaded image.
            Glide.with(context)
                    .load(url)
                    .placeholder(loadingColor).error(loadingColor)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadNoMemoryCache(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            // Skipping both the disk and the memory cache makes each call fetch and decode the
            // source again, so a new image behind an unchanged URL is picked up.
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)//不使用内存缓存
                    .placeholder(translucentColor)
                            .error(translucentColor)
                            .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    /**
     * Same as loadWithResources except that it cross-fades instead of calling dontAnimate.
     */
    public static void loadWithPlaceholder(Context context, int placeholder, int fallback, Object url, ImageView imageView) {
        init(context);
        try {
            Glide.with(context)
                    .load(url)
                    .placeholder(placeholder).error(fallback)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadNothingIcon(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            Glide.with(context)
                    .load(url)
                    .placeholder(nothingIconRes)
                            .error(nothingIconRes)
                            .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    /**
     * @param placeholder 加载中或者预览的时候显示
     * @param fallback    url值为空时候显示
     */
    public static void loadWithResources(Context context, int placeholder, int fallback, Object url, ImageView imageView) {
        init(context);
        try {
            // fallback is handed to Glide as the error image, not through Glide's fallback call.
            Glide.with(context)
                    .load(url)
                    .placeholder(placeholder)
                            .error(fallback)
                            .dontAnimate()
                    
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadNothingIconUrl(Context context, String url, ImageView imageView) {
        init(context);
        // The URL is rewritten by ShareUrlUtils.getImageUrl outside any try, so an exception there
        // reaches the caller.
        loadNothingIcon(context, ShareUrlUtils.getImageUrl(url), imageView);
    }

    /**
     * 加载图片资源
     */
    public static void loadBitmapRes(Context context, int res, ImageView imageView) {
        init(context);
        try {
            // asBitmap decodes a static bitmap, so an animated resource shows its first frame;
            // errors are printed rather than logged through LogUtil.
            Glide.with(context)
                    .load(res)
                    .asBitmap()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加載資源
     */
    public static void loadResource(Context context, int res, int loadingRes, int failRes, ImageView imageView) {
        init(context);
        try {
            Glide.with(context)
                    .load(res)
                    .placeholder(loadingRes)
                    .error(failRes)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 兼容老接口
     */
    public static void loadWithOptions(String url,ImageView imageView,ImageLoadingListener listener) {
        // Delegates to the ImageLoader singleton, whose displayImageWithListener uses the view's
        // own context, so no configuration is needed on this path.
        ImageLoader.getInstance().displayImageWithListener(url, imageView,listener);
    }

    /**
     * 將Image加載到目標
     */
    public static void loadIntoTarget(Context context, Object url, int placeholder, int fallback, SimpleTarget<Bitmap> target){
        try {
            // No init call; the decoded bitmap goes to target, whose onResourceReady decides what
            // to do with it.
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .placeholder(placeholder)
                            .error(fallback)
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步獲取到想要的圖片格式
     */
    public static Bitmap loadBitmapSync(Context context, Object url, int w, int h) throws ExecutionException, InterruptedException {
        // Blocks the calling thread until Glide has decoded a bitmap fitted to w × h, so it
        // belongs off the main thread; load or decode failures surface as ExecutionException.
        return Glide.with(context)
                .load(url)
                .asBitmap()
                .into(w, h)
                .get();
    }

    /**
     * 同步獲取Bitmap
     */
    public static Bitmap loadBitmap(Context context, Object url) throws ExecutionException, InterruptedException {

        // SIZE_ORIGINAL keeps the source dimensions, so a 4000 × 3000 photo comes back at 4000 ×
        // 3000 rather than scaled down.
        return Glide.with(context)
                .load(url)
                .asBitmap()
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    public static void clearMemory(Context context) {
        try {
            // Glide expects this on the main thread; any exception is printed and swallowed.
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trimMemory(Context context) {
        try {
            // Passes TRIM_MEMORY_MODERATE to the request manager, which forwards the level to
            // Glide's caches.
            Glide.with(context).onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 先从SD卡, 没有则从网络加载, 并保存到SD卡
     * @param callback 返回下载进度
     */
    public static void loadImageWithCache(Context context, @NonNull final String imageUrl, @NonNull final ImageView imageView, @Nullable final Callback<Bitmap> callback) {
        // The icon view id doubles as the tag key marking this view as downloading; while that tag
        // is true the call returns without doing anything.
        int tagKey = R.id.img_item_icon;
        Boolean isLoading = (Boolean) imageView.getTag(tagKey);
        if (isLoading != null && isLoading) {
            return;
        }

        // Each URL maps to a file name through FileNameUtil.toFileName, under the imageCache
        // subfolder of the cache dir.
        File imageFile = getCacheFile(context, imageUrl);
        if (imageFile.exists()) {
            // A decode that fails or yields null raises an error in call, which reaches onError;
            // onError falls back to a fresh download.
            Observable.just(imageFile).map(new Func1<File, Bitmap>() {
                @Override
                public Bitmap call(File file) {
                    Bitmap bitmap = null;
                    try {
                        // decodeFile reads the image at full size; a Throwable such as
                        // OutOfMemoryError is printed and leaves bitmap null.
                        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    if (bitmap == null) {
                        throw new RuntimeException("decode failed: " + imageFile.getAbsolutePath());
                    }
                    return bitmap;
                }
            }).subscribeOn(Schedulers.io()) // 在rx解码，不放主线程。
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {

                // observeOn(mainThread) brings onNext and onError to the main thread, so show may
                // set the view directly.
                @Override
                public void onNext(Object o) {
                    show((Bitmap) o);
                }

                public void show(Bitmap bitmap) {
                    // With a callback, the callback gets the bitmap with id 0 and the view is left
                    // for it to update.
                    if (callback != null) {
                        callback.onResponse(bitmap, 0);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A cached file that fails to decode is fetched again, and a successful
                    // download is saved to the same file.
                    downloadImage(imageUrl, imageFile, imageView, tagKey, callback);
                }
            });

        } else {
            downloadImage(imageUrl, imageFile, imageView, tagKey, callback);
        }
    }


    public static File getCacheFile(Context context, String imageUrl) {
        // The parent is the same StorageUtils.getCacheDir path that ImageDiskCacheFactory uses by
        // default as Glide's disk cache directory.
        return new File(new File(StorageUtils.getCacheDir(context), "imageCache"), FileNameUtil.toFileName(imageUrl));
    }

    private static void downloadImage(final String imageUrl, final File imageFile, final ImageView imageView, final int tagKey, final Callback<Bitmap> callback) {
        // Set before the request so that a repeat call for this view returns early until onError
        // or onResponse clears it.
        imageView.setTag(tagKey, true);
        OkHttpUtils
                .get()
                .url(imageUrl)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        if (callback != null) {
                            // The original exception is wrapped in a new Exception, the call
                            // argument is null and the id is 0.
                            callback.onError(null, new Exception(e), 0);
                        }
                        // Cleared after the callback, so a retry started from inside
                        // callback.onError still finds the view busy and returns.
                        imageView.setTag(tagKey, false);
                    }

                    @Override
                    public void onResponse(Bitmap bitmap, int id) {
                        // Cleared first, so the view can start another load while the bitmap is
                        // still being written to disk.
                        imageView.setTag(tagKey, false);
                        // The write starts before the bitmap is shown and runs on its own io
                        // thread.
                        saveBitmapToCache(imageFile, imageView, tagKey, bitmap);
                        if (callback != null) {
                            callback.onResponse(bitmap, 0);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        LogUtil.debug("原图下载进度 progress=" + progress + ", total=" + total + ", id=" + id);
                        if (callback != null) {
                            // Progress values and the request id pass through unchanged, unlike
                            // the fixed 0 ids sent to onResponse and onError.
                            callback.inProgress(progress, total, id);
                        }
                    }
                });
    }

    private static void saveBitmapToCache(final File imageFile, final ImageView imageView, final int tagKey, final Bitmap bitmap) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The bitmap is written to the file that the next loadImageWithCache for this URL
                // checks first.
                BitmapUtil.saveBitmap(imageFile.getAbsolutePath(), bitmap, false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onCompleted() {
                imageView.setTag(tagKey, true);
            }

            @Override
            public void onError(Throwable e) {
                imageView.setTag(tagKey, false);
            }
        });
    }

    /**
     * No placeholder or error image; crossFade fades the result in.
     */
    public static void loadImage(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void load(Context context, Object url, ImageView imageView) {
        // Alias for loadImage(context, url, imageView).
        loadImage(context, url, imageView);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        // Alias that takes only a String model.
        loadImage(context, url, imageView);
    }

    /**
     * 同步獲取Bitmap（在子線程調用）
     */
    public static Bitmap getBitmap(Context context, String url) throws ExecutionException, InterruptedException {
        // Same blocking call as loadBitmap, at source size.
        return loadBitmap(context, url);
    }

    /** Loads url into imageView, showing placeholderRes while it loads and errorRes if it fails. */
    public static void loadImage(Context context, int placeholderRes, int errorRes, String url, ImageView imageView) {
        init(context);
        try {
            // No animation call, so Glide's default transition applies.
            Glide.with(context)
                    .load(url)
                    .placeholder(placeholderRes)
                    .error(errorRes)
                    .into(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }
}
