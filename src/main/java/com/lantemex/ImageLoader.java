/*
 * Deprecated singleton wrapper over Glide 3 that loads URL images into an ImageView or, for
 * loadImage, into a view-less target, applying ImageOptions through RequestOptions.applyTo and
 * reporting start, failure, cancellation and completion to an optional ImageLoadingListener. Loads
 * aimed at a view take that view's own context; loadImage and clearCache instead need the
 * application context from the config given to setConfiguration. The two listener variants that
 * target a view request a Bitmap and leave setResource empty, so the image reaches the view only
 * through the setImageBitmap call in onResourceReady. getMemoryCache lazily builds an LRU of
 * bitmaps capped at one sixteenth of the heap limit.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.util.LruCache;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadingListener;

/**
 * 老的glide加载框架的封装, 将被弃用
 */
@Deprecated
public class ImageLoader {
    /**
     * Divides the heap limit to size the memory cache: a 256 MB limit gives 16 MB.
     */
    private static final long CACHE_DIVISOR = 16L;
    /**
     * Null until setConfiguration; getContext, and so loadImage and clearCache, depend on it.
     */
    private ImageLoaderConfig configuration;

    private static ImageLoader instance;

    /**
     * Double-checked locking creates the single instance on the first call from any thread.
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


    public void setConfiguration(ImageLoaderConfig configuration) {
        this.configuration = configuration;
    }

    public Context getContext() {
        if (configuration == null) {
            throw new IllegalArgumentException("Check for whether configuration has been initialize or nor");
        }

        // Returns the application context rather than the stored context itself, so requests
        // started here are not tied to an activity's lifecycle.
        return configuration.context.getApplicationContext();
    }

    private LruCache<String, Bitmap> memoryCache;

    public LruCache<String, Bitmap> getMemoryCache() {
        // Built on the first call and kept afterwards.
        if (memoryCache == null) {
            // The budget is in bytes because getSize below counts bytes; a 512 MB heap limit gives
            // 536,870,912 / 16 = 33,554,432.
            memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / CACHE_DIVISOR)) {
                @Override
                protected int getSize(Bitmap item) {
                    // Bytes held by the pixels: a 1080-pixel-wide ARGB_8888 bitmap has 4,320-byte
                    // rows, so 1920 rows count 8,294,400.
                    return item.getRowBytes() * item.getHeight();
                }
            };
        }

        return memoryCache;
    }


    /**
     * 基础的加载图片
     */
    public void displayImage(String url, ImageView imageView) {
        try {
            // Pins the decode size to fixed layout params and shows the result without animation.
            atLayoutSize(Glide.with(imageView.getContext())
                    .load(url)
                    .dontAnimate(), imageView)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载图片自定义配置
     */
    public void displayImageWithOptions(String url, ImageView imageView, ImageOptions options) {
        try {
            // Without asBitmap, an animated source may come back as an animated drawable.
            options.requestOptions.applyTo(atLayoutSize(Glide.with(imageView.getContext())
                    .load(url), imageView))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads at the view's layout params size when both sides are fixed, before its laid-out size,
     * so a reused view resized for another picture gets the picture at its new size. A size that
     * the options give is applied after this and wins.
     */
    private static <B extends GenericRequestBuilder<?, ?, ?, ?>> B atLayoutSize(B request, ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail this test, so only pixel sizes count:
        // params of 200 × 150 give override(200, 150), while 200 × WRAP_CONTENT leaves the size to
        // Glide.
        if (params != null && params.width > 0 && params.height > 0) {
            request.override(params.width, params.height);
        }
        return request;
    }

    /**
     * 加载图片,带加载回调
     */
    public void displayImageWithListener(final String url,final ImageView imageView, final ImageLoadingListener listener){
        try {
            // asBitmap makes Glide decode a static Bitmap, the resource type BitmapImageViewTarget
            // takes.
            Glide.with(imageView.getContext())
                    .load(url)
                    .asBitmap()
                    .into(new BitmapImageViewTarget(imageView) {

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // super shows the placeholder drawable in the view before the listener
                            // hears of the start.
                            super.onLoadStarted(placeholder);
                            if (listener != null) {
                                listener.onLoadingStarted(url, imageView);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, @Nullable Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (listener != null) {
                                // Glide's exception e is not passed on; the reason carries a null
                                // cause.
                                listener.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, null));
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            if (listener != null) {
                                listener.onLoadingCancelled(url, imageView);
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
                            // The bitmap goes into the view before the listener runs, with no
                            // transition; the animation argument is ignored.
                            imageView.setImageBitmap(resource);
                            if (listener != null) {
                                listener.onLoadingComplete(url, imageView, resource);
                            }
                        }

                        @Override
                        protected void setResource(@Nullable Bitmap placeholder) {

                        }
                    });
        } catch (Exception e) {
            if (listener != null) {
                // Passes the caught exception as the reason.
                listener.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, e));
            }
        }
    }

    /**
     * 加载图片,带加载回调
     */
    public void loadImage(String url, ImageOptions options,final ImageLoadingListener listener) {
        try {
            // Needs setConfiguration first. The IllegalArgumentException from getContext is caught,
            // printed and reported to the listener as a failure. Listener calls get null in place
            // of a view.
            options.requestOptions.applyTo(Glide.with(getContext())
                    .load(url)
                    .asBitmap())
                    .into(new SimpleTarget<Bitmap>() {
                        // The target has no view and uses the no-size constructor, so the bitmap
                        // arrives at source size.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            if (listener != null) {
                                listener.onLoadingStarted(url, null);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (listener != null) {
                                listener.onLoadingFailed(url, null, new FailReason(FailReason.FailType.UNKNOWN, null));
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            if (listener != null) {
                                listener.onLoadingCancelled(url, null);
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
                            if (listener != null) {
                                // Without a listener the decoded bitmap is delivered to no one.
                                listener.onLoadingComplete(url, null, resource);
                            }
                        }
                    });
        } catch (Exception e) {
            // Unlike displayImageWithOptionsAndListener, a failure to build the request is printed
            // and then reported to the listener.
            e.printStackTrace();
            if (listener != null) {
                listener.onLoadingFailed(url, null, new FailReason(FailReason.FailType.UNKNOWN, e));
            }
        }
    }

    /**
     * 带加载回调的图片加载方式
     */
    public void displayImageWithOptionsAndListener(final String url,final ImageView imageView, ImageOptions options, final ImageLoadingListener listener) {
        try {
            // No atLayoutSize call, so the size comes from the options or else from the view's
            // measured size.
            options.requestOptions.applyTo(Glide.with(imageView.getContext())
                    .load(url)
                    .asBitmap())
                    .into(new BitmapImageViewTarget(imageView) {

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            if(listener!=null){
                                listener.onLoadingStarted(url, imageView);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, @Nullable Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if(listener!=null){
                                listener.onLoadingFailed(url, imageView, new FailReason(FailReason.FailType.UNKNOWN, null));
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            if(listener!=null){
                                listener.onLoadingCancelled(url, imageView);
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
                            // Set explicitly because the empty setResource(Bitmap) override below writes
                            // nothing. The listener runs after the view is updated.
                            imageView.setImageBitmap(resource);
                            if(listener!=null){
                                listener.onLoadingComplete(url, imageView, resource);
                            }
                        }

                        @Override
                        protected void setResource(@Nullable Bitmap placeholder) {

                        }
                    });
        } catch (Exception e) {
            // Only printed; the listener is not told of a failure to start the load.
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache(){
        // Needs setConfiguration first; clears only Glide's memory caches, not its disk cache.
        Glide.get(getContext())
                .clearMemory();

    }


    /**
     * 带配置和加载回调的图片加载
     */
    public void displayImage(String url, ImageView imageView, ImageOptions options, ImageLoadingListener listener) {
        // Alias for displayImageWithOptionsAndListener.
        displayImageWithOptionsAndListener(url, imageView, options, listener);
    }
}
