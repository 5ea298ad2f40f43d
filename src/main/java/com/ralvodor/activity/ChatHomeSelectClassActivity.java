/*
 * Lets the user pick one class of a kindergarten passed in the intent, then opens
 * AddFromClassListAty for that class to add friends from it. The class names go into a list shared
 * with a ContactAdapter2. When there is no kindergarten or no classes, the list holds a single
 * empty-message Bean instead. A kindergarten with exactly one class skips the choice: that class
 * is opened and this screen finishes at once. The forward extras of this screen's intent are
 * passed on to the next screen.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.adapter.ContactAdapter2;
import com.ralvodor.bean.Bean;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.event.CloseEvent;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.KindergartenParseBean.Class_;
import com.ralvodor.parseBean.KindergartenParseBean.Kindergarten;
import com.ralvodor.teacher.R;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从通讯录列表,添加好友
 */
public class ChatHomeSelectClassActivity extends FrameBaseActivity {

    private RefreshListView listView;
    private View backButton;
    private TextView titleText;
    private ContactAdapter2 adapter;
    private ContactAdapter2.ItemClickListener adapterListener;

    private Bean emptyBean;
    /**
     * The adapter shares this list; populateClasses clears and refills it, then notifies the
     * adapter.
     */
    private List<Object> items = new ArrayList<Object>();
    private Kindergarten kindergarten;

    @Override
    public void loadLayout() {
        if($blinject!=null){
            $blinject.ralvodor$inject("loadLayout.()V",this);return;
        };
        setContentView(R.layout.activity_chathome_select);
    }

    @Override
    public void findViewById() {
        if($blinject!=null){
            $blinject.ralvodor$inject("findViewById.()V",this);return;
        };
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.list_view);
        // Neither paging nor pull-to-refresh is used; the list is built once from the intent.
        listView.setLoadMoreEnabled(false);
        listView.setRefreshEnabled(false);

        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.chathome_select_class);
    }

    @Override
    public void setListener() {
        if($blinject!=null){
            $blinject.ralvodor$inject("setListener.()V",this);return;
        };
        backButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        if($blinject!=null){
            $blinject.ralvodor$inject("processBiz.()V",this);return;
        };
        emptyBean = new Bean(1, getString(R.string.empty_text));

        // The empty item shows first, and populateClasses replaces it once the kindergarten is
        // read.
        items.add(emptyBean);
        kindergarten = (Kindergarten) getIntent().getSerializableExtra("Kindergarten");
        // The listener must exist before populateClasses runs, because the single-class shortcut
        // calls it directly.
        adapterListener = new ClassClickListener();
        adapter = new ContactAdapter2(this, items, adapterListener);
        listView.setAdapter(adapter);
        populateClasses();
    }

    @Override
    public void refresh(Object... params) {
        if($blinject!=null){
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V",this,params);return;
        };
    }

    @Override
    public void onClick(View v) {
        if($blinject!=null){
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V",this,v);return;
        };
        if (v.getId() == R.id.navi_bar_leftbtn) {
            finish();
        }

    }

    /**
     * Closes this screen whenever a CloseEvent is delivered.
     */
    public void onEvent(CloseEvent c) {
        if($blinject!=null){
            $blinject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/c;)V",this,c);return;
        };
        finish();
    }

    private class ClassClickListener implements ContactAdapter2.ItemClickListener {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onItemClick(int position) {
            if($blinject!=null){
                $blinject.ralvodor$inject("a.(I)V",this,position);return;
            };
            // Positions map straight to indexes in kindergarten.classes, because the class names
            // are added to the list in that same order.
            if (kindergarten == null)
                return;
            if (kindergarten.classes == null)
                return;
            Class_ class_ = kindergarten.classes.get(position);

            Intent intent = new Intent(ChatHomeSelectClassActivity.this, AddFromClassListAty.class);
            // Both ids are sent as strings made with String.valueOf.
            intent.putExtra("checkinid", String.valueOf(class_.checkinid));
            intent.putExtra("kindergartenid", String.valueOf(kindergarten.kindergartenid));
            // The forward data and flag are passed through from this screen's intent unchanged.
            // The flag defaults to false when absent.
            intent.putExtra(IntentKeys.FORWARD_DATA, getIntent().getSerializableExtra(IntentKeys.FORWARD_DATA));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            intent.putExtra(IntentKeys.EXTRA_CLASS_NAME, class_.classname);
            startActivity(intent);
        }

    }

    private void populateClasses() {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.()V",this);return;
        };
        items.clear();
        // A missing kindergarten, a null class list and an empty class list all end in the single
        // empty-message item.
        if (kindergarten == null || kindergarten.classes == null || kindergarten.classes.isEmpty()) {
            items.add(emptyBean);
        } else {
            int size = kindergarten.classes.size();
            // a single class needs no choice: open it directly
            if (size == 1 && adapterListener != null) {
                // The class is chosen by calling the listener with position 0, which starts
                // AddFromClassListAty. Finishing right after takes this screen off the back stack,
                // and the return skips the adapter refresh.
                adapterListener.onItemClick(0);
                finish();
                return;
            }

            for (int i = 0; i < size; i++) {
                Class_ class_ = kindergarten.classes.get(i);
                items.add(class_.classname);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public static volatile BLRalvoDorInject $blinject;
    public static Kindergarten getKindergarten(ChatHomeSelectClassActivity activity){
        if($blinject!=null){
            return (Kindergarten)$blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/ChatHomeSelectClassActivity;)Lcom/ralvodor/parseBean/KindergartenParseBean$Kindergarten;",activity);
        };
        return activity.kindergarten;
    }
}
