/*
 * Lists template stages for selection using one row layout. Each row holder shows the stage icon
 * and, when tapped, passes that stage to the OnStageSelectListener it received as the adapter's
 * first extra.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.adapter.TimelineAdapter;
import com.ralvodor.adapter.TimelineViewHolder;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

public class StageSelectAdapter extends TimelineAdapter<KuaixinTemplateParseBean.StagesBean> {

    public interface OnStageSelectListener {
        void onStageSelected(KuaixinTemplateParseBean.StagesBean stagesBean);
    }

    public StageSelectAdapter(Context context) {
        super(context);
        // Registers the stage row layout with its holder class; getViewType returns 0 for every
        // position, so this is the only type.
        addItemType(R.layout.kuaixin_edit_select_stage_item, StageViewHolder.class, true);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    private static class StageViewHolder extends TimelineViewHolder<KuaixinTemplateParseBean.StagesBean>
            implements View.OnClickListener {

        private OnStageSelectListener mListener;
        private KuaixinTemplateParseBean.StagesBean mStage;

        public StageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindAdapter(TimelineAdapter<KuaixinTemplateParseBean.StagesBean> adapter, Object... extras) {
            super.bindAdapter(adapter, extras);
            // The adapter must get the listener as its first extra; binding casts extras[0]
            // directly.
            mListener = (OnStageSelectListener) extras[0];
        }

        @Override
        public void bindData(int position, KuaixinTemplateParseBean.StagesBean stagesBean) {
            // The bound stage is kept so onClick reports the row's current data after the holder
            // is reused.
            mStage = stagesBean;
            ViewHelper viewHelper = ViewHelper.from(itemView)
                    .setImage(com.ralvodor.teacher.R.id.image, stagesBean.icon)
                    .setOnClickListener(R.id.rel_item, this);
            ImageView iv = viewHelper.getImageView(com.ralvodor.teacher.R.id.image);
            // The icon is loaded again through ImageLoadHelper with both placeholder arguments set
            // to 0.
            ImageLoadHelper.loadWithPlaceholder(getContext(), 0, 0, stagesBean.icon, iv);
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the row container are forwarded to the listener.
            if (v.getId() == R.id.rel_item) {
                mListener.onStageSelected(mStage);
            }
        }
    }
}
