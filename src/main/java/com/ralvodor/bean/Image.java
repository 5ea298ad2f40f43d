/*
 * Describes one local photo or video picked for upload: its file path, display name, byte size,
 * dimensions, duration and upload progress. Gson fields are marked @Expose. The constructors read
 * the byte size from disk, and checkImageOrVideoWidth fills in missing dimensions from the file
 * itself. Equality and hashing depend only on path, so two Image objects for the same file count
 * as one in sets and in list lookups.
 */
package com.ralvodor.bean;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.LogUtil;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;

public class Image implements Serializable {
    private static final long serialVersionUID = 3104439723308344066L;
    @Expose
    public String imageId;
    @Expose
    public String thumbnailPath;
    @Expose
    public boolean isSelected;
    @Expose
    public String uri;
    /**
     * 照片的原图物理地址
     */
    @Expose
    public String path;
    /**
     * 在相片系统中显示的名称
     */
    @Expose
    public String name;
    @Expose
    public boolean isVideo;
    @Expose
    public String uploadname;
    @Expose
    public String timelineid;
    @Expose
    public String checkinid;
    @Expose
    public boolean isuploaded;
    @Expose
    public int width;
    @Expose
    public int height;
    @Expose
    public long videoDuration;

    /**
     * 总字节数
     */
    @Expose
    public long totalSize = 0;
    /**
     * 已上传字节数
     */
    @Expose
    public long uploadSize = 0;
    /**
     * 在相册库中添加的时间
     */
    @Expose
    public long dateAdded;

    public  String size;
    /**
     *上传视频截图
     */
    @Expose
    public String uploadVideoThumb;

    @Expose
    public boolean isCompress=true;



    /**
     * A null or empty path is stored as "", so this constructor never leaves path null. The size
     * is read only when the file already exists on disk.
     */
    public Image(String path) {
        if (!TextUtils.isEmpty(path)) {
            this.path = path;
            File file = new File(path);
            if (file.exists()) {
                totalSize = file.length();
            }
        } else {
            this.path = "";
        }
    }

    /**
     * Unlike the one-argument constructor, this one stores path exactly as given, null included.
     */
    public Image(String uri, boolean isSelected, String path, String name,
                 boolean isVideo) {
        this.uri = uri;
        this.isSelected = isSelected;
        this.path = path;
        this.name = name;
        this.isVideo = isVideo;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                this.totalSize = file.length();
            }
        }
    }

    @Override
    public String toString() {
        return "Image [imageId=" + imageId + ", thumbnailPath="
                + thumbnailPath + ", isSelected=" + isSelected + ", uri=" + uri
                + ", path=" + path + ", name=" + name + ", isVideo=" + isVideo
                + ", uploadname=" + uploadname + ", timelineid=" + timelineid
                + ", checkinid=" + checkinid + ", isuploaded=" + isuploaded
                + ", width=" + width + ", height=" + height + ", videoDuration="
                + videoDuration + ", totalSize=" + totalSize + ", uploadSize="
                + uploadSize + ", dateAdded=" + dateAdded + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Image other = (Image) obj;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        return true;
    }

    /**
     * 判断当前图片是否是视频
     * 如果是获取图片宽度与长度
     *
     */
    public void checkVideoWidth(){
        // Runs only for a video with a path whose width or height is still 0 or less, so a repeat
        // call after success does nothing.
        if(this.isVideo&&!TextUtils.isEmpty(this.path)&&(this.width<=0||this.height<=0)){
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(this.path);
                // A frame is decoded only to learn the width and height. Any exception in this
                // block is logged, and fields assigned before the failure keep their new values.
                Bitmap bitmap = mmr.getFrameAtTime();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                // The duration metadata string is parsed with a default of 0L.
                videoDuration = ColorUtils.parseLong(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0L);
                bitmap.recycle();
            } catch (Exception e) {
                LogUtil.d("获取视频信息失败",e);
            }finally {
                try {
                    // release is called in finally so the retriever is freed on both paths, and it
                    // is wrapped so that a failure there is only printed.
                    mmr.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void checkImageWidth(){
        // Handles only non-video images with a path. When width or height is 0 or less, it takes
        // both from BitmapFileLoader as [width, height] and resets name to the file name; for
        // example, "/sdcard/a/b.jpg" gives "b.jpg".
        if(!this.isVideo&&!TextUtils.isEmpty(this.path)){
            //如果本地不存在宽度尝试获取一下
            if(this.width<=0||this.height<=0){
                int[] size=BitmapFileLoader.getImageSize(path);
                this.width = size[0];
                this.height =size[1];
                this.path =(this.path == null?"":this.path);
                this.name=(new File(this.path)).getName();
            }
        }
    }

    /**
     * 获取图片或视频详细信息
     */
    public void checkImageOrVideoWidth(){
        // The two checks exclude each other on isVideo, so each call fills in at most one kind of
        // dimension.
        checkImageWidth();
        checkVideoWidth();
    }

    public boolean exists(){
        // Returns true only when totalSize is above one byte. This class sets totalSize only in
        // its constructors, so a file that appears later still reports false.
        return totalSize>1;
    }
}
