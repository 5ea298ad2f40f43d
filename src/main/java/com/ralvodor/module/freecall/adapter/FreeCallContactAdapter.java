/*
 * Binds a list of free-call contact beans to rows of a shared contact-item layout for a ListView,
 * using the view-holder pattern so recycled rows skip repeated view lookups. Each getView call
 * fills in the name, phone, avatar and a parent-or-teacher role label. It then makes the tag
 * section and the bottom line visible or gone from flags on the bean, so the grouping is decided
 * by whoever builds the list rather than by the adapter.
 */
package com.ralvodor.module.freecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class FreeCallContactAdapter extends BaseAdapter{

    /**
     * Backing list, held by reference; a null list shows as empty through getCount.
     */
    private List<FreeCallContactBean> contacts;

    private Context context;
    private LayoutInflater inflater;

    public FreeCallContactAdapter(Context context, List<FreeCallContactBean> datas) {
        this.context    = context;
        this.contacts = datas;
        inflater = LayoutInflater.from(context);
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

        ContactViewHolder holder;
        // Child views are inflated and looked up only for a fresh row; a recycled row brings its
        // holder back through its tag.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.activity_freecall_friend_contact_item, null);

            holder.nameView = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_name);
            holder.roleView = (TextView) convertView.findViewById(R.id.textDivider);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone_num);
            holder.lineView = convertView.findViewById(R.id.lineBottom);
            holder.avatarView = (ImageView) convertView.findViewById(com.ralvodor.wallet.R.id.img_avatar);
            holder.tagLayout = (RelativeLayout) convertView.findViewById(R.id.relDivider);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rel_right);

            convertView.setTag(holder);

        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        // The layout also carries a right-hand section that this list never shows, so it is hidden
        // on every bind, recycled rows included.
        holder.rightLayout.setVisibility(View.GONE);

        FreeCallContactBean bean = contacts.get(position);
        holder.nameView.setText(bean.name);
        holder.phoneView.setText(bean.mobile);
        // The avatar is loaded only when the layout has that view, since findViewById returns null
        // otherwise.
        if (holder.avatarView != null) {
            ImageLoadHelper.loadHead(context, (Object) bean.photo, holder.avatarView);
        }

        // Parent beans get the parent title and all others get the teacher title.
        if (bean.isParent) {
            holder.roleView.setText(context.getString(R.string.freecall_is_parent_title));

        } else {
            holder.roleView.setText(context.getString(R.string.freecall_is_teacher_title));
        }

        // Each visibility is set in both branches because a recycled row keeps whatever state its
        // previous contact left.
        if (bean.showTag) {
            holder.tagLayout.setVisibility(View.VISIBLE);

        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }

        if (bean.showDivider) {
            holder.lineView.setVisibility(View.VISIBLE);

        } else {
            holder.lineView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views and is stored as the row's tag.
     */
    private class ContactViewHolder {
        TextView nameView;
        TextView roleView;
        TextView phoneView;
        View lineView;
        ImageView avatarView;
        RelativeLayout tagLayout;
        RelativeLayout rightLayout;
    }
}
