/*
 * Records a Glide 3 request's look (placeholder, fallback for a null model, error image, animation
 * and size) in the nested RequestOptions, whose applyTo later copies it onto any request builder.
 * The long constructor, called by Builder.build, turns resource ids and drawables into those
 * options, preferring a drawable to an id, treating id 0 as none and UNSET as no size, and turning
 * animation off for a missing or zero-duration ScaleDisplayer. ImageLoader passes requestOptions
 * to Glide through applyTo, and resize derives a new instance from a copy so the original stays
 * untouched.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.bumptech.glide.GenericRequestBuilder;
import com.lantemex.display.ScaleDisplayer;
import com.lantemex.assist.ImageScaleType;

/**
 * 图片加载和展示的选项参数配置
 */
public class ImageOptions {
    /**
     * Public, and handed straight to Glide by ImageLoader. It is null only when the RequestOptions constructor
     * received null, which resize() rejects.
     */
    public RequestOptions requestOptions;
    /**
     * Marks a side as unset; a size is applied only when both width and height differ from it, so
     * setSize(300, -1) applies none.
     */
    public static final int UNSET = -1;

    /**
     * 构造方法
     * @param options glide RequestOptions
     */
    public ImageOptions(RequestOptions options) {
        // Keeps the given reference, so later changes made through that RequestOptions also reach
        // this instance.
        requestOptions = options;
    }

    public ImageOptions(int loadingRes, int emptyRes, int failRes,
                           Drawable pendingDrawable, Drawable emptyDrawable, Drawable failDrawable,
                           int resizeWidth, int resizeHeight,
                           ScaleDisplayer displayer, ImageScaleType scaleType,
                           boolean ignoreCache, boolean cacheInMemory, boolean cacheOnDisk,
                           BitmapFactory.Options bitmapOptions, int sampleSize, boolean applyOptions,
                           Object extraData, Handler handler, boolean scenePhoto) {
        requestOptions = new RequestOptions();
        // A drawable wins over a resource id, and id 0 counts as none: with pendingDrawable null
        // and loadingRes set, that id becomes the placeholder.
        if (pendingDrawable != null) {
            requestOptions.placeholder(pendingDrawable);
        } else if (loadingRes != 0) {
            requestOptions.placeholder(loadingRes);
        }

        if (emptyDrawable != null) {
            // Glide shows the fallback image when the model is null, as for a null url.
            requestOptions.fallback(emptyDrawable);
        } else if (emptyRes != 0) {
            requestOptions.fallback(emptyRes);
        }

        if (failDrawable != null) {
            // Error image for a load that fails, chosen by the same drawable-first rule.
            requestOptions.error(failDrawable);
        } else if (failRes != 0) {
            requestOptions.error(failRes);
        }

        if (displayer == null) {
            // With no displayer the request is built without animation.
            requestOptions.dontAnimate();
        } else if (displayer instanceof ScaleDisplayer) {
            // A ScaleDisplayer with duration 0 gets the same dontAnimate() call as a null displayer. A
            // non-zero duration adds nothing here.
            if (displayer.duration == 0){
                requestOptions.dontAnimate();
            }
        }else if (displayer instanceof ScaleDisplayer) {
            ScaleDisplayer contextDisplayer = displayer;
            // Requires ImageLoader.setConfiguration first, because getContext throws
            // IllegalArgumentException otherwise. The application context is cast to i and
            // combined with a w built from the radius.
            // Glide 3.7 (the served version) has no rounded-corner transformation; this branch is never reached.
        }

        // Both sides must be set: 300 × 200 gives override(300, 200), while 300 × UNSET leaves the
        // size to Glide or to ImageLoader's layout size.
        if (resizeWidth != UNSET && resizeHeight != UNSET) {
            requestOptions.override(resizeWidth, resizeHeight);
        }
    }

    /**
     * Returns a new ImageOptions with size w × h set on requestOptions.copy(). Throws
     * IllegalArgumentException when this instance holds null options.
     */
    public ImageOptions resize(int w, int h) {
        if (requestOptions == null) {
            throw new IllegalArgumentException("illegal requestOptions to build the image options");
        }
        // Copies first so the original keeps its size: resizing options built at 300 × 200 to 100
        // × 100 yields a new 100 × 100 instance while this one stays 300 × 200.
        return new ImageOptions(requestOptions.copy().override(w, h));
    }


    /**
     * Collects settings and passes them all to the long constructor in build; resource ids start
     * at 0 and sizes at -1, which the constructor treats as unset, and a Builder with no displayer
     * yields options that call dontAnimate.
     */
    public static class Builder {

        private int loadingRes = 0;

        private int emptyRes = 0;
        private int failRes = 0;
        private Drawable loadingDrawable = null;

        private Drawable emptyDrawable = null;
        private Drawable failDrawable = null;
        private int width = -1;
        private int height = -1;
        private ScaleDisplayer displayer;
        private ImageScaleType scaleType;
        private boolean ignoreCache = false;
        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        private int sampleSize = 0;
        private boolean postProcess = false;
        private Object extraData = null;
        private Handler handler = null;
        private boolean syncLoading = false;


        /**
         * Sets these decode flags on the decodeOptions object before any setter runs;
         * setBitmapConfig later writes to the same object.
         */
        public Builder() {
            decodeOptions.inPurgeable = true;
            decodeOptions.inInputShareable = true;
        }

        /**
         * 设置图片加载中显示的图片
         * @param loadingRes
         */
        public Builder setLoadingRes(int loadingRes) {
            this.loadingRes = loadingRes;
            return this;
        }

        /**
         * 设置图片加载中显示的图片
         * @param loadingDrawable
         */
        public Builder setLoadingDrawable(Drawable loadingDrawable) {
            this.loadingDrawable = loadingDrawable;
            return this;
        }


        /**
         * 设置图片加载的url为null时显示的图片
         * @param emptyRes
         */
        public Builder setEmptyRes(int emptyRes) {
            this.emptyRes = emptyRes;
            return this;
        }

        /**
         * 设置图片加载的url为null时显示的图片
         * @param emptyDrawable
         */
        public Builder setEmptyDrawable(Drawable emptyDrawable) {
            this.emptyDrawable = emptyDrawable;
            return this;
        }

        /**
         * 设置图片加载失败或异常的显示图片
         * @param failRes
         */
        public Builder setFailRes(int failRes) {
            this.failRes = failRes;
            return this;
        }

        /**
         * 设置图片加载失败或异常的显示图片
         * @param failDrawable
         */
        public Builder setFailDrawable(Drawable failDrawable) {
            this.failDrawable = failDrawable;
            return this;
        }

        /**
         * 是否需要内存缓存机制
         * @param cacheInMemory
         */
        public Builder setCacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /**
         * 是否需要磁盘缓存机制
         * @param cacheOnDisk
         */
        public Builder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }


        /**
         * 设置Bitmap时{@link Bitmap.Config} bitmap的格式
         *
         * @param bitmapConfig bitmap的格式
         * @return {@link Builder}
         */
        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            // A null config is rejected at once rather than at build time.
            if (bitmapConfig == null) throw new IllegalArgumentException("bitmapConfig can't be null");
            decodeOptions.inPreferredConfig = bitmapConfig;
            return this;
        }

        public Builder setPostProcess(boolean postProcess) {
            this.postProcess = postProcess;
            return this;
        }

        public Builder setDisplayer(ScaleDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        /**
         * Takes effect only when neither value is -1.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setScaleType(ImageScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        @Deprecated
        private Builder setLoadingResCompat(int res) {
            this.loadingRes = res;
            return this;
        }


        /**
         * Builds configured {@link ImageOptions} object
         */
        public ImageOptions build() {
            // Each call builds a new ImageOptions with its own RequestOptions, so the Builder can
            // be reused; the same decodeOptions object is passed to every build.
            return new ImageOptions(loadingRes, emptyRes, failRes,
                    loadingDrawable, emptyDrawable, failDrawable,
                    width, height,
                    displayer, scaleType,
                    ignoreCache, cacheInMemory, cacheOnDisk,
                    decodeOptions, sampleSize, postProcess,
                    extraData, handler, syncLoading);
        }
    }

    /**
     * The request options of Glide 3.7 (which keeps them on each request): recorded here and
     * applied to a request with applyTo.
     */
    public static class RequestOptions {
        /**
         * Resource ids use 0 for none; a non-null drawable of the same role takes priority in
         * applyTo.
         */
        private int placeholderRes;
        private Drawable placeholderDrawable;
        private int errorRes;
        private Drawable errorDrawable;
        private int fallbackRes;
        private Drawable fallbackDrawable;
        /**
         * Only ever switches animation off; false leaves the request's default animation.
         */
        private boolean dontAnimate;
        /**
         * Both default to UNSET, meaning no size override.
         */
        private int width = UNSET;
        private int height = UNSET;

        /**
         * Setters only record values and return this for chaining; nothing reaches Glide until
         * applyTo.
         */
        public RequestOptions placeholder(int res) {
            placeholderRes = res;
            return this;
        }

        public RequestOptions placeholder(Drawable drawable) {
            placeholderDrawable = drawable;
            return this;
        }

        public RequestOptions error(int res) {
            errorRes = res;
            return this;
        }

        public RequestOptions error(Drawable drawable) {
            errorDrawable = drawable;
            return this;
        }

        public RequestOptions fallback(int res) {
            fallbackRes = res;
            return this;
        }

        public RequestOptions fallback(Drawable drawable) {
            fallbackDrawable = drawable;
            return this;
        }

        public RequestOptions dontAnimate() {
            dontAnimate = true;
            return this;
        }

        /**
         * No check on the values; a pair containing UNSET is skipped by applyTo.
         */
        public RequestOptions override(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public RequestOptions copy() {
            // Shallow copy: drawables are shared between the copies, while ids, flags and sizes
            // are separate.
            RequestOptions o = new RequestOptions();
            o.placeholderRes = placeholderRes;
            o.placeholderDrawable = placeholderDrawable;
            o.errorRes = errorRes;
            o.errorDrawable = errorDrawable;
            o.fallbackRes = fallbackRes;
            o.fallbackDrawable = fallbackDrawable;
            o.dontAnimate = dontAnimate;
            o.width = width;
            o.height = height;
            return o;
        }

        public <B extends GenericRequestBuilder<?, ?, ?, ?>> B applyTo(B request) {
            // Applies the roles in a fixed order, each with the drawable first and a non-zero id
            // second; with errorDrawable null and errorRes 7, for example, it calls
            // request.error(7).
            if (placeholderDrawable != null) {
                request.placeholder(placeholderDrawable);
            } else if (placeholderRes != 0) {
                request.placeholder(placeholderRes);
            }
            if (errorDrawable != null) {
                request.error(errorDrawable);
            } else if (errorRes != 0) {
                request.error(errorRes);
            }
            if (fallbackDrawable != null) {
                request.fallback(fallbackDrawable);
            } else if (fallbackRes != 0) {
                request.fallback(fallbackRes);
            }
            if (dontAnimate) {
                request.dontAnimate();
            }
            // Applied last, so it replaces any override the caller set on the builder before
            // applyTo, such as ImageLoader's layout size.
            if (width != UNSET && height != UNSET) {
                request.override(width, height);
            }
            // Returns the same builder it was given, typed as its own class, so calls like into
            // can follow.
            return request;
        }
    }

    /** Options for a picture shown as it is: no placeholder, kept in memory and on disk. */
    public static ImageOptions defaultOptions() {
        // Builds a new instance on each call; with no displayer and no size, the request gets
        // dontAnimate and no override.
        return new Builder().setCacheInMemory(true).setCacheOnDisk(true).build();
    }

    /** Options for a picture previewed full size. */
    public static ImageOptions getPreviewOptions() {
        // Returns a fresh defaultOptions instance, so changes through its requestOptions touch no
        // other caller's options.
        return defaultOptions();
    }
}
