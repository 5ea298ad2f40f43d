/*
 * A grid cell in the class chat header's tree list that shows one icon and one title, using the
 * header item layout.
 */
package com.ralvodor.module.classchat;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

public class ClassChatHeaderItem extends TreeItem<String> {

    private int iconRes = R.drawable.bm_timeline_habit;

    /**
     * The title becomes the item's data and the icon always replaces the field default.
     */
    public ClassChatHeaderItem(String title, int iconRes) {
        super(title);
        this.iconRes = iconRes;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_class_timeline_header_item;
    }

    @Override
    public void bindView(TreeViewHolder holder) {
        // data holds the title string given to the constructor. The cast selects the CharSequence
        // setText overload.
        ViewHelper.from(holder.itemView).setImageResource(R.id.img_item_icon, iconRes)
                .setText(R.id.tv_item_name, (CharSequence) data);

    }
}
