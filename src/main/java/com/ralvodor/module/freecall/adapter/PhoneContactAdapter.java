/*
 * Lists phone contacts grouped by the first letter of their sort key, puts a letter header on the
 * first row of each group, and can also drive a side letter bar. Sections come from two private
 * helpers: one takes a sort key string and is used for headers, the other takes a bean and is used
 * for the bar's index and scroll tracking. setupSideBar must run after the contacts are set,
 * because it builds a map from each letter to its first position using the list as it stands at
 * that moment. It then links bar touches and list scrolling in both directions.
 */
package com.ralvodor.module.freecall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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

public class PhoneContactAdapter extends BaseAdapter {

    private List<PhoneContactBean> contacts;
    private ListView listView;
    private TextView sectionHeaderView;
    private QuickAlphabeticBar alphabeticBar;
    private final String defaultSection = "#";

    public List<PhoneContactBean> getContacts() {
        return contacts;
    }

    /**
     * Replaces the list reference only; it neither notifies the list nor rebuilds the side bar's
     * letter map, so callers must do both.
     */
    public void setContacts(List<PhoneContactBean> contacts) {
        this.contacts = contacts;
    }

    private Context context;
        private LayoutInflater inflater;

    public PhoneContactAdapter(Context context, List<PhoneContactBean> datas) {
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        PhoneViewHolder holder;
        if (convertView == null) {
            holder = new PhoneViewHolder();
            convertView = inflater.inflate(R.layout.activity_freecall_phone_contact_item, null);

            holder.nameView = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_name);
            holder.sectionView = (TextView) convertView.findViewById(R.id.textDivider);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone_num);
            holder.lineView = convertView.findViewById(R.id.lineBottom);
            holder.dividerLayout = (RelativeLayout) convertView.findViewById(R.id.relDivider);

            convertView.setTag(holder);

        } else {
            holder = (PhoneViewHolder) convertView.getTag();
        }

        PhoneContactBean bean = contacts.get(position);
        holder.nameView.setText(bean.displayName);
        holder.phoneView.setText(bean.phoneNum);

        // A header shows when this row's section differs from the previous row's. The first row
        // compares against an empty string, which the string helper never returns, so the first
        // row always shows a header.
        String currentSection = sectionOf(bean.sortKey);
        String lastSection;
        String nextSection;

        if (position > 0) {
            PhoneContactBean lastBean = contacts.get(position - 1);
            lastSection = sectionOf(lastBean.sortKey);

        } else {
            lastSection = "";
        }

        // Neighbouring sections decide the bottom line: it shows when the next row is in the same
        // section or on the very last row, and it is hidden on the last row of a group that
        // another group follows.
        if (position < getCount() - 1) {
            PhoneContactBean nextBean = contacts.get(position +1);
            nextSection = sectionOf(nextBean.sortKey);

        } else {
            nextSection = "";
        }

        holder.sectionView.setText(currentSection);
        // Example with sort keys "Alice", "Bob", "bill": the sections are A, B, B, so row 0 shows
        // a header and no line, row 1 a header and a line, and row 2 no header and a line.
        if (!lastSection.equals(currentSection)) {

            holder.dividerLayout.setVisibility(View.VISIBLE);

        } else {
            holder.dividerLayout.setVisibility(View.GONE);
        }

        if (position == getCount() -1 || currentSection.equals(nextSection)) {
            holder.lineView.setVisibility(View.VISIBLE);

        } else {
            holder.lineView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Trims the sort key and looks only at its first character. An ASCII letter comes back
     * uppercased, so " zoe" gives "Z"; null, blank, or any other first character such as a digit
     * or a non-Latin letter gives "#".
     */
    private String sectionOf(String bean) {
        String pyStr = bean;
        if (pyStr == null) {
            return "#";
        }

        pyStr = pyStr.trim();
        if (pyStr.length() == 0) {
            return "#";
        }

        pyStr = pyStr.substring(0, 1);

        char firstStr = pyStr.charAt(0);
        String strPattern = "^[A-Za-z]+$";
        Pattern patternObj = Pattern.compile(strPattern);
        Matcher matcherObj = patternObj.matcher("" + firstStr);

        if (matcherObj.matches()) {
            pyStr = "" + firstStr;
            return pyStr.toUpperCase(Locale.CHINESE);

        } else {
            return "#";
        }
    }

    /**
     * The references are stored first; with no bar, the method returns before building the map or
     * adding listeners.
     */
    public void setupSideBar(final ListView listView, final TextView sectionHeaderView, final QuickAlphabeticBar alphabeticBar) {
        this.listView = listView;
        this.sectionHeaderView = sectionHeaderView;
        this.alphabeticBar = alphabeticBar;

        if (alphabeticBar == null) {
            return;
        }

        alphabeticBar.setLetters(new String[]{"@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
                "V", "W", "X", "Y", "Z", "#"});

        // Maps each section to the position of its first contact, and later contacts in the same
        // section keep that earlier entry. For keys "Amy", "Ann", "Ben" this gives A to 0 and B to
        // 2.
        final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
        for (int i = 0; i < contacts.size(); i++) {
            PhoneContactBean bean = contacts.get(i);
            String section = sectionOf(bean);

            if (!indexMap.containsKey(section)) {
                indexMap.put(section, i);
            }
        }

        alphabeticBar.setLetterIndex(indexMap);
        alphabeticBar.setOnTouchingLetterChangedListener(new QuickAlphabeticBar.OnTouchingLetterChangedListener() {

            // Shows the touched letter in the overlay and jumps to that letter's first contact; a
            // letter with no contacts only updates the overlay.
            @Override
            public void onTouchingLetterChanged(String letter) {
                if (sectionHeaderView != null) {
                    sectionHeaderView.setVisibility(View.VISIBLE);
                    sectionHeaderView.setText(letter);
                }
                if (listView != null && indexMap != null) {
                    Integer sectionPosition = indexMap.get(letter);
                    if (sectionPosition != null) {
                        // List header views come before the adapter's rows, so their count is
                        // added to turn an adapter position into a list position.
                        listView.setSelection(listView.getHeaderViewsCount() + indexMap.get(letter));
                    }
                }
            }

            // Hides the overlay once the finger leaves the bar.
            @Override
            public void onTouchingLetterEnd() {
                if (sectionHeaderView != null) {
                    sectionHeaderView.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Keeps the bar's selected letter in step with the first visible row. The top of the
            // list and a list scrolled to its end get fixed letters, and every other position gets
            // the first visible contact's section.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                PhoneContactBean bean = (PhoneContactBean) view.getItemAtPosition(firstVisibleItem);
                String selectLetter;
                if (firstVisibleItem == 0) {
                    selectLetter = "#";
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    selectLetter = "z";
                } else {
                    selectLetter = sectionOf(bean);
                }
                alphabeticBar.setSelectedLetter(selectLetter);
            }
        });
    }

    /**
     * Unlike the string helper, this one does not trim and returns an empty string for a null bean
     * or an empty key; otherwise a first ASCII letter is uppercased and anything else gives "#".
     */
    private String sectionOf(PhoneContactBean bean) {
        if (bean == null) {
            return "";
        }
        String key = bean.getSortKey();
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        char firstChar = key.charAt(0);
        boolean isletter = Pattern.matches("[A-Za-z]", String.valueOf(firstChar));
        if (isletter) {
            return String.valueOf(firstChar).toUpperCase(Locale.CHINESE);
        } else {
            return "#";
        }
    }

    private class PhoneViewHolder {
        TextView nameView;
        TextView sectionView;
        TextView phoneView;
        View lineView;
        RelativeLayout dividerLayout;
    }
}
