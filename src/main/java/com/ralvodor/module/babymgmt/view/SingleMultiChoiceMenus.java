/*
 * Single-choice role picker built on MultiChoiceMenus: its item factory lays each option out as a
 * fixed-size text cell in a horizontal row, and tapping a cell makes it the only selected one. The
 * selection is marked by disabling the tapped cell and enabling all the others. When the picker
 * sits in an Activity, the chosen cell's tag string is returned under role_parent_item with
 * RESULT_OK and the activity finishes.
 */
package com.ralvodor.module.babymgmt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.Custom.MultiChoiceMenus;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

public class SingleMultiChoiceMenus extends MultiChoiceMenus {

    private View       selectedView;
    /**
     * Every item view added, in order; used to re-enable all cells before a new selection is
     * marked.
     */
    private List<View> itemViews;

    public SingleMultiChoiceMenus(Context context) {
        super(context);
    }

    public SingleMultiChoiceMenus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleMultiChoiceMenus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        // Created before the factory is set; addItemView appends to this list, so it must exist
        // before any item is added.
        itemViews = new ArrayList<>();
        setFactory(new RoleMenuBuilder());
    }

    private void onItemSelected(View target) {
        // Enabling all cells first and then disabling only the target leaves exactly the tapped
        // cell disabled.
        for(View item: itemViews){
            item.setEnabled(true);
        }

        target.setEnabled(false);
        setSelectedView(target);

        Context context = getContext();
        // Outside an Activity the selection is only stored and can be read through
        // getSelectedRole.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("role_parent_item", getSelectedRole()));
            activity.finish();
        }
    }

    public View getSelectedView() {
        return selectedView;
    }

    /**
     * Returns the tag of the selected cell, or null when nothing is selected or the cell has no
     * tag; RoleMenuBuilder tags each cell with its text, so a cell built from the string Father
     * yields Father.
     */
    public String getSelectedRole() {
        if (selectedView == null) {
            return null;
        }
        if (selectedView.getTag() == null) {
            return null;
        }
        return selectedView.getTag().toString();
    }

    private void setSelectedView(View view) {
        selectedView = view;
    }

    @Override
    public View addItemView(Object object) {
        // Records each view built by the parent class so that a later selection can re-enable it.
        View view = super.addItemView(object);
        itemViews.add(view);
        return view;
    }

    class RoleMenuBuilder extends MultiChoiceMenus.ItemFactory {

        @Override
        public ViewGroup createContainer(LinearLayout container) {
            Context context = getContext();
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Padding is 5dp on the left and right and 15dp on top, with none at the bottom.
            linearLayout.setPadding(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 15),
                DensityUtils.dip2px(context, 5), 0);
            return linearLayout;
        }

        @Override
        public View createItemView(View convertView, Object object) {
            Context context = getContext();
            TextView tv = new TextView(context);
            // A fixed 70dp by 30dp cell with centered 16sp text.
            tv.setWidth(DensityUtils.dip2px(context, 70));
            tv.setHeight(DensityUtils.dip2px(context, 30));
            tv.setTextColor(getResources().getColor(R.color._333333));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setText(object.toString());
            tv.setTag(object.toString());
            tv.setBackgroundResource(com.ralvodor.teacher.R.drawable.selector_parent_role);
            // The listener routes every tap to onItemSelected.
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemSelected(v);
                }
            });

            return tv;
        }

        @Override
        public void onItemAdded(View itemView) {
            // The cast relies on the item being laid out in a LinearLayout, such as the row from
            // createContainer, and the item then gets a 10dp left margin as spacing between cells.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.setMargins(DensityUtils.dip2px(getContext(), 10), 0, 0, 0);
            itemView.setLayoutParams(layoutParams);
        }
    }

}
