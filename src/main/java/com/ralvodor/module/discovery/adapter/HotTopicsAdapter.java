/*
 * Feeds a ListView of hot-topic articles, choosing among three row layouts: picture, ad and text.
 * getItemViewType picks the picture layout when the first thumbnail is non-empty, the ad layout
 * when bcData is set, and the text layout otherwise. getView inflates the matching layout with a
 * static view holder, or reuses a recycled one, and then binds the article to it. The text and
 * picture holders keep the article and presenter from their last bind, so a row tap opens that
 * article's topic detail.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.common.BaseListAdapter;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.module.discovery.presenter.DiscoveryPresenter;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.view.AdView;
import com.lantemex.ImageLoadHelper;
import com.ralvodor.adapter.BaseViewHolder;

import java.util.List;

public class HotTopicsAdapter extends BaseListAdapter {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_PIC = TYPE_TEXT + 1;
    /**
     * Types 0 to 2 are real layouts; TYPE_RESERVED (3) serves as the type count.
     */
    private static final int TYPE_AD = TYPE_PIC + 1;
    private static final int TYPE_RESERVED = TYPE_AD + 1;

    private Context context;
    private List<DiscoveryHotTopicListBean.HotTopicArticle> articles;
    private DiscoveryPresenter listener;

    private final LayoutInflater inflater;

    public HotTopicsAdapter(Context context,
                            DiscoveryPresenter listener, List<DiscoveryHotTopicListBean.HotTopicArticle> fromJson) {
        this.context = context;
        this.articles = fromJson;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        DiscoveryHotTopicListBean.HotTopicArticle article = articles.get(position);
        if (article == null) {
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not recycle views for null
            // rows.
            return -1;
        }

        // Order matters: an article with both a non-empty first thumbnail and bcData is shown as
        // TYPE_PIC, not as an ad.
        if (article.thumbnail != null && article.thumbnail.size() > 0 && !TextUtils.isEmpty(article.thumbnail
                .get(0))) {
            return TYPE_PIC;
        } else if (article.bcData != null) {
            return TYPE_AD;
        } else {
            return TYPE_TEXT;
        }
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    /**
     * Typed accessor used by getItem and getView, so no cast is needed.
     */
    public DiscoveryHotTopicListBean.HotTopicArticle getArticle(int position) {
        return articles.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        BaseViewHolder holder;
        if (convertView == null) {
            switch (viewType) {
                case TYPE_PIC:
                    // Passing parent with false gives the row correct layout params without
                    // attaching it; ListView attaches it itself.
                    convertView = inflater.inflate(R.layout.bm_community_item_discovery_home_hot_topics, parent, false);
                    holder = new HotTopicWithPicViewHolder(convertView);
                    break;
                case TYPE_AD:
                    convertView = inflater.inflate(R.layout.bm_community_item_discovery_baichuan_ad, parent, false);
                    holder = new AdViewHolder(convertView);
                    break;
                case TYPE_TEXT:
                // The -1 returned for null rows also lands here and gets the text layout.
                default:
                    convertView = inflater.inflate(R.layout.bm_community_item_discovery_home_hot_topics_without_pics
                            ,
                            parent, false);
                    holder = new HotTopicViewHolder(convertView);
                    break;
            }
            convertView.setTag(holder);
        } else {
            // Recycled views come from the same view type, so the tag is the holder that matches
            // this layout.
            holder = (BaseViewHolder) convertView.getTag();
        }

        DiscoveryHotTopicListBean.HotTopicArticle article = getArticle(position);
        // The subclass test must come before the superclass test: a HotTopicWithPicViewHolder is
        // also a HotTopicViewHolder, so swapping them would skip the cover image.
        if (article == null) {
            // A null entry keeps the unbound text layout.
        } else if (holder instanceof HotTopicWithPicViewHolder) {
            ((HotTopicWithPicViewHolder) holder).bindArticle(article, listener);
        } else if (holder instanceof HotTopicViewHolder) {
            ((HotTopicViewHolder) holder).bindArticle(article, listener);
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bindArticle(article);

        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 3, matching the non-negative types 0, 1 and 2.
        return TYPE_RESERVED;
    }

    /**
     * Static, so it cannot reach adapter fields. The listener and article are stored on each bind
     * for use in onClick.
     */
    private static class HotTopicViewHolder extends BaseViewHolder implements View.OnClickListener {
        HotTopicViewHolder(View convertView) {
            super(convertView);
            bottomLine = convertView.findViewById(R.id.line_bottom);
            topLine = convertView.findViewById(R.id.line_top);
            itemLayout = convertView.findViewById(R.id.rel_topic_article_item);
            description = (TextView) convertView.findViewById(R.id.tv_description);
            title = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_title);
            commentCount = (TextView) convertView.findViewById(R.id.tv_comment_num);
            viewCount = (TextView) convertView.findViewById(R.id.tv_view_num);
            likeCount = (TextView) convertView.findViewById(R.id.tv_like_num);
            commentIcon = (ImageView) convertView.findViewById(R.id.tv_reply_icon);
            viewIcon = (ImageView) convertView.findViewById(R.id.tv_pv_icon);
            avatar = (ImageView) convertView.findViewById(com.ralvodor.wallet.R.id.iv_avater);

            viewIcon.setImageResource(R.drawable.discovery_view_icon);
            commentIcon.setImageResource(R.drawable.discovery_comment_icon);
            // The row, avatar and name all share this listener, but only the row id triggers an
            // action.
            itemLayout.setOnClickListener(this);

            avatar.setOnClickListener(this);
            description.setOnClickListener(this);
        }

        View topLine;
        View itemLayout;
        ImageView coverView;
        TextView description;
        TextView title;
        TextView commentCount;
        TextView viewCount;
        TextView likeCount;
        ImageView commentIcon;
        ImageView viewIcon;
        ImageView avatar;

        View bottomLine;
        DiscoveryPresenter listener;
        DiscoveryHotTopicListBean.HotTopicArticle article;

        public void bindArticle(DiscoveryHotTopicListBean.HotTopicArticle article,
                                DiscoveryPresenter listener) {
            this.article = article;
            this.listener = listener;

            title.setText(article.title);

            description.setText(article.nick);

            viewCount.setText(String.valueOf(article.pv));
            // Counts above 999 are capped in the text: 1000 shows "999+", while 999 shows "999".
            likeCount.setText(article.likeCount > 999 ? "999+" : "" + article.likeCount);
            commentCount.setText(String.valueOf(article.replys));

            // Unlike the expert list, every row here hides the top divider, including the first.
            topLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_topic_article_item:
                    if (listener != null) {
                        // The context comes from BaseViewHolder. The source and the presenter's
                        // post detail are passed along with the ids.
                        listener.openTopicDetail(getContext(), article.plate_id, article.post_id, article.source, listener
                                .getPostDetail());
                    }
                    break;
            }
        }
    }

    private static class HotTopicWithPicViewHolder extends HotTopicsAdapter.HotTopicViewHolder {
        HotTopicWithPicViewHolder(View convertView) {
            super(convertView);
            // Adds the cover image, which only the picture layout contains.
            coverView = (ImageView) convertView.findViewById(com.ralvodor.wallet.R.id.iv_cover);
        }

        @Override
        public void bindArticle(DiscoveryHotTopicListBean.HotTopicArticle article,
                                DiscoveryPresenter listener) {
            // The base bind runs first so the text, article and listener are set before the image
            // is loaded.
            super.bindArticle(article, listener);
            if (article.thumbnail != null && article.thumbnail.size() > 0) {
                // The raw thumbnail URL is normalised by ShareUrlUtils before loading; the loading
                // colour shows until the image arrives.
                String thumbnail = ShareUrlUtils.formatImageUrl(article.thumbnail.get(0));
                ImageLoadHelper.loadWithLoadingColor(getContext(), (Object) thumbnail, coverView);
                coverView.setVisibility(View.VISIBLE);
            }
        }

    }

    private static class AdViewHolder extends BaseViewHolder {
        private float ratio;
        private int height;
        private final Context context;

        public AdViewHolder(View convertView) {
            super(convertView);
            // Keeps the AdView from the ad layout. bindArticle leaves it unchanged.
            adView = (AdView) convertView.findViewById(R.id.bc_feed_view);
            context = convertView.getContext();
        }

        AdView adView;
        private int pos;

        public void bindArticle(DiscoveryHotTopicListBean.HotTopicArticle holder) {
        }
    }
}
