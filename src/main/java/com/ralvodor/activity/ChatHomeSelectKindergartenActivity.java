/*
 * Shows a list the user picks from to forward content or start a chat, with behaviour set by the
 * "selectMode" intent extra. processBiz picks one of three click listeners and seeds the shared
 * items list with a placeholder row. In mode 2 it then requests a teacher list over HTTP;
 * otherwise it starts loading kindergartens. In mode 2, TeacherListCallback parses the response
 * and fillTeacherList rebuilds items as ChatUser rows, and a click opens a chat. In the other
 * modes a click reads kindergartenData at the same position and opens a class picker (mode 1) or a
 * teacher list (any other value), passing the incoming forward extras on.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.adapter.ContactAdapter2;
import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.event.CloseEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.TeacherGltListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;

import easemob.ext.activity.ChattingActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatHomeSelectKindergartenActivity extends FrameBaseActivity {

    /**
     * 选择模式，决定列表项点击后的行为
     */
    private int selectMode = 0;

    /**
     * Read by the two kindergarten click listeners, which ignore clicks while it or its
     * kindergartens list is null.
     */
    private KindergartenParseBean kindergartenData;
    /**
     * Holds the last parsed teacher list response in mode 2; it is set just before fillTeacherList
     * reads it.
     */
    private TeacherGltListParseBean teacherListData;

    private View leftButton;
    private TextView titleView;
    private RefreshListView listView;

    /**
     * Rows backing the adapter: the placeholder Bean, or ChatUser entries in mode 2. The adapter
     * is built with this same list object, and every change here is followed by
     * notifyDataSetChanged.
     */
    private List<Object> items = new ArrayList<>();
    private ContactAdapter2.ItemClickListener itemClickListener;

    private ContactAdapter2 adapter;
    /**
     * Placeholder row, shown from startup until data arrives and again when the teacher list comes
     * back empty.
     */
    private Bean emptyBean;

    private HttpCallback teacherListCallback = new TeacherListCallback();

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_chathome_select);
    }

    @Override
    public void findViewById() {
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.list_view);
        // The list is static: neither pull gesture triggers loading.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        leftButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.chathome_select_kind);
    }

    @Override
    public void setListener() {
        leftButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        // A missing extra gives 0, which falls to the default branch. Example: selectMode 1 opens
        // classes, 2 loads the teacher list, and 0 or 7 open the teacher picker.
        selectMode = getIntent().getIntExtra("selectMode", 0);
        switch (selectMode) {
            case 1:
                itemClickListener = new ClassSelectClickListener();
                break;
            case 2:
                itemClickListener = new ChatUserClickListener();
                break;
            default:
                itemClickListener = new TeacherSelectClickListener();
                break;
        }
        // The listener must be chosen before the adapter is built, since the adapter receives it
        // at construction.
        emptyBean = new Bean(1, getString(R.string.empty_text));
        items.add(emptyBean);
        adapter = new ContactAdapter2(this, items, itemClickListener);
        listView.setAdapter(adapter);

        if (selectMode == 2) {
            titleView.setText(R.string.select_manage_contact);
            // The request id doubles as the callback tag; TeacherListCallback.onSuccess acts only
            // when the tag matches this same string resource id.
            RequestParams params = new RequestParams(true);
            RequestManager.getInstance().request(R.string.teacher_user_glt_list, params, teacherListCallback);
        } else {
            loadKindergartens();
        }

    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes this screen whenever a CloseEvent is delivered to it.
     */
    public void onEvent(CloseEvent event) {
        finish();
    }

    private void loadKindergartens() {
        new LoadKindergartenTask(this).execute();
    }

    private void fillTeacherList(TeacherGltListParseBean parseBean) {
        // A null parse or a nonzero errcode leaves the list untouched, so the placeholder row
        // stays visible.
        if (parseBean == null || parseBean.errcode != 0) {
            return;
        }
        items.clear();
        List<TeacherGltListParseBean.GltListBean> list = parseBean.getGlt_list();
        if (list == null || list.isEmpty()) {
            items.add(emptyBean);
        } else {
            for (TeacherGltListParseBean.GltListBean temp : list) {
                // Each response entry becomes a ChatUser; the numeric id is stored as a string
                // member id.
                ChatUser temp1 = new ChatUser();
                temp1.setImid(temp.getImid());
                temp1.setNick(temp.getName());
                temp1.setPhoto(temp.getPhoto());
                temp1.setMemberid(String.valueOf(temp.getId()));
                items.add(temp1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class ChatUserClickListener implements ContactAdapter2.ItemClickListener {

        public ChatUserClickListener() {
            super();
        }

        @Override
        public void onItemClick(int position) {
            // In mode 2 the rows are the ChatUser objects built by fillTeacherList, looked up by
            // the same position.
            ChatUser temp = (ChatUser) items.get(position);
            Intent intent = new Intent(ChatHomeSelectKindergartenActivity.this, ChattingActivity.class);
            intent.putExtra("targetid", temp.getUserId());
            intent.putExtra("userId", temp.getImid());
            intent.putExtra("showName", temp.getNick());
            intent.putExtra("toAvatar", temp.getPhoto());
            // The forward payload and the H5 flag are copied from this screen's intent; the flag
            // defaults to false when absent.
            intent.putExtra(IntentKeys.FORWARD_DATA, getIntent().getSerializableExtra(IntentKeys.FORWARD_DATA));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT",
                    getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            startActivity(intent);
        }
    }

    private class ClassSelectClickListener implements ContactAdapter2.ItemClickListener {

        public ClassSelectClickListener() {
            super();
        }

        @Override
        public void onItemClick(int position) {
            if (kindergartenData == null || kindergartenData.kindergartens == null) {
                return;
            }
            // The position indexes kindergartenData.kindergartens directly, so list rows must be
            // in the same order as that list.
            KindergartenParseBean.Kindergarten temp = kindergartenData.kindergartens.get(position);
            // selectType 1 marks the class path and the teacher path sets 0; it is set before the
            // next screen starts.
            ActionTracker.getInstance().selectType = 1;

            Intent intent = new Intent(ChatHomeSelectKindergartenActivity.this,
                    ChatHomeSelectClassActivity.class);
            intent.putExtra("Kindergarten", temp);
            // These are the same forward extras as on the chat path, passed on to the class
            // picker.
            intent.putExtra(IntentKeys.FORWARD_DATA, getIntent().getSerializableExtra(IntentKeys.FORWARD_DATA));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT",
                    getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            startActivity(intent);

            // The tracking event is sent only on this class path, after the launch.
            ActionTracker.getInstance().trackEvent(ChatHomeSelectKindergartenActivity.this, 5);
        }
    }

    private class TeacherSelectClickListener implements ContactAdapter2.ItemClickListener {

        public TeacherSelectClickListener() {
            super();
        }

        @Override
        public void onItemClick(int position) {
            if (kindergartenData == null || kindergartenData.kindergartens == null) {
                return;
            }
            KindergartenParseBean.Kindergarten temp = kindergartenData.kindergartens.get(position);
            ActionTracker.getInstance().selectType = 0;
            Intent intent = new Intent(ChatHomeSelectKindergartenActivity.this, AddFromTeacherListAty.class);
            // Ids are passed as strings via String.valueOf, along with FROM_TYPE 6 and the
            // kindergarten name.
            intent.putExtra("kindergartenid", String.valueOf(temp.kindergartenid));
            intent.putExtra("checkinid", String.valueOf(temp.checkinid));
            intent.putExtra(IntentKeys.FROM_TYPE, 6);
            intent.putExtra(IntentKeys.FORWARD_DATA, getIntent().getSerializableExtra(IntentKeys.FORWARD_DATA));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT",
                    getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            intent.putExtra(IntentKeys.KINDERGARTEN_NAME, temp.kindergartenname);
            startActivity(intent);
        }
    }

    private class TeacherListCallback extends HttpCallback {

        @Override
        public void onSuccess(int tag, String msg) {
            // Responses with any other tag are ignored.
            if (tag == R.string.teacher_user_glt_list) {
                teacherListData = JsonUtils.fromJson(msg, TeacherGltListParseBean.class);
                fillTeacherList(teacherListData);
            }
        }

        /**
         * Failures are dropped, so the placeholder row remains.
         */
        @Override
        public void onFailure(int tag, Throwable t) {
        }
    }
}
