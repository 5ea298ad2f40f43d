/*
 * Shows a live-programme card with a cover image, title, view count, status and a countdown to the
 * start time. setProgramme stops any running countdown, then hides the view when there is no
 * programme bean or calls bindProgramme. bindProgramme fills the child views, sets the view height
 * from a 16:9 content area plus room for the text rows, and picks one of three countdown states: a
 * waiting message, a per-second countdown, or no countdown. countDownRunnable reposts itself every
 * second until the start time passes, then shows the waiting message. Tapping the cover opens the
 * event link when one is set.
 */
package com.ralvodor.module.live.stream.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.sharelibrary.event.ShareResultEvent;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.lantemex.ImageLoadHelper;

import java.util.Locale;

public class LiveDisplayView extends RelativeLayout {

    private ShareResultEvent programme;

    private ImageView coverImage;
    private TextView titleText, statusText, countDownText, countDownTitleText;
    private TextView viewCountText;

    private int contentWidth, contentHeight;

    /**
     * Each tick splits the remaining seconds into days, hours, minutes and seconds. Example: 90061
     * s gives 1 day, leaving 3661 s, which gives 1 hour, leaving 61 s, which gives 1 minute and 1
     * second, shown as "1天1小时1分钟1秒". The runnable then reposts itself one second later.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // setProgramme posts this only after confirming programmeBean is set, and it removes
            // earlier posts before rebinding.
            if (programme == null) return;
            long mill = programme.programmeBean.startTimeStamp;
            countDownText.setVisibility(VISIBLE);
            // startTimeStamp is compared with currentTimeMillis, so it is in milliseconds. The
            // division truncates, so any time less than a second away counts as zero and shows the
            // waiting message, which ends the repost cycle.
            long targetSeconds = (mill - System.currentTimeMillis()) / 1000;
            if (targetSeconds <= 0) {
                showWaitingForTeacher();
                return;
            }
            // The size is reset here because showWaitingForTeacher sets it to 20.
            countDownText.setTextSize(14);
            countDownTitleText.setVisibility(VISIBLE);
            int days = (int) (targetSeconds / (60 * 60 * 24));
            targetSeconds = targetSeconds - days * 24 * 60 * 60;
            int hour = (int) targetSeconds / 60 / 60;
            targetSeconds = targetSeconds - hour * 60 * 60;
            int minuter = (int) targetSeconds / 60;
            targetSeconds = targetSeconds - minuter * 60;
            SpannableStringBuilder sb = new SpannableStringBuilder();
            appendSpanText(sb, "%d天", days);
            appendSpanText(sb, "%d小时", hour);
            appendSpanText(sb, "%d分钟", minuter);
            appendSpanText(sb, "%d秒", (int) targetSeconds);
            if (countDownText != null) countDownText.setText(sb);
            postDelayed(this, 1000);
        }

        // Only the number at the start of each segment is enlarged to 31dip. The span covers as
        // many characters as the number has digits, so for 12 the span is "12" in "12小时".
        private SpannableString appendSpanText(SpannableStringBuilder sb, String text, int arg) {
            SpannableString span = new SpannableString(String.format(text, arg));
            span.setSpan(new AbsoluteSizeSpan(31, true), 0, String.valueOf(arg).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.append(span);
            return span;
        }
    };

    public LiveDisplayView(Context context) {
        super(context);
        initViews();
    }

    public LiveDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.bm_live_stream_layout_diaplay,
                this);
        coverImage = (ImageView) findViewById(R.id.view_live_stream_image);
        viewCountText = (TextView) findViewById(R.id.view_live_stream_views);
        titleText = (TextView) findViewById(R.id.view_live_stream_title);
        statusText = (TextView) findViewById(R.id.view_live_stream_status);
        countDownText = (TextView) findViewById(R.id.view_live_stream_count_down);
        countDownTitleText = (TextView) findViewById(R.id.view_live_stream_count_down_title);
        // Using the smaller screen dimension keeps the card size the same in either orientation.
        // Example: 1080px at density 3 gives 1080 - 90 = 990 wide and 990 * 9 / 16 = 556 high.
        contentWidth = Math.min(DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context)) - DensityUtils.dp2px(context, 30f);
        contentHeight = contentWidth * 9 / 16;
    }

    public void setProgramme(ShareResultEvent programme) {
        this.programme = programme;
        // The old runnable is removed first so it stops ticking for the previous programme.
        removeCountDown();
        if (this.programme == null || this.programme.programmeBean == null) {
            setVisibility(GONE);
        } else {
            bindProgramme(programme);
        }
    }

    private void removeCountDown() {
        removeCallbacks(countDownRunnable);
    }

    private void bindProgramme(final ShareResultEvent event) {
        final Context context = getContext();
        final LiveProgrammeBean bean = event.programmeBean;
        setVisibility(VISIBLE);
        boolean isValid = bean.programmeId != 0;
        // A programme with a non-zero id gets 60dp extra for the title and view-count rows;
        // otherwise it gets 15dp.
        int height = isValid ? contentHeight + DensityUtils.dp2px(context, 60f) : contentHeight + DensityUtils.dp2px(context, 15f);
        int titleLength = 0;
        if (isValid) {
            viewCountText.setVisibility(VISIBLE);
            viewCountText.setText(String.format(Locale.CHINA, "观看数：%d", bean.pv));
            if (!TextUtils.isEmpty(bean.programmeName)) {
                titleText.setVisibility(VISIBLE);
                titleText.setText(bean.programmeName);
                titleLength = bean.programmeName.length();
            } else {
                titleText.setVisibility(GONE);
                titleText.setText(bean.programmeName);
            }
        } else {
            viewCountText.setVisibility(GONE);
            titleText.setVisibility(GONE);
        }
        if (titleLength > 0) {
            TextPaint paint = this.titleText.getPaint();
            float titleWidth = paint.measureText(bean.programmeName);
            // A title wider than contentWidth, measured with the title's own paint, is assumed to
            // wrap and gets another 15dp.
            if (titleWidth > contentWidth) height += DensityUtils.dp2px(context, 15f);
        }
        // getLayoutParams must already be non-null here. New params are set only when the height
        // changes, so repeated binds at the same size do not request another layout.
        if (getLayoutParams().height != height)
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        String statueText = bean.getStatusString();
        if (TextUtils.isEmpty(statueText)) {
            statusText.setVisibility(GONE);
        } else {
            statusText.setVisibility(VISIBLE);
            statusText.setText(statueText);
        }
        // This runs after the view count was made visible above, so booking and waiting states
        // hide it in every case.
        if (bean.isBookingOrWaiting()) viewCountText.setVisibility(GONE);
        ImageLoadHelper.loadWithResources(context, R.drawable.icon_live_stream_default, R.drawable.icon_live_stream_default,
                bean.picUrl, coverImage);
        if (event.isWaitingForTeacher()) {
            showWaitingForTeacher();
        } else if (event.isLiving()) {
            post(countDownRunnable);
        } else {
            countDownText.setVisibility(GONE);
            countDownTitleText.setVisibility(GONE);
        }
        // A null listener when the link is empty also clears any listener set by an earlier bind.
        coverImage.setOnClickListener(TextUtils.isEmpty(event.link) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(context, event.link);
                UmengUtils.trackEvent(context, R.string.event_Tv);
            }
        });
    }

    /**
     * Nothing is reposted here, so reaching this method ends the countdown cycle.
     */
    private void showWaitingForTeacher() {
        countDownText.setText("等待老师开播中...");
        countDownText.setTextSize(20);
        countDownText.setVisibility(VISIBLE);
        countDownTitleText.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
