/*
 * Backs an ExpandableListView of kindergartens in which each group row takes one of two layouts,
 * chosen by detail.is_manager. Manager rows show a name, an icon, an optional class-list toggle
 * and an unread badge, and expand into child rows taken from `classes`. Other rows embed a
 * non-scrolling list of teachClasses. Selection lives in the `selected` flags on Kindergarten and
 * KindergartenClass objects, in this adapter's selectedClass and in KindergartenDataManager's
 * currentKindergarten and currentClass. The view holders handle clicks: they update those flags,
 * post ClassClickEvent and KindergartenListEvent on EventBus, then call notifyDataSetChanged so
 * that every row is rebound from the flags.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.event.ClassChatUpdateEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.view.ListViewNoScroll;
import com.ralvodor.view.TextFont;
import com.ralvodor.base.BaseExpandableAdapter;

import java.util.ArrayList;

public class KindergartenClassAdapter2 extends BaseExpandableAdapter<Kindergarten> {
    /**
     * getGroupView writes these two codes into classListIcon to match the expanded state, and
     * GroupViewHolder.onClick reads that text back to decide whether to collapse or expand.
     */
    private final static String ICON_COLLAPSED = "a";   //logo编码
    private final static String ICON_EXPANDED = "m";

    private Context context;
    /**
     * Set only through setSelectedClass, which keeps the selected flag in step with this field;
     * null means no class is chosen, and getGroupView then gives a selected manager row's name a
     * white background.
     */
    private Kindergarten.KindergartenClass selectedClass;
    private ArrayList<Kindergarten> kindergartens;

    /**
     * Passed to every GroupViewHolder so that both the adapter and the holders can collapse or
     * expand groups in code.
     */
    private ExpandableListView listView;

    /**
     * These are reassigned on every getGroupView or getChildView call, so between calls they point
     * only at the most recently bound row's holder.
     */
    private GroupViewHolder groupHolder;
    private ChildViewHolder childHolder;
    /**
     * Replaced by a new instance each time a non-manager row with teach classes is bound.
     */
    private KindergartenClassAdapter classAdapter;

    private Drawable normalIcon, selectedIcon;
    /**
     * All three derive from the dp5 dimension; for example, if dp5 resolves to 10px, then indent
     * is 30 and topPadding is 80.
     */
    private int padding, indent, topPadding;


    @Override
    public Object getGroup(int index) {
        return getKindergarten(index);
    }

    /**
     * Clears the flag on the previous class before flagging the new one, so through this path only
     * one class carries selected; passing null deselects without choosing another. Paths that
     * write c.selected directly bypass this field.
     */
    public void setSelectedClass(Kindergarten.KindergartenClass selectedClass) {
        if (this.selectedClass != null) {
            this.selectedClass.selected = false;
        }
        this.selectedClass = selectedClass;
        if (this.selectedClass != null) {
            this.selectedClass.selected = true;
        }
    }

    public Kindergarten.KindergartenClass getSelectedClass() {
        return this.selectedClass;
    }

    /**
     * Keeps the caller's list by reference, so the caller's edits show up after the next
     * notifyDataSetChanged. The icons and pixel sizes are resolved once here rather than on every
     * bind.
     */
    public KindergartenClassAdapter2(Context context, ArrayList<Kindergarten> kindergartens, ExpandableListView listView) {
        this.kindergartens = kindergartens;
        this.context = context;
        this.listView = listView;

        normalIcon = ContextCompat.getDrawable(context, R.drawable.switch_kindergarten_icon);
        selectedIcon = ContextCompat.getDrawable(context, R.drawable.switch_kindergarten_selected_icon);

        padding = context.getResources().getDimensionPixelSize(com.ralvodor.wallet.R.dimen.dp5);
        indent = padding * 3;
        topPadding = padding * 8;
    }

    @Override
    public int getGroupCount() {
        return kindergartens.size();
    }

    /**
     * Child rows come from `classes`, which is a different list from the teachClasses shown in the
     * embedded list of non-manager rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return kindergartens.get(groupPosition).classes.size();
    }

    public Kindergarten getKindergarten(int groupPosition) {
        return kindergartens.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return kindergartens.get(groupPosition).classes.get(childPosition);
    }

    /**
     * Resets both current references, collapses every group and clears the selected and locked
     * flags of each kindergarten. It then flags each teachClasses entry whose checkinid matches;
     * TextUtils.equals also counts two nulls as a match. If several classes match, all are flagged
     * and currentClass ends on the last one. If none match, currentClass stays null.
     * currentKindergarten is not set again on this path.
     */
    public void selectClassByCheckinId(String checkinid) {
        int count = getGroupCount();
        KindergartenDataManager.getInstance().currentKindergarten = null;
        KindergartenDataManager.getInstance().currentClass = null;

        for (int i = 0; i < count; i++) {
            listView.collapseGroup(i);

            Kindergarten k = getKindergarten(i);
            k.selected = false;
            k.locked = false;

            // Kindergartens with a null or empty teachClasses list are still reset above but have
            // no classes to flag.
            if (k.teachClasses != null && !k.teachClasses.isEmpty()) {
                int classCount = k.teachClasses.size();
                for (int j = 0; j < classCount; j++) {
                    Kindergarten.KindergartenClass c = k.teachClasses.get(j);
                    if (TextUtils.equals(c.checkinInfo.checkinid, checkinid)) {
                        c.selected = true;
                        KindergartenDataManager.getInstance().currentClass = c;
                    } else {
                        c.selected = false;
                    }
                }
            }

        }
        // Redraws every row from the flags changed above.
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflation, view lookups and listener wiring happen only for a new row; a recycled view
        // gets its holder back from the tag.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.aty_switch_class_list_group_item, null);

            groupHolder = new GroupViewHolder();
            groupHolder.topBlock = findView(convertView, R.id.view_item_top_block);
            groupHolder.topLine = findView(groupHolder.topBlock, R.id.view_top_line);

            groupHolder.kindergartenItem = findView(convertView, R.id.view_item_kindergarten);
            groupHolder.line3 = findView(convertView, R.id.view_line3);
            groupHolder.classListText = (TextView) findView(convertView, R.id.tv_class_list);

            groupHolder.managerNameText = (TextView) findView(convertView, R.id.tv_manager_kingdergarten_name);
            groupHolder.managerIcon = (ImageView) findView(convertView, R.id.iv_manager_kingdergarten_icon);
            groupHolder.managerLine = findView(convertView, R.id.view_manager_line);

            groupHolder.kindergartenNameBlock = findView(convertView, R.id.view_kindergarten_name);
            groupHolder.kindergartenNameText = (TextView) findView(groupHolder.kindergartenNameBlock, R.id.tv_kingdergarten_name);
            groupHolder.line1 = findView(convertView, R.id.view_line1);

            groupHolder.line2Frame = findView(convertView, R.id.frame_view_line2);
            groupHolder.line2 = findView(groupHolder.line2Frame, R.id.view_line2);
            groupHolder.classListIcon = (TextFont) findView(convertView, R.id.tv_class_list_icon);
            groupHolder.allLifeText = (TextView) findView(convertView, R.id.tv_all_life);
            groupHolder.classListView = (ListViewNoScroll) findView(convertView, R.id.lv_teach_class);
            groupHolder.unreadBadge = findView(convertView, R.id.view_unread);

            groupHolder.listView = listView;

            // The holder itself listens to these three views. Giving the other three blocks a null
            // listener still makes them clickable, so a tap on them is consumed without any
            // action.
            groupHolder.classListText.setOnClickListener(groupHolder);
            groupHolder.allLifeText.setOnClickListener(groupHolder);
            groupHolder.managerNameText.setOnClickListener(groupHolder);
            groupHolder.topBlock.setOnClickListener(null);
            groupHolder.kindergartenNameBlock.setOnClickListener(null);
            groupHolder.line2Frame.setOnClickListener(null);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        Kindergarten kindergarten = kindergartens.get(groupPosition);

        // A recycled holder may last have shown another group, so the bound data is rewritten on
        // every call before onClick can use it.
        groupHolder.kindergarten = kindergarten;
        groupHolder.groupPosition = groupPosition;
        groupHolder.adapter = this;
        groupHolder.expanded = isExpanded;

        // Every optional view is hidden first, and each branch below shows only what it needs, so
        // no visibility carries over from a recycled row of the other type.
        groupHolder.hideManagerViews();
        groupHolder.hideItemViews();

        if (groupPosition == 0) {
            groupHolder.show(groupHolder.topBlock);
        } else {
            groupHolder.hide(groupHolder.topBlock);
        }

        groupHolder.hide(groupHolder.unreadBadge);

        // Manager layout: on the first row the top line gets a fixed colour, and the name, icon
        // and divider are always shown.
        if (kindergarten.detail.is_manager == 1) {
            if (groupHolder.topBlock.getVisibility() == View.VISIBLE) {
                groupHolder.topLine.setBackgroundColor(Color.parseColor("#F2F2F2"));
            }

            groupHolder.show(groupHolder.managerIcon);
            groupHolder.show(groupHolder.managerNameText);
            groupHolder.show(groupHolder.managerLine);

            groupHolder.managerIcon.setImageDrawable(normalIcon);
            groupHolder.managerNameText.setText(kindergarten.name);
            groupHolder.managerNameText.setBackgroundResource(R.drawable.list_item_selector_tran_efeeec);
            // A selected manager row gets the selected icon. Its name turns white only when
            // selectedClass is null, meaning the kindergarten itself rather than a class is the
            // selection.
            if (kindergarten.selected) {
                groupHolder.managerIcon.setImageDrawable(selectedIcon);
                if (getSelectedClass() == null) {
                    groupHolder.managerNameText.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                }

                groupHolder.classListText.setBackgroundResource(R.drawable.list_item_selector_tran_efeeec);
                // line3 shows only while the group is collapsed, and the icon code follows
                // isExpanded so that onClick's text check agrees with the list.
                if (!isExpanded) {
                    groupHolder.show(groupHolder.line3);
                    groupHolder.classListIcon.setText(ICON_COLLAPSED);
                } else {
                    groupHolder.classListIcon.setText(ICON_EXPANDED);
                }

                groupHolder.show(groupHolder.classListText);
                groupHolder.show(groupHolder.classListIcon);
                groupHolder.classListText.setText("班级列表");
            }

            // The unread badge is shown only for manager rows with a positive unread count; it was
            // hidden a few lines above for all other rows.
            if (kindergarten.detail.unread > 0) {
                groupHolder.show(groupHolder.unreadBadge);
            }
        } else {
            // Non-manager layout: a name block, an "all classes" entry and the embedded class list
            // take the place of the manager views.
            groupHolder.show(groupHolder.line1);
            groupHolder.show(groupHolder.kindergartenNameBlock);
            groupHolder.show(groupHolder.allLifeText);
            groupHolder.show(groupHolder.line2Frame);

            // With dp5 at 10px this gives the padding (30, 80, 0, 10). On the first row the top
            // block is shown instead, so the top padding drops to 0, giving (30, 0, 0, 10).
            groupHolder.kindergartenNameBlock.setPadding(indent, topPadding, 0, padding);

            groupHolder.hide(groupHolder.topBlock);
            if (groupPosition == 0) {
                groupHolder.show(groupHolder.topBlock);
                groupHolder.topLine.setBackgroundResource(com.ralvodor.wallet.R.color.translucent);
                groupHolder.kindergartenNameBlock.setPadding(indent, 0, 0, padding);
            }

            groupHolder.kindergartenNameText.setText(context.getString(R.string.switch_classlist_tv_kindername, kindergarten.name));
            // The embedded list gets a new KindergartenClassAdapter over teachClasses, which also
            // receives this adapter. With no teach classes the list is hidden.
            if (kindergarten.teachClasses != null && !kindergarten.teachClasses.isEmpty()) {
                groupHolder.show(groupHolder.classListView);
                classAdapter = null;
                classAdapter = new KindergartenClassAdapter(context, kindergarten.teachClasses, this);

                groupHolder.classListView.setAdapter(classAdapter);
            } else {
                groupHolder.hide(groupHolder.classListView);
            }

            // A locked kindergarten shows a flat white background instead of the pressable
            // selector.
            groupHolder.allLifeText.setBackgroundResource(kindergarten.locked ? com.ralvodor.wallet.R.color.white : R.drawable.list_item_selector_tran_efeeec);
            groupHolder.allLifeText.setText("查看所有班级动态");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // As for group rows, a child row is inflated and wired only once, then reused through its
        // tag.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.aty_switch_class_list_child_item, null);
            childHolder = new ChildViewHolder(this);

            childHolder.itemView = findView(convertView, R.id.view_item_class);
            childHolder.classNameText = (TextView) findView(convertView, R.id.tv_class_name);
            childHolder.lineView = findView(convertView, com.ralvodor.wallet.R.id.view_line);

            childHolder.itemView.setOnClickListener(childHolder);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // The holder is given the current class and position so that its click handler acts on
        // this row and not the one the view last showed.
        Kindergarten.KindergartenClass c = (Kindergarten.KindergartenClass) getChild(groupPosition, childPosition);

        childHolder.child = c;
        childHolder.childPosition = childPosition;

        childHolder.classNameText.setText(c.className);
        // The background is reset to the selector before the selected check, because a recycled
        // view may still carry white from a selected class.
        childHolder.classNameText.setBackgroundResource(R.drawable.list_item_selector_tran_efeeec);
        if (c.selected) {
            childHolder.classNameText.setBackgroundResource(com.ralvodor.wallet.R.color.white);
        }
        return convertView;
    }

    /**
     * Holds one group row's views and bound data and also serves as the click listener for that
     * row's text views. Its two event objects are created once per holder and refilled before each
     * post, so subscribers receive the same instances every time.
     */
    private static class GroupViewHolder implements View.OnClickListener {
        public Kindergarten kindergarten;
        public View topBlock;
        public View topLine;
        public View kindergartenItem;
        public View managerLine;
        public TextView managerNameText;
        public ImageView managerIcon;
        public TextView classListText;
        public View line3;
        public ListViewNoScroll classListView;
        public View unreadBadge;

        public View kindergartenNameBlock;
        public TextView kindergartenNameText;
        public View line1;
        public View line2Frame, line2;
        public TextFont classListIcon;
        public TextView allLifeText;

        public ExpandableListView listView;
        public KindergartenClassAdapter2 adapter;

        public int groupPosition;
        public boolean expanded;

        private KindergartenListEvent classEvent = new KindergartenListEvent();
        private ClassClickEvent classClickEvent = new ClassClickEvent();

        public void hideManagerViews() {
            hide(managerNameText);
            hide(managerIcon);
            hide(managerLine);
        }

        public void hideItemViews() {
            hide(classListView);
            hide(line1);
            hide(line2Frame);
            hide(line3);
            hide(classListIcon);

            hide(kindergartenNameBlock);
            hide(allLifeText);
            hide(classListText);
        }

        /**
         * hide and show change visibility only when it differs from the target.
         */
        public void hide(View v) {
            if (v.getVisibility() != View.GONE) {
                v.setVisibility(View.GONE);
            }
        }

        public void show(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // For manager rows, opening the class list first turns the name background white.
                // Then collapse or expand is chosen from the icon text, not from the list's own
                // state. The adapter then refreshes, and getGroupView writes the icon again from
                // isExpanded.
                case R.id.tv_class_list:
                    if (kindergarten.detail.is_manager == 1) {
                        managerNameText.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                    }

                    if (TextUtils.equals(classListIcon.getText().toString(), ICON_EXPANDED)) {
                        classListIcon.setText(ICON_COLLAPSED);
                        listView.collapseGroup(groupPosition);
                        adapter.notifyDataSetChanged();
                    } else {
                        classListIcon.setText(ICON_EXPANDED);
                        listView.expandGroup(groupPosition);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                // The "all classes" entry and the manager name share one handler, which always
                // clears the selected class first.
                case R.id.tv_all_life:
                case R.id.tv_manager_kingdergarten_name:
                    adapter.setSelectedClass(null);
                    // Manager row: collapses every group, flags only the clicked kindergarten,
                    // makes it currentKindergarten and clears class flags in non-manager
                    // kindergartens. It then posts click type 0 and a list event with count 0,
                    // this kindergarten and no class.
                    if (kindergarten.detail.is_manager == 1) {
                        int count = adapter.getGroupCount();
                        KindergartenDataManager.getInstance().currentKindergarten = null;
                        KindergartenDataManager.getInstance().currentClass = null;

                        for (int i = 0; i < count; i++) {
                            listView.collapseGroup(i);

                            Kindergarten k = adapter.getKindergarten(i);
                            k.selected = i == groupPosition;
                            if (i == groupPosition) {
                                KindergartenDataManager.getInstance().currentKindergarten = k;
                            }

                            if (k.detail.is_manager != 1 && k.teachClasses != null && !k.teachClasses.isEmpty()) {
                                for (Kindergarten.KindergartenClass c : k.teachClasses) {
                                    c.selected = false;
                                }
                            }
                        }

                        classClickEvent.type = 0;
                        EventBus.post(classClickEvent);

                        classEvent.count = 0;
                        classEvent.kindergarten = kindergarten;
                        classEvent.kindergartenClass = null;
                        EventBus.post(classEvent);
                    } else {
                        // Non-manager row: posts click type 1 and a list event with count 2 for
                        // this kindergarten; kindergartenClass is left at whatever value the
                        // holder last posted.
                        classClickEvent.type = 1;
                        EventBus.post(classClickEvent);

                        classEvent.count = 2;
                        classEvent.kindergarten = kindergarten;
                        EventBus.post(classEvent);
                    }

                    adapter.notifyDataSetChanged();
                    break;
                // Any other view id only refreshes the list.
                default:
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles a tap on a class row: it posts click type 1, posts its select event (count 1, this
     * class) wrapped in a ClassChatUpdateEvent, then marks the class selected and refreshes the
     * list.
     */
    private static class ChildViewHolder implements View.OnClickListener {
        public Kindergarten.KindergartenClass child;
        public View itemView;

        public TextView classNameText;
        public int childPosition;

        public View lineView;

        KindergartenClassAdapter2 adapter;
        /**
         * As in GroupViewHolder, both events are created once per holder and refilled on each
         * click.
         */
        private ClassClickEvent clickEvent = new ClassClickEvent();
        private KindergartenListEvent selectEvent = new KindergartenListEvent();

        public ChildViewHolder(KindergartenClassAdapter2 adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_item_class:
                    clickEvent.type = 1;
                    EventBus.post(clickEvent);

                    selectEvent.count = 1;
                    selectEvent.kindergartenClass = child;
                    EventBus.post(new ClassChatUpdateEvent(selectEvent));

                    // Selection changes only after both events have been posted.
                    adapter.setSelectedClass(child);
                    break;
            }

            // Any click, even one from an id not matched above, ends with a refresh so that the
            // row backgrounds follow the new flags.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
