/*
 * Lists the classes of a kindergarten handed in as the "Kindergarten" extra and opens the class
 * contact list for the tapped class, passing along the map parameters and H5 forward flag this
 * screen was started with. Item i of the list is the name of classes.get(i), so a click position
 * indexes straight into the kindergarten's classes. With exactly one class, the list is skipped:
 * that class is opened and this screen closes. With no data, a single placeholder item is shown
 * instead.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.AddFromClassListAty;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Bean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatHomeSelectClassActivity extends FrameBaseActivity {
    private View backButton;
    private TextView titleText;
    private RefreshListView listView;

    private Bean emptyBean;
    private ChatSelectAdapter adapter;
    private KindergartenParseBean.Kindergarten kindergarten;
    private ChatSelectAdapter.ItemClickListener clickListener;
    /**
     * Shared with the adapter; it is cleared and refilled in place, and the adapter is then
     * notified.
     */
    private List<Object> items = new ArrayList<Object>();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chathome_select);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.list_view);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.chathome_select_class);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The placeholder is added before loading so the adapter never starts empty; loadClasses
        // clears it again when classes exist.
        emptyBean = new Bean(1, getString(R.string.empty_text));
        items.add(emptyBean);
        kindergarten = (KindergartenParseBean.Kindergarten) getIntent().getSerializableExtra("Kindergarten");
        clickListener = new ClassClickListener();
        adapter = new ChatSelectAdapter(this, items, clickListener);
        listView.setAdapter(adapter);

        loadClasses();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.navi_bar_leftbtn) {
            finish();
        }
    }

    /**
     * Closes this screen when a FinishEvent is delivered to it.
     */
    public void onEvent(FinishEvent event) {
        finish();
    }

    private void loadClasses() {
        items.clear();
        if (kindergarten == null || kindergarten.classes == null || kindergarten.classes.isEmpty()) {
            items.add(emptyBean);
        } else {
            int size = kindergarten.classes.size();
            // With one class, clickItem(0) starts the class screen and this activity finishes
            // before the adapter is refreshed. For example, a kindergarten with one class opens
            // AddFromClassListAty with that class's checkinid.
            if ((size == 1) && (clickListener != null)) {
                clickListener.clickItem(0);
                finish();
                return;
            } else {
                for (int i = 0; i < size; i++) {
                    KindergartenParseBean.Class_ c = kindergarten.classes.get(i);
                    items.add(c.classname);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(Object... params) {
    }

    private class ClassClickListener implements ChatSelectAdapter.ItemClickListener {
        @Override
        public void clickItem(int position) {
            // Guards only against missing data; the position is expected to be within the classes
            // list.
            if (kindergarten == null || kindergarten.classes == null) {
                return;
            }
            KindergartenParseBean.Class_ c = kindergarten.classes.get(position);
            Intent intent = new Intent(ChatHomeSelectClassActivity.this, AddFromClassListAty.class);
            // Both ids are sent as strings via String.valueOf.
            intent.putExtra("checkinid", String.valueOf(c.checkinid));
            intent.putExtra("kindergartenid", String.valueOf(kindergarten.kindergartenid));
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            intent.putExtra(AppConstants.TITLE_PARAM_KEY, c.classname);
            startActivity(intent);
        }
    }
}
