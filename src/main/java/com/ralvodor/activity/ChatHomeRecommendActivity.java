/*
 * Shows a list of recommended users that the teacher can add as chat contacts, and returns that
 * list to the caller when the screen closes. Members come from the launching intent; when none are
 * passed, they come from a user-list request, and the shared RecommendCallback hands that response
 * to a parse task. Tapping a row opens that user's home page. Tapping its add button stores the
 * member in currentMember and posts an add request; on success the member is saved to the chat
 * user cache, flagged as added, and a ChatContactEvent is posted. When the static $blinject field
 * of a class is set, each of its methods hands the call to it and skips its own body.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.ImUserListParseBean.Member;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.chat.store.ChatUserStore;
import com.lantemex.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 从推荐列表,添加好友
 */
public class ChatHomeRecommendActivity extends FrameBaseActivity {

    private RefreshListView recommendList;
    private TextView emptyText;
    private View backButton;
    private TextView titleText;
    private RecommendAdapter adapter;
    /**
     * One callback instance serves both the user-list request and the add request, and tells them
     * apart by the request code, which is the string resource id used when posting.
     */
    private HttpCallback requestCallback = new RecommendCallback();
    /**
     * The member whose add request is in flight. It is set on the add tap before the request is
     * posted, so saveMemberContact knows which row to update when the success response arrives.
     */
    private Member currentMember;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        if($blinject!=null){
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V",this,v);return;
        };
        // Only the title bar's back button is handled; it goes through returnResult, the same as
        // the system back key.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                returnResult();
                break;
            default:
                break;
        }

    }

    /**
     * Ends the screen with result code 999 and puts the adapter's member list under "members". The
     * caller gets the same Member objects, including any hasAdded flags set by successful adds. If
     * the adapter was never built, the intent carries no list.
     */
    private void returnResult() {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.()V",this);return;
        };
        Intent intent = new Intent();
        if (adapter != null) {
            intent.putParcelableArrayListExtra("members", adapter.getMembers());
        }
        setResult(999, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if($blinject!=null){
            $blinject.ralvodor$inject("onBackPressed.()V",this);return;
        };
        // The system back key also returns the list instead of finishing with no result.
        returnResult();
    }

    @Override
    public void loadLayout() {
        if($blinject!=null){
            $blinject.ralvodor$inject("loadLayout.()V",this);return;
        };
        setContentView(R.layout.activity_chathome_recommend);
    }

    @Override
    public void findViewById() {
        if($blinject!=null){
            $blinject.ralvodor$inject("findViewById.()V",this);return;
        };
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        recommendList = (RefreshListView) findViewById(R.id.list_recommend);
        emptyText = (TextView) findViewById(R.id.textContent);
        TitleBarUtils.bindListView(findViewById(R.id.rel_title_bar), recommendList);
    }

    @Override
    public void setListener() {
        if($blinject!=null){
            $blinject.ralvodor$inject("setListener.()V",this);return;
        };
        backButton.setOnClickListener(this);
        recommendList.setOnRefreshListener(new RecommendRefreshListener(this));
    }

    @Override
    public void processBiz() {
        if($blinject!=null){
            $blinject.ralvodor$inject("processBiz.()V",this);return;
        };
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.chathome_recommend);

        emptyText.setText(R.string.recommed_empty);
        // Load-more paging is off; the list is filled as a whole, either from the intent or from
        // one user-list response.
        recommendList.setLoadMoreEnabled(false);

        ArrayList<Member> members = getIntent().getParcelableArrayListExtra("members");
        LogUtil.debug((Object) ("members=" + members));
        // A null list and an empty list from the intent both start a network load. The adapter is
        // then built on a fresh empty list, so the empty view shows until the response is handled.
        if (members == null || members.size() == 0) {
            members = new ArrayList<Member>();
            loadUserList();
        }
        // The adapter keeps this list itself, not a copy, so returnResult later sends back these
        // same objects.
        adapter = new RecommendAdapter(this, members);
        recommendList.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public void refresh(Object... params) {
        if($blinject!=null){
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V",this,params);return;
        };
    }

    /**
     * Chooses between the list and the empty message by the adapter count. It hides or shows the
     * empty text's parent container, not just the text, so anything else in that container
     * follows.
     */
    private void updateEmptyView() {
        if($blinject!=null){
            $blinject.ralvodor$inject("b.()V",this);return;
        };
        if (adapter.getCount() == 0) {
            ((ViewGroup) emptyText.getParent()).setVisibility(View.VISIBLE);
            recommendList.setVisibility(View.GONE);
        } else {
            ((ViewGroup) emptyText.getParent()).setVisibility(View.GONE);
            recommendList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the responses of both requests this screen sends. stopRefresh runs after every
     * request code on success and on failure, so a pull-to-refresh spinner is ended either way.
     */
    class RecommendCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onSuccess(int requestCode, String response) {
            if($blinject!=null){
                $blinject.ralvodor$inject("a.(ILjava/lang/String;)V",this,requestCode,response);return;
            };
            switch (requestCode) {
                case R.string.teacher_userlist:
                    // The user-list body is not parsed here; it is passed through
                    // handleUserListResponse to an asynchronous parse task.
                    handleUserListResponse(ChatHomeRecommendActivity.this,response);
                    break;

                case R.string.teacher_useradd:
                    BaseBean parseBean = JsonUtils.fromJson(response, BaseBean.class);
                    // A body that does not parse into a BaseBean is ignored with no message. An
                    // errcode of 0 means the add succeeded; any other code goes to
                    // HttpErrorHandler with the server's message.
                    if (parseBean != null) {
                        if (parseBean.errcode == 0) {
                            saveMemberContact();

                            // The refresh is posted through the handler so that getView redraws
                            // the added row with its add button hidden and the added label shown.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } else {
                            HttpErrorHandler.handle(getApplicationContext(),parseBean.errcode, parseBean.errmsg);

                        }
                    }
                    break;

                default:
                    break;
            }
            recommendList.stopRefresh();
        }

        @Override
        public void onFailure(int requestCode, Throwable error) {
            if($blinject!=null){
                $blinject.ralvodor$inject("a.(ILjava/lang/Throwable;)V",this,requestCode,error);return;
            };
            // A failure of either request is only logged; the list is left as it was.
            LogUtil.error("", error);
            recommendList.stopRefresh();
        }
    }

    /**
     * Binds Member rows by position from the list it was given. setMembers swaps in another list
     * and redraws at once.
     */
    class RecommendAdapter extends BaseAdapter {
        public static volatile BLRalvoDorInject $blinject;

        private Context context;

        private ArrayList<Member> members;

        public static Context getContext(RecommendAdapter adapter) {
            if($blinject!=null){
                return (Context)$blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/ChatHomeRecommendActivity$b;)Landroid/content/Context;",adapter);
            };
            return adapter.context;
        }

        public RecommendAdapter(Context context, ArrayList<Member> members) {
            this.context = context;
            this.members = members;
        }

        @Override
        public int getCount() {
            if($blinject!=null){
                return ((Number)$blinject.ralvodor$inject("getCount.()I",this)).intValue();
            };
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            if($blinject!=null){
                return $blinject.ralvodor$inject("getItem.(I)Ljava/lang/Object;",this,position);
            };
            return getMember(position);
        }

        public Member getMember(int position) {
            if($blinject!=null){
                return (Member)$blinject.ralvodor$inject("a.(I)Lcom/ralvodor/parseBean/ImUserListParseBean$Member;",this,position);
            };
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            if($blinject!=null){
                return ((Number)$blinject.ralvodor$inject("getItemId.(I)J",this,position)).longValue();
            };
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup arg2) {
            if($blinject!=null){
                return (View)$blinject.ralvodor$inject("getView.(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;",this,position,contentView,arg2);
            };
            final MemberViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is passed in, and its
            // holder is kept in the view's tag for reuse.
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.activity_chathome_recommend_item, null);
                holder = new MemberViewHolder(contentView);
                contentView.setTag(holder);
            } else {
                holder = (MemberViewHolder) contentView.getTag();
            }
            Member member = getMember(position);
            holder.nameText.setText(member.nick);
            // A null or empty reason hides the reason line entirely instead of showing blank text.
            if (TextUtils.isEmpty(member.reason)) {
                holder.reasonText.setVisibility(View.GONE);
            } else {
                holder.reasonText.setVisibility(View.VISIBLE);
                holder.reasonText.setText(member.reason);
            }
            ImageLoaderHelper.display(context, member.photo, holder.avatarView);
            if (member.hasAdded) {
                // INVISIBLE rather than GONE keeps the add button's space, so the row has the same
                // layout whether or not the member was added.
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.addedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addedLabel.setVisibility(View.INVISIBLE);
            }
            // The holder's member is reset on each bind, so clicks on a recycled row act on the
            // member now shown, not the one the row held before.
            holder.member = member;
            return contentView;
        }

        public ArrayList<Member> getMembers() {
            if($blinject!=null){
                return (ArrayList)$blinject.ralvodor$inject("a.()Ljava/util/ArrayList;",this);
            };
            return members;
        }

        public void setMembers(ArrayList<Member> members) {
            if($blinject!=null){
                $blinject.ralvodor$inject("a.(Ljava/util/ArrayList;)V",this,members);return;
            };
            this.members = members;
            notifyDataSetChanged();
        }

        /**
         * Holds one row's views and acts as the click listener for both the whole row and its add
         * button.
         */
        private class MemberViewHolder implements View.OnClickListener {
            public static volatile BLRalvoDorInject $blinject;
            public Member member;
            public RelativeLayout container;
            public ImageView avatarView;
            public TextView nameText;
            public TextView reasonText;
            public View addButton;
            public View addedLabel;

            public MemberViewHolder(View contentView) {
                container = (RelativeLayout) contentView.findViewById(R.id.rel_container);
                avatarView = (ImageView) contentView.findViewById(R.id.img_avatar);
                nameText = (TextView) contentView.findViewById(R.id.textName);
                reasonText = (TextView) contentView.findViewById(R.id.textReason);
                addButton = contentView.findViewById(R.id.oper_add);
                addedLabel = contentView.findViewById(R.id.oper_has_added);

                container.setOnClickListener(this);
                addButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if($blinject!=null){
                    $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V",this,v);return;
                };
                switch (v.getId()) {
                    case R.id.rel_container:
                        LogUtil.info(currentPageName + " setMyListener()", member + "");
                        if (member != null) {
                            // Opens the member's home page; the photo URL is sent under both
                            // showIconUrl and photo.
                            Intent intent = new Intent(context, UserHomeShowAty.class);
                            intent.putExtra("targetid", member.memberid);
                            intent.putExtra("showName", member.nick);
                            intent.putExtra("showIconUrl", member.photo);
                            intent.putExtra("photo", member.photo);
                            intent.putExtra("intent_imid", member.imid);
                            IntentUtils.startActivity(context, intent);
                        }
                        break;
                    case R.id.oper_add:
                        // currentMember must be set before the request is posted, because the
                        // success callback reads it to save the contact. The request is sent with
                        // type 1.
                        currentMember = member;
                        addMember(ChatHomeRecommendActivity.this, member.memberid, 1);
                        // The analytics event is logged on every tap, whether or not the add later
                        // succeeds, and even when addMember rejects an empty id.
                        UmengUtils.onEvent(ChatHomeRecommendActivity.this, getString(R.string.event_msg_recommend_add));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Posts the add request with a loading indicator. A null or empty member id shows a not-exist
     * toast and sends nothing. The type is sent as a decimal string, so type 1 goes out as "1".
     */
    private void addMember(String memberId, int type) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Ljava/lang/String;I)V",this,memberId,type);return;
        };
        if (TextUtils.isEmpty(memberId)) {
            ToastUtils.show(ChatHomeRecommendActivity.this, R.string.user_not_exit);
            return;
        }
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("targetid", memberId);
        params.put("type", "" + type);
        RequestManager.getInstance().post(R.string.teacher_useradd, params, requestCallback);
    }

    private void loadUserList() {
        if($blinject!=null){
            $blinject.ralvodor$inject("c.()V",this);return;
        };
        RequestParams params = new RequestParams();
        // The user-list request is sent with no parameters and no loading indicator;
        // RecommendCallback routes its response by request code.
        RequestManager.getInstance().post(R.string.teacher_userlist, params, requestCallback);
    }

    private void saveMemberContact() {
        if($blinject!=null){
            $blinject.ralvodor$inject("d.()V",this);return;
        };
        // Does nothing when no add is pending. Otherwise it reuses the cached chat user for the
        // member id, or creates one with that id. It overwrites the user's IM id, nick and avatar
        // from the member, marks it as a contact with the value 1, and saves it.
        if (currentMember != null) {
            ChatUserStore cache = AppConfig.getChatUserCache(this);
            ChatUser user = cache.getUser(currentMember.memberid);
            if (user == null) {
                user = new ChatUser();
                user.setUserId(currentMember.memberid);
            }
            user.setHuanxinId(currentMember.imid);
            user.setNick(currentMember.nick);
            user.setHeadIcon(currentMember.photo);
            user.setIsConttacts(1);
            cache.saveUser(user);
            // Setting hasAdded on the shared Member changes both the row display and the list that
            // returnResult sends back. The ChatContactEvent then tells listeners that contacts
            // have changed.
            currentMember.hasAdded = true;

            EventBus.post(new ChatContactEvent());
        }

    }

    /**
     * The static methods below let the nested callback and row holder reach the activity's private
     * fields and methods. Each one forwards to the given instance unless its hook is set.
     */
    public static volatile BLRalvoDorInject $blinject;
    public static Member setCurrentMember(ChatHomeRecommendActivity activity, Member member) {
        if($blinject!=null){
            return (Member)$blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;Lcom/ralvodor/parseBean/ImUserListParseBean$Member;)Lcom/ralvodor/parseBean/ImUserListParseBean$Member;",activity,member);
        };
        // Returns the member it stored, so a caller can use the assignment as a value.
        activity.currentMember = member;return member;
    }

    public static void requestUserList(ChatHomeRecommendActivity activity) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;)V",activity);return;
        };
        activity.loadUserList();
    }

    public static void handleUserListResponse(ChatHomeRecommendActivity activity, String str) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;Ljava/lang/String;)V",activity,str);return;
        };
        activity.parseUserListAsync(str);
    }

    private void parseUserListAsync(String response) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Ljava/lang/String;)V",this,response);return;
        };
        // The raw response and this activity are handed to a new ParseUserListTask, which is
        // executed at once.
        new ParseUserListTask(this, response).execute();
    }

    public static void addMember(ChatHomeRecommendActivity activity, String memberId, int type) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;Ljava/lang/String;I)V",activity,memberId,type);return;
        };
        activity.addMember(memberId,type);
    }

    public static void saveMemberContact(ChatHomeRecommendActivity activity){
        if($blinject!=null){
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;)V",activity);return;
        };
        activity.saveMemberContact();
    }

    public static Member getCurrentMember(ChatHomeRecommendActivity activity){
        if($blinject!=null){
            return (Member)$blinject.ralvodor$inject("c.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;)Lcom/ralvodor/parseBean/ImUserListParseBean$Member;",activity);
        };
        return activity.currentMember;
    }

    public static RecommendAdapter getAdapter(ChatHomeRecommendActivity activity){
        if($blinject!=null){
            return (RecommendAdapter)$blinject.ralvodor$inject("d.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;)Lcom/ralvodor/activity/ChatHomeRecommendActivity$b;",activity);
        };
        return activity.adapter;
    }

    public static Handler getHandler(ChatHomeRecommendActivity activity){
        if($blinject!=null){
            return (Handler)$blinject.ralvodor$inject("e.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;)Landroid/os/Handler;",activity);
        };
        return activity.handler;
    }

    public static RefreshListView getRecommendList(ChatHomeRecommendActivity activity){
        if($blinject!=null){
            return (RefreshListView)$blinject.ralvodor$inject("f.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;)Lcom/ralvodor/view/RefreshListView;",activity);
        };
        return activity.recommendList;
    }

    public static void refreshEmptyView(ChatHomeRecommendActivity activity){
        if($blinject!=null){
            $blinject.ralvodor$inject("g.(Lcom/ralvodor/activity/ChatHomeRecommendActivity;)V",activity);return;
        };
        activity.updateEmptyView();
    }
}
