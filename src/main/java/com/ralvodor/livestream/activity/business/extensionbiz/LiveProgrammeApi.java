/*
 * Sends programme create, close and status requests to the live backend through
 * HttpManager.requestLive. Each request uses its own endpoint string resource and turns common
 * parameters off. Results go to the caller's HttpCallback.
 */
package com.ralvodor.livestream.activity.business.extensionbiz;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.LiveView;

/**
 * 直播节目相关的接口请求
 */
public class LiveProgrammeApi implements LiveView.LiveStreamBusiness {

    @Override
    public void createProgramme(int cloudId, String classId, String studentId, boolean landscape, String roomName, HttpCallback callback) {
        RequestParams params=new RequestParams();
        params.setUseCommonParams(false);
        params.put("name", roomName);
        params.put("classIds",classId);
        params.put("kindergartenId",studentId);
        // Orientation is sent as 1 for landscape and 2 for portrait; the studentId argument is
        // sent under the kindergartenId key.
        params.put("orientation",landscape?1:2);
        HttpManager.getInstance().requestLive(R.string.api_teacher_plus_live_programme_add,params,callback);
    }

    @Override
    public void queryProgramme(Context context, String studentId, HttpCallback callback) {

    }


    @Override
    public void closeProgramme(String programmeId, boolean close, HttpCallback processor) {
        RequestParams params = new RequestParams();
        params.setUseCommonParams(false);
        params.put("programmeId",programmeId);
        // A close of true sends isDelete 0; false sends 1.
        params.put("isDelete",close?0:1);
        HttpManager.getInstance().requestLive(R.string.api_teacher_plus_live_close,params,processor);
    }

    @Override
    public void getProgrammeStatus(String programmeId, HttpCallback processor) {
        RequestParams params = new RequestParams();
        params.setUseCommonParams(false);
        // Only the programme id is sent; the status comes back through processor.
        params.put("programmeId",programmeId);
        HttpManager.getInstance().requestLive(R.string.api_teacher_plus_live_status,params,processor);
    }

    @Override
    public void setLiveState(boolean isStart, String programmeId, HttpCallback processor) {

    }


}
