/*
 * Binds group chat members into a recycler list for the owner-transfer screen, showing each
 * member's avatar and nickname. Tapping a row hands that member's bean to the listener passed in
 * at construction.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoadHelper;

import pull.adapter.BaseRecyclerAdapter;

public class GroupMemberAdapter extends BaseRecyclerAdapter<GroupChatMemberBean.MembersBean> {

    /**
     * May be null; taps are then ignored.
     */
    private OnItemClickListener listener;

    private String ownerImid;

    public GroupMemberAdapter(Context mContext, String ownerImid, OnItemClickListener listener) {
        super(mContext);
        this.listener = listener;
        this.ownerImid = ownerImid;
    }

    @Override
    public BaseRecyclerAdapter.BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bm_chat_group_member_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Rows come from the adapter's data list by position. A null entry returns before any view
        // is set or any listener is attached.
        final GroupChatMemberBean.MembersBean member = getData().get(position);
        if (member == null) {
            return;
        }
        ImageLoadHelper.loadHead(getContext(), (Object) member.photo, (ImageView) viewHolder.avatar);
        viewHolder.nameView.setText(member.nick);

        // A new listener is made on every bind and captures this position's member, so a recycled
        // holder always reports the member it currently shows.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onItemClick(member);
                }
            }
        });

    }

    //自定义实现click
    interface OnItemClickListener {

        void onItemClick(GroupChatMemberBean.MembersBean member);

    }


    public static class ViewHolder extends BaseRecyclerAdapter.BaseHolder {

        public RoundedCornerImageView avatar;
        public TextView nameView;
        public RelativeLayout itemLayout;
        public TextView rightView;

        /**
         * Looks up the four child views once per holder, so binding only sets values and does not
         * search the view tree.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rel_item);
            avatar = (RoundedCornerImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            rightView = (TextView) itemView.findViewById(R.id.tv_right);
        }


    }
}
