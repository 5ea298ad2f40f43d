/*
 * Shows a refreshable list of recommended users that the teacher can add as chat contacts, or tap
 * to open their home page. The list comes from a "members" extra passed in by the caller. When
 * that extra is missing or empty, it comes from the user-list request, whose JSON is parsed off
 * the main thread and then swapped into the adapter. Adding a user sends a request; on success the
 * contact is saved to the local chat store, removed from the IM blacklist and its row flipped to
 * the added state. The shared selectedMember field links the tapped row to the add response, and
 * on leaving, the current list is handed back in the result so the caller can reuse it.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;

public class ChatHomeRecommendActivity extends FrameBaseActivity {

    /**
     * Built with the activity, so posted runnables run on the thread that created this screen,
     * where the adapter and views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();
    private View backButton;
    private TextView titleText;
    private RefreshListView recommendList;
    private TextView emptyText;

    private RecommendAdapter adapter;

    /**
     * Set when an add button is tapped and read when the add response arrives; a second tap before
     * the first response replaces it, so that response is applied to the later member.
     */
    private ImUserListParseBean.Member selectedMember;

    /**
     * One callback serves both the add and the list requests and tells them apart by the request
     * id, which is the string resource id used to make the call.
     */
    private HttpCallback callback = new RecommendCallback();

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.navi_bar_leftbtn) {
            finishWithResult();
        }
    }

    /**
     * Returns the adapter's current list under "members" with result code 999, including any
     * hasAdded flags set here; if the adapter has not been built yet, the intent carries no list.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (null != adapter) {
            intent.putParcelableArrayListExtra("members", adapter.getMembers());
        }
        setResult(999, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chathome_recommend);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        recommendList = (RefreshListView) findViewById(R.id.list_recommend);
        emptyText = (TextView) findViewById(R.id.textContent);
        AppUtils.bindScrollToTop(findViewById(R.id.rel_title_bar),
                recommendList);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        recommendList.setRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                loadUserList();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.chathome_recommend);
        emptyText.setText(R.string.recommed_empty);
        // Only pull-to-refresh is used; onLoadMore below is a no-op.
        recommendList.setPullLoadEnable(false);
        ArrayList<ImUserListParseBean.Member> members = getIntent()
                .getParcelableArrayListExtra("members");
        LogUtil.debug("members=" + members);
        // A null extra and an empty extra both trigger a network load; the adapter starts on a
        // fresh empty list that parseRecommendList later replaces.
        if (null == members || members.size() == 0) {
            members = new ArrayList<ImUserListParseBean.Member>();
            loadUserList();
        }
        adapter = new RecommendAdapter(this, members);
        recommendList.setAdapter(adapter);
        // Called right away, so the empty view shows until a loaded list arrives.
        updateEmptyState();
    }

    /**
     * Toggles the empty text's parent container rather than the text itself, so the whole empty
     * layout is always shown opposite to the list.
     */
    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            ((ViewGroup) emptyText.getParent()).setVisibility(View.VISIBLE);
            recommendList.setVisibility(View.GONE);
        } else {
            ((ViewGroup) emptyText.getParent()).setVisibility(View.GONE);
            recommendList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty id shows a toast and sends nothing. The type is sent as a string; the only caller
     * here passes 1.
     */
    private void addUser(String targetid, int type) {
        if (TextUtils.isEmpty(targetid)) {
            ToastUtils.show(R.string.user_not_exit);
            return;
        }
        RequestParams params = new RequestParams();
        params.setLoading(this, true);
        params.put("targetid", targetid);
        params.put("type", "" + type);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_useradd,
                params, callback);
    }

    /**
     * Sent with no parameters and no loading flag, unlike addUser, so a refresh relies on the
     * list's own pull indicator.
     */
    private void loadUserList() {
        RequestParams params = new RequestParams();
        HttpManager.getInstance().requestServer3Get(R.string.teacher_userlist,
                params, callback);
    }

    /**
     * Looks up the stored chat user by member id and creates one if absent, then overwrites IM id,
     * nick and icon and marks it as a contact before saving. The posted event tells other screens
     * the contact set changed. Does nothing if no member was selected.
     */
    private void saveContact() {
        if (null == selectedMember) {
            return;
        }
        ChatUserStore store = ChatHelper.getUserDb(this);
        ChatUser user = store.getUser(selectedMember.memberid);
        if (null == user) {
            user = new ChatUser();
            user.setUserId(selectedMember.memberid);
        }
        user.setHuanxinId(selectedMember.imid);
        user.setNick(selectedMember.nick);
        user.setHeadIcon(selectedMember.photo);
        user.setIsConttacts(1);
        store.saveUser(user);
        EventBus.post(new ChatContactEvent());
    }

    /**
     * Gson parsing and ChatHelper.syncImUserList run in doInBackground; only onPostExecute touches
     * the adapter and views. A parsed result with a null recom list gets an empty one, so a reply
     * carrying an error code still replaces the shown list with an empty list before the error is
     * reported. If parsing yields null, the current list is kept and only the empty state is
     * refreshed.
     */
    private void parseRecommendList(final String json) {
        new AsyncTask<Void, Integer, Void>() {
            ImUserListParseBean result;

            @Override
            protected Void doInBackground(Void... params) {
                result = GsonUtil.fromJson(json, ImUserListParseBean.class);
                if (null != result) {
                    if (null == result.recom) {
                        result.recom = new ArrayList<ImUserListParseBean.Member>();
                    }
                    ChatHelper.syncImUserList(getApplicationContext(), result);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                if (null != this.result) {
                    if (null != this.result.recom) {
                        adapter.setMembers(this.result.recom);
                    }
                    if (this.result.errcode != 0) {
                        HttpErrorHandler.handleError(getApplicationContext(),
                                this.result.errcode, this.result.errmsg);
                    }
                }
                updateEmptyState();
            }

            ;
        }.execute();
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * For the list request, onSuccess only starts the parse task, so stopRefresh runs before the
     * new rows appear.
     */
    private class RecommendCallback extends HttpCallback {
        @Override
        public void onSuccess(int requestId, String responseString) {
            if (requestId == R.string.teacher_useradd) {
                BaseBean parseBean = GsonUtil.fromJson(responseString,
                        BaseBean.class);
                if (null != parseBean) {
                    if (parseBean.errcode == 0) {
                        // The contact is saved before the blacklist call, so it stays saved even
                        // if that call throws.
                        saveContact();
                        handler.post(new Runnable() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void run() {
                                // An EaseMobException or NullPointerException is only printed, and
                                // in that case the row is not marked as added.
                                try {
                                    EMContactManager.getInstance()
                                            .deleteUserFromBlackList(
                                                    selectedMember.imid);
                                    if (null != selectedMember) {
                                        selectedMember.hasAdded = true;
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (EaseMobException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        HttpErrorHandler.handleError(getApplicationContext(),
                                parseBean.errcode, parseBean.errmsg);
                    }
                }
            } else if (requestId == R.string.teacher_userlist) {
                parseRecommendList(responseString);
            }
            // Runs after every successful reply, including an add, ending any pull-to-refresh
            // animation.
            recommendList.stopRefresh();
        }

        @Override
        public void onFailure(int requestId, Throwable error) {
            LogUtil.error("", error);
            recommendList.stopRefresh();
        }
    }

    /**
     * Keeps the list reference it is given rather than a copy, so hasAdded flags changed on
     * members are seen by getMembers and returned by finishWithResult.
     */
    private class RecommendAdapter extends BaseAdapter {
        private ArrayList<ImUserListParseBean.Member> members;
        private Context context;

        public RecommendAdapter(Context context,
                                ArrayList<ImUserListParseBean.Member> members) {
            this.context = context;
            this.members = members;
        }

        public ArrayList<ImUserListParseBean.Member> getMembers() {
            return members;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        public ImUserListParseBean.Member getMember(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids do not follow a member across setMembers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row gets a ViewHolder stored in its tag, and a reused row
            // takes the existing one.
            if (null == convertView) {
                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.activity_chathome_recommend_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImUserListParseBean.Member member = getMember(position);
            holder.nameText.setText(member.nick);
            if (TextUtils.isEmpty(member.reason)) {
                holder.reasonText.setVisibility(View.GONE);
            } else {
                holder.reasonText.setVisibility(View.VISIBLE);
                holder.reasonText.setText(member.reason);
            }
            ImageLoadHelper.loadHead(context, member.photo, holder.avatar);
            // Both branches set both views, so a recycled row never keeps the previous member's
            // added state.
            if (member.hasAdded) {
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.addedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addedIcon.setVisibility(View.INVISIBLE);
            }
            // Refreshed on every bind so the holder's click handler acts on the member now shown,
            // not the one the recycled row first held.
            holder.member = member;
            return convertView;
        }

        public void setMembers(ArrayList<ImUserListParseBean.Member> members) {
            this.members = members;
            notifyDataSetChanged();
        }

        /**
         * One holder per row view; it also serves as the click listener for the whole row and its
         * add button.
         */
        private class ViewHolder implements View.OnClickListener {
            public ImUserListParseBean.Member member;
            RelativeLayout container;
            ImageView avatar;
            TextView nameText;
            TextView reasonText;
            View addButton, addedIcon;

            public ViewHolder(View convertView) {
                container = (RelativeLayout) convertView
                        .findViewById(R.id.rel_container);
                avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
                nameText = (TextView) convertView.findViewById(R.id.textName);
                reasonText = (TextView) convertView
                        .findViewById(R.id.textReason);
                addButton = convertView.findViewById(R.id.oper_add);
                addedIcon = convertView.findViewById(R.id.oper_has_added);
                container.setOnClickListener(this);
                addButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.oper_add) {
                    // Recorded before the request so the shared callback knows which member to
                    // save and mark when the add succeeds.
                    selectedMember = member;
                    addUser(member.memberid, 1);
                    UmengUtils
                            .onEvent(
                                    ChatHomeRecommendActivity.this,
                                    getString(R.string.event_msg_recommend_add));
                } else if (viewId == R.id.rel_container) {
                    LogUtil.info(currentPageName + " setMyListener()", member
                            + "");
                    if (null != member) {
                        // Opens the member's home page; the member id goes both as the string
                        // "targetid" and, converted by ColorUtils.toLong, as a long in the bundle.
                        Intent chatIntent = new Intent();
                        chatIntent.putExtra("targetid", member.memberid);
                        chatIntent.putExtra("showName", member.nick);
                        chatIntent.putExtra("showIconUrl", member.photo);
                        chatIntent.putExtra("photo", member.photo);
                        chatIntent.putExtra("intent_imid", member.imid);
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_USER_NAME",
                                member.nick);
                        bundle.putLong("INTENT_MEMBER_ID",
                                ColorUtils.toLong(member.memberid));
                        chatIntent.putExtras(bundle);
                        IntentHelper.setUserHomeTarget(context, chatIntent);
                        IntentUtils.startActivity(context, chatIntent);
                    }
                }
            }
        }
    }

}
