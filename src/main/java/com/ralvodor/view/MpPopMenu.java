/*
 * Shows a small dropdown list of strings in a wrap-content PopupWindow under an anchor view.
 * Callers fill it through addItem or addItems, and ItemAdapter reads the outer items list
 * directly, so items added before the menu shows appear when the list lays out. Each row gets the
 * shared View.OnClickListener when one is set, and every row shows a divider except the last.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import java.util.ArrayList;

public class MpPopMenu {
	/**
	 * badgeCount is stored by setBadgeCount.
	 */
	String label,badgeLabel,badgeCount;
    private ArrayList<String> items;
    private PopupWindow popupWindow;
    private ListView listView;
    private Context context;
    /**
     * Set on every row view in getView; rows are clickable only while this is non-null.
     */
    View.OnClickListener itemClickListener;

    public MpPopMenu(Context context){
        this.context = context;
        this.items = new ArrayList<String>();
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mp_popmenu, null);
        this.listView = (ListView)contentView.findViewById(com.ralvodor.wallet.R.id.listView);
        this.listView.setAdapter(new ItemAdapter());
        this.listView.setFocusableInTouchMode(true);
        this.listView.setFocusable(true);
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_mp_popmenu_bg));
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        this.popupWindow.setOnDismissListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.listView.setOnItemClickListener(listener);
    }

    public void addItems(String[] strings) {
        for (String string : strings)
        {
            this.items.add(string);
        }
    }

    public void setItemClickListener(View.OnClickListener listener){
        this.itemClickListener = listener;
    }

    public void addItem(String item){
        this.items.add(item);
    }

    public void setBadgeCount(String count) {
        this.badgeCount = count;
    }

    /**
     * Opens 50 px left of and 5 px below the anchor. Focus and outside touch are set after
     * showing, so update is needed to apply them to the open window.
     */
    public void showBelow(View anchor) {
        this.popupWindow.showAsDropDown(anchor, -50, 5);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
    }

    /**
     * The list is exactly width wide when width equals the anchor width, otherwise width - 20.
     * With an anchor 300 px wide and width 400, the list is 380 px and, since 380 > 300, opens 20
     * px to the left; with width 300 it is 300 px with no shift.
     */
    public void showBelowWithWidth(View anchor, int width) {
        ViewGroup.LayoutParams params = this.listView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (width == anchor.getWidth()) {
            params.width = width;
        }else {
            params.width = width - 20;
        }
        this.listView.setLayoutParams(params);

        int i = anchor.getId();
        if (params.width > anchor.getWidth()) {
            this.popupWindow.showAsDropDown(anchor, -20, 10);
        }else {
            this.popupWindow.showAsDropDown(anchor, 0, 10);
        }

        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
    }

    public void dismiss(){
        this.popupWindow.dismiss();
    }

    /**
     * Rows mirror MpPopMenu.items by index; ids are the positions.
     */
    private final class ItemAdapter extends BaseAdapter {
        private ItemAdapter(){
        }

        public int getCount() {
            return MpPopMenu.this.items.size();
        }

        public Object getItem(int position) {
            return MpPopMenu.this.items.get(position);
        }

        public long getItemId(int position){
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
        	ViewHolder vHolder;
            if (view == null){
                view = LayoutInflater.from(MpPopMenu.this.context).inflate(R.layout.layout_mp_pomenu_item,null);
                vHolder = new ViewHolder();
                view.setTag(vHolder);
                vHolder.textView = ((TextView)view.findViewById(R.id.textView));
                vHolder.divider = ((ImageView) view.findViewById(R.id.iv_line));
            }else {
            	vHolder = (ViewHolder)view.getTag();
            }

            // A row with its own click listener handles the click itself; setting it to
            // non-clickable when the listener is null leaves the click to the ListView's
            // OnItemClickListener.
            view.setOnClickListener(MpPopMenu.this.itemClickListener);
            view.setClickable(MpPopMenu.this.itemClickListener != null);
            vHolder.textView.setText(MpPopMenu.this.items.get(position));
            // Compound drawables are cleared because a recycled row may still carry them.
            vHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            vHolder.divider.setVisibility(View.VISIBLE);
            // The divider is shown first and hidden only on the last row, so a recycled row never
            // keeps the wrong state.
            if (position == getCount() - 1){
                vHolder.divider.setVisibility(View.GONE);
            }

            return view;
        }
        
        private final class ViewHolder {
        	TextView textView;
        	ImageView divider;
        }
    }
}
