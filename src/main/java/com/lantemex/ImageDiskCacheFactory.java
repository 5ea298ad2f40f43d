/*
 * Configures Glide's disk LRU cache with a directory given as a path string; the one- and
 * two-argument constructors take that path from StorageUtils.getCacheDir(context), and the
 * one-argument form caps the cache at 250 × 1024 × 1024 = 262,144,000 bytes.
 */
package com.lantemex;

import android.content.Context;

import com.ralvodor.util.StorageUtils;

import java.io.File;

public class ImageDiskCacheFactory extends com.bumptech.glide.load.engine.cache.DiskLruCacheFactory {
    private static String cacheDirName;
    public ImageDiskCacheFactory(Context context) {
        this(context, StorageUtils.getCacheDir(context), 250 * 1024 * 1024);//250M
    }
    public ImageDiskCacheFactory(Context context, int diskCacheSize) {
        this(context, StorageUtils.getCacheDir(context), diskCacheSize);
    }
    public ImageDiskCacheFactory(Context context, String diskCacheName, int diskCacheSize) {
        super(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory.CacheDirectoryGetter() {
                  @Override
                  public File getCacheDirectory() {
                      // A new File is built from the path each time Glide asks for the directory.
                      return new File(diskCacheName);
                  }
              },
                diskCacheSize
        );
    }
}
