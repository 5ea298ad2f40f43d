/*
 * Holds the saved text and images of an unsent post and decides whether the draft holds anything
 * worth restoring.
 */
package com.ralvodor.bean;

import android.text.TextUtils;

import com.ralvodor.util.ClickGuard;

import java.io.File;
import java.util.ArrayList;

public class PublishInClassDraftBean {
    public String content;
    public ArrayList<Image> images;

    /**
     * 只要有图片或者文字即可认定有草稿数据
     */
    public boolean hasDraftData(){
        return !TextUtils.isEmpty(content) || !ClickGuard.isEmpty(images);
    }

    /**
     * 通过文件的path来确定视频文件是否还存在
     */
    public boolean existVideoFile(){
        // Only a draft with exactly one image, and that image a video, can pass; it returns true
        // only when that video file still exists at image.path.
        boolean existVideo = false;
        if (images != null && images.size() == 1) {
            Image image = images.get(0);
            if (image != null && image.isVideo) {
                File file = new File(image.path);
                if(file.exists()){
                    //视频文件存在
                    existVideo = true;
                }
            }
        }
        return existVideo;
    }
}
