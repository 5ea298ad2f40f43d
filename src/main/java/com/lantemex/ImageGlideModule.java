package com.lantemex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.ralvodor.sharelibrary.R;

/**
 * Glide's set-up for the image loader (named in the manifest): Glide keeps its request in a view's tag
 * under an id of its own, so a view's plain tag stays the caller's (a picture's place in a grid).
 */
public class ImageGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
