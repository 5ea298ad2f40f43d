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
import com.bumptech.glide.d_2;
import com.bumptech.glide.request.a.n;
import com.bumptech.glide.request.h;
import com.lantemex.listener.ImageLoadingListener;
import com.zhy.http.okhttp.b.b;

import java.io.File;
import java.util.concurrent.ExecutionException;

import rx.e_2;
import rx.functions.o;

/**
 * Static wrappers over Glide requests. Most methods catch and log every exception, so the caller
 * gets no error signal from a failed request.
 */
public class ImageLoadHelper {
    private static int loadingColor = R.color.bigimage_savebtn_on;
    private static int fallbackColor = R.color.bigimage_savebtn_on;
    private static int defaultHeadRes = R.drawable.head_default;
    private static int nothingIconRes = R.drawable.nothing_icon;
    private static int translucentColor = R.color.translucent;

    private static void init(Context context) {
    }

    public static void loadHead(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            // The same resource serves as placeholder and fallback, so a pending head image and a
            // missing one look alike.
            d_2.c(context)
                    .b(url)
                    .a(h.g(defaultHeadRes)
                            .c(defaultHeadRes)
                            .s())
                    .a(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadHeadUrl(Context context, String url, ImageView imageView) {
        init(context);
        // The string goes through ShareUrlUtils.a before loading; loadHead itself accepts any
        // model object.
        loadHead(context, ShareUrlUtils.getImageUrl(url), imageView);
    }

    public static void loadWithLoadingColor(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            d_2.c(context)
                    .b(url)
                    .a(h.g(loadingColor).c(loadingColor))
                    .a(com.bumptech.glide.load.resource.b.c.a())
                    .a(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadNoMemoryCache(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            d_2.c(context)
                    .b(url)
                    .a(h.b(com.bumptech.glide.load.engine.h.b))
                    .a(h.e(true))//不使用内存缓存
                    .a(h.g(translucentColor)
                            .c(translucentColor)
                            .s())
                    .a(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadWithPlaceholder(Context context, int placeholder, int fallback, Object url, ImageView imageView) {
        init(context);
        try {
            d_2.c(context)
                    .b(url)
                    .a(h.g(placeholder).c(fallback))
                    .a(com.bumptech.glide.load.resource.b.c.a())
                    .a(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadNothingIcon(Context context, Object url, ImageView imageView) {
        init(context);
        try {
            d_2.c(context)
                    .b(url)
                    .a(h.g(nothingIconRes)
                            .c(nothingIconRes)
                            .s())
                    .a(imageView);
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
            d_2.c(context)
                    .b(url)
                    .a(h.g(placeholder)
                            .c(fallback)
                            .s()
                    )
                    .a(imageView);
        } catch (Exception e) {
            LogUtil.exception("", e);
        }
    }

    public static void loadNothingIconUrl(Context context, String url, ImageView imageView) {
        init(context);
        loadNothingIcon(context, ShareUrlUtils.getImageUrl(url), imageView);
    }

    /**
     * 加载图片资源
     */
    public static void loadBitmapRes(Context context, int res, ImageView imageView) {
        init(context);
        try {
            d_2.c(context)
                    .k()
                    .b(res)
                    .a(imageView);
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
            d_2.c(context)
                    .b(res)
                    .a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 兼容老接口
     */
    public static void loadWithOptions(String url,ImageView imageView,ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImageWithListener(url, imageView,listener);
    }

    /**
     * 將Image加載到目標
     */
    public static void loadIntoTarget(Context context, Object url, int placeholder, int fallback, n<Bitmap> target){
        try {
            d_2.c(context)
                    .j()
                    .a(h.g(placeholder)
                            .c(fallback))
                    .b(url)
                    .a(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步獲取到想要的圖片格式
     */
    public static Bitmap loadBitmapSync(Context context, Object url, int w, int h) throws ExecutionException, InterruptedException {
        // Blocks the calling thread until the bitmap at w × h is ready, so do not call it from the
        // main thread. Unlike the view loaders, errors are thrown to the caller.
        return d_2.c(context)
                .j()
                .b(url)
                .b(w, h)
                .get();
    }

    /**
     * 同步獲取Bitmap
     */
    public static Bitmap loadBitmap(Context context, Object url) throws ExecutionException, InterruptedException {

        // Same as loadBitmapSync but without the w × h size argument; it blocks as well.
        return d_2.c(context)
                .j()
                .b(url)
                .b()
                .get();
    }

    public static void clearMemory(Context context) {
        try {
            d_2.c(context).e();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trimMemory(Context context) {
        try {
            d_2.c(context).b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 先从SD卡, 没有则从网络加载, 并保存到SD卡
     * @param callback 返回下载进度
     */
    public static void loadImageWithCache(Context context, @NonNull final String imageUrl, @NonNull final ImageView imageView, @Nullable final com.zhy.http.okhttp.b.a_2 callback) {
        // This view tag is the in-flight flag. While it is true, repeated calls for the same view
        // return at once, so one view runs at most one download.
        int tagKey = R.id.img_item_icon;
        Boolean isLoading = (Boolean) imageView.getTag(tagKey);
        if (isLoading != null && isLoading) {
            return;
        }

        File imageFile = getCacheFile(context, imageUrl);
        if (imageFile.exists()) {
            // Decode errors are caught inside call and yield null. Only errors elsewhere in the
            // chain reach onError, which falls back to a fresh download.
            e_2.a(imageFile).r(new o<File, Bitmap>() {
                @Override
                public Bitmap call(File s) {
                    try {
                        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return null;
                }
            }).d(rx.d.c.e()) // 在rx解码，不放主线程。
                    .a(rx.a.b.a_2.a()).b(new SimpleSubscriber() {

                @Override
                public void onNext(Object o) {
                    show((Bitmap) o);
                }

                public void show(Bitmap bitmap) {
                    // With a callback, the bitmap goes only to the callback and the view is left
                    // for the caller to set. The 0 is the id argument.
                    if (callback != null) {
                        callback.a(bitmap, 0);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    downloadImage(imageUrl, imageFile, imageView, tagKey, callback);
                }
            });

        } else {
            downloadImage(imageUrl, imageFile, imageView, tagKey, callback);
        }
    }


    public static File getCacheFile(Context context, String imageUrl) {
        // The file name depends only on imageUrl, so each url maps to one file under the
        // imageCache directory.
        return new File(new File(StorageUtils.getCacheDir(context), "imageCache"), FileNameUtil.toFileName(imageUrl));
    }

    private static void downloadImage(final String imageUrl, final File imageFile, final ImageView imageView, final int tagKey, final com.zhy.http.okhttp.b.a_2 callback) {
        // Set before the request starts, so a second loadImageWithCache on this view returns while
        // this one runs. Both result callbacks clear it.
        imageView.setTag(tagKey, true);
        com.zhy.http.okhttp.a_2
                .d()
                .a(imageUrl)
                .a()
                .a(new b(imageFile) {
                    @Override
                    public void a(okhttp3.e call, Exception e, int id) {
                        if (callback != null) {
                            // The failure is wrapped in a new Exception with e as its cause. The
                            // bitmap is null and the id is 0.
                            callback.a(null, new Exception(e), 0);
                        }
                        imageView.setTag(tagKey, false);
                    }

                    @Override
                    public void a(Bitmap bitmap, int id) {
                        imageView.setTag(tagKey, false);
                        // The save runs on a background scheduler, so the callback or view below
                        // gets the bitmap before the file is written.
                        saveBitmapToCache(imageFile, imageView, tagKey, bitmap);
                        if (callback != null) {
                            callback.a(bitmap, 0);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void a(float progress, long total, int id) {
                        LogUtil.debug("原图下载进度 progress=" + progress + ", total=" + total + ", id=" + id);
                        if (callback != null) {
                            callback.a(progress, total, id);
                        }
                    }
                });
    }

    private static void saveBitmapToCache(final File imageFile, final ImageView imageView, final int tagKey, final Bitmap bitmap) {
        e_2.a(new e_2.a_2() {
            @Override
            public void call(Object subscriber) {
                BitmapUtil.saveBitmap(imageFile.getAbsolutePath(), bitmap, false);
            }
        }).d(rx.d.c.e()).a(rx.a.b.a_2.a()).b(new SimpleSubscriber<Object>() {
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
}
