/*
 * Adapts a list of friend beans to list rows that show a nickname and an avatar, reusing recycled
 * rows through a view holder stored in each row's tag.
 */
package com.ralvodor.module.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.FriendBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class FriendBlacklistAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor keeps the caller's list itself, so getCount and getView always read its
     * current contents.
     */
    private List<FriendBean> friends;

    public FriendBlacklistAdapter(Context context, List<FriendBean> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the
        // friend.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder caches both
        // looked-up views so recycled rows skip findViewById.
        if (convertView == null) {
            view = View.inflate(context, R.layout.activity_chatblacklist_item, null);
            holder = new ViewHolder();
            // The avatar id comes from the wallet module's R class, while the layout and the name
            // id come from this app's R.
            holder.avatar = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.img_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.textName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Name and avatar are set on every call, so a recycled row never keeps the previous
        // friend's data.
        FriendBean bean = friends.get(position);
        holder.nameView.setText(bean.nick);
        ImageLoadHelper.loadHead(context, (Object) bean.photo, holder.avatar);
        return view;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView nameView;
    }
}
