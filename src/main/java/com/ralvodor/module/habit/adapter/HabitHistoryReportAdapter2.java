/*
 * Shows a ranked list of report entries. Each row gets a medal picture chosen from the entry's
 * medal code, a head photo, the name and a formatted done-count. getView inflates a row or reuses
 * one with its tagged holder, then bindItem fills it. The final row swaps its top line for a
 * bottom line and the footer text. Head photos load asynchronously, and when the photo for the
 * final position finishes or fails, the callback's onLastItemLoaded(true) tells the owner that the
 * last row's load has ended.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.module.habit.callback.HabitHistoryReportCallback;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadingListener;

import java.util.ArrayList;

public class HabitHistoryReportAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * The adapter keeps the list it was given rather than building its own, so the owner's list
     * drives getCount and must not be null.
     */
    private ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks> ranks;
    /**
     * Options passed to every head-photo load in loadHeadImage.
     */
    private ImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Told through onLastItemLoaded when the final row's head photo stops loading, whether it
     * succeeded or failed.
     */
    private HabitHistoryReportCallback listener;
    private ImageOptions headOptions;
    /**
     * Shown only under the final row, as the footer of the list.
     */
    private String bottomText = "";

    public HabitHistoryReportAdapter2(Context context, HabitHistoryReportCallback listener, ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks> ranks, String bottomText) {
        this.context = context;
        this.ranks = ranks;
        displayOptions = ImageOptionsProvider.getDisplayOptions(context);
        imageLoader = ImageLoader.getInstance();
        this.listener = listener;
        this.headOptions = ImageOptionsProvider.getHeadOptions();
        this.bottomText = bottomText;
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids shift when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HistoryDetailViewHolder holder;
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and cached in the holder.
        if (convertView == null) {
            holder = new HistoryDetailViewHolder();
            convertView = View.inflate(context, R.layout.layout_habit_history_report_detail_item, null);
            holder.medalView = (ImageView) convertView.findViewById(R.id.hhrt_detail_img_medal);
            holder.headView = (RoundedCornerImageView) convertView.findViewById(R.id.hhrt_detail_img_head);
            holder.contentView = (TextView) convertView.findViewById(R.id.hhrt_detail_tv_content);
            holder.sumView = (TextView) convertView.findViewById(R.id.hhrt_detail_tv_sum);
            holder.topLine = convertView.findViewById(R.id.hhrt_lineview);
            holder.bottomLine = convertView.findViewById(R.id.hhrt_lineview_bottom);
            holder.bottomTextView = (TextView) convertView.findViewById(R.id.hhrt_textview_bottom);
            // The tag lets a recycled row get its holder back without calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (HistoryDetailViewHolder) convertView.getTag();
        }

        bindItem(holder, position);
        return convertView;
    }

    /**
     * Fills one row from ranks at the given position. A null entry leaves the previous content in
     * place, but the divider and footer are still set.
     */
    private void bindItem(HistoryDetailViewHolder holder, final int position) {
        final HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks rank = ranks.get(position);
        if (rank != null) {
            // medal must not be null because equals is called on it. Codes "1", "2" and "3" pick
            // gold, silver and copper; any other code clears the image so a recycled row doesn't
            // keep an old medal.
            if (rank.medal.equals("1")) {
                ImageLoadHelper.loadWithResources(context, 0, 0, R.drawable.habithistory_detail_gold, holder.medalView);
            } else if (rank.medal.equals("2")) {
                ImageLoadHelper.loadWithResources(context, 0, 0, R.drawable.habithistory_detail_silver, holder.medalView);
            } else if (rank.medal.equals("3")) {
                ImageLoadHelper.loadWithResources(context, 0, 0, R.drawable.habithistory_detail_copper, holder.medalView);
            } else {
                holder.medalView.setImageDrawable(null);
            }
            // Passing the position lets the load listener tell whether this row is the last one.
            loadHeadImage(rank.photo, holder.headView, position);
            holder.contentView.setText(rank.name);
            holder.sumView.setText(context.getString(R.string.habit_history_detail_sumday, rank.done_count));
        }
        // With five ranks only position 4 passes. With a single rank, position 0 passes both
        // tests.
        if ((ranks.size() - 1 == position) || (ranks.size() == 1)) {
            // Every branch sets all three views, because a recycled row may come from the other
            // branch.
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomTextView.setVisibility(View.VISIBLE);
            holder.bottomTextView.setText(bottomText);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottomTextView.setVisibility(View.GONE);

        }
        // Logs every bind with the position, the list size and whether the row is last.
        LogUtil.e("habithistory", "listview--position-->" + position + "======>" + ranks.size() + "is----" + ((ranks.size() - 1 == position) ? true : false));
    }

    /**
     * The anonymous listener captures position, so a finished load reports the row that started
     * it. Start and cancel events are ignored.
     */
    private void loadHeadImage(String image, ImageView view, final int position) {
        imageLoader.displayImageWithOptionsAndListener(image, view,
                displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load also counts as finished, so the owner is not left waiting
                        // on a broken photo.
                        checkLastItem(position);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        checkLastItem(position);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    /**
     * This fires each time the final row is bound and its photo load ends, so onLastItemLoaded can
     * be called more than once, for example after scrolling back to the end.
     */
    private void checkLastItem(int position) {
        if ((ranks.size() - 1 == position) || (ranks.size() == 1)) {
            listener.onLastItemLoaded(true);
        }
    }

    private class HistoryDetailViewHolder{
        public ImageView medalView;
        public TextView contentView;
        public TextView sumView;
        public RoundedCornerImageView headView;
        public View topLine;
        public View bottomLine;
        public TextView bottomTextView;


    }
}
