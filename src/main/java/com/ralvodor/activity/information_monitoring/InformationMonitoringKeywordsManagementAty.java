/*
 * Lets the user remove keywords and send the edited list back through the event bus. It reads an
 * InformationMonitoringKeywordsEvent from the intent under "KEYWORDS_EVENT" and builds one tag
 * view per keyword inside an AutoLinefeedView. Each delete control removes its keyword from the
 * event's list and its tag from the container. Confirm posts the event with type 2 and closes,
 * while cancel closes without posting.
 */
package com.ralvodor.activity.information_monitoring;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.AutoLinefeedView;

import java.util.ArrayList;

/**
 * 关键词管理
 */
public class InformationMonitoringKeywordsManagementAty extends FrameBaseActivity {
    private TextView titleText;
    private TextView leftCancelButton;
    private Button commitButton;
    private AutoLinefeedView tagContainer;

    private InformationMonitoringKeywordsEvent keywordsEvent;
    /**
     * Same list object as keywordsEvent.keywordsList, so removals here are part of the event
     * posted on confirm.
     */
    private ArrayList<InformationMonitoringKeywordsEvent.Keywords> keywordsList;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_keywords_management);
    }

    /**
     * The annotation matches LayoutTransition.enableTransitionType, which needs Jelly Bean.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.information_monitoring_management);
        leftCancelButton = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelButton.setVisibility(View.VISIBLE);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.btn_ok);
        commitButton.setVisibility(View.VISIBLE);

        tagContainer = (AutoLinefeedView) findViewById(R.id.tag_container);
        // 12 dp, converted to pixels, is used as both the horizontal and vertical gap between
        // tags.
        int padding = DensityUtils.dip2px(this, 12.0F);
        tagContainer.setSpacing(padding, padding);
        LayoutTransition mTransitioner = new LayoutTransition();
        // CHANGING animates the remaining tags as they move into the space left by a removed one.
        mTransitioner.enableTransitionType(LayoutTransition.CHANGING);
        tagContainer.setLayoutTransition(mTransitioner);
    }

    @Override
    public void setListener() {
        commitButton.setOnClickListener(this);
        leftCancelButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        keywordsEvent = getIntent().getParcelableExtra("KEYWORDS_EVENT");
        // Needs the "KEYWORDS_EVENT" extra, since its list is read right away.
        keywordsList = keywordsEvent.keywordsList;
        int length = keywordsList.size();
        for (int i = 0; i < length; i++) {
            View item = View.inflate(this, R.layout.layout_keywords_tag_del, null);
            Button keywordsBtn = (Button) item.findViewById(R.id.btn_keywords);
            View delLayout = item.findViewById(R.id.btn_keywords_del);

            // The keyword button is display only. Deletion goes through the separate delete
            // control.
            keywordsBtn.setClickable(false);
            keywordsBtn.setText(keywordsList.get(i).text);
            // The Keywords object goes on the button and the whole tag view goes on the delete
            // control, so a delete click can find both.
            keywordsBtn.setTag(keywordsList.get(i));
            delLayout.setTag(item);
            delLayout.setOnClickListener(this);

            tagContainer.addView(item);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_left_cancel:
                finish();
                break;

            case R.id.btn_commit:
                // Type 2 marks the event as the full edited list, as opposed to the single
                // addition (type 1) that the add screen posts.
                keywordsEvent.type = 2;
                EventBus.post(keywordsEvent);
                finish();
                break;

            case R.id.btn_keywords_del:
                View v  = (View) view.getTag();
                View keywordsBtn = v.findViewById(R.id.btn_keywords);
                // ArrayList.remove(Object) drops the first element equal to the tagged Keywords
                // object. That is the entry the tag came from unless an earlier entry compares
                // equal to it.
                keywordsList.remove(keywordsBtn.getTag());
                tagContainer.removeView(v);
                break;
        }
    }
}
