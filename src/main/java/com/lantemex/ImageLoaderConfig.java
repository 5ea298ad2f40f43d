package com.lantemex;

import android.content.Context;

/**
 * The configuration handed to ImageLoader.setConfiguration: the context the loader works in.
 */
public class ImageLoaderConfig {
    public final Context context;

    private ImageLoaderConfig(Builder builder) {
        context = builder.context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
