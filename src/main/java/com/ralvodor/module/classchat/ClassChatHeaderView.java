/*
 * Header for the class chat list. It inflates the header layout, fills a four-column grid of
 * publish actions and wires a "new message" link to the class message list. Each grid item's click
 * passes through ClickGuard and then picks an action by its title resource id. The actions launch
 * the media picker, the kuaixin publish flow or the in-class publish screen, each carrying the
 * class's checkin data. Publishing first goes through isBlocked, which requests storage permission
 * and refuses when the checkin is missing, has no checkinid or belongs to a graduated class.
 */
package com.ralvodor.module.classchat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.habit.activity.HabitListAty;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.tree.adpater.TreeRecyclerAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeRecyclerViewType;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.adapter.BaseViewHolder;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class ClassChatHeaderView extends BaseViewHolder implements View.OnClickListener {

    /**
     * May be null; every publish path checks it through isBlocked before reading it.
     */
    private CheckinClassBean checkin;

    public TextView newMsgView;
    public RecyclerView managerList;

    public ArrayList<ClassChatHeaderItem> items;
    public TreeRecyclerAdapter treeAdapter;
    private List entries;
    public View headLayout;


    public View lineView;

    public ClassChatHeaderView(Context context, CheckinClassBean bean) {
        super(View.inflate(context, R.layout.layout_life_headview, null));
        this.checkin = bean;
        lineView = findView(com.ralvodor.wallet.R.id.view_line);
        // Forces the divider to 20dp, converted to pixels for this context.
        lineView.getLayoutParams().height = DensityUtils.dp2px(context, 20f);
        headLayout = findView(R.id.rel_life_headview);
        managerList = (RecyclerView) findView(R.id.rv_manager);
        // Four columns with span size 1 per item, so the four items fill exactly one row.
        managerList.setLayoutManager(new GridLayoutManager(context, 4));
        newMsgView = (TextView) findView(R.id.tv_new_msg);
        newMsgView.setOnClickListener(this);

        entries = new ArrayList();

        // The constructor builds the adapter before initItems, because initItems hands the entries
        // to it.
        treeAdapter = new TreeRecyclerAdapter(context, TreeRecyclerViewType.SHOW_ALL);
        managerList.setAdapter(treeAdapter);
        initItems();
    }

    /**
     * The order of the addItem calls sets the grid order. setItems runs once, after all entries
     * are added.
     */
    void initItems() {

        addItem(R.string.item_send_kuaixin, com.ralvodor.wallet.R.drawable.bm_timeline_kuaixin);
        addItem(R.string.item_send_img, com.ralvodor.wallet.R.drawable.bm_timeline_picture);
        addItem(R.string.item_send_video, com.ralvodor.wallet.R.drawable.bm_timeline_video);
        addItem(R.string.item_send_msg, com.ralvodor.wallet.R.drawable.bm_timeline_text);
        treeAdapter.setItems(entries);
    }

    /**
     * titleRes is both the label and the action key: the click switch compares it against the
     * string resource ids.
     */
    private void addItem(final int titleRes, int iconRes) {
        entries.add(new ClassChatHeaderItem(getContext()
                .getString(titleRes), iconRes)
                .setSpanSize(1)
                .setOnItemClickListener(new TreeItem.OnItemClickListener() {
                    @Override
                    public void onClick() {
                        // Taps that ClickGuard reports as too fast are ignored.
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        switch (titleRes) {
                            case R.string.item_send_kuaixin:
                                openKuaixinPublish();
                                break;
                            case R.string.item_send_img:
                                // Publish types: 0 is the image picker, 1 is the video picker, 3
                                // is the text publish screen.
                                publish(0);
                                break;
                            case R.string.item_send_video:
                                publish(1);
                                break;
                            case R.string.item_send_msg:
                                publish(3);
                                break;
                            case R.string.item_habit:
                                openHabitList();
                                break;
                        }
                    }
                }));
    }

    /**
     * Runs the isBlocked check before dereferencing checkin.
     */
    private void openKuaixinPublish() {
        Context context = getContext();
        if (isBlocked(context)) {
            return;
        }
        // The media cache is reset before the picker opens, as it is in publish.
        MediaCache.reset();
        //直接开始
        KuaixinPublishBean publishBean = KuaixinPublishBean.build(checkin.kindergartenid, checkin.checkinid,
                checkin.classid, checkin.kindergartenname, checkin.classname);

        // Opens the picker in mode 0 with up to 50 images, carrying the publish bean under
        // KuaixinEditActivity's extra key.
        Intent intent = new Intent(context, MediaSelectActivity.class).
                putExtra("select_mode", 0)
                .putExtra("select_image_max", 50)
                .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, publishBean);
        context.startActivity(intent);
    }

    private void publish(int type) {
        Context context = getContext();
        if (isBlocked(context)) {
            return;
        }
        // Extras shared by every type are set first; the target class is set only inside the
        // switch.
        Intent intent = new Intent();
        intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
        intent.putExtra("checkin", checkin);
        // The "publish_group_kid" pref is cleared to an empty string before any publish path.
        SharedPrefs.putString("publish_group_kid", "");

        MediaCache.reset();
        switch (type) {
            case 0:
                intent.setClass(context, MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", 50);
                IntentUtils.startActivity(context, intent);
                break;
            case 1:
                // Video-only mode, limited to a single video.
                intent.setClass(context, MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("INTENT_SELECT_VIDEO_ONLY", "INTENT_SELECT_VIDEO_ONLY");
                intent.putExtra("select_mode", 1);
                intent.putExtra("select_video_max", 1);
                IntentUtils.startActivity(context, intent);
                break;
            case 3:
                intent.setClass(context, PublishInClassActivity.class);
                IntentUtils.startActivity(context, intent);
                break;
            // For any other type the intent is built but never started.
            default:
                break;
        }
    }

    private void openHabitList() {
        // Without a checkin or checkinid, nothing is opened and no message is shown.
        if (checkin != null && !TextUtils.isEmpty(checkin.checkinid)) {
            Context context = getContext();
            Intent intent = new Intent(context, HabitListAty.class);
            intent.putExtra("checkinid", checkin.checkinid);
            IntentUtils.startActivity(context, intent);
        }
    }


    /**
     * 检查存储权限；班级无效或已毕业时不允许发布
     */
    private boolean isBlocked(Context context) {
        // Permission is requested on every check, before the class checks, and never affects the
        // return value.
        requestStoragePermission(context);

        // A missing class blocks silently. A graduated class blocks with a tip.
        if (checkin == null || TextUtils.isEmpty(checkin.checkinid)) {
            return true;
        }

        if (checkin.isGraduated()) {
            ToastUtils.showTip(R.string.classchat_tips_graduate);

            return true;
        }

        return false;
    }

    public void requestStoragePermission(Context context) {
        // Runtime permissions exist only from API 23; on older versions the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // The context must be an Activity, or this cast throws.
            PermissionManager.getInstance().request((Activity) context, permissions, null);
            boolean writeResult = PermissionManager.getInstance().hasPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean readResult = PermissionManager.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            // A tip appears if either permission is still missing when checked; the method returns
            // nothing to the caller.
            if (!writeResult
                    || !readResult) {
                ToastUtils.showTip(R.string.need_read_write_sdk_premissions);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        // Only the new-message view is handled. It opens the class message list with the unread
        // flag set to true.
        if (view.getId() == R.id.tv_new_msg) {
            Intent intent = new Intent(context, ClassMessageListAct.class);
            intent.putExtra("SHOW_UNREAD_CLASS_MESSAGE", true);
            IntentUtils.startActivity(context, intent);
        }
    }
}
