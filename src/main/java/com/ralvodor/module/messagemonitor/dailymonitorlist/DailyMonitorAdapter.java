/*
 * Binds daily message-monitor items into list rows that show sender, group, time, avatar, a revoke
 * label and the message text. It handles two row actions: expanding or collapsing long text, and
 * dialing the sender after a confirmation. ellipsizeContent cuts collapsed text to about two lines
 * by measuring the TextView's Layout, so it only works after layout; onBindHolder defers it with
 * post when no layout exists yet. Expanded state lives on each bean as isExpanded, not on the row
 * views. Click handlers find their row through tags set at bind time.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import pull.adapter.BaseRecyclerAdapter;

public class DailyMonitorAdapter extends BaseRecyclerAdapter<DailyMessageMonitorBean.ItemsBean> implements View.OnClickListener {
    interface EmployeeSelectListener {
        void onEmployeeSelected(EmployeeListBean.EmployeeItemBean item);
    }

    private boolean expandable;
    /**
     * Formats sendTime, passed to new Date as milliseconds, as two-digit month and day followed by
     * 24-hour time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM.dd HH:mm");
    /**
     * Set in onAttachedToRecyclerView and null until then; onClick checks it before scrolling.
     */
    private RecyclerView recyclerView;
    private EmployeeSelectListener listener;
    /**
     * Two spaces are appended to every measured text. The cut in ellipsizeContent subtracts their
     * length before adding the three-character ellipsis.
     */
    private String separator = "  ";
    private String ellipsis = "...";

    public DailyMonitorAdapter(Context context) {
        super(context);
    }

    public DailyMonitorAdapter(Context context, EmployeeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public BaseRecyclerAdapter.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bm_messagemonitor_layout_daily_monitor_item, parent, false);
        return new BaseRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseRecyclerAdapter.ViewHolder holder, final int position) {
        final DailyMessageMonitorBean.ItemsBean bean = getItem(position);
        final ViewHelper h = ViewHelper.from(holder.itemView)
                .setText(R.id.tv_name, bean.senderName)
                .setText(R.id.tv_class, "来自" + bean.groupName)
                .setText(R.id.tv_time, timeFormat.format(new Date(bean.sendTime)))
                .setVisible(R.id.tv_withdraw, bean.isRevoke())
                .setTextRes(R.id.tv_withdraw, R.string.bm_daily_monitor_revoke);
        ImageView imageView = h.getView(R.id.iv_avatar);
        ImageLoadHelper.loadImage(context, R.drawable.head_default, R.drawable.head_default, bean.senderPhoto, imageView);

        final TextView textView = h.getView(R.id.tv_content);
        // With no Layout, every line count reads as zero, so the measurement is posted to run
        // after the next layout pass. A recycled view that already has a Layout is measured at
        // once.
        if (textView.getLayout() == null) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    boolean expandable = ellipsizeContent(textView, bean);
                    h.setVisible(R.id.iv_expand, expandable);
                    h.setVisible(R.id.view_expand, expandable);
                }
            });
        } else {
            boolean expandable = ellipsizeContent(textView, bean);
            h.setVisible(R.id.iv_expand, expandable);
            h.setVisible(R.id.view_expand, expandable);
        }
        // view_expand carries the ViewHelper under tv_tag and the position under iv_item, while
        // img_call carries only the position. Both clicks come back to this adapter's onClick.
        h.setTag(R.id.view_expand, R.id.tv_tag, h)
                .setTag(R.id.view_expand, R.id.iv_item, position)
                .setOnClickListener(R.id.view_expand, this)
                .setTag(R.id.img_call, R.id.iv_item, position)
                .setOnClickListener(R.id.img_call, this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.view_expand) {
            final ViewHelper viewHolder = (ViewHelper) v.getTag(R.id.tv_tag);
            int position = (int) v.getTag(R.id.iv_item);
            DailyMessageMonitorBean.ItemsBean bean = getItem(position);
            // When an expanded row is about to collapse, the list scrolls to it first. The header
            // count is added to turn the item index into an adapter position.
            if (bean.isExpanded) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(position + getHeaderCount());
                }
            }
            bean.isExpanded = !bean.isExpanded;
            // Re-measures with the new state: expanded shows the full text, and collapsed cuts it
            // again if it is still expandable.
            ellipsizeContent(viewHolder.getView(R.id.tv_content), bean);
            RotateAnimation anim;
            if (bean.isExpanded) {
                // The arrow turns from 0 to 180 degrees on expand and back on collapse, around its
                // centre, over 200 ms. setFillAfter keeps the end angle after the animation stops.
                anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            anim.setDuration(200);
            anim.setFillAfter(true);
            viewHolder.getView(R.id.iv_expand).startAnimation(anim);
        } else if (viewId == R.id.img_call) {
            UmengUtils.onEvent(context, context.getString(R.string.bm_monitor_event_monitorlist_contact));
            int itemPostion = (int) v.getTag(R.id.iv_item);
            final DailyMessageMonitorBean.ItemsBean bean = getItem(itemPostion);
            new ConfirmDialog(context, DialogConfirmBean.build().setmContent("确认拨打电话" + bean.mobile + "吗？").setmOnClickBtn(new DialogClickListener() {
                @Override
                public void onClick(View view, int type) {
                    // Only a click type of 1 opens the dialer. ACTION_DIAL shows the number
                    // without placing the call, and a failure to start it is only logged.
                    if (type == 1) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.mobile)));
                        } catch (Exception e) {
                            LogUtil.d("", e);
                        }
                    }
                }
            })).show();
        }
    }

    /**
     * Sets the full text plus the separator, then reads the resulting Layout. getLineEnd gives
     * character offsets, so firstWidth and secondWidth count characters up to the end of lines one
     * and two, not pixels.
     */
    private boolean ellipsizeContent(TextView textView, DailyMessageMonitorBean.ItemsBean bean) {
        ExpressionUtil.getInstance(context).setExpressionText(textView, new SpannableStringBuilder(bean.getSpan()).append(separator));
        int lineCount = 0;
        int firstWidth = 0;
        int secondWidth = 0;
        final Layout layout = textView.getLayout();
        // A null layout leaves every count at 0, so the item is reported as not expandable and
        // keeps its full text.
        if (layout != null) {
            lineCount = layout.getLineCount();
            if (lineCount > 0) {
                firstWidth = layout.getLineEnd(0);
            }
            if (lineCount > 1) {
                secondWidth = layout.getLineEnd(1);
            }
        }
        // Expandable means more than two lines, or exactly two where the second holds at least
        // firstWidth - 4 characters. Example: lines ending at 20 and 37 give 17 >= 16, so the row
        // is expandable; ends at 20 and 30 give 10, so it is not.
        boolean expandable = lineCount > 2 ||
                lineCount == 2 && secondWidth - firstWidth >= firstWidth - 4;
        if (!bean.isExpanded && expandable) {
            // The cut keeps secondWidth minus the two separator characters. Lines ending at 20 and
            // 37 keep 35 characters and add "...". The method returns expandable whether or not
            // the text was cut.
            SpannableStringBuilder builder = new SpannableStringBuilder(bean.getSpan(), 0, secondWidth - separator.length())
                    .append(ellipsis);
            ExpressionUtil.getInstance(context).setExpressionText(textView, builder);
        }
        return expandable;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the list so onClick can scroll to a row that is collapsing.
        this.recyclerView = recyclerView;
    }
}
