/*
 * Shows which class members have and have not read a timeline post, and lets the teacher send them
 * a reminder. processBiz takes the post id from the intent's detail bean, binds MemberAdapter to
 * the shared members list and requests the read and unread lists; pull-to-refresh repeats that
 * request. One RemindResponseListener handles both the list response and the remind response,
 * telling them apart by request type. The list response rebuilds members and updates the remind
 * button. A successful remind stores the current time under a per-post preference key and closes
 * the screen, and tapping a row or an avatar opens that member's home page.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.MemberUnreadBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberUnreadParseBean;
import com.ralvodor.parseBean.ResultCodeParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.lantemex.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.prefs.SharedPrefs;

public class ParentsRemindAty extends FrameBaseActivity {

    private View navBackButton;
    private TextView titleView;
    private TextView remindButton;
    private RefreshListView listView;
    private MemberAdapter adapter;
    /**
     * The adapter holds this same list object, so setUnreadBean can clear and refill it and then
     * call notifyDataSetChanged without creating a new adapter.
     */
    private ArrayList<MemberUnreadBean> members = new ArrayList<>();
    private String timelineId, checkinId, kidId;// 说说ID
    /**
     * Only the first unread request shows the progress dialog; later pull-refresh requests rely on
     * the list's own refresh indicator.
     */
    private boolean firstLoad = true;
    private TextView remindTimeView;
    /**
     * Prefix only; processBiz appends the timeline id, so id "123" gives "timelineid123" and each
     * post keeps its own last-reminded time.
     */
    private String remindTimeKey = "timelineid";

    @Override
    public void loadLayout() {
        setContentView(R.layout.parents_remind_list);
    }

    @Override
    public void findViewById() {
        navBackButton = findViewById(R.id.navi_bar_leftbtn);
        remindButton = (TextView) findViewById(R.id.text_remind);
        listView = (RefreshListView) findViewById(R.id.list_remind);
        remindTimeView = (TextView) findViewById(R.id.text_remind_time);

        navBackButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
    }

    @Override
    public void setListener() {
        navBackButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);
        findViewById(R.id.rel_add).setOnClickListener(this);

    }

    @Override
    public void processBiz() {
        setLodingTitle(titleView, getString(R.string.remindparent_title));
        ClassChatDetailBean detailBean = getIntent().getParcelableExtra("detailBean");
        // Without a detail bean nothing is loaded and the adapter stays null; members stays empty,
        // so the remind click handler does nothing.
        if (detailBean != null) {
            timelineId = detailBean.timelineid;
            checkinId = getIntent().getStringExtra("checkinid");
            LogUtil.log(currentPageName, "timelineid=" + timelineId + ",checkinid=" + checkinId, new Object[0]);
            adapter = new MemberAdapter(ParentsRemindAty.this, members);
            listView.setAdapter(adapter);
            // Only pull-down refresh is offered, because each response replaces the whole list
            // rather than adding a page.
            listView.setPullLoadEnable(false);
            listView.setOnRefreshListener(new OnRefreshListener(){

                @Override
                public void onPullRefresh() {
                    loadUnreadMembers();
                }
            });

            loadUnreadMembers();

            // The suffix must be appended before the lookup below and before saveRemindTime writes
            // under the same key.
            remindTimeKey += timelineId;
            String lastRemindTime = SharedPrefs.getString(remindTimeKey, "");
            // The empty default means no reminder has been saved for this post, so the label is
            // hidden.
            if ("".equals(lastRemindTime)) {
                remindTimeView.setVisibility(View.GONE);
            } else {
                remindTimeView.setVisibility(View.VISIBLE);
                remindTimeView.setText(String.format(getString(R.string.remind_lasttime), lastRemindTime));
            }
        }
    }

    /**
     * The request is sent before the dialog is shown; both onSuccess and onFailure dismiss the
     * dialog and stop the refresh indicator.
     */
    private void loadUnreadMembers() {
        RequestParams params = new RequestParams();
        params.put("timelineid", timelineId);
        params.put("checkinid", checkinId);
        RequestManager.getInstance().sendRequest(R.string.teacher_member_unread,
                params, responseListener);
        if (firstLoad) {
            ProgressDialogUtil.show(this, getResources().getString(R.string.downloading));
            firstLoad = false;
        }
    }

    /**
     * The type argument is the string resource id passed to sendRequest, so one instance can serve
     * both requests. A remind result that parses but does not report success shows no message and
     * leaves the screen open.
     */
    private class RemindResponseListener extends HttpCallback {
        @Override
        public void onSuccess(int type, String data) {
            switch (type) {
                case R.string.teacher_member_remind:
                    ResultCodeParseBean resultBean = JsonUtils.parse(data, ResultCodeParseBean.class);
                    if (resultBean != null && resultBean.success()) {
                        Toast.makeText(ParentsRemindAty.this, R.string.remind_success, Toast.LENGTH_SHORT).show();

                        saveRemindTime();

                        ParentsRemindAty.this.finish();
                    }

                    break;
                case R.string.teacher_member_unread:
                    MemberUnreadParseBean result = JsonUtils.parse(data,
                            MemberUnreadParseBean.class);
                    // A response that does not parse leaves the current list and button untouched.
                    if (result != null) {
                        if (result.errcode == 0) {
                            setUnreadBean(result);
                            adapter.notifyDataSetChanged();
                        } else {
                            HttpErrorHandler.showError(ParentsRemindAty.this.getApplicationContext(),
                                    result.errcode, result.errmsg);
                        }
                    }
                    break;
            }
            // This runs after either case, so the dialog and the refresh indicator end whichever
            // request completed.
            ProgressDialogUtil.dismiss();
            listView.stopRefresh();
        }

        @Override
        public void onFailure(int type, Throwable error) {
            ProgressDialogUtil.dismiss();
            listView.stopRefresh();
            Toast.makeText(ParentsRemindAty.this, R.string.bm_request_fail_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Read members are added first and unread ones after them. For example, 3 read and 2 unread
     * give 5 rows, with rows 3 and 4 marked as not seen, and the button shows a count of 2 and is
     * enabled. If members is null, the list is cleared but the button keeps its old text and
     * state.
     */
    private void setUnreadBean(MemberUnreadParseBean result) {
        if (result != null) {
            members.clear();
            if (result.members != null) {
                int readLen = result.members.read.size();
                int unreadLen = result.members.unread.size();

                for (int i = 0; i < readLen; i++) {
                    MemberUnreadBean bean = new MemberUnreadBean();
                    bean.setUnreadBean(result.members.read.get(i));
                    bean.hasread = true;
                    members.add(bean);
                }

                for (int i = 0; i < unreadLen; i++) {
                    MemberUnreadBean bean = new MemberUnreadBean();
                    bean.setUnreadBean(result.members.unread.get(i));
                    bean.hasread = false;
                    members.add(bean);
                }
                remindButton.setText(String.format(getString(R.string.remind_count), unreadLen));
                // With nobody unread there is no one to remind, so the button is disabled.
                if (unreadLen == 0) {
                    remindButton.setEnabled(false);
                } else {
                    remindButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * A single callback instance receives the responses to both the unread request and the remind
     * request.
     */
    private HttpCallback responseListener = new RemindResponseListener();

    /**
     * Counts remind taps during this screen's lifetime; it is never reset.
     */
    private int remindClickCount = 0;//提醒点击是次数

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.rel_add:
            case R.id.text_remind:
                // This check counts read and unread rows alike; the rel_add view is not disabled
                // by setUnreadBean, so this size check is its only guard.
                if (members.size() > 0) {
                    remindClickCount++;

                    sendRemind();

                    try {
                        // An analytics event is logged on each remind tap, carrying kidId under
                        // the "kid" key.
                        JSONObject contentdata = new JSONObject();
                        contentdata.put("kid", kidId);
                        UmengUtils.onEvent(this, getString(R.string.event_moment_detail_remind_parent_send), contentdata);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Equality fires the "send many" event once, on the second tap only; the third
                    // and later taps do not repeat it.
                    if (remindClickCount == 2) {
                        UmengUtils.onEvent(this, getString(R.string.event_moment_detail_remind_parent_send_many));
                    }
                }

                break;
        }
    }

    /**
     * Called only after a successful remind. The pattern keeps minute precision, and processBiz
     * shows this string the next time the screen opens for the same post.
     */
    private void saveRemindTime() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
        SharedPrefs.putString(remindTimeKey, sdf.format(dt));
    }

    /**
     * Sends the same two ids as the unread request; the result arrives in RemindResponseListener
     * under the remind type.
     */
    private void sendRemind() {
        RequestParams params = new RequestParams();
        params.put("timelineid", timelineId);
        params.put("checkinid", checkinId);
        RequestManager.getInstance().sendRequest(R.string.teacher_member_remind,
                params, responseListener);
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * getCount and getView read the activity's members list, so row order follows setUnreadBean:
     * read members first, then unread.
     */
    class MemberAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ArrayList<MemberUnreadBean> members;
        private Context context;

        public MemberAdapter(Context context, ArrayList<MemberUnreadBean> members) {
            this.context = context;
            this.members = members;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the views stored in their tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means the row's root layout parameters from the XML
                // are not applied against the list.
                view = inflater.inflate(R.layout.contact_list_item, null);
                viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.rel_list_item);
                viewHolder.avatarView = (ImageView) view.findViewById(R.id.img_avatar);
                viewHolder.nameView = (TextView) view.findViewById(R.id.text_name);
                viewHolder.phoneView = (TextView) view.findViewById(R.id.text_phone);
                viewHolder.stateView = (TextView) view.findViewById(R.id.text_state);
                viewHolder.divideView = (TextView) view.findViewById(R.id.text_divide);
                viewHolder.divideView2 = (TextView) view.findViewById(R.id.text_divide2);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            MemberUnreadBean bean = members.get(position);

            ImageLoader.display(context,bean.photo, viewHolder.avatarView);
            viewHolder.nameView.setText(bean.nick);
            // The phone field is always hidden on this screen; only the state label changes from
            // row to row.
            viewHolder.phoneView.setVisibility(View.GONE);
            if (!bean.hasread) {
                // 添加文本显示当前未读状态
                viewHolder.stateView.setText(R.string.remind_not_seen);
                viewHolder.stateView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.stateView.setVisibility(View.GONE);
            }
            // Every row hides the first divider and shows the second, so recycled rows always end
            // up with the same divider setup.
            viewHolder.divideView.setVisibility(View.GONE);
            viewHolder.divideView2.setVisibility(View.VISIBLE);

            /**
             * 点击 用户头像进入到用户个人主页
             */
            bindClickListeners(viewHolder, bean);

            return view;
        }

        /**
         * New listeners are attached on every getView call, so a recycled row always opens the
         * member it currently shows, not the one it was first built for.
         */
        private void bindClickListeners(ViewHolder viewHolder, final MemberUnreadBean bean) {
            viewHolder.avatarView.setOnClickListener(new OnAvatarClickListener(bean));

            viewHolder.itemLayout.setOnClickListener(new OnItemClickListener(bean));
        }

        /**
         * Passes the member's id, name, photo, IM id and member type, plus the check-in id and the
         * class id and name that this activity received in its own intent.
         */
        private void startMemberHome(final MemberUnreadBean bean) {
            if (bean != null) {
                Intent intent = new Intent(context, UserHomeShowAty.class);
                intent.putExtra("targetid", bean.memberid);
                intent.putExtra("checkinid", checkinId);
                intent.putExtra("showName", bean.nick);
                intent.putExtra("showIconUrl", bean.photo);
                intent.putExtra("intent_imid", bean.imid);
                intent.putExtra("intent_mtype", bean.mtype);
                intent.putExtra("classid", getIntent().getStringExtra("classid"));
                intent.putExtra("classname", getIntent().getStringExtra("classname"));
                IntentUtils.start(context, intent);
            }
        }

        /**
         * Caches a row's child views in the row tag so that getView does not look them up again.
         */
        class ViewHolder {
            public RelativeLayout itemLayout;
            public ImageView avatarView;
            public TextView nameView;
            public TextView phoneView;
            public TextView stateView;
            public TextView divideView, divideView2;
        }

        /**
         * The avatar and the whole row lead to the same member page; both listeners call
         * startMemberHome with the bean they captured.
         */
        class OnAvatarClickListener implements View.OnClickListener {
            private MemberUnreadBean bean;

            OnAvatarClickListener(MemberUnreadBean bean) {
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                startMemberHome(bean);
            }
        }

        class OnItemClickListener implements View.OnClickListener {
            private MemberUnreadBean bean;

            OnItemClickListener(MemberUnreadBean bean) {
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                startMemberHome(bean);
            }
        }
    }

}
