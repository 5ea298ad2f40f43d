package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.bean.Image;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;
import com.ralvodor.sharelibrary.todomvp.BaseView;

import java.util.List;

/**
 * Contract between the quick-letter edit screen and its presenter.
 */
public interface KuaixinEditContract {

    interface View2 extends BaseView<Presenter> {

        /**
         * 关闭页面
         */
        void closeView();

        /**
         * 更新阶段类型列表
         */
        void showStages(List<KuaixinTemplateParseBean.StagesBean> stages);

        void showProgress(int progress);

        void showTemplate(KuaixinTemplateParseBean.TemplatesBean template);

        void showContent();

        void showEmpty();

        void showError(String error);

        void showEditData(KuaixinTemplateParseBean parseBean, KuaixinPublishBean publishBean);

        KuaixinEditAdapter getAdapter();

        Context getContext();

        void hideProgress();

        void showToast(String toast);

        /** Uploads are still running: the letter can't be published yet. */
        void showUploadPending();

        void openImagePicker();

        void openVideoPicker();

        /** Lets the person write the text of the selected row (handed back as EXTRA_CONTENT). */
        void editContent(String content);

        void showClassName(String className);

        /** Sends the finished letter to its classes, then offers it for sharing. */
        void publish(KuaixinTemplateParseBean template, KuaixinPublishBean publishBean);

    }

    /**
     * The presenter also handles row actions from the adapter's holders, which pass positions
     * already reduced by one.
     */
    interface Presenter extends BasePresenter, KuaixinEditAdapter.ItemActionListener {

        /**
         * 选择班级信息
         */
        void selectClasses();

        /**
         * 获取到选中的阶段信息
         */
        void onStageSelected(KuaixinTemplateParseBean.StagesBean bean);

        /**
         * 获取到选中的图片信息
         */
        void onImagesSelected(List<Image> images);

        /**
         * 取消操作
         */
        void cancel();

        void submit();

        /**
         * The view forwards its activity results here so the presenter can handle picker and
         * class-selection returns.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /** Lays out the rows and asks for the templates. */
        void loadData();

    }
}
