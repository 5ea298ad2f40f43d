package com.ralvodor.upload.general;

import com.ralvodor.sharelibrary.base.BaseCallback;

import java.util.List;

/**
 * A queue of files uploaded one after the other.
 */
public interface UploadQueue {
    void start();

    void finish();

    void clear();

    void reset();

    void addBean(UploadBean uploadBean);

    void addBeanWithCallback(UploadBean uploadBean, BaseCallback<UploadBean> callback);

    void setListCallback(BaseCallback<List<UploadBean>> callback);
}
