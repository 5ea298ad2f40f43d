/*
 * Shows a scrolling list of memory items and lets the user add one photo or select and delete
 * items. The activity is the view half of a presenter pair. The presenter loads data, owns the
 * adapter and calls back into refreshList, updateList, resetEmptyView, judgeLoadMore and
 * adjustHeaderView to update the screen. A header row inside the list holds the empty state, the
 * add-photo buttons and a tappable tip. A Timer posts frame numbers to a Handler to animate three
 * loading dots. findViewById must run before processBiz, because processBiz reads tipView,
 * listView and other views that it sets.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.common.util.NetworkUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.common.babymemory.BabyMemoryInter;
import com.ralvodor.teacher.activity.common.babymemory.BabyMemoryPresenter;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.BabyMemoryAdapter;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.PopMenu;
import com.ralvodor.view.ClickableCustomSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BabyMemoryAty extends FrameBaseActivity implements BabyMemoryInter.BabyMemoryView {
    /**
     * Created in processBiz before initHeaderView, which needs it for createAdapter and
     * isListEmpty.
     */
    private BabyMemoryInter.IBabyMemoryPresenter presenter;

    private View leftButton;
    private TextView titleText;
    private Button rightButton;
    private RefreshListView listView;
    private RelativeLayout emptyLayout;
    private RelativeLayout bottomLayout;
    private TextView tipText; // 提示信息
    private TextView deleteText;

    private LinearLayout headerRoot;
    private View dividerLine;
    private BabyMemoryAdapter adapter;
    private PopMenu popupWindow;    // 管理 显示框
    /**
     * Message code for animation frames; the timer task sends it and MemoryHandler matches it.
     */
    public static final int AMIN_NUM = 200;

    /**
     * Request code for the album picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_ALBUM = 2;

    private Dialog confirmDialog;

    private View tipView;
    private ImageView loadingImage1;
    private ImageView loadingImage2;
    private ImageView loadingImage3;

    private View headerLayout;
    /**
     * Non-null only while the animation runs; setLoadingVisible(false) relies on this to know
     * whether there is anything to stop.
     */
    private Timer animTimer;
    /**
     * Counts 1, 2, 3 and then wraps; each value picks one arrangement of the three dot images.
     */
    private int animFrame = 0;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler;
    /**
     * Set on return from BabyLocalAddActivity so that the next refreshList shows the loading
     * animation once, then cleared.
     */
    private boolean pendingRefresh = false;

    /**
     * Full-size header params, used by adjustHeaderView once the list has content.
     */
    private AbsListView.LayoutParams params = null;//listview宽泛
    /**
     * Header params for the empty state: screen height minus the title bar plus 30 px, so the
     * header alone fills the screen.
     */
    private AbsListView.LayoutParams paramHeader = null;
    private ImageView headerBgImage;

    /**
     * True when the latest load came from load-more; judgeLoadMore then leaves the header alone.
     */
    private boolean isLoadMore = false;
    /**
     * Set just before a delete and cleared, together with isAddItem, in setNoMoreDataStatus.
     */
    public boolean isnotLoadMore = false;

    /**
     * Number of checked items, kept by setDeleteText; handleBack asks for confirmation when it is
     * above zero.
     */
    private int selected = 0;

    /**
     * Set after returning from the add flow in onActivityResult and cleared in
     * setNoMoreDataStatus.
     */
    private boolean isAddItem = false;
    /**
     * 添加照片的icon
     */
    private ImageView addPhotoView;
    private ImageView firstAddPhotoView;
    private LinearLayout firstAddLayout;
    /**
     * Flipped only in toggleManageMode, which keeps the adapter, the right button and the bottom
     * bar in step with it.
     */
    private boolean isEditMode = false;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymemory);
    }

    @Override
    protected void processBiz() {
        presenter = new BabyMemoryPresenter(this, this);
        EventBus.register(this);
        // Must exist before any timer tick; the timer task skips a tick when this is null.
        uiHandler = new MemoryHandler(this);

        // 初始化
        tipView.setVisibility(View.GONE);
        listView.setPullRefreshEnable(false);
        listView.setLoadMoreStatus(true, false);
        NetworkUtil.setBackText(this, R.string.classguide4);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        rightButton.setText(R.string.babymemory_rightbtn);
        setLodingTitle(titleText, getString(R.string.babymemory_title));
        bottomLayout.setVisibility(View.GONE);
        deleteText.setEnabled(false);
        // Example: with a 1920 px screen and a 144 px title bar, the empty header is 1920 - 144 +
        // 30 = 1806 px tall.
        params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        int toptitleH = getResources().getDimensionPixelSize(R.dimen.toptitle_height);
        int height = NetworkUtil.getScreenHeight(this) - toptitleH;
        paramHeader = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height + 30);
        // Runs after paramHeader is built, because the header takes those params.
        initHeaderView();

        // 加载图片
        presenter.loadList(true, true);

        AppUtils.bindScrollToTop(findViewById(R.id.rel_top), listView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                handleBack();
                break;
            case R.id.right_btn:
                // In edit mode the right button acts as cancel and leaves edit mode; otherwise it
                // opens the popup menu.
                if (isEditMode) {
                    toggleManageMode();
                } else {
                    showPopupMenu();
                }
                break;
            // Popup rows report clicks here because showPopupMenu registers this activity as the
            // item listener.
            case R.id.popitemid:
                onPopupItemClick(v);
                break;
            case R.id.text_delete:
                if (adapter != null) {
                    // Flag set before deletion; toggleManageMode then leaves edit mode, and
                    // leaving edit mode reloads the list through the presenter.
                    isnotLoadMore = true;
                    adapter.deleteSelected();
                    toggleManageMode();
                }
                break;
            case R.id.iv_first_add_photo:
            case R.id.iv_add_photo:
                // The media cache is cleared so that the picker starts with no earlier selection;
                // the picker is limited to a single image.
                MediaCache.clear();
                Intent albumIntent = new Intent(getBaseContext(), MediaSelectActivity.class);
                albumIntent.putExtra("select_mode", 0);
                albumIntent.putExtra("select_image_max", 1);
                albumIntent.putExtra("showCheckOriginal", true);
                startActivityForResult(albumIntent, REQUEST_CODE_ALBUM);
                UmengUtils.onEvent(this, getString(R.string.event_time_album_add));
                break;
        }
        // Every click, whatever its id, stops the loading animation.
        setLoadingVisible(false);
    }

    /**
     * 将删除事件交给presenter处理
     */
    public void onEvent(MemoryBabyDeleteParseBean msg) {
        presenter.onEvent(msg);
    }

    @Override
    protected void findViewById() {
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        rightButton = (Button) findViewById(R.id.right_btn);
        listView = (RefreshListView) findViewById(R.id.list_babymemory);
        listView.setOverScrollEnable(true);
        bottomLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        deleteText = (TextView) findViewById(R.id.text_delete);
        dividerLine = findViewById(R.id.ly_line);

        tipView = findViewById(R.id.rl_tip);
        loadingImage1 = (ImageView) findViewById(R.id.iv_anim1);
        loadingImage2 = (ImageView) findViewById(R.id.iv_anim2);
        loadingImage3 = (ImageView) findViewById(R.id.iv_anim3);
    }

    /**
     * 初始化HeaderView
     */
    private void initHeaderView() {
        // The guard makes this run only once, so the header and adapter are created a single time.
        if (headerRoot == null) {
            View headerView = getLayoutInflater().inflate(R.layout.activity_babymemory_list_header, null);
            headerBgImage = (ImageView) headerView.findViewById(R.id.iv_blur_bg);
            headerLayout = headerView.findViewById(R.id.rel_babymemory_header);
            headerRoot = (LinearLayout) headerView;
            // The header starts at the tall empty-state size; adjustHeaderView switches it to
            // full-size params when content arrives.
            headerRoot.setLayoutParams(paramHeader);
            emptyLayout = (RelativeLayout) headerView.findViewById(R.id.rel_babymemory_empty);
            tipText = (TextView) headerView.findViewById(R.id.text_tip3);
            addPhotoView = (ImageView) headerView.findViewById(R.id.iv_add_photo);
            firstAddPhotoView = (ImageView) headerView.findViewById(R.id.iv_first_add_photo);
            firstAddLayout = (LinearLayout) headerView.findViewById(R.id.ly_first_add_photo);
            // Kept hidden until resetEmptyView or adjustHeaderView decides whether the list has
            // items.
            firstAddLayout.setVisibility(View.GONE);

            firstAddPhotoView.setOnClickListener(this);
            addPhotoView.setOnClickListener(this);
            SpannableString sp = new SpannableString(getString(R.string.babymemory_tip3));
            // The span covers the whole tip text, so a tap anywhere on it opens the about page.
            // Spans only get clicks once LinkMovementMethod is set on the TextView.
            sp.setSpan(new ClickableCustomSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAboutPage();
                }
            }, 3), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setMovementMethod(LinkMovementMethod.getInstance());
            tipText.setText(sp);

            // The header is added before the adapter is set, and the header and list then share
            // one scroll.
            listView.addHeaderView(headerRoot);
            adapter = presenter.createAdapter();
            listView.setAdapter(adapter);
            // Brings the header into line with the presenter's current state before the first load
            // returns.
            resetEmptyView();
        }
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        listView.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-refresh resets the presenter's paging time and clears isLoadMore, so
                // judgeLoadMore will restore the tall header.
                isLoadMore = false;
                presenter.resetLastTime();
                presenter.loadList(false, false);

                setLoadingVisible(false);
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the paging time and marks isLoadMore so that the header keeps
                // its current layout.
                isLoadMore = true;
                presenter.loadList(false, false);

                // 底部加载
                setLoadingVisible(false);
            }
        });
        listView.setOnScrollListener(new RefreshListView.OnRefreshScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    // A fling stops the loading animation.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        setLoadingVisible(false);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrolling(View view) {

            }

        });
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * With true, the tip view is shown and a timer starts that ticks immediately and then every
     * 200 ms. With false, the view is hidden and the timer cancelled, but only if a timer exists.
     */
    private void setLoadingVisible(Boolean loadingBool) {
        if (loadingBool) {
            tipView.setVisibility(View.VISIBLE);
            animTimer = new Timer();
            animTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Reads the field into a local first, because onDestroy sets it to null on the
                    // main thread while this runs on the timer thread.
                    Handler handler = uiHandler;
                    if (handler != null) {
                        animFrame++;
                        Message message = new Message();
                        message.what = AMIN_NUM;
                        // The frame is boxed before the reset, so frame 3 is still sent and the
                        // next tick sends 1.
                        message.obj = animFrame;
                        if (animFrame == 3) {
                            animFrame = 0;
                        }
                        handler.sendMessage(message);
                    }
                }
            }, 0, 200);
        } else {
            if (animTimer != null) {
                tipView.setVisibility(View.GONE);
                animTimer.cancel();
                animTimer = null;
            }
        }
    }

    /**
     * Turns frame numbers into image changes on the main thread. The weak reference lets it skip
     * work once the context is gone.
     */
    private class MemoryHandler extends Handler {
        private WeakReference<Context> activityRef;

        public MemoryHandler(Context context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case AMIN_NUM:
                    int number = (Integer) msg.obj;
                    switch (number) {
                        // Each frame moves the three drawables one slot to the right: frame 1 is
                        // first, second, third; frame 2 is third, first, second; frame 3 is
                        // second, third, first.
                        case 1:
                            loadingImage1.setImageResource(R.drawable.babymemory_amin_fisrt);
                            loadingImage2.setImageResource(R.drawable.babymemory_amin_second);
                            loadingImage3.setImageResource(R.drawable.babymemory_amin_third);
                            break;
                        case 2:
                            loadingImage1.setImageResource(R.drawable.babymemory_amin_third);
                            loadingImage2.setImageResource(R.drawable.babymemory_amin_fisrt);
                            loadingImage3.setImageResource(R.drawable.babymemory_amin_second);
                            break;
                        case 3:
                            loadingImage1.setImageResource(R.drawable.babymemory_amin_second);
                            loadingImage2.setImageResource(R.drawable.babymemory_amin_third);
                            loadingImage3.setImageResource(R.drawable.babymemory_amin_fisrt);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void resetEmptyView() {
        // When empty, shows the empty layout and divider, hides the add row and turns off
        // load-more. Otherwise only the add row is shown.
        if (presenter.isListEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            firstAddLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
            listView.setLoadMoreStatus(false, false);
        } else {
            firstAddLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshList(LifeListParseBean bean, ArrayList<BabyMemoryBean> memories) {
        // Re-checks the empty state and redraws. The animation is shown only when pendingRefresh
        // is set, and the flag is cleared so this happens once.
        resetEmptyView();
        adapter.notifyDataSetChanged();
        setLoadingVisible(pendingRefresh);
        pendingRefresh = false;
    }

    @Override
    public void stopLoadMore() {
        listView.stopLoadMore();
    }

    @Override
    public void stopRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void showEmptyView(boolean show) {
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void judgeLoadMore() {
        // Only a fresh load, not load-more, restores the tall empty-state header and hides the add
        // row.
        if (!isLoadMore) {
            headerRoot.setLayoutParams(paramHeader);
            firstAddLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    @Override
    public void setPullLoadEnable(boolean enablePullLoadMoreDataStatus, boolean enablePullRefresh) {
        listView.setLoadMoreStatus(enablePullLoadMoreDataStatus, enablePullRefresh);
    }

    @Override
    public void setNoMoreDataStatus() {
        // Clears both one-shot flags set by the delete and add flows.
        if (isAddItem || isnotLoadMore) {
            isAddItem = false;
            isnotLoadMore = false;
        }
    }

    @Override
    public void adjustHeaderView() {
        // Content exists, so the header shrinks to full-size params and shows the add row.
        headerRoot.setLayoutParams(params);
        firstAddLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateList(ArrayList<BabyMemoryBean> memories) {
        adapter.setMemories(memories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateAdaterBean(LifeListParseBean bean) {
        adapter.setLifeListBean(bean);
    }

    /**
     * A new PopMenu is built on each open. The field keeps the latest one so that onPopupItemClick
     * can dismiss it.
     */
    private void showPopupMenu() {
        popupWindow = new PopMenu(this);
        popupWindow.setItemClickListener(this);
        popupWindow.addItems(new String[]{getString(R.string.babymemory_manage),
                getString(R.string.babymemory_about)});
        popupWindow.showBelow(rightButton);
    }

    private void onPopupItemClick(View view) {
        popupWindow.dismiss();
        TextView text = (TextView) view.findViewById(R.id.textView);
        // Rows are told apart by their displayed text compared with the string resources. Manage
        // mode is refused with a toast when the list is empty.
        if (text.getText().equals(getString(R.string.babymemory_manage))) {
            if (!presenter.isListEmpty()) {
                toggleManageMode();
            } else {
                ToastUtils.show(getString(R.string.babymemory_manage_empty));
            }
        }
        if (TextUtils.equals(text.getText(), getString(R.string.babymemory_about))) {
            openAboutPage();
        }
    }

    /**
     * Opens the fixed help page in WebviewAct with the encoded flag off, and logs the tap under
     * the current page name.
     */
    private void openAboutPage() {
        Intent intent = new Intent(this, WebviewAct.class);
        intent.putExtra("weburl", "http://m.kidsapp.example/about/life");
        intent.putExtra("encoded", false);
        IntentUtils.startActivity(this, intent);
        LogUtil.log(currentPageName, "点击了时光相册是什么的帮助信息");
    }

    /**
     * 切换编辑状态
     */
    private void toggleManageMode() {
        DensityUtils.dp2px(this, 48f);
        if (adapter != null) {
            isEditMode = !isEditMode;
            adapter.setEditMode(isEditMode);
            if (isEditMode) {
                rightButton.setText(R.string.cancel);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                rightButton.setText(R.string.babymemory_rightbtn);
                bottomLayout.setVisibility(View.GONE);
                presenter.loadList(false, false);
            }
            listView.setPullRefreshEnable(false);
            // Pull-refresh stays off in both modes; load-more is enabled only outside edit mode.
            listView.setLoadMoreStatus(false == isEditMode, false);

        }
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        // Stops the timer and drops queued frames. Nulling uiHandler makes any tick already
        // running skip its post.
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        BitmapUtil.recycle(addPhotoView);
        BitmapUtil.recycle(firstAddPhotoView);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // Leaving with items selected needs confirmation; the dialog's confirm button dismisses it
        // and finishes.
        if (selected > 0) {
            confirmDialog = DialogUtils.showConfirmDialog(this, getString(R.string.publish_dialog_title), getString(R.string.babymemory_dialog_selecttip),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Stores the selection count and updates the delete button: 0 gives a disabled plain label,
     * while 3 gives an enabled label built from babymemory_delete with 3 filled in.
     */
    public void setDeleteText(int selectSize) {
        selected = selectSize;
        if (selectSize == 0) {
            deleteText.setEnabled(false);
            deleteText.setText(R.string.delete);
        } else {
            deleteText.setEnabled(true);
            deleteText.setText(String.format(getString(R.string.babymemory_delete), selectSize));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album result: the first selected image is passed to BabyLocalAddActivity, started with
        // request code 888.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == 999 && data != null) {
            ArrayList<Image> list = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (list != null && list.size() > 0) {
                Image image = list.get(0);
                Intent intent = new Intent(this, BabyLocalAddActivity.class);
                intent.putExtra("Image", image);
                startActivityForResult(intent, 888);
            }
        } else if (resultCode == 1003 || resultCode == 999) {
            if (data != null) {
                String key = data.getStringExtra("className");
                if (BabyLocalAddActivity.class.getSimpleName().equals(key)) {
                    pendingRefresh = true;
                }
            }
            presenter.setDeleteMode(false);
            presenter.resetLastTime();
            isAddItem = true;
            isLoadMore = false;
            presenter.loadList(false, false);
        }
    }
}
