/*
 * Process-wide holder of the Compressor that every upload task uses and of the upload queues, each
 * looked up or created under a caller-chosen key. Queues call back into removeQueues when they
 * reset, which drops them from the map. The default MediaInfoCompressor does no compression: it
 * reads the file's dimensions (and duration for video) into the bean and returns the original
 * path.
 */
package com.ralvodor.upload.general;

import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ClickGuard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadManager {

    private volatile static UploadManager instance;
    private CompressUploadTask.Compressor compressor;
    private Map<Object, DefaultUploadQueue> queues;

    private UploadManager() {
        queues = new ConcurrentHashMap<>();
        compressor = new MediaInfoCompressor();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Read by a queue each time it starts a task, so setCompressor affects tasks started
     * afterwards, not running ones.
     */
    public CompressUploadTask.Compressor getCompressor() {
        return compressor;
    }

    public void setCompressor(CompressUploadTask.Compressor compressor) {
        this.compressor = compressor;
    }

    /**
     * Creates and registers a new queue on the first use of a key; later calls with that key
     * return the same queue.
     */
    public DefaultUploadQueue getQueue(Object key) {
        DefaultUploadQueue queue = queues.get(key);
        if (queue == null) {
            queue = createQueue(key);
        }
        return queue;
    }

    private DefaultUploadQueue createQueue(Object key) {
        DefaultUploadQueue queue = new DefaultUploadQueue(this);
        queues.put(key, queue);
        return queue;
    }

    public void removeQueue(Object key) {
        final DefaultUploadQueue queue = queues.get(key);
        if (queue != null) {
            queue.clear();
        }
        queues.remove(key);
    }

    public void removeQueues(UploadQueue current) {
        current.clear();
        // Every key whose queue ClickGuard.isSame matches with current is removed; removing
        // entries while iterating is allowed by the ConcurrentHashMap key-set view.
        for (Object key : queues.keySet()) {
            final DefaultUploadQueue queue = queues.get(key);
            if(ClickGuard.isSame(current, queue)) {
                queue.clear();
                queues.remove(key);
            }
        }
    }

    public static class MediaInfoCompressor implements CompressUploadTask.Compressor {

        @Override
        public String compress(UploadBean bean) {
            if (bean.isImage()) {
                String compressPath = bean.originalPath;
                // 读取图片尺寸
                int[] size = BitmapFileLoader.getImageSize(bean.originalPath);
                bean.width = size[0];
                bean.height = size[1];
                return compressPath;
            } else if (bean.isVideo()) {
                String compressPath = bean.originalPath;
                // 读取视频尺寸和时长
                int[] size = BitmapFileLoader.getVideoSize(bean.originalPath);
                bean.width = size[0];
                bean.height = size[1];
                bean.videoDuration = BitmapFileLoader.getVideoDuration(bean.originalPath);
                return compressPath;
            }
            // Any other type returns the path unchanged, and CompressUploadTask then reports it as
            // a media type error (104).
            return bean.originalPath;
        }
    }
}
