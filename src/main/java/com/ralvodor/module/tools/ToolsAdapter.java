/*
 * Supplies tool entries to a list widget through the BaseAdapter contract. It inflates one row per
 * tool, with an icon and a title, and reuses rows the widget hands back. Each bind sets the title
 * from cnName and loads the icon through ImageLoadHelper. A tap on the row goes to the
 * OnToolClickListener given at construction.
 */
package com.ralvodor.module.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ToolBean;
import com.ralvodor.sharelibrary.R;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class ToolsAdapter extends BaseAdapter {

    private Context context;
    private List<ToolBean> tools;
    private OnToolClickListener listener;

    public interface OnToolClickListener {
        void onItemClick(ToolBean toolBean);
    }

    public ToolsAdapter(Context context, List<ToolBean> tools, OnToolClickListener listener) {
        this.context = context;
        this.tools = tools;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The list is kept by reference and must be non-null.
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ToolBean tool = tools.get(position);

        ToolViewHolder viewHolder;
        // A new row is inflated, its views are looked up once, and the holder is stored as the
        // view's tag; a recycled row reads the holder back from that tag.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.bm_layout_tools_list_item, null);
            viewHolder = new ToolViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_item);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ToolViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(tool.cnName);
        ImageLoadHelper.loadHead(context, (Object) tool.icon, viewHolder.icon);
        // Set on every call because a reused row may now show a different tool.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){listener.onItemClick(tool);}
            }
        });
        return convertView;
    }

    private class ToolViewHolder{
        ImageView icon;
        TextView title;
        TextView subtitle;
        RelativeLayout itemLayout;
    }
}
