/*
 * Lists free-call contacts with their phone number, last call time and avatar, reusing the
 * contact-item layout with the right-hand section shown and the group header hidden. Row taps and
 * long presses go to listeners passed in by the caller. Those listeners find the row's contact in
 * a keyed tag that is set on each bind. A detail icon in each row opens FreeCallDetailActivity
 * with that contact as an extra.
 */
package com.ralvodor.module.freecall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.module.freecall.activity.FreeCallDetailActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.lantemex.ImageLoadHelper;

import java.io.Serializable;
import java.util.List;

public class FreeCallFriendAdapter extends BaseAdapter{

    private List<FreeCallContactBean> contacts;
    /**
     * Shared by every row and attached once per inflated view.
     */
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;

    private Context context;
    private LayoutInflater inflater;

    public FreeCallFriendAdapter(Context context, List<FreeCallContactBean> datas, View.OnClickListener click_listener, View.OnLongClickListener long_click_listener) {
        this.context    = context;
        this.contacts = datas;
        inflater = LayoutInflater.from(context);

        clickListener = click_listener;
        longClickListener = long_click_listener;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FriendViewHolder holder;
        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = inflater.inflate(R.layout.activity_freecall_friend_contact_item, null);

            holder.nameView = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_name);
            holder.dividerText = (TextView) convertView.findViewById(R.id.textDivider);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone_num);
            holder.lineView = convertView.findViewById(R.id.lineBottom);
            holder.avatarView = (ImageView) convertView.findViewById(com.ralvodor.wallet.R.id.img_avatar);
            holder.dividerLayout = (RelativeLayout) convertView.findViewById(R.id.relDivider);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rel_right);
            holder.callDetailView = (ImageView) convertView.findViewById(R.id.img_call_detail);
            holder.lastTimeView = (TextView) convertView.findViewById(R.id.tv_last_time);

            convertView.setTag(holder);
            // The same listener objects serve every row, so they are attached only when a row is
            // inflated and recycling keeps them.
            convertView.setOnClickListener(clickListener);
            convertView.setOnLongClickListener(longClickListener);

        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        // Rebound on every call so a recycled row's listeners see the contact it now shows, not
        // the one it first held; the keyed tag leaves the holder tag untouched. For example, a row
        // inflated for position 0 and reused for position 7 then reports contact 7.
        convertView.setTag(R.id.rel_item, contacts.get(position));

        // The group header and the right-hand section are set on every bind because the layout is
        // shared with the plain contact list.
        holder.dividerLayout.setVisibility(View.GONE);
        holder.rightLayout.setVisibility(View.VISIBLE);

        FreeCallContactBean bean = contacts.get(position);
        holder.nameView.setText(bean.name);
        holder.phoneView.setText(bean.mobile);
        holder.lastTimeView.setText(bean.last_call);

        // A new listener is made per bind because it captures this call's position; reusing the
        // old one on a recycled row would open the wrong contact.
        holder.callDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The contact is passed as a Serializable extra under the key the detail screen
                // reads.
                intent.putExtra("FREE_CALL_DETAIL", (Serializable) contacts.get(position));
                intent.setClass(context, FreeCallDetailActivity.class);
                IntentUtils.startActivity(context, intent);
            }
        });

        if (holder.avatarView != null) {
            ImageLoadHelper.loadHead(context, (Object) bean.photo, holder.avatarView);
        }

        return convertView;
    }

    private class FriendViewHolder {
        TextView nameView;
        TextView dividerText;
        TextView phoneView;
        View lineView;
        ImageView avatarView;
        RelativeLayout dividerLayout;
        ImageView callDetailView;
        RelativeLayout rightLayout;
        TextView lastTimeView;
    }
}
