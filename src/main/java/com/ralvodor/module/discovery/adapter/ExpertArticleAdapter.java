/*
 * Feeds a ListView with expert articles, choosing one of two row layouts. A row uses the picture
 * layout when its article's first thumbnail is non-empty, and the text layout otherwise. getView
 * creates or reuses a per-row ArticleViewHolder, and bindItem fills it with the title, author,
 * counts and avatar, plus the cover image for picture rows. The holder records its row position on
 * each bind, so a tap on the row opens the topic detail through the presenter for the article
 * currently shown.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.common.BaseListAdapter;
import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.module.discovery.presenter.ExpertDetailPresenter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExpertArticleAdapter extends BaseListAdapter {

    /**
     * getItemViewType only ever returns 0 or 1. Value 0 selects the layout without a picture and 1
     * the picture layout.
     */
    private static final int TYPE_TEXT_WITH_PIC = 0;
    private static final int TYPE_PIC = TYPE_TEXT_WITH_PIC + 1;
    private static final int TYPE_TEXT_ONLY = TYPE_PIC + 1;

    private Context context;
    private List<ExpertPersonalHomeBean.Article> articles;
    private ExpertDetailPresenter listener;
    private ImageLoader photoLoader;
    private ImageOptions avatarOptions;
    private ImageOptions thumbOptions;

    public ExpertArticleAdapter(Context context,
                                ExpertDetailPresenter listener, List<ExpertPersonalHomeBean.Article> fromJson) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it only show up after the
        // list redraws.
        this.articles = fromJson;
        this.listener = listener;
        photoLoader = ImageLoader.getInstance();
        avatarOptions = ImageOptionsProvider.getHeadOptions();
        thumbOptions = ImageOptionsProvider.getImageOptions();
    }

    @Override
    public int getItemViewType(int position) {
        ExpertPersonalHomeBean.Article article = articles.get(position);
        // A null entry is treated as type 0.
        if (article == null) {
            return TYPE_TEXT_WITH_PIC;
        }
        // Only the first thumbnail is checked: ["", "b.jpg"] still yields type 0, while ["a.jpg"]
        // yields TYPE_PIC.
        if (article.thumbnail == null || article.thumbnail.size() <= 0 || TextUtils.isEmpty(article.thumbnail
                .get(0))) {
            return TYPE_TEXT_WITH_PIC;
        } else {

            return TYPE_PIC;
        }
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        int viewType = getItemViewType(position);
        LogUtil.logInfo("viewType=" + viewType);
        ArticleViewHolder holder;
        // ListView only hands back a convertView created for the same view type, so the cast tag
        // matches that layout.
        if (convertView == null) {
            holder = new ArticleViewHolder();
            view = createItemView(holder, viewType);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ArticleViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so every field must be reset here, not only
        // on creation.
        bindItem(position, holder, viewType);
        return view;
    }

    private void bindItem(int position, ArticleViewHolder holder, int viewType) {
        // The position is refreshed on every bind, so a recycled holder's click reads the article
        // of its current row.
        holder.position = position;
        ExpertPersonalHomeBean.Article item = (ExpertPersonalHomeBean.Article) getItem(position);
        holder.titleView.setText(item.title);
        holder.title.setText(item.nick);
        // Appending "" turns the numeric counts into strings; passing an int to setText would be
        // read as a resource id.
        holder.viewCount.setText(item.pv + "");
        holder.commentCount.setText(item.reply_data_count + "");
        photoLoader.displayImageWithOptions(item.photo, holder.avatar, avatarOptions);
        // coverView only exists in the picture layout, so the thumbnail is only bound for
        // TYPE_PIC.
        if (viewType == TYPE_PIC) {
            bindThumbnail(holder, item);
        }

        // Only the first row shows a top divider; every row shows a bottom divider.
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

    }

    @NonNull
    private View createItemView(ArticleViewHolder holder, int viewType) {
        View view;
        if (viewType == TYPE_PIC) {
            view = View.inflate(context, R.layout.layout_discovery_home_section_hot_topics_item, null);
            // Only the picture layout has a cover view. For text rows coverView stays null.
            holder.coverView = (RoundedCornerImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_cover);
        } else {
            view = View.inflate(context, R.layout.layout_discovery_home_section_hot_topics_without_pic_item, null);
        }
        holder.bottomLine = view.findViewById(R.id.line_bottom);
        holder.topLine = view.findViewById(R.id.line_top);
        holder.itemLayout = view.findViewById(R.id.rel_topic_article_item);
        holder.title = (TextView) view.findViewById(R.id.tv_description);
        holder.titleView = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_title);
        holder.commentCount = (TextView) view.findViewById(R.id.tv_comment_num);
        holder.viewCount = (TextView) view.findViewById(R.id.tv_view_num);
        holder.commentIcon = (ImageView) view.findViewById(R.id.tv_reply_icon);
        holder.viewIcon = (ImageView) view.findViewById(R.id.tv_pv_icon);
        holder.avatar = (RoundedCornerImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_avater);

        holder.viewIcon.setImageResource(R.drawable.discovery_view_icon);
        holder.commentIcon.setImageResource(R.drawable.discovery_comment_icon);
        // The holder listens on the row, the avatar and the name. Only the row id is handled in
        // onClick, so avatar and name taps do nothing.
        holder.itemLayout.setOnClickListener(holder);


        holder.avatar.setOnClickListener(holder);
        holder.title.setOnClickListener(holder);
        return view;
    }

    private void bindThumbnail(ArticleViewHolder holder, ExpertPersonalHomeBean.Article item) {
        // Repeats the null and size check, though getItemViewType already required a non-empty
        // first entry for this path.
        if (item.thumbnail != null && item.thumbnail.size() > 0) {
            String thumbnail = item.thumbnail.get(0);
            photoLoader.displayImageWithOptions(thumbnail, holder.coverView, thumbOptions);
            holder.coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types match the two values getItemViewType can return, 0 and 1.
        return 2;
    }

    /**
     * A non-static inner class, so onClick can read the adapter's articles and listener.
     */
    private class ArticleViewHolder implements View.OnClickListener {

        public View bottomLine;

        public View topLine;
        int position;
        View itemLayout;
        RoundedCornerImageView coverView;
        TextView title;
        TextView titleView;
        TextView commentCount;
        TextView viewCount;
        ImageView commentIcon;
        ImageView viewIcon;
        ImageView avatar;
        private WeakReference<Context> contextRef;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_topic_article_item:
                    // The context comes from the clicked view and is read back immediately for the
                    // presenter call.
                    contextRef = new WeakReference<>(v.getContext());
                    ExpertPersonalHomeBean.Article article = articles.get(position);
                    if (listener != null) {
                        // Only plate_id and post_id of the article at the holder's stored position
                        // are passed on.
                        listener.openTopicDetail(contextRef.get(), article.plate_id, article.post_id);
                    }
                    break;
            }
        }
    }

}
