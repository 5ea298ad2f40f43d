/*
 * Screen listing the custom keywords from the "KEYWORDS_EVENT" intent extra as removable tags in a
 * wrapping container. Each tag's delete view carries the whole tag view as its tag, and the tag's
 * button carries its Keywords object. A delete click therefore removes that object from the
 * event's custom list and the tag from the container. Deletions change the event's list directly
 * but are reported only when commit sets eventState to 2 and posts the event; cancel closes
 * without posting. With no event or an empty custom list, only the empty view is shown.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.view.AutoLinefeedView;

import java.util.ArrayList;

/**
 * 关键词管理页面
 */
public class InformationMonitoringKeywordsManagementAty extends FrameBaseActivity {

    private TextView titleText;
    private TextView leftCancelText;
    private Button commitButton;
    private AutoLinefeedView tagContainer;
    /**
     * Same list object as keywordsEvent.customKeywords, so removals here change the event that
     * commit posts; it stays null when the empty state was shown.
     */
    private ArrayList<InformationMonitoringKeywordsEvent.Keywords> keywords;
    private TextView emptyView;

    private InformationMonitoringKeywordsEvent keywordsEvent;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_keywords_management);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        emptyView = (TextView) findViewById(R.id.emptyView);
        titleText.setText(R.string.information_monitoring_management);
        leftCancelText = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelText.setVisibility(View.VISIBLE);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.btn_ok);
        commitButton.setVisibility(View.VISIBLE);
        tagContainer = (AutoLinefeedView) findViewById(R.id.tag_container);

        // One 12 dip gap, converted to pixels, is passed for both spacing arguments.
        int grapValue = DensityUtils.dip2px(this, 12.0F);
        tagContainer.setSpacing(grapValue, grapValue);

        // CHANGING is off by default; enabling it animates the remaining tags shifting into place
        // after one is removed.
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        tagContainer.setLayoutTransition(transition);
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        leftCancelText.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        keywordsEvent = (InformationMonitoringKeywordsEvent) getIntent().getSerializableExtra("KEYWORDS_EVENT");

        // When there is no event, or ClickGuard.isEmpty reports the custom list empty, only the
        // empty view is made visible and no tags are built.
        if (keywordsEvent == null || ClickGuard.isEmpty(keywordsEvent.customKeywords)) {
            showEmpty();
            return;
        }

        keywords = keywordsEvent.customKeywords;
        final int count = keywords.size();
        for (int i=0; i < count; i++) {
            final View tagView = View.inflate(this, R.layout.layout_keywords_tag_del,null);
            final Button tagButton = (Button) tagView.findViewById(R.id.btn_keywords);
            final View tagDelView = tagView.findViewById(R.id.btn_keywords_del);

            // The button only displays the keyword; clicks are taken by the delete view.
            tagButton.setClickable(false);
            tagButton.setText(keywords.get(i).keyword);
            // onClick follows these two tags back from the clicked delete view: delete view to tag
            // view, then tag view's button to its Keywords object.
            tagButton.setTag(keywords.get(i));
            tagDelView.setTag(tagView);
            tagDelView.setOnClickListener(this);
            tagContainer.addView(tagView);
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_left_cancel:
                finish();
                break;
            case R.id.btn_keywords_del:
                final View tagView = (View) v.getTag();
                final InformationMonitoringKeywordsEvent.Keywords key = (InformationMonitoringKeywordsEvent.Keywords) tagView.findViewById(R.id.btn_keywords).getTag();

                // remove(Object) drops the first element equal to key, using Keywords.equals.
                keywords.remove(key);
                tagContainer.removeView(tagView);
                break;
            case R.id.btn_commit:
                // State 2 marks the event as a confirmed edit of the custom list. With no event
                // nothing is posted, but the screen still closes.
                if (keywordsEvent != null) {
                    keywordsEvent.eventState = 2;
                    EventBus.post(keywordsEvent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }
}
