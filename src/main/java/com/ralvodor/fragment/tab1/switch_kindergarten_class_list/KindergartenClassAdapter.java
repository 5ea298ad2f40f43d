/*
 * ListView adapter that lists a kindergarten's classes with selection styling and an unread dot,
 * and turns a row tap into a class selection plus two event bus posts. getView gets back a
 * recycled row's ClassListViewHolder from the view tag and rebinds it to the class at that
 * position. The click handler therefore acts on the class the row currently shows. Each holder
 * reuses its own two event objects for every click.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ColorUtils;

import java.util.ArrayList;

public class KindergartenClassAdapter extends BaseAdapter {
    private ArrayList<Kindergarten.KindergartenClass> classes;
    private Context context;
    private Drawable normalIcon;
    private Drawable selectedIcon;
    private KindergartenClassAdapter2 listener;


    public KindergartenClassAdapter(Context context, ArrayList<Kindergarten.KindergartenClass> classes, KindergartenClassAdapter2 listener) {
        this.classes = classes;
        this.context = context;
        // Both icons are loaded once and shared by all rows.
        normalIcon = ContextCompat.getDrawable(context, R.drawable.switch_class_icon);
        selectedIcon = ContextCompat.getDrawable(context, R.drawable.switch_class_selected_icon);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    public Kindergarten.KindergartenClass getClassAt(int i) {
        return classes.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getClassAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClassListViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.aty_switch_class_list_teach_class_list_item, null);
            holder = new ClassListViewHolder(view);
            // The listener is set only when a holder is created. A recycled holder keeps it, and
            // it is the same adapter-wide listener.
            holder.listener = listener;
        } else {
            holder = (ClassListViewHolder) view.getTag();
        }
        Kindergarten.KindergartenClass classBean = getClassAt(i);

        // Normal styling is applied first because a recycled row may still show the selected icon
        // and white background from another class.
        holder.iconView.setImageDrawable(normalIcon);
        holder.rowView.setBackgroundResource(R.drawable.list_item_selector_tran_efeeec);
        if (classBean.selected) {
            holder.iconView.setImageDrawable(selectedIcon);
            holder.rowView.setBackgroundResource(R.color.white);
        }

        // The unread value is converted through ColorUtils.toInt, and the dot shows only when it
        // is above zero. checkinInfo must be non-null for every class.
        holder.unreadDot.setVisibility(ColorUtils.toInt(classBean.checkinInfo.unread) > 0 ? View.VISIBLE : View.GONE);

        holder.boundClass = classBean;
        holder.nameView.setText(classBean.className);
        return view;
    }

    private static class ClassListViewHolder implements View.OnClickListener {
        Kindergarten.KindergartenClass boundClass;
        View rowView;
        TextView nameView;
        ImageView iconView;
        KindergartenClassAdapter2 listener;
        KindergartenListEvent selectionEvent = new KindergartenListEvent();
        ClassClickEvent switchEvent = new ClassClickEvent();
        View divider;
        View unreadDot;

        public ClassListViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_teach_class_name);
            iconView = (ImageView) view.findViewById(R.id.iv_teach_class_icon);
            rowView = view.findViewById(R.id.view_item_teach_class);
            divider = view.findViewById(R.id.view_line);
            unreadDot = view.findViewById(R.id.view_unread);

            rowView.setOnClickListener(this);
            // The tag is what lets getView recover this holder when the row is recycled.
            view.setTag(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_item_teach_class) {
                // Relies on getView having bound a class whose checkinInfo is non-null.
                String classId = boundClass.checkinInfo.checkinid;

                if (listener != null) {
                    // The listener selects the class by check-in id before either event is posted.
                    listener.selectClassByCheckinId(classId);
                }

                // The same event objects are changed and posted again on each click, so a
                // subscriber that keeps one sees it change.
                switchEvent.position = -1;
                EventBus.post(switchEvent);

                selectionEvent.count = 0;
                selectionEvent.kindergartenClass = boundClass;
                EventBus.post(selectionEvent);

            }
        }
    }
}
