/*
 * Shows a two-level list built from a HabitInfoBean: one group of babies who completed the habit
 * and one group who did not. Each group exists only if its list is non-empty, and a null bean
 * gives no groups at all. Group headers show a completed title with a head count, or a fixed
 * not-completed title. Child rows show the avatar, name and completed day count. Group and child
 * ids are their positions, and children cannot be selected.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralvodor.bean.HabitInfoBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.ClickGuard;
import com.lantemex.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HabitInfoExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    List<HabitGroup> groups;

    /**
     * Groups are added done first and then fail, so the fail group sits at position 0 when there
     * are no done babies.
     */
    public HabitInfoExpandableAdapter(Context context, HabitInfoBean bean) {
        this.context = context;
        groups = new ArrayList<>();
        if (bean == null) {
            return;
        }
        // ClickGuard.isEmpty decides whether a list counts as empty, so an empty list adds no
        // group header.
        if (!ClickGuard.isEmpty(bean.done)) {
            groups.add(new HabitGroup("done", bean.done));
        }
        if (!ClickGuard.isEmpty(bean.fail)) {
            groups.add(new HabitGroup("fail", bean.fail));
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the size of the chosen group's babies list. Each group was added only with a
        // non-empty list.
        return groups.get(groupPosition).babies.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).babies.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child position alone, so children in different groups can share an
        // id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        HabitGroupViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_group_habit_info, null);
            viewHolder = new HabitGroupViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (HabitGroupViewHolder) view.getTag();
        }
        // The header text depends on the group's status, not on its position.
        HabitGroup group = (HabitGroup) getGroup(groupPosition);
        if (group.isDone()) {
            // With three done babies, the title is the completed-yesterday text, then 3, then the
            // people text.
            viewHolder.titleView.setText(getText(R.string.habit_complete_yesterday) + group.babies.size() + getText(R.string.people));
        } else {
            viewHolder.titleView.setText(getText(R.string.habit_uncompleted_yesterday));
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLast, View view, ViewGroup viewGroup) {
        HabitChildViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_child_habit_info, null);
            viewHolder = new HabitChildViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (HabitChildViewHolder) view.getTag();
        }
        // The divider is hidden under the last child and shown under the others. Both cases are
        // set because rows are recycled.
        viewHolder.divider.setVisibility(isLast?View.GONE:View.VISIBLE);
        HabitInfoBean.BabyBean bean = ((HabitGroup) getGroup(groupPosition)).babies.get(childPosition);
        ImageLoader.getInstance().displayImageWithOptions(bean.photo, viewHolder.avatarView, ImageOptionsProvider.getBabyPhotoOptions());
        viewHolder.nameView.setText(bean.name);
        // The day count is placed between two resource strings, for example the completed text,
        // 12, then the day text.
        viewHolder.stateView.setText(getText(R.string.habit_complete_all) + bean.count + getText(R.string.day));
        return view;
    }

    /**
     * Reads a string resource through the context given to the constructor.
     */
    private final String getText(int resId) {
        return context.getString(resId);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Pairs a status tag with its babies. Only the "done" tag changes the header, through isDone.
     */
    class HabitGroup {
        String status;
        List<HabitInfoBean.BabyBean> babies;

        public HabitGroup(String status, List<HabitInfoBean.BabyBean> babies) {
            this.status = status;
            this.babies = babies;
        }

        /**
         * This compares by string value, so any status other than exactly "done" gets the
         * not-completed title.
         */
        boolean isDone() {
            return "done".equals(status);
        }
    }

    class HabitGroupViewHolder {
        TextView titleView;

        HabitGroupViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.textview);
        }
    }

    class HabitChildViewHolder {
        RoundedCornerImageView avatarView;
        TextView nameView;
        TextView stateView;
        View divider;

        HabitChildViewHolder(View view) {
            avatarView = (RoundedCornerImageView) view.findViewById(R.id.iv_round);
            nameView = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_name);
            stateView = (TextView) view.findViewById(R.id.tv_state);
            divider = view.findViewById(com.ralvodor.teacher.R.id.divider);
        }
    }
}
