/*
 * Feeds a timeline list of editable rows for composing a letter; each KuaixinEditBean row is drawn
 * by a holder picked from its typeInt, and the addition layout is registered as the default
 * holder. Every holder gets the presenter through its setup args and turns taps into presenter
 * calls, passing the adapter position minus one as the row index. Image, video and template rows
 * show move-up, move-down and delete controls, and the addition row offers add, activity, image
 * and video choices. Deleting goes through a confirm dialog, and the adapter's own row count
 * decides whether the delete can go ahead.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.TimelineAdapter;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.KuaixinEditBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

public class KuaixinEditAdapter extends TimelineAdapter<KuaixinEditBean> {

    public KuaixinEditAdapter(Context context) {
        super(context);
        registerDefaultViewHolder(R.layout.kuaixin_edit_item_addition, AdditionViewHolder.class, true);
        registerViewHolder(R.layout.kuaixin_edit_item_image, ImageViewHolder.class);
        registerViewHolder(R.layout.kuaixin_edit_item_video, VideoViewHolder.class);
        registerViewHolder(R.layout.kuaixin_edit_item_template, TemplateViewHolder.class);
    }

    @Override
    public int getDataViewType(int position) {
        KuaixinEditBean data = getItem(position);
        // A missing bean and a negative typeInt both map to -1, so no other negative type ever
        // leaves this method; for example, typeInt -5 also yields -1.
        if (data == null || data.typeInt < 0) {
            return -1;
        }
        return data.typeInt;
    }

    /**
     * Row actions that the presenter implements, since the contract's Presenter extends this
     * interface; every method takes the row index that the holders compute as adapter position
     * minus one.
     */
    public interface ItemActionListener {
        void onAdd(int position);

        void onActivity(int position);

        void onImage(int position);

        void onVideo(int position);

        void onMoveUp(int position);

        void onMoveDown(int position);

        void onInput(int position);

        void onDelete(int position);

    }

    private static class ImageViewHolder extends BaseViewHolder<KuaixinEditBean> implements View.OnClickListener {

        /**
         * Null until setup receives a Presenter as its first argument; onClick ignores every tap
         * while it stays null.
         */
        KuaixinEditContract.Presenter presenter;
        /**
         * Kept for the row count used in bindData and for the cast to KuaixinEditAdapter when
         * deleting.
         */
        TimelineAdapter<KuaixinEditBean> adapter;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setup(TimelineAdapter<KuaixinEditBean> adapter, Object... args) {
            super.setup(adapter, args);
            this.adapter = adapter;
            // Only the first setup argument is checked; any other value leaves presenter
            // unchanged.
            if (args != null && args[0] instanceof KuaixinEditContract.Presenter) {
                presenter = (KuaixinEditContract.Presenter) args[0];
            }
        }

        @Override
        public void bindData(int position, KuaixinEditBean data) {
            // The up arrow shows only past position 1, and the down arrow only before
            // getDataCount() - 2; with 5 rows, position 2 shows both arrows and position 3 shows
            // only up. All four controls share this holder as their listener, so onClick branches
            // on the view id.
            ImageView imageView = (ImageView) ViewHelper.from(itemView)
                    .setText(R.id.tv_input, data.content)
                    .setVisible(R.id.img_up, position > 1)
                    .setVisible(R.id.img_down, position < adapter.getDataCount() - 2)
                    .setOnClickListener(R.id.tv_input, this)
                    .setOnClickListener(R.id.img_up, this)
                    .setOnClickListener(R.id.img_down, this)
                    .setOnClickListener(R.id.img_del, this)
                    .getView(R.id.image);
            ImageLoadHelper.loadImage(getContext(), data.filePath, imageView);
        }

        @Override
        public void onClick(View v) {
            // Taps that come too quickly after the last one are dropped, as are taps made before a
            // presenter is set.
            if (ClickGuard.isFastDoubleClick() || presenter == null) {
                return;
            }
            // The row index for the presenter is one less than the adapter position, so adapter
            // position 3 becomes row 2. It is final so that the delete dialog's listener can use
            // it after the tap.
            final int position = getAdapterPosition() - 1;
            switch (v.getId()) {
                case R.id.tv_input:
                    presenter.onInput(position);
                    break;
                case R.id.img_up:
                    presenter.onMoveUp(position);
                    break;
                case R.id.img_down:
                    presenter.onMoveDown(position);
                    break;
                case R.id.img_del:
                    DialogConfirmBean mConfirmBean = new DialogConfirmBean();
                    final KuaixinEditAdapter tempAdapter = (KuaixinEditAdapter) adapter;
                    // With three or fewer rows the dialog only informs: its listener does nothing,
                    // so onDelete is never reached from this branch.
                    if (tempAdapter.isAtMinimumCount()) {
                        mConfirmBean.btnType = 1;
                        mConfirmBean.mContent = getContext().getString(R.string.kuaixin_edit_confirm_delete_last);
                        mConfirmBean.mOkText = getContext().getString(R.string.kuaixin_edit_confirm_delete_ok);
                        mConfirmBean.mOnClickBtn = new DialogClickListener() {
                            @Override
                            public void onClick(View v, int which) {
                            }
                        };
                    } else {
                        mConfirmBean.mContent = getContext().getString(R.string.kuaixin_edit_confirm_delete);
                        mConfirmBean.mOnClickBtn = new DialogClickListener() {
                            @Override
                            public void onClick(View v, int which) {
                                // Only the button reported as which == 1 deletes the row; any
                                // other button does nothing here.
                                if (which == 1) {
                                    presenter.onDelete(position);
                                }
                            }
                        };
                    }
                    new ConfirmDialog(getContext(), mConfirmBean).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds exactly like ImageViewHolder, with the same controls, and inherits its click handling
     * unchanged.
     */
    private static class VideoViewHolder extends ImageViewHolder {

        public VideoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position, KuaixinEditBean data) {
            ImageView imageView = (ImageView) ViewHelper.from(itemView)
                    .setText(R.id.tv_input, data.content)
                    .setVisible(R.id.img_up, position > 1)
                    .setVisible(R.id.img_down, position < adapter.getDataCount() - 2)
                    .setOnClickListener(R.id.tv_input, this)
                    .setOnClickListener(R.id.img_up, this)
                    .setOnClickListener(R.id.img_down, this)
                    .setOnClickListener(R.id.img_del, this)
                    .getView(R.id.image);
            ImageLoadHelper.loadImage(getContext(), data.filePath, imageView);
        }
    }

    /**
     * Reuses the presenter setup of ImageViewHolder but supplies its own binding and click
     * handling.
     */
    private static class AdditionViewHolder extends ImageViewHolder {

        public AdditionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position, KuaixinEditBean data) {
            ViewHelper.from(itemView)
                    .setOnClickListener(R.id.btn_add, this)
                    .setOnClickListener(R.id.tv_activity, this)
                    .setOnClickListener(R.id.tv_image, this)
                    .setOnClickListener(R.id.tv_video, this);
            // An unselected row shows the add area; a selected one shows the activity, image and
            // video buttons instead.
            setAddMode(!data.isSelected);
        }

        @Override
        public void onClick(View v) {
            // Unlike the media rows, there is no ClickGuard check here, so quick repeat taps all
            // reach the presenter.
            if (presenter == null) {
                return;
            }
            // Uses the same minus-one row index as the media rows.
            final int position = getAdapterPosition() - 1;
            switch (v.getId()) {
                case R.id.tv_activity:
                    presenter.onActivity(position);
                    break;
                case R.id.tv_image:
                    presenter.onImage(position);
                    break;
                case R.id.tv_video:
                    presenter.onVideo(position);
                    break;
                case R.id.btn_add:
                    presenter.onAdd(position);
                    break;
                default:
                    break;
            }
        }

        private void setAddMode(boolean addMode) {
            ViewHelper.from(itemView)
                    .setVisible(R.id.rel_add, addMode)
                    .setVisible(R.id.rel_button, !addMode);
        }
    }

    /**
     * Template rows bind no text input, so only move and delete taps reach the inherited onClick;
     * the picture comes from data.src rather than filePath.
     */
    private static class TemplateViewHolder extends ImageViewHolder {

        public TemplateViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position, KuaixinEditBean data) {
            ViewHelper.from(itemView)
                    .setVisible(R.id.img_up, position > 1)
                    .setVisible(R.id.img_down, position < adapter.getDataCount() - 2)
                    .setOnClickListener(R.id.img_up, this)
                    .setOnClickListener(R.id.img_down, this)
                    .setOnClickListener(R.id.img_del, this)
                    .setImageUrl(R.id.image, data.src);
        }
    }

    /**
     * Holders reach this through a cast. With 3 or fewer rows the delete dialog refuses the
     * delete: 3 rows blocks it and 4 allows it.
     */
    private boolean isAtMinimumCount() {
        return getDataCount() <= 3;
    }
}
