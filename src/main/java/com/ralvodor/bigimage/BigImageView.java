package com.ralvodor.bigimage;

import android.content.Intent;

import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;

/**
 * The full-screen picture viewer as its presenter drives it.
 */
public interface BigImageView {

    void initImageloaderOption();

    void initAdapter(int position);

    void sendHandlerMessage(int what);

    void setTextViewTitle(String title);

    void setTextAddBtnStatus(int visible);

    void setTextAddBtnEnabled(boolean enabled);

    void setTextContentStatus(int visible);

    void setTextContent(String text);

    void setExpression();

    void btnTopMoreStatus(int visible);

    void showDefaultToastCenter(int type);

    void onViewClick();

    void startHuatiClassChatDetailActivity(Intent detailIntent);

    void startClassChatDetailActivity(Intent detailIntent);

    void startVideoPlay(Intent intent);

    void lifetimePicAdd();

    void responseLifetimeDelete(MemoryBabyDeleteParseBean bean);

    void startVideoDownloadAct(Intent intent);
}
