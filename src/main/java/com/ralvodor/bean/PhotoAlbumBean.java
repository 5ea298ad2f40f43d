/*
 * Describes one photo album: its name, photo count, a cover photo id, the list of images and a tag
 * code. Its toString defers to the static hook first.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册图片列表
 */
public class PhotoAlbumBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1L;
    /**
     * Set separately and not derived from arrayImages, so the two can differ unless the code that
     * fills them keeps them in step.
     */
    public int photoNum;
    public int coverPhotoPathId;
    public String strAlbumName;// 相册的名字
    public ArrayList<Image> arrayImages;// 照片的全路径
    public int tag;// 0:全部相册

    @Override
    public String toString() {
        if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }

        return "PhotoAlbumBean [photoNum=" + photoNum + ", coverPhotoPathId=" + coverPhotoPathId + ", strAlbumName=" + strAlbumName + ", arrayImages=" + arrayImages + ", tag=" + tag + "]";
    }
}
