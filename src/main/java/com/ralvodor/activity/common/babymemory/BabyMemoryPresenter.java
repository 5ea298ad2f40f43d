/*
 * Presenter for the baby memory album. It sends paged list requests through a
 * MemoryRequestCallback, turns each response item into one BabyMemoryBean per image, and pushes
 * the list and its load state to the view. Paging is keyed by lastTime, the rtime of the last item
 * received, with "0" meaning the first page. The memories list is handed to the adapter built by
 * getAdapter and is trimmed by onEvent when an item is deleted. Delete mode is kept in
 * SharedPrefs, and the response handler switches it off while it processes results.
 */
package com.ralvodor.activity.common.babymemory;

import android.app.Activity;
import android.text.TextUtils;

import app.data.prefs.SharedPrefs;

import com.ralvodor.teacher.adapter.BabyMemoryAdapter;
import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;
import com.lantemex.DndTimeSetListener;

public class BabyMemoryPresenter implements BabyMemoryInter.IBabyMemoryPresenter {
    public static volatile BLRalvoDorInject $blinject;

    private Activity activity;
    private BabyMemoryInter.BabyMemoryView view;
    /**
     * Fixed in the constructor to a DndTimeSetListener; every loadData call sends its request
     * through it.
     */
    private BabyMemoryInter.MemoryRequestCallback dataSource;
    /**
     * A single callback instance serves every request this presenter makes.
     */
    private HttpCallback callback = new LifeListCallback();

    /**
     * true 说明是在加载更多
     */
    private boolean loadMore = false;
    /**
     * 最后一条数据记录时间戳
     */
    private String lastTime = "0";

    public boolean deleteMode = false;

    /**
     * Flattened list with one entry per image, so an item with three images yields three entries.
     */
    private ArrayList<BabyMemoryBean> memories = new ArrayList<>();

    private LifeListParseBean lifeListBean;

    public BabyMemoryPresenter(Activity activity, BabyMemoryInter.BabyMemoryView view){
        this.activity = activity;
        this.view = view;
        this.dataSource = new DndTimeSetListener();

        // Restores the stored delete mode, defaulting to false when nothing was saved.
        deleteMode = SharedPrefs.getBoolean(BabyMemoryInter.deleteKey, false);
    }

    @Override
    public void loadData(boolean showLoadingDialog, boolean loadMore) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(ZZ)V", this, new Boolean(showLoadingDialog), new Boolean(loadMore));
        } else {
            // The response handler reads this flag; it clears memories when the flag is true or
            // when lastTime is "0".
            this.loadMore = loadMore;
            RequestParams params = new RequestParams(loadMore);
            params.setShowDialog(activity, showLoadingDialog);
            // Sent as the rtime of the last item seen, or "0" before any page and after
            // resetLastTime.
            params.put("lasttime", lastTime);
            dataSource.onRequestDone(params, callback);
        }
    }

    @Override
    public boolean isLoadMore() {
        BLRalvoDorInject inject = $blinject;
        return inject != null ? ((Boolean) inject.ralvodor$inject("a.()Z", this)).booleanValue() : loadMore;
    }

    @Override
    public void resetLastTime() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
        } else {
            lastTime = "0";
        }
    }

    @Override
    public boolean isListEmpty() {
        BLRalvoDorInject inject = $blinject;
        return inject != null ? ((Boolean) inject.ralvodor$inject("c.()Z", this)).booleanValue() : memories.isEmpty();
    }

    @Override
    public void setDeleteMode(boolean mode) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Z)V", this, new Boolean(mode));
        } else {
            deleteMode = mode;
            // Written to preferences at once, so a presenter created later starts in the same
            // mode.
            SharedPrefs.putBoolean(BabyMemoryInter.deleteKey, deleteMode);
        }
    }

    @Override
    public void onEvent(MemoryBabyDeleteParseBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEvent.(Lcom/ralvodor/parseBean/MemoryBabyDeleteParseBean;)V", this, bean);
        } else if (null != bean) {
            // Only the first memory whose id equals bean.id is removed, and the loop stops at
            // once, so the size captured before it is never used after a removal.
            final int memoriesSize = memories.size();
            for(int i=0; i<memoriesSize; i++) {
                final BabyMemoryBean memory = memories.get(i);
                if(memory.id.equals(bean.id)) {
                    memories.remove(i);
                    break;
                }
            }
            // This also fires when nothing matched and the list was already empty, because the
            // size check runs on every non-null event.
            if(memories.size() == 0){
                view.onListEmpty();
            }
            // 数据改变，刷新列表
            view.refreshMemories(memories);
        }
    }

    @Override
    public BabyMemoryAdapter getAdapter() {
        BLRalvoDorInject inject = $blinject;
        // Without the hook, each call builds a fresh adapter over memories.
        return inject != null ? (BabyMemoryAdapter) inject.ralvodor$inject("d.()Lcom/ralvodor/adapter/i;", this)
                : new BabyMemoryAdapter(activity, memories);
    }

    /**
     * An inner class, so it reads and writes the presenter's fields directly; it has its own hook,
     * separate from the presenter's.
     */
    private class LifeListCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onResponse(int id, String response) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(id), response);
            } else if (id == R.string.teacher_lifetime_info) {
                final LifeListParseBean bean = JsonUtils.fromJson(response, LifeListParseBean.class);
                // A failed parse or a non-zero errcode is only logged: unlike onError, the view
                // gets no onLoadFinished or finishRefresh call.
                if(null == bean){
                    LogUtil.e("时光相册获取数据出错：");
                }else if (bean.errcode != 0) {
                    LogUtil.e("时光相册获取数据出错：" + bean);
                } else {
                    lifeListBean = bean;
                    view.setLifeList(lifeListBean);

                    // Example: on a first load lastTime is "0", so the old entries are cleared
                    // before the page is added; a later page with loadMore false keeps them and
                    // appends.
                    if ("0".equals(lastTime)  || loadMore) {
                        memories.clear();
                        setDeleteMode(false);// the list is replaced, so this response's items are added
                    }

                    // While delete mode is on, a later page adds no items; it only switches
                    // delete mode off, which is also persisted.
                    if(deleteMode) {
                        setDeleteMode(false);
                    } else {

                        if (bean.list != null && bean.list.size() > 0) {
                            view.showEmptyView(false);
                            int s = bean.list.size();
                            // Items A with two images and B with one produce three memories, and
                            // lastTime then becomes B's rtime, the cursor for the next request.
                            for (int i = 0; i < s; i++) {
                                LifeListParseBean.LifeListItem item = bean.list.get(i);
                                for (int j = 0, js = item.list.size(); j < js; j++) {
                                    LifeListParseBean.LifeListItemImage image = item.list.get(j);
                                    BabyMemoryBean memory = new BabyMemoryBean(item);
                                    memory.setInfo(image);
                                    // buildContent gets a null baby name here, so empty or
                                    // default-pattern text always becomes babymemory_defaulttext1.
                                    memory.rtext = buildContent(item.rtext, null);
                                    memories.add(memory);
                                }
                            }
                            lastTime = bean.list.get(s - 1).rtime;

                            view.notifyDataChanged();
                        } else if (bean.list == null) {
                            view.showLoadMoreEnd();
                        }
                    }

                    // With no memories at all, the view shows its empty state with no more data
                    // and both load flags false.
                    if (memories.size() == 0) {
                        // 显示无数据
                        view.showEmptyView(true);
                        view.setHasMore(false);
                        view.setLoadState(false, false);
                    } else {
                        // A null or empty page marks the end of paging; a page with items keeps
                        // loading open, even when delete mode skipped adding them.
                        boolean isLoadMoreEnd = bean.list == null || bean.list.size() == 0;
                        if (isLoadMoreEnd) {
                            view.showLoadMoreEnd();
                            view.setLoadState(false, true);
                        } else {
                            view.setLoadState(true, true);
                        }
                    }
                    // These three view calls run after every successfully parsed response,
                    // whichever branches ran above.
                    view.showMemories(bean, memories);
                    // 刷新结束
                    view.onLoadFinished();
                    view.finishRefresh();

                }
            }
        }

        @Override
        public void onError(int id, Throwable cause) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, new Integer(id), cause);
            } else {
                // Errors end the loading indicators but leave memories, lastTime and delete mode
                // unchanged.
                LogUtil.e("时光相册获取数据出错：" + cause);
                view.onLoadFinished();
                view.finishRefresh();
            }
        }
    }

    /**
     * publish_memory_format is used as a regular expression that must match the whole rtext. Empty
     * or matching text is replaced by a default sentence, with babyname formatted into
     * babymemory_defaulttext2 when it is non-empty; any other text is returned as it is.
     */
    private String buildContent(String rtext, String babyname) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", this,
                    rtext, babyname);
        }
        //这里有一个默认文字
        final String defaultContent = activity.getString(R.string.publish_memory_format);
        if (TextUtils.isEmpty(rtext) || Pattern.matches(defaultContent, rtext)) {
            String content = !TextUtils.isEmpty(babyname) ? String.format(activity.getString(R.string.babymemory_defaulttext2), babyname)
                    : activity.getString(R.string.babymemory_defaulttext1);
            return content;
        } else {
            return rtext;
        }
    }
}
