/*
 * Drives the article editor: it keeps the adapter's item list as alternating insert-button rows
 * (type 0) and content rows, and updates it as the user adds, moves, deletes or edits entries. The
 * constructor reads the publish bean and any preselected media from the launching intent, then
 * loadData fills the list, fetches templates asynchronously and refreshes the class label. Media
 * go to the shared ImageUploadManager queue when added. submit reads the uploaded results back
 * into the publish bean before handing it to the view. mSelectedPosition is shared by the
 * callbacks and decides where picker, stage and text results land.
 */
package com.ralvodor.module.kuaixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.KuaixinEditBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.fragment.notification.NotificationDataCache;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.kuaixin.upload.ImageUploadManager;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.UmengUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item-list indices are shifted by one when passed to the adapter's notify calls, through the
 * private helpers at the end.
 */
public class KuaixinEditPresenter implements KuaixinEditContract.Presenter {

    /**
     * Extra key read from REQUEST_ADD_PHOTO results and written into the selected row's content.
     */
    static final String EXTRA_CONTENT = "content";
    static final int REQUEST_ADD_ARTICLE = 100;
    static final int REQUEST_ADD_EXERCISE = 101;
    static final int REQUEST_ADD_PHOTO = 102;

    private TemplateLoader mTemplateLoader;
    private KuaixinEditAdapter mAdapter;
    private KuaixinPublishBean mPublishBean;
    private ArrayList<Image> mSelectedImages;
    /**
     * Index in the item list of the row last tapped, or -1 before any tap; inserts from pickers
     * and stages go right after it.
     */
    private int mSelectedPosition = -1;
    private final KuaixinEditContract.View2 mView;
    private KuaixinTemplateParseBean mTemplateBean;

    /**
     * The presenter passes itself as the adapter's first extra so rows can call back into it;
     * loadData runs last and reads mPublishBean.kid, so the intent should carry the publish bean.
     */
    public KuaixinEditPresenter(KuaixinEditContract.View2 view, Intent intent) {
        mView = view;
        mTemplateLoader = new TemplateLoader();
        mPublishBean = (KuaixinPublishBean) intent.getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN);
        mAdapter = view.getAdapter();
        mAdapter.setExtras(new Object[]{this});
        mSelectedImages = (ArrayList<Image>) intent.getSerializableExtra("selectImages");
        if (mPublishBean != null) {
            // The kid string is parsed with a default of 0, and the style's local logo file
            // becomes the upload watermark together with the kindergarten name.
            KindergartenStyleBean kindergartenStyle = SkinManager.getKindergartenStyle(view.getContext(), ColorUtils.toInt(mPublishBean.kid, 0));
            if (kindergartenStyle != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(kindergartenStyle.timelineBrandLogoLocalPath);
                ImageUploadManager.getInstance().setWatermark(bitmap, mPublishBean.kindergartenName);
            }
        }
        loadData();
    }

    @Override
    public void loadData() {
        // Seeds the list with one insert-button row so the editor always has a first place to add
        // content.
        mAdapter.getItems().add(KuaixinEditBean.build(0, ""));
        mAdapter.notifyDataSetChanged();

        // The request completes later, so mTemplateBean stays null until onSuccess; onActivity
        // then passes null stages to the view.
        mTemplateLoader.loadTemplates(mAdapter.getContext(), mPublishBean.kid, new HttpCallback() {
            @Override
            public void onSuccess(int code, String body) {
                mTemplateBean = GsonUtil.fromJson(body, KuaixinTemplateParseBean.class);
                if (mTemplateBean != null && !ClickGuard.isEmpty(mTemplateBean.templates)) {
                    // Only the first template is shown; the full bean is kept for its stages and
                    // for publish.
                    KuaixinTemplateParseBean.TemplatesBean templatesBean = mTemplateBean.templates.get(0);
                    mView.showTemplate(templatesBean);
                }
            }
        });
        // Preselected media are inserted after the template request starts; with no row selected
        // they are appended at the end of the list.
        onImagesSelected(mSelectedImages);
        updateClassLabel();
    }

    @Override
    public void submit() {
        // Publishing waits until every queued upload has finished; otherwise the view is only told
        // that uploads are pending.
        if (ImageUploadManager.getInstance().isQueueEmpty()) {
            List<KuaixinEditBean> items = mAdapter.getItems();
            List<KuaixinEditBean.ItemBean> list = new ArrayList<>();

            int imageCount = 0;
            int videoCount = 0;
            for (KuaixinEditBean item : items) {
                if (item == null) {
                    continue;
                }
                // 标题
                if (TextUtils.isEmpty(item.filePath)) {
                    if (!TextUtils.isEmpty(item.src)) {
                        KuaixinEditBean.ItemBean itemBean = new KuaixinEditBean.ItemBean();
                        itemBean.src = item.src;
                        itemBean.type = "title";
                        list.add(itemBean);
                    } else {
                        LogUtil.e("上传失败的文件：" + item);
                    }
                    continue;
                }
                // A media row counts only if the manager has an uploaded result for its local
                // path; unmatched rows are left out of the content.
                Image uploadedImage = ImageUploadManager.getInstance().getUploadedImage(item.filePath);
                if (uploadedImage != null) {
                    KuaixinEditBean.ItemBean itemBean = item.getItemBean(uploadedImage);
                    list.add(itemBean);
                    // A video may supply the thumbnail source (kuaixinImage) but never the cover,
                    // and skips the image counter.
                    if (uploadedImage.isVideo) {
                        if (TextUtils.isEmpty(mPublishBean.kuaixinImage)) {
                            mPublishBean.kuaixinImage = itemBean.src;
                        }
                        videoCount++;
                        continue;
                    }
                    imageCount++;
                    // The first image fills kuaixinImage if no video did, and becomes the cover; a
                    // 640×480 image gives coverPicSize "640x480".
                    if (TextUtils.isEmpty(mPublishBean.kuaixinImage)) {
                        mPublishBean.kuaixinImage = itemBean.src;
                    }
                    if (TextUtils.isEmpty(mPublishBean.cover)) {
                        mPublishBean.cover = itemBean.src;
                        mPublishBean.coverPicSize = String.format("%sx%s", itemBean.width, itemBean.height);
                    }
                }
            }
            mPublishBean.imageCount = imageCount;
            mPublishBean.videoCount = videoCount;
            // The exported entries are serialised as JSON into the bean's content field.
            mPublishBean.content = GsonUtil.toJson(list);
            // With no uploaded image or video, a message resource is shown instead of publishing.
            if (imageCount == 0 && videoCount == 0) {
                mView.showProgress(R.string.kuaixin_edit_confirm_delete_last);
            } else {
                mView.publish(mTemplateBean, mPublishBean);
            }
        } else {
            mView.showUploadPending();
        }
    }

    @Override
    public void cancel() {
        mView.closeView();
    }

    @Override
    public void onAdd(int position) {
        Context context = mView.getAdapter().getContext();
        UmengUtils.onEvent(context, context.getString(R.string.event_kinder_article_add));

        selectItem(position, true);
    }

    /**
     * Clears the flag on the previously selected row, sets the new row's flag to select, then
     * records position even when no item exists there.
     */
    private void selectItem(int position, boolean select) {
        if (mSelectedPosition != -1) {
            KuaixinEditBean item = mAdapter.getItem(mSelectedPosition);
            if (item != null) {
                item.isSelected = false;
                notifyItemChanged(mSelectedPosition, item);
            }
        }
        KuaixinEditBean item = mAdapter.getItem(position);
        if (item != null) {
            item.isSelected = select;
            // With one data row or fewer, the whole list is refreshed instead of a single row.
            if (mAdapter.getDataCount() <= 1) {
                mAdapter.notifyDataSetChanged();
            } else {
                notifyItemChanged(position, item);
            }
        }
        mSelectedPosition = position;
    }

    @Override
    public void onActivity(int position) {
        Context context = mView.getAdapter().getContext();
        UmengUtils.onEvent(context, context.getString(R.string.event_kinder_article_add_exercise));

        selectItem(position, false);
        // Stages come from the loaded template, or null if it has not arrived yet.
        mView.showStages(mTemplateBean != null ? mTemplateBean.stages : null);
    }

    @Override
    public void onImage(int position) {
        Context context = mView.getAdapter().getContext();
        UmengUtils.onEvent(context, context.getString(R.string.event_kinder_article_add_photo));

        selectItem(position, false);
        // The media cache is released before a picker opens.
        MediaCache.release();
        mView.openImagePicker();
    }

    @Override
    public void onVideo(int position) {
        Context context = mView.getAdapter().getContext();
        UmengUtils.onEvent(context, context.getString(R.string.event_kinder_article_add_video));

        selectItem(position, false);
        MediaCache.release();
        mView.openVideoPicker();
    }

    @Override
    public void onInput(int position) {
        selectItem(position, false);

        KuaixinEditBean item = mAdapter.getItem(position);
        mView.editContent(item.content);
    }

    @Override
    public void onMoveUp(int position) {
        Context context = mView.getAdapter().getContext();
        UmengUtils.onEvent(context, context.getString(R.string.event_kinder_article_site));

        selectItem(position, false);

        List<KuaixinEditBean> list = mAdapter.getItems();

        // Content rows sit two apart, with insert buttons between them, so moving up swaps with
        // the content row two slots earlier. In [btn, A, btn, B, btn], moving B at 3 swaps it with
        // A at 1; position 1 returns early.
        int newPos = position - 2;
        if (newPos < 0) {
            return;
        }

        Collections.swap(list, newPos, position);
        notifyItemMoved(newPos, position);
    }

    @Override
    public void onMoveDown(int position) {
        Context context = mView.getAdapter().getContext();
        UmengUtils.onEvent(context, context.getString(R.string.event_kinder_article_site));

        selectItem(position, false);

        List<KuaixinEditBean> list = mAdapter.getItems();

        // Moving down swaps with index position + 2 and does nothing when that index falls past
        // the end of the list.
        int newPos = position + 2;
        if (newPos >= list.size()) {
            return;
        }
        Collections.swap(list, newPos, position);
        notifyItemMoved(newPos, position);
    }

    @Override
    public void onDelete(int position) {
        Context context = mView.getAdapter().getContext();
        UmengUtils.onEvent(context, context.getString(R.string.event_kinder_article_delete));

        List<KuaixinEditBean> list = mAdapter.getItems();
        int count = list.size();
        // A row that is not last is removed together with the insert button that follows it. In
        // [btn, A, btn], deleting 1 removes index 2, then index 1, leaving [btn] and reporting two
        // removed rows.
        if (position < count - 1) {
            list.remove(position + 1);
            count = 2;
        } else {
            count = 1;
        }
        list.remove(position);
        notifyItemRangeRemoved(position, count);
        // Refreshes a row next to the removal point so its view matches the shortened list.
        notifyItemChanged(Math.min(position, list.size() - 2), mAdapter.getItem(position));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers that return no data leave the list untouched.
        if (data == null) {
            return;
        }
        // Both article and exercise requests return picked media under "selectImages" and insert
        // them after the selected row.
        if (requestCode == REQUEST_ADD_EXERCISE || requestCode == REQUEST_ADD_ARTICLE) {
            ArrayList<Image> imageList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            onImagesSelected(imageList);
        } else if (requestCode == REQUEST_ADD_PHOTO) {
            String content = data.getStringExtra(EXTRA_CONTENT);
            // The returned text replaces the content of the row recorded by onInput.
            KuaixinEditBean item = mAdapter.getItem(mSelectedPosition);
            if (item != null) {
                item.content = content;
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // 班级选择返回刷新
            if (resultCode == Activity.RESULT_OK
                    && requestCode == 1000) {
                if (mPublishBean == null) {
                    return;
                }
                List<NoticeParamBean.Notice> selectList = (List<NoticeParamBean.Notice>) data.getSerializableExtra("selectedClasses");
                // A missing list leaves the ids unchanged; an empty list clears both id strings.
                if (selectList != null) {
                    if (selectList.isEmpty()) {
                        mPublishBean.checkinIds = "";
                        mPublishBean.classIds = "";
                    } else {
                        StringBuilder classBuilder = new StringBuilder();
                        StringBuilder checkinBuilder = new StringBuilder();
                        for (NoticeParamBean.Notice select : selectList) {
                            classBuilder.append(select.classId).append(",");
                            checkinBuilder.append(select.checkinId).append(",");
                        }
                        // Ids are joined with a trailing comma that is then cut off, so notices
                        // with classId 5 and 7 give classIds "5,7".
                        mPublishBean.checkinIds = checkinBuilder.toString().substring(0, checkinBuilder.length() - 1);
                        mPublishBean.classIds = classBuilder.toString().substring(0, classBuilder.length() - 1);
                    }
                }
                updateClassLabel();
            }
        }
    }

    /**
     * Builds the class label from the first checkin id: its cached class name, or a choose-class
     * prompt when the name is not found. Several ids use the publish-to format with the name and
     * the id count.
     */
    private void updateClassLabel() {
        if (mPublishBean == null) {
            return;
        }
        if (mPublishBean.checkinIds == null) {
            return;
        }
        Context context = mView.getContext();
        if (context == null) {
            return;
        }
        String kid = mPublishBean.kid;
        if (TextUtils.isEmpty(kid)) {
            return;
        }

        if (TextUtils.isEmpty(kid)) {
            return;
        }

        // "12,34" splits into two ids; only "12" is used to find the name, and the count 2 goes
        // into the label.
        String[] checkins = mPublishBean.checkinIds.split(",");
        if (checkins.length == 0) {
            return;
        }
        // Class beans come from the notification cache keyed by kid; if none are cached the label
        // is left as it was.
        ArrayList<CheckinClassBean> beanList = NotificationDataCache.getInstance().getClassBeansMap().get(mPublishBean.kid);
        if (beanList == null) {
            return;
        }
        String className = null;
        for (CheckinClassBean bean : beanList) {
            if (bean != null && TextUtils.equals(checkins[0], bean.checkinid)) {
                className = bean.classname;
                break;
            }
        }
        className = className == null ? context.getString(R.string.publish_in_class_choose_class_please)
                : checkins.length > 1 ? context.getString(R.string.publish_in_class_publish_to, className, checkins.length) : className;
        mView.showClassName(className);
    }

    /**
     * Both inserts go to mSelectedPosition + 1, so the second pushes the first down, giving the
     * stage row followed by a new insert button right after the selected row.
     */
    @Override
    public void onStageSelected(KuaixinTemplateParseBean.StagesBean stagesBean) {
        List<KuaixinEditBean> list = mAdapter.getItems();
        list.add(mSelectedPosition + 1, KuaixinEditBean.build(0, ""));
        list.add(mSelectedPosition + 1, KuaixinEditBean.build(3, stagesBean.icon));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each media item is inserted as a media row followed by an insert button, moving two slots
     * on. Appending one image to [btn] gives [btn, img, btn].
     */
    @Override
    public void onImagesSelected(List<Image> imageList) {
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        // With no selection the data count is used as the start, clamped below to the list size,
        // so items are appended.
        int position = mSelectedPosition == -1 ? mAdapter.getDataCount() : (mSelectedPosition + 1);
        List<KuaixinEditBean> items = mAdapter.getItems();
        for (int i = 0; i < imageList.size(); i++) {
            Image image = imageList.get(i);
            if (position > items.size()) {
                position = items.size();
            }
            KuaixinEditBean btnBean = KuaixinEditBean.build(0, "");
            items.add(position, btnBean);

            int itemType = image.isVideo ? 2 : 1;
            KuaixinEditBean bean = KuaixinEditBean.build(itemType, image.path);
            items.add(position, bean);
            position += 2;
        }
        mAdapter.notifyDataSetChanged();
        // Uploads start after the rows exist; submit later matches rows to results by file path.
        ImageUploadManager.getInstance().addImages(imageList);
    }

    /**
     * Needs an Activity context and cached class beans for the kid; if either is missing the
     * method returns without opening anything.
     */
    @Override
    public void selectClasses() {
        Context context = mView.getContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        if (mPublishBean == null) {
            return;
        }
        if (TextUtils.isEmpty(mPublishBean.kid)) {
            return;
        }
        ArrayList<CheckinClassBean> beanList = NotificationDataCache.getInstance().getClassBeansMap().get(mPublishBean.kid);
        if (beanList == null) {
            return;
        }
        ArrayList<NoticeParamBean.Notice> selectedClasses = new ArrayList<>();
        // Each cached class whose checkin id appears in the current ids is passed in as already
        // selected.
        if (!TextUtils.isEmpty(mPublishBean.checkinIds)) {
            String[] checkins = mPublishBean.checkinIds.split(",");
            for (CheckinClassBean bean : beanList) {
                for (String checkinId : checkins) {
                    if (bean != null && TextUtils.equals(bean.checkinid, checkinId)) {
                        NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
                        notice.classId = bean.classid;
                        notice.checkinId = bean.checkinid;
                        notice.className = bean.classname;
                        notice.selected = true;
                        selectedClasses.add(notice);
                    }
                }
            }
        }
        // The picker's result comes back through onActivityResult with request code 1000 and a
        // "selectedClasses" list.
        Intent intent = new Intent(context, PublishMultiClassSelect.class);
        intent.putExtra("selectedClasses", selectedClasses);
        intent.putExtra("CheckinClassBeans", beanList);
        intent.putExtra("classSelectType", 2);
        intent.putExtra("CheckinKid", mPublishBean.kid);
        intent.putExtra("autoFix", false);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    // Adapter positions are offset by one from the item list
    private void notifyItemMoved(int oldPos, int newPos) {
        // Both positions get the one-row offset and are passed to the adapter with their roles
        // swapped; a swap reports the same pair either way.
        mAdapter.notifyItemMoved(newPos + 1, oldPos + 1);
    }

    private void notifyItemChanged(int position, KuaixinEditBean payload) {
        mAdapter.notifyItemChanged(position + 1, payload);
    }

    private void notifyItemRangeRemoved(int positionStart, int itemCount) {
        mAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
    }
}
