/*
 * Feeds a ListView of phone contacts grouped by the first letter of each sort key and ties it to
 * an alphabet side bar. The constructor builds a letter-to-first-position index once and gives it
 * to the bar, whose listener shows the touched letter in a hint view and jumps the list there.
 * getView draws each row with a letter header and divider, chosen by comparing its letter with its
 * neighbours'. Clicks on the select icons go to the context, which must implement
 * View.OnClickListener.
 */
package com.ralvodor.teacher.newteacher.phonecontactselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人列表适配
 */
public class PhoneContactAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    private List<PhoneContactBean> contacts;
    private LayoutInflater inflater;//LayoutInflater 与view绑定，用于生成view
    /**
     * Maps each sort letter to the first list position that carries it; it is built only in the
     * constructor, so later changes to the list are not reflected.
     */
    private HashMap<String, Integer> alphaIndex;

    /**
     * @param context      上下文
     * @param contactList  联系人列表
     * @param alphabetical 字母滑动按钮
     * @param list         联系人列表
     * @param positionView 字母提示按钮
     */
    public PhoneContactAdapter(Context context, List<PhoneContactBean> contactList, QuickAlphabeticBar alphabetical, ListView list, TextView positionView) {
        this.context = context;
        this.listView = list;
        this.contacts = contactList;
        this.inflater = LayoutInflater.from(context);
        this.alphaIndex = new HashMap<>();
        for (int i = 0; i < contacts.size(); i++) {
            String currentStr = getSortLetter(contactList.get(i).sortKey);
            // Only the first occurrence is kept, so letters A, A, B give {A=0, B=2}; with an
            // unsorted list a letter jumps to its earliest row.
            if (!alphaIndex.containsKey(currentStr)) {
                alphaIndex.put(currentStr, i);
            }
        }
        alphabetical.setAlphaIndexer(alphaIndex);
        alphabetical.setOnLetterChangedListener(new QuickAlphabeticBar.OnLetterChangedListener() {
            @Override
            public void onLetterReleased() {
                if (positionView != null) {
                    positionView.setVisibility(View.GONE);
                }
            }


            @Override
            public void onLetterChanged(String str) {
                if (positionView != null) {
                    positionView.setVisibility(View.VISIBLE);
                    positionView.setText(str);
                }
                if (listView != null && alphaIndex != null) {
                    Integer pos = alphaIndex.get(str);
                    if (pos != null) {
                        // Header views come before the data rows in ListView positions, so their
                        // count is added: index 2 with one header selects position 3.
                        listView.setSelection(pos + listView.getHeaderViewsCount());
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return contacts.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.parents_invite_contact_listitem, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_parent_name);
            holder.alphaText = (TextView) convertView.findViewById(R.id.text_alpha);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.divideText = (TextView) convertView.findViewById(R.id.text_divide);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.rel_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhoneContactBean bean = contacts.get(position);
        holder.nameText.setText(bean.displayName);
        String currentStr = getSortLetter(bean.sortKey);
        // The first row compares with an empty string, which getSortLetter never returns, so the
        // first row always shows its header.
        String previewStr = (position - 1) >= 0 ? getSortLetter(contacts.get(position - 1).sortKey) : "";
        String nextStr = (position + 1) < getCount() ? getSortLetter(contacts.get(position + 1).sortKey) : "";
        if (!previewStr.equals(currentStr)) {
            holder.alphaText.setVisibility(View.VISIBLE);
            holder.alphaText.setText(currentStr);
        } else {
            holder.alphaText.setVisibility(View.GONE);
        }

        // The divider is hidden only just before a change of letter: for letters A, A, B, rows 0
        // and 2 show it and row 1 does not.
        if (position != getCount() - 1 && !currentStr.equals(nextStr)) {
            holder.divideText.setVisibility(View.GONE);
        } else {
            holder.divideText.setVisibility(View.VISIBLE);
        }
        // The tag carries the bean so the shared listener knows which contact was tapped; the cast
        // fails at runtime if the context is not a View.OnClickListener.
        holder.selectIcon.setTag(bean);
        holder.selectIcon.setOnClickListener((View.OnClickListener) context);
        // Selection is stored in the bean, not in the recycled view, so it is applied again on
        // every bind.
        updateSelectState(holder, bean.selected == 1);
        return convertView;
    }

    private void updateSelectState(ViewHolder holder, boolean isSelected) {
        if (isSelected) {
            holder.selectIcon.setBackgroundResource(R.drawable.icon_selected);
            holder.containerLayout.setBackgroundColor(0xF8F8F8);
        } else {
            holder.selectIcon.setBackgroundResource(R.drawable.icon_unselected);
            holder.containerLayout.setBackgroundColor(0xFFFFFF);
        }
    }

    /**
     * Null or blank keys map to "#". Otherwise the first non-space character is tested against the
     * pattern; on a match it is upper-cased with the Chinese locale, and if not "#" is returned.
     */
    private String getSortLetter(String name) {
        if (name == null) {
            return "#";
        }
        if (name.trim().length() == 0) {
            return "#";
        }
        String firstLetter = name.trim().substring(0, 1);
        char firstChar = firstLetter.charAt(0);
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(firstChar + "");
        if (matcher.matches()) {
            return (firstChar + "").toUpperCase(Locale.CHINESE);
        } else {
            return "#";
        }
    }

    /**
     * Caches a row's child views on its tag so that recycled rows skip the view lookups.
     */
    private class ViewHolder {
        RelativeLayout containerLayout;
        TextView nameText;
        TextView alphaText;
        ImageView selectIcon;
        TextView divideText;
    }
}
