package com.ralvodor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ToolBean;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.ClickGuard;
import com.lantemex.ImageLoadHelper;

import java.util.List;

/**
 * Wraps an inflated grid of tools but is not a View itself; getView returns the root.
 */
public class ToolsBarView {

    private Context context;
    private List<ToolBean> tools;
    private CustomGridView gridView;
    private ToolAdapter adapter;
    private View toolsView;
    private OnToolClickListener listener;

    public ToolsBarView(Context context, List<ToolBean> tools, OnToolClickListener listener) {
        this.context = context;
        this.tools = tools;
        this.listener = listener;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so layout params on the root element are not applied until it
        // is added somewhere.
        toolsView = LayoutInflater.from(context).inflate(R.layout.bm_layout_tools_bar, null);
        gridView = (CustomGridView) toolsView.findViewById(R.id.gridView);
        // An empty or null list leaves the grid without an adapter.
        if (!ClickGuard.isEmpty(tools)) {
            adapter = new ToolAdapter(context, tools);
            gridView.setAdapter(adapter);
        }
    }

    public View getView() {
        return toolsView;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setTools(List<ToolBean> tools) {
        if (!ClickGuard.isEmpty(this.tools)) {
            adapter = new ToolAdapter(context, tools);
            gridView.setAdapter(adapter);
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    class ToolAdapter extends BaseAdapter {

        private Context context;
        private List<ToolBean> tools;

        public ToolAdapter(Context context, List<ToolBean> tools) {
            this.context = context;
            this.tools = tools;
        }

        public int getCount() {
            return tools.size();
        }

        public Object getItem(int position) {
            return tools.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final ToolBean tool = tools.get(position);
            // Views are recycled; the holder stored in the tag saves repeated lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.bm_layout_tool_bar_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_item);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.redDot = (TextView) convertView.findViewById(R.id.tv_red_dot);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(tool.cnName);
            // A positive local resource id wins over the icon URL.
            if (tool.iconResId > 0) {
                holder.icon.setImageResource(tool.iconResId);
            } else {
                ImageLoadHelper.loadHead(context, (Object) tool.icon, holder.icon);
            }
            // The badge shows the count only when it is positive; zero or a negative count hides
            // it entirely.
            holder.redDot.setText(tool.unreadNum > 0 ? String.valueOf(tool.unreadNum) : "");
            holder.redDot.setVisibility(tool.unreadNum > 0 ? View.VISIBLE : View.GONE);

            // Set on every bind, because a recycled view would otherwise still report the previous
            // tool.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onToolClick(tool);
                }
            });

            return convertView;
        }

        private class ViewHolder {

            ImageView icon;
            TextView title, subtitle, redDot;
            RelativeLayout itemLayout;
        }

    }


    public interface OnToolClickListener {

        void onToolClick(ToolBean tool);
    }

}
