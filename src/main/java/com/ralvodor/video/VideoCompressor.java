/*
 * Decides whether a chosen video should be compressed before use and, when it should, runs a
 * low-quality VideoCompress job into a cache folder, reporting the resulting path through
 * CompressCallback. compressVideo checks free storage, special source paths, an earlier output
 * under tempCompress and the compressedPaths map before starting any work. compressVideoSafely
 * prevents duplicate runs with compressingPaths, and the listener in compressWithFFmpeg renames
 * the output and passes it to notifyResult. The shared instance, map and lists are static, and the
 * two public compress methods are synchronized on the instance.
 */
package com.ralvodor.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.FileNameUtil;
import com.ralvodor.util.LogUtil;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class VideoCompressor {
    public static VideoCompressor instance;
    /**
     * This is the same folder compressWithFFmpeg writes into. A successful run renamed to
     * FileNameUtil.toFileName(source) is therefore found here by compressVideo on a later call.
     */
    String tempDir = StorageUtils.getCacheDir() + File.separator + "tempCompress/";
    private int maxSize;
    /**
     * Maps a source path to its output path. It is filled only when renaming the finished output
     * fails, and findCompressedFile reads it.
     */
    public static HashMap<String, String> compressedPaths = new HashMap<String, String>();
    /**
     * Source paths with a compression in flight. compressVideoSafely skips a path already listed.
     * notifyResult removes a path only when a callback is given, and onSuccess and onFail remove
     * their own path.
     */
    public static ArrayList<String> compressingPaths = new ArrayList<>();
    public static ArrayList<ChatdetailPublish> publishList = new ArrayList<ChatdetailPublish>();

    public long duration;
    public String sourcePath;
    public long timestamp;
    public String outputPath;
    public String resultPath;

    /**
     * Receives the path to use and a mode: 0 when the original or an earlier result is returned
     * without compressing, and 1 after a compression run has finished or failed.
     */
    public interface CompressCallback {
        void onResult(String path, int mode);
    }

    int width, height;                // 宽度高度
    String[] paths;                    // 视频的完整目录
    ArrayList<Image> images;         // 对应的Image的
    public Handler handler;
    public int modeCompress = 0;      // 压缩模式
    public int modeDefault = 1;        //            1： 默认
    File compressDir = null;

    public static VideoCompressor getInstance() {
        if (instance == null) {
            instance = new VideoCompressor();
        }
        return instance;
    }


    /**
     * 分辨率比例
     */
    static double RATIO_4_3 = 1.3333333333333333;
    static double RATIO_16_9 = 1.7777777777777777;


    /**
     * The free space required grows with the source size in whole megabytes: 80 by default, 150
     * above 200 MB and 200 above 400 MB. A 250,000,000-byte file counts as 238 MB and needs 150
     * free. A missing file has length 0 and needs 80.
     */
    public synchronized void compressVideo(String path, Context context, final CompressCallback callback) {
        try {
            File f = new File(path);
            long videosize = (long) (f.length() / 1024 / 1024);
            long spaceSize = 80;
            if (videosize > 400) {
                spaceSize = 200;
            } else if (videosize > 200) {
                spaceSize = 150;
            }
            LogUtil.e("ffmpeg", "====>" + StorageUtils.getSdFreeMb());
            LogUtil.e("ffmpeg", "====>" + StorageUtils.hasEnoughSdSpace(spaceSize));
            LogUtil.e("ffmpeg", "video size====>" + videosize);
            if (!StorageUtils.hasEnoughSdSpace(spaceSize)) {  // 空间不足，直接使用原视频
                notifyResult(callback, path, null, 0);
                return;
            }
            LogUtil.e("ffmpeg", "video path====>" + path);
            final String tempPath = tempDir + FileNameUtil.toFileName(path);
            File tempFile = new File(tempPath);
            final String foundPath = findCompressedFile(path);

            // Sources whose path mentions faceu or B612 in any letter case are returned unchanged.
            // The plain contains checks catch the exact case, and matchesPattern catches the rest.
            if (path.contains("faceu") || path.contains("B612") || matchesPattern(path, "faceu") || matchesPattern(path, "B612")) {
                LogUtil.i("ffmpeg", "faceu----b612");
                if (callback != null) {
                    callback.onResult(path, 0);
                }
            } else if (path.contains(StorageUtils.getVideoDir())) {
                LogUtil.i("ffmpeg", "缓存视频----b612");
                // With a callback, only sources over 200 MB are compressed. With no callback,
                // compression starts unless a run for this path is already in flight, and its
                // result is kept only on disk and in compressedPaths.
                if (videosize > 200 || callback == null) {
                    compressVideoSafely(path, context, callback);
                } else {
                    notifyResult(callback, path, null, 0);
                }
            } else if (tempFile.exists() && tempFile.length() > 0) {
                notifyResult(callback, tempPath, null, 0);
                LogUtil.i("ffmpeg", "第一次校验是否已经压缩过----b612");
            } else if (!TextUtils.isEmpty(foundPath)) {
                notifyResult(callback, foundPath, null, 0);
                LogUtil.i("ffmpeg", "第二次校验是否已经压缩过----b612");
            } else {
                if (videosize > 200 || callback == null) {
                    compressVideoSafely(path, context, callback);
                } else {
                    callback.onResult(path, 0);
                }
            }
        } catch (Throwable e) {
            notifyResult(callback, path, null, 0);
        }
    }

    /**
     * Searches case-insensitively anywhere in str, so "a/b612/c.mp4" matches "B612". An empty or
     * null str gives false.
     */
    public static boolean matchesPattern(String str, String regex) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher matcher = compiledPattern.matcher(str);
        return matcher.find();
    }

    /**
     * A path already in compressingPaths is ignored, and its callback is not called here.
     */
    private void compressVideoSafely(String path, Context context, CompressCallback callback) {
        try {
            if (!compressingPaths.contains(path)) {
                compressingPaths.add(path);
                compressWithFFmpeg(path, context, callback);
            }
        } catch (Throwable t) {
            LogUtil.i("ffmpeg", "joinVideoCompressNative--视频压缩失败--" + t.toString());
            notifyResult(callback, path, null, 0);
            ErrorReporter.getInstance().report("视频压缩失败= " + t.toString(), "200");
        }
    }

    /**
     * Returns the recorded output's absolute path only if that file exists and is non-empty;
     * otherwise it returns an empty string.
     */
    private String findCompressedFile(String path) {
        for (String key : VideoCompressor.compressedPaths.keySet()) {
            if (key.equals(path)) {
                File file = new File(VideoCompressor.compressedPaths.get(key));
                if (file.exists() && file.length() > 0) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }


    @TargetApi(10)
    public synchronized void compressWithFFmpeg(final String path, Context context, final CompressCallback callback) throws Throwable {
        File filesDir = new File(context.getApplicationInfo().dataDir);
        String name = "ffmpegvbl" + System.currentTimeMillis() + ".mp4";
        final String dirPath = StorageUtils.getCacheDir() + File.separator + "tempCompress/";
        compressDir = new File(dirPath);
        if (!compressDir.exists()) compressDir.mkdir();

        // The output name carries the current time in milliseconds, so each run gets its own file.
        // The path is also kept in the outputPath field.
        final String outputPath = this.outputPath = dirPath + name;

        final Long startSeconds = (System.currentTimeMillis() / 1000);
        File f = new File(path);
        LogUtil.e("ffmpeg", "videoResult=====>file pre size" + f.length() / 1024 / 1024);
        VideoCompress.compressVideoLow(path, outputPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                LogUtil.e("ffmpeg", "compressVideoLow start");
            }

            @Override
            public void onSuccess() {
                LogUtil.e("ffmpeg", "compressVideoLow onSuccess");
                File file = new File(outputPath);
                LogUtil.e("ffmpeg", "videoResult=====>1");
                if (file.exists() && file.length() > 0) {
                    LogUtil.e("ffmpeg", "videoResult=====>2");
                    LogUtil.e("ffmpeg", "videoResult=====>3");
                    String name = FileNameUtil.toFileName(path);
                    // Renaming to the source-derived name lets the temp-file check in
                    // compressVideo find it next time. If the rename fails, the timestamped file
                    // is recorded in compressedPaths instead.
                    boolean success = file.renameTo(new File(dirPath + name));
                    if (success) {
                        LogUtil.e("ffmpeg", "videoResult=====>4" + file.getPath());
                        notifyResult(callback, path, dirPath + name, 1);
                    } else {
                        LogUtil.e("ffmpeg", "videoResult=====>5");
                        compressedPaths.put(path, outputPath);
                        notifyResult(callback, path, outputPath, 1);
                    }
                } else {
                    // A missing or empty output falls back to the source path, still reported with
                    // mode 1.
                    notifyResult(callback, path, null, 1);
                }

                Long endSeconds = (System.currentTimeMillis() / 1000);
                Long elapsedSeconds = endSeconds - startSeconds;
                // Removes only this path's in-progress entry. onFail removes its own entry too.
                compressingPaths.remove(path);
                LogUtil.e("ffmpeg", "compressVideoLow onSuccess" + elapsedSeconds);
            }

            @Override
            public void onFail() {
                // A failure reports the source path with mode 1.
                compressingPaths.remove(path);
                notifyResult(callback, path, null, 1);
                LogUtil.e("ffmpeg", "compressVideoLow onFail");
            }

            @Override
            public void onProgress(float progress) {
                LogUtil.e("ffmpeg", "compressVideoLow onProgress:" + progress);
            }
        });
    }


    /**
     * 通知压缩结果
     */
    private void notifyResult(CompressCallback callback, String path, String out, int mode) {
        // A non-empty out replaces the source path in the report, while an empty or null out
        // reports the source path itself.
        if (callback != null) {
            compressingPaths.remove(path);
            if (!TextUtils.isEmpty(out)) {
                path = out;
            }
            callback.onResult(path, mode);
        }
    }


}
