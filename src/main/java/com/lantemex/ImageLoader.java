package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.request.a.j;
import com.bumptech.glide.request.a.n;
import com.bumptech.glide.request.b.f;
import com.bumptech.glide.util.h;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadingListener;

/**
 * 老的glide加载框架的封装, 将被弃用
 */
@Deprecated
public class ImageLoader {
    private static final long CACHE_DIVISOR = 16L;
    private ImageLoaderConfiguration configuration;

    private static ImageLoader instance;

    /**
     * Created on the first call. The class lock is taken only while instance is still null.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }


    public void setConfiguration(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Throws IllegalArgumentException until setConfiguration has been called. The application
     * context is returned so that long-lived requests do not hold on to an Activity.
     */
    public Context getContext() {
        if (configuration == null) {
            throw new IllegalArgumentException("Check for whether configuration has been initialize or nor");
        }

        return configuration.context.getApplicationContext();
    }

    private h<String, Bitmap> memoryCache;

    public h<String, Bitmap> getMemoryCache() {
        if (memoryCache == null) {
            // The size is maxMemory / 16, cast to int. For example, a 256 MiB heap (268435456)
            // gives 16777216. Created on the first call and kept afterwards.
            memoryCache = new h<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / CACHE_DIVISOR));
        }

        return memoryCache;
    }


    /**
     * 基础的加载图片
     */
    public void displayImage(String url, ImageView imageView) {
        try {
            // Uses the view's own context, so this works before setConfiguration. Errors are only
            // printed.
            d_2.c(imageView.getContext())
                    .b(url)
                    .a(c_2.a())
                    .a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载图片自定义配置
     */
    public void displayImageWithOptions(String url, ImageView imageView, ImageOptions options) {
        try {
            d_2.c(imageView.getContext())
                    .b(url)
                    .a(options.requestOptions)
                    .a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载图片,带加载回调
     */
    public void displayImageWithListener(final String url,final ImageView imageView, final ImageLoadingListener listener){
        try {
            d_2.c(imageView.getContext())
                    .j()
                    .b(url)
                    .a((j<Bitmap>) new j<Bitmap>(imageView) {

                        @Override
                        public void c(@Nullable Drawable placeholder) {
                            super.c(placeholder);
                            if (listener != null) {
                                listener.onLoadingStarted(url, imageView);
                            }
                        }

                        @Override
                        public void a(@Nullable Drawable errorDrawable) {
                            super.a(errorDrawable);
                            if (listener != null) {
                                listener.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, null));
                            }
                        }

                        @Override
                        public void b(@Nullable Drawable placeholder) {
                            super.b(placeholder);
                            if (listener != null) {
                                listener.onLoadingCancelled(url, imageView);
                            }
                        }

                        @Override
                        public void a(Bitmap resource, @Nullable f<? super Bitmap> transition) {
                            if (listener != null) {
                                listener.onLoadingComplete(url, imageView, resource);
                            }
                        }

                        @Override
                        protected void a(@Nullable Bitmap placeholder) {

                        }
                    });
        } catch (Exception e) {
            if (listener != null) {
                // Passes e.getCause(), so the reason is null when the exception had no cause.
                listener.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, e.getCause()));
            }
        }
    }

    /**
     * 加载图片,带加载回调
     */
    public void loadImage(String url, ImageOptions options,final ImageLoadingListener listener) {
        try {
            // Needs setConfiguration first. The IllegalArgumentException from getContext is caught
            // and only printed, and the listener is not called. Listener calls get null in place
            // of a view.
            d_2.c(getContext())
                    .j()
                    .b(url)
                    .a(options.requestOptions)
                    .a(new n<Bitmap>() {
                        @Override
                        public void c(Drawable placeholder) {
                            super.c(placeholder);
                            if (listener != null) {
                                listener.onLoadingStarted(url, null);
                            }
                        }

                        @Override
                        public void a(Drawable errorDrawable) {
                            super.a(errorDrawable);
                            if (listener != null) {
                                listener.onLoadingFailed(url, null, new FailReason(FailReason.FailType.UNKNOWN, null));
                            }
                        }

                        @Override
                        public void b(Drawable placeholder) {
                            super.b(placeholder);
                            if (listener != null) {
                                listener.onLoadingCancelled(url, null);
                            }
                        }

                        @Override
                        public void a(Bitmap resource, @Nullable f<? super Bitmap> transition) {
                            if (listener != null) {
                                listener.onLoadingComplete(url, null, resource);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 带加载回调的图片加载方式
     */
    public void displayImageWithOptionsAndListener(final String url,final ImageView imageView, ImageOptions options, final ImageLoadingListener listener) {
        try {
            d_2.c(imageView.getContext())
                    .j()
                    .b(url)
                    .a(options.requestOptions)
                    .a((j<Bitmap>) new j<Bitmap>(imageView) {

                        @Override
                        public void c(@Nullable Drawable placeholder) {
                            super.c(placeholder);
                            if(listener!=null){
                                listener.onLoadingStarted(url, imageView);
                            }
                        }

                        @Override
                        public void a(@Nullable Drawable errorDrawable) {
                            super.a(errorDrawable);
                            if(listener!=null){
                                listener.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, null));
                            }
                        }

                        @Override
                        public void b(@Nullable Drawable placeholder) {
                            super.b(placeholder);
                            if(listener!=null){
                                listener.onLoadingCancelled(url, imageView);
                            }
                        }

                        @Override
                        public void a(Bitmap resource, @Nullable f<? super Bitmap> transition) {
                            // Set explicitly because the empty a(Bitmap) override below writes
                            // nothing. The listener runs after the view is updated.
                            imageView.setImageBitmap(resource);
                            if(listener!=null){
                                listener.onLoadingComplete(url, imageView, resource);
                            }
                        }

                        @Override
                        protected void a(@Nullable Bitmap placeholder) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache(){
        // Not wrapped in try, so the IllegalArgumentException from getContext reaches the caller
        // when no configuration is set.
        d_2.b(getContext())
                .g();

    }


}
