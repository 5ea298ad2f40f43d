/*
 * Activity for the baby photo album list, in which a presenter created in processBiz does the
 * loading and deleting and calls back into this view's methods to update the list, header and
 * empty state. Adding a photo is a two-step chain: a media picker opens with REQUEST_SELECT_IMAGE,
 * then BabyLocalAddActivity opens with request 888, and a returning result reloads the list
 * through the presenter. Edit mode is toggled from the right title button or the popup menu, and
 * it shows the bottom delete bar. A guide tip is animated by a Timer and by a Handler that rotates
 * three images. Static accessors let helper listener and task classes reach private state.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.activity.common.babymemory.BabyMemoryInter;
import com.ralvodor.activity.common.babymemory.BabyMemoryPresenter;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.BabyMemoryAdapter;
import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.ItemPopupMenu;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.sharelibrary.view.RefreshListView;

import app.common.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

/**
 * 宝宝时光相册
 */
public class BabyMemoryAty extends FrameBaseActivity implements BabyMemoryInter.BabyMemoryView {
    /**
     * Request code for the media picker; onActivityResult accepts its result only together with
     * resultCode 999 and non-null data.
     */
    private final static int REQUEST_SELECT_IMAGE = 0x2;
    private ImageView blurBgImage;
    private ImageView anim1Image;
    private ImageView anim2Image;
    private ImageView anim3Image;
    // top bar
    private View leftNaviButton;
    private TextView titleText;
    private Button rightButton;
    private View dividerLine;
    // list view
    private RefreshListView listView;
    private LinearLayout headerLayout;
    private View headerView;
    private LinearLayout firstAddPhotoLayout;
    private ImageView firstAddPhotoImage;
    private RelativeLayout emptyLayout;
    private TextView tipText;
    private ImageView addPhotoImage;
    // 新手导览提示
    private View tipView;
    // bottom
    private RelativeLayout bottomLayout;
    private TextView deleteText;
    // adapters
    private ItemPopupMenu itemPopupMenu;
    private BabyMemoryAdapter adapter;
    // presenter object to handle logic
    private BabyMemoryInter.IBabyMemoryPresenter presenter;
    /**
     * Read and written only through the static accessors below; nothing else in this class uses
     * it.
     */
    private int pageIndex = 0;
    private Dialog confirmDialog;
    /**
     * Created in processBiz and set to null in onDestroy, so getHandler returns null before setup
     * and after destruction.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    // animation timer
    private Timer animTimer;
    // 显示新手导览的标记对象
    private boolean showTipOnLoad = false;
    /**
     * Fills the whole list; notifyDataChanged gives this size to the header layout.
     */
    private AbsListView.LayoutParams matchParams = null;
    /**
     * Sized in processBiz from the screen height; showLoadMoreEnd and initHeaderView give this
     * size to the header layout.
     */
    private AbsListView.LayoutParams headerParams = null;
    /**
     * While true, showLoadMoreEnd leaves the header size and the first-add layout untouched; it is
     * changed only through setHeaderLocked.
     */
    private boolean headerLocked = false;
    /**
     * Set by the delete button and cleared, together with needRefresh, in showLoadingMore.
     */
    public boolean deleting = false;
    /**
     * Set after returning from an add or edit screen, then cleared in showLoadingMore.
     */
    private boolean needRefresh = false;

    @Override
    public void onClick(View view) {
        // Every branch falls through to toggleAnimation(false) at the end, so any click stops the
        // guide animation if it is running.
        switch (view.getId()) {
            case R.id.text_delete:
                if (adapter != null) {
                    // The delete bar is visible only in edit mode, so toggleEditMode here leaves
                    // edit mode, which also reloads the list through presenter.loadData(false,
                    // false).
                    deleting = true;
                    adapter.deleteSelected();
                    toggleEditMode();
                }
                break;
            case R.id.navi_bar_leftbtn:
                confirmExit();
                break;
            case R.id.right_btn:
                // The right button shows "cancel" while in edit mode, so in that state it only
                // exits edit mode.
                if (editMode) {
                    toggleEditMode();
                } else {
                    showPopupMenu();
                }
                break;
            case R.id.popitemid:
                onPopupItemClick(view);
                break;
            case R.id.iv_add_photo: // 相册空列表时候添加宝宝相册
            case R.id.iv_first_add_photo: // 添加宝宝相册
                Intent selectIntent = new Intent(getBaseContext(), MediaSelectActivity.class);
                // The shared media cache is reset before each pick; the extras request mode 0 with
                // at most one image.
                MediaCache.reset();
                selectIntent.putExtra("select_mode", 0);
                selectIntent.putExtra("select_image_max", 1);
                startActivityForResult(selectIntent, REQUEST_SELECT_IMAGE);
                UmengUtils.onEvent(this, getString(R.string.event_time_album_add));
                break;
            default:
                break;
        }
        toggleAnimation(false);
    }

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_babymemory);
    }

    @Override
    public void findViewById() {
        leftNaviButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        rightButton = (Button) findViewById(R.id.right_btn);
        listView = (RefreshListView) findViewById(R.id.list_babymemory);
        // Pull behaviour is set again in processBiz, onListEmpty, setLoadState and toggleEditMode.
        listView.setRefreshHeaderEnabled(true);
        bottomLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        deleteText = (TextView) findViewById(R.id.text_delete);
        dividerLine = findViewById(R.id.ly_line);
        // 新手导览
        tipView = findViewById(R.id.rl_tip);
        anim1Image = (ImageView) findViewById(R.id.iv_anim1);
        anim2Image = (ImageView) findViewById(R.id.iv_anim2);
        anim3Image = (ImageView) findViewById(R.id.iv_anim3);
    }

    @Override
    public void setListener() {
        leftNaviButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        listView.setRefreshListener(new BabyMemoryRefreshListener(this));
        listView.setOnScrollListener(new BabyMemoryScrollListener(this));
    }

    /**
     * Passing true always starts a new Timer; it is stopped by a later false call or by onDestroy.
     * isShowTip must not be null, because unboxing a null Boolean throws.
     */
    private void toggleAnimation(Boolean isShowTip) {
        // The first tick runs immediately (delay 0) and then repeats every MSG_ANIMATE, that is
        // 200 ms.
        if (isShowTip) {
            tipView.setVisibility(View.VISIBLE);
            animTimer = new Timer();
            animTimer.schedule(new BabyMemoryAnimTask(this), 0, MSG_ANIMATE);
        } else if (animTimer != null) {
            tipView.setVisibility(View.GONE);
            animTimer.cancel();
            animTimer = null;
        }
    }

    /**
     * Serves both as the message `what` the handler matches and as the timer period in
     * milliseconds.
     */
    public static final int MSG_ANIMATE = 200;

    @Override
    public void processBiz() {
        // The presenter must exist before initHeaderView, which takes the adapter from it and
        // calls onListEmpty, which queries presenter.isListEmpty.
        presenter = new BabyMemoryPresenter(this, this);
        EventBus.register(this);
        handler = new MessageHandler(this);
        tipView.setVisibility(View.GONE);
        listView.setAutoLoadEnabled(false);
        listView.setPullEnabled(true, false);
        NetworkUtil.setBackText(this, R.string.classguide4);
        // toptab
        leftNaviButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        rightButton.setText(R.string.babymemory_rightbtn);
        setLodingTitle(titleText, getString(R.string.babymemory_title));
        bottomLayout.setVisibility(View.GONE);
        deleteText.setEnabled(false);
        matchParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // Compute header height
        int statusHeight = getResources().getDimensionPixelSize(R.dimen.toptitle_height);
        // Example: a 1920 px screen with a 144 px toptitle_height gives 1776, and the header gets
        // 1776 + 30 = 1806 px.
        int titleHeight = NetworkUtil.getScreenHeight(this) - statusHeight;
        headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, titleHeight + 30);
        // Runs after headerParams is built, because the header layout takes those params.
        initHeaderView();
        presenter.loadData(true, true);
        TitleBarUtils.bindScrollToTop(findViewById(R.id.rel_top), listView);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first selected image is forwarded to BabyLocalAddActivity; an empty or null
        // list does nothing.
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == 999 && data != null) {
            ArrayList<Image> datas = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            // 确定了
            if (datas != null && datas.size() > 0) {
                // 选中的对象
                Image image = datas.get(0);
                Intent intent = new Intent(this, BabyLocalAddActivity.class);
                intent.putExtra("Image", image);
                startActivityForResult(intent, 888);
            }
        } else if (resultCode == 1003 || resultCode == 999) {
            if (data != null) {
                String anchor = data.getStringExtra("className");
                if (BabyLocalAddActivity.class.getSimpleName().equals(anchor)) {
                    // Marks that the next showMemories call should start the guide animation, but
                    // only when BabyLocalAddActivity reports itself as the sender.
                    showTipOnLoad = true;
                }
            }
            // Delete mode and the last-time marker are reset before the reload, so the presenter
            // loads from a fresh state.
            presenter.setDeleteMode(false);
            presenter.resetLastTime();
            needRefresh = true;
            // 刷新一次
            presenter.loadData(false, false);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 退出确认
     */
    private void confirmExit() {
        // Confirmation is needed only while photos are selected; selectedCount comes from
        // setSelectedCount.
        if (selectedCount > 0) {
            confirmDialog = DialogUtils.showConfirmDialog(this, getString(R.string.publish_dialog_title), getString(R.string.babymemory_dialog_selecttip), new BabyMemoryExitConfirmListener(this));
        } else {
            finish();
        }
    }

    /**
     * 初始化LISTVIEW HEADERVIEW
     */
    private void initHeaderView() {
        // 判断是否已经添加头部了，避免重复添加
        if (headerLayout == null) {
            View head = (View) getLayoutInflater().inflate(R.layout.activity_babymemory_list_header, null);
            blurBgImage = (ImageView) head.findViewById(R.id.iv_blur_bg);
            headerView = head.findViewById(R.id.rel_babymemory_header);
            headerLayout = (LinearLayout) head;
            headerLayout.setLayoutParams(headerParams);
            emptyLayout = (RelativeLayout) head.findViewById(R.id.rel_babymemory_empty);
            tipText = (TextView) head.findViewById(R.id.text_tip3);
            addPhotoImage = (ImageView) head.findViewById(R.id.iv_add_photo);
            firstAddPhotoImage = (ImageView) head.findViewById(R.id.iv_first_add_photo);
            firstAddPhotoLayout = (LinearLayout) head.findViewById(R.id.ly_first_add_photo);
            firstAddPhotoLayout.setVisibility(View.GONE);
            firstAddPhotoImage.setOnClickListener(this);
            addPhotoImage.setOnClickListener(this);
            // 设置能点击纯文本格式
            SpannableString linkStr = new SpannableString(getString(R.string.babymemory_tip3));
            // A single LinkSpan covers the whole tip text, so a click anywhere on it reaches
            // BabyMemoryTipClickListener.
            linkStr.setSpan(new LinkSpan(new BabyMemoryTipClickListener(this), 3), 0, linkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass clicks to the span.
            tipText.setMovementMethod(LinkMovementMethod.getInstance());
            tipText.setText(linkStr);
            // 必须在SETADATER前面
            listView.addHeaderView(headerLayout);
            // 设置适配器
            adapter = presenter.getAdapter();
            listView.setAdapter(adapter);
            // 初始化列表为空时候的显示情况
            onListEmpty();
        }
    }

    /**
     * 当视图为空时候的显示情况
     */
    @Override
    public void onListEmpty() {
        // The empty branch turns pull off, and the non-empty branch does not turn it back on; pull
        // is restored only by setLoadState or toggleEditMode.
        if (presenter.isListEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            // adapter是空的,
            firstAddPhotoLayout.setVisibility(View.GONE);
            // draw divider line
            dividerLine.setVisibility(View.VISIBLE);
            // 禁止滑动刷新
            listView.setPullEnabled(false, false);
        } else {
            firstAddPhotoLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMemories(LifeListParseBean bean, ArrayList<BabyMemoryBean> memories) {
        // The empty check runs before the adapter receives the new memories, so it depends on the
        // presenter's state rather than the adapter's.
        onListEmpty();
        adapter.setMemories(memories);
        adapter.notifyDataSetChanged();
        // Clearing the flag right after use means the tip animates once per return from
        // BabyLocalAddActivity.
        toggleAnimation(showTipOnLoad);
        showTipOnLoad = false;
    }

    @Override
    public void onLoadFinished() {
        listView.stopLoadMore();
    }

    @Override
    public void finishRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void showEmptyView(boolean shouldShow) {
        emptyLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadMoreEnd() {
        // The reverse of notifyDataChanged: the header goes back to the screen-based height and
        // the first-add layout is hidden.
        if (!headerLocked) {
            headerLayout.setLayoutParams(headerParams);
            firstAddPhotoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        listView.setHasMore(hasMore);
    }

    @Override
    public void setLoadState(boolean fromUpdate, boolean showFooter) {
        listView.setPullEnabled(fromUpdate, showFooter);
    }

    @Override
    public void showLoadingMore() {
        // Both flags are always cleared together; apart from resetting them this has no visible
        // effect.
        if (needRefresh || deleting) {
            needRefresh = false;
            deleting = false;
        }
    }

    @Override
    public void notifyDataChanged() {
        headerLayout.setLayoutParams(matchParams);
        firstAddPhotoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshMemories(ArrayList<BabyMemoryBean> datas) {
        // 重新刷新列表
        adapter.updateMemories(datas);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void setLifeList(LifeListParseBean listBean) {
        adapter.setLifeList(listBean);
    }

    /**
     * 顶部右边弹出菜单
     */
    private void showPopupMenu() {
        itemPopupMenu = new ItemPopupMenu(this);
        itemPopupMenu.setOnItemClickListener(BabyMemoryAty.this);
        itemPopupMenu.setItems(new String[]{getString(R.string.babymemory_manage), getString(R.string.babymemory_about)});
        itemPopupMenu.show(rightButton);
    }

    /**
     * 顶部更多菜单:弹出管理和关于菜单时点击事件
     */
    private void onPopupItemClick(View view) {
        itemPopupMenu.dismiss();
        TextView textView = (TextView) view.findViewById(R.id.textView);
        // Menu items are matched by their displayed text against the string resources, and both
        // checks are evaluated on each click.
        if (textView.getText().equals(getString(R.string.babymemory_manage))) {
            // 空相册的时候不能管理
            if (!presenter.isListEmpty()) {
                toggleEditMode();
            } else {
                ToastUtils.showToast(this, getString(R.string.babymemory_manage_empty));
            }
        }
        if (TextUtils.equals(textView.getText(), getString(R.string.babymemory_about))) {
            openAboutWebPage();
        }
    }

    /**
     * 显示关于网页页面
     */
    private void openAboutWebPage() {
        // 启动webview设置
        Intent intent = new Intent(this, WebviewAct.class);
        // A fixed help page URL; the "encoded" extra is passed as false.
        intent.putExtra("weburl", "http://m.app.example/about/life");
        intent.putExtra("encoded", false);
        IntentUtils.startActivity(this, intent);
        // log
        LogUtil.info(currentPageName, "点击了时光相册是什么的帮助信息");
    }

    private boolean editMode = false;

    private void toggleEditMode() {
        DensityUtils.dp2px(this, 48.0F);
        if (adapter != null) {
            // update flag
            editMode = !editMode;
            // set adapter edit mode
            adapter.setEditMode(editMode);
            // set ui
            if (editMode) {
                rightButton.setText(R.string.cancel);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                rightButton.setText(R.string.babymemory_rightbtn);
                bottomLayout.setVisibility(View.GONE);
                // 刷新数据
                presenter.loadData(false, false);
            }
            // 是否可以拖动listview
            listView.setAutoLoadEnabled(false);
            // Pulling is disabled during edit mode so the list cannot refresh while items are
            // selected; auto-load stays off in both modes.
            listView.setPullEnabled(!editMode, true);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        // Stops the guide timer so it does not keep firing after the activity is destroyed.
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        // 清空消息队列
        if (handler != null) {
            // Passing null removes every pending callback and message, so no animation frame
            // reaches views after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        BitmapUtil.release(addPhotoImage);
        BitmapUtil.release(firstAddPhotoImage);
        super.onDestroy();
    }

    /**
     * Drives both the exit confirmation and the delete button label.
     */
    private int selectedCount = 0;

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        // 显示或者更新删除按钮的状态文本
        if (selectedCount == 0) {
            deleteText.setEnabled(false);
            deleteText.setText(R.string.delete);
        } else {
            deleteText.setEnabled(true);
            // selectedCount is the only format argument given to the babymemory_delete string.
            deleteText.setText(String.format(getString(R.string.babymemory_delete), selectedCount));
        }
    }


    /**
     * 动画切换图片
     */
    private class MessageHandler extends Handler {
        /**
         * Only used to check whether the activity is still reachable; the images it changes are
         * reached through the enclosing instance.
         */
        private WeakReference<Context> contextRef;

        public MessageHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ANIMATE:
                    // msg.obj must be an Integer; values 1 to 3 shift the three drawables one
                    // position per step, and any other value changes nothing. Example: 2 gives
                    // image 1 the third drawable, image 2 the first and image 3 the second.
                    switch ((Integer) msg.obj) {
                        case 1:
                            anim1Image.setImageResource(R.drawable.babymemory_amin_fisrt);
                            anim2Image.setImageResource(R.drawable.babymemory_amin_second);
                            anim3Image.setImageResource(R.drawable.babymemory_amin_third);
                            break;
                        case 2:
                            anim1Image.setImageResource(R.drawable.babymemory_amin_third);
                            anim2Image.setImageResource(R.drawable.babymemory_amin_fisrt);
                            anim3Image.setImageResource(R.drawable.babymemory_amin_second);
                            break;
                        case 3:
                            anim1Image.setImageResource(R.drawable.babymemory_amin_second);
                            anim2Image.setImageResource(R.drawable.babymemory_amin_third);
                            anim3Image.setImageResource(R.drawable.babymemory_amin_fisrt);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // =====================处理事件总线================================

    /**
     * 来自于宝宝时光相册删除eventbus事件返回
     */
    public void onEvent(MemoryBabyDeleteParseBean deleteParseBean) {
        // Events reach this method only after EventBus.register in processBiz and stop after
        // unregister in onDestroy.
        presenter.onEvent(deleteParseBean);
    }

    /**
     * Stores the index and returns the same value that was passed in.
     */
    public static int setPageIndex(BabyMemoryAty aty, int pageIndex){
        aty.pageIndex = pageIndex;

        return pageIndex;
    }

    /**
     * Returns null if processBiz has not run yet.
     */
    public static BabyMemoryInter.IBabyMemoryPresenter getPresenter(BabyMemoryAty aty){
        return aty.presenter;
    }

    /**
     * Delegates to toggleAnimation, so a null Boolean throws on unboxing.
     */
    public static void setAnimating(BabyMemoryAty aty, Boolean isAnimating){
        aty.toggleAnimation(isAnimating);
    }

    public static boolean setHeaderLocked(BabyMemoryAty aty, boolean locked){
        // Returns the assigned value, which is always equal to the locked argument.
        return aty.headerLocked = locked;
    }

    public static Handler getHandler(BabyMemoryAty aty){
        return aty.handler;
    }

    public static int nextPageIndex(BabyMemoryAty aty){
        // Post-increment: with pageIndex 0 this returns 0 and leaves the field at 1.
        return aty.pageIndex++;
    }

    public static int getPageIndex(BabyMemoryAty aty){
        return aty.pageIndex;
    }

    /**
     * Returns the most recently shown exit dialog, or null if confirmExit never had a selection.
     */
    public static Dialog getConfirmDialog(BabyMemoryAty aty){
        return aty.confirmDialog;
    }

    public static void invokeOpenAboutPage(BabyMemoryAty aty){
        aty.openAboutWebPage();
    }

    public static ImageView getAnim1Image(BabyMemoryAty aty){
        return aty.anim1Image;
    }

    public static ImageView getAnim2Image(BabyMemoryAty aty){
        return aty.anim2Image;
    }

    public static ImageView getAnim3Image(BabyMemoryAty aty){
        return aty.anim3Image;
    }

}
