/*
 * Shows saved search keywords as RecyclerView rows, each with the keyword text and a delete area.
 * Binding reads the bean at the row's position from the base adapter's data list. Taps go back to
 * the KeywordActionListener passed at construction: a tap on the delete area calls onDeleteItem,
 * and a tap elsewhere on the row calls onItemClick, both with that row's bean.
 */
package com.ralvodor.module.timeline_search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.TimelineKeywordBean;
import com.ralvodor.wallet.R;

import pull.adapter.BaseRecyclerAdapter;
import com.ralvodor.adapter.BaseViewHolder;

public class KeywordAdapter extends BaseRecyclerAdapter<TimelineKeywordBean> {

    /**
     * May be null; each click handler checks it before calling, so the list still renders without
     * a listener.
     */
    private KeywordActionListener listener;

    interface KeywordActionListener {
        void onItemClick(TimelineKeywordBean keywordBean);

        void onDeleteItem(TimelineKeywordBean keywordBean);
    }

    public KeywordAdapter(Context context, KeywordActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bm_layout_keyword_item, parent, false);
        return new KeywordViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        KeywordViewHolder viewHolder = (KeywordViewHolder) holder;
        // A null entry returns before anything is set, so a recycled holder keeps the text and
        // click handlers of the row it last showed.
        final TimelineKeywordBean keywordBean = getDataList().get(position);
        if(keywordBean == null){
            return;
        }
        viewHolder.keywordText.setText(keywordBean.keyword);
        // Handlers are set again on every bind because the same holder is reused for other
        // positions and must capture the current bean.
        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){listener.onDeleteItem(keywordBean);}
            }
        });
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){listener.onItemClick(keywordBean);}
            }
        });
    }

    public static class KeywordViewHolder extends BaseViewHolder {
        public RelativeLayout itemLayout;
        public TextView keywordText;
        public RelativeLayout deleteLayout;
        public ImageView deleteIcon;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(com.ralvodor.teacher.R.id.rel_item);
            keywordText = (TextView) itemView.findViewById(R.id.tv_text);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rel_delete);
        }
    }
}
