/*
 * Shows a dropdown list of strings, like MpPopMenu, but each row can show a count badge or a check
 * mark, chosen by comparing the row text with string resources. The one-argument constructor uses
 * a wrap-content window; the one taking orderType uses another layout and a full-width window.
 * getView reads sendCount only for the pop_fajianxiang row and messageCount only for the
 * pop_xiaoxi row, so those counts must be set before such rows are drawn.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import java.util.ArrayList;

public class PopMenu {
	/**
	 * orderType is set only by the two-argument constructor and picks which sort row gets the
	 * check mark.
	 */
	String messageCount,sendCount,orderType;
    private ArrayList<String> items;
    private PopupWindow popupWindow;
    private ListView listView;
    private Context context;
    /**
     * Attached to every row view; rows are clickable only while it is non-null.
     */
    View.OnClickListener itemClickListener;


    public PopMenu(Context context){
        this.context = context;
        this.items = new ArrayList<String>();
        View contentView = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
        this.listView = (ListView)contentView.findViewById(com.ralvodor.wallet.R.id.listView);
        this.listView.setAdapter(new ItemAdapter());
        this.listView.setFocusableInTouchMode(true);
        this.listView.setFocusable(true);
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The orderType values "1", "2" and "3" mark the huatilist_order_huifu, huatilist_order_fabu
     * and huatilist_order_jinghua rows; any other value, null included, marks none of them.
     */
    public PopMenu(Context context, String orderType)
    {
        this.context = context;
        this.orderType = orderType;
        this.items = new ArrayList<String>();
        View contentView = LayoutInflater.from(context).inflate(R.layout.popmenufill, null);
        this.listView = ((ListView)contentView.findViewById(com.ralvodor.wallet.R.id.listView));
        this.listView.setAdapter(new ItemAdapter());
        this.listView.setFocusableInTouchMode(true);
        this.listView.setFocusable(true);
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        this.popupWindow.setOnDismissListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.listView.setOnItemClickListener(listener);
    }

    public void addItems(String[] strings){
    	for (String str : strings) {
            this.items.add(str);
        }
    }

    public void setItemClickListener(View.OnClickListener listener){
        this.itemClickListener = listener;
    }

    public void addItem(String item){
        this.items.add(item);
    }

    /**
     * Read as the badge text of the pop_xiaoxi row; "0" keeps the badge hidden.
     */
    public void setMessageCount(String count){
        this.messageCount = count;
    }

    /**
     * Read as the badge text of the pop_fajianxiang row; "0" keeps the badge hidden.
     */
    public void setSendCount(String count){
        this.sendCount = count;
    }

    /**
     * Opens 20 px left of and 5 px below the anchor; focus and outside touch are applied to the
     * open window through update.
     */
    public void showBelow(View anchor){
        this.popupWindow.showAsDropDown(anchor, -20, 5);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
    }

    public void dismiss(){
        this.popupWindow.dismiss();
    }

    public void showAt(View anchor, int leftOffset, int yOffset){
        // leftOffset is negated, so showAt(v, 30, 5) places the menu 30 px left of and 5 px below
        // the anchor.
        this.popupWindow.showAsDropDown(anchor, -leftOffset, yOffset);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
    }

    private final class ItemAdapter extends BaseAdapter {

        private ItemAdapter(){
        	
        }
        public int getCount(){
           return PopMenu.this.items.size();
        }

        public Object getItem(int position){
            return PopMenu.this.items.get(position);
        }

        public long getItemId(int position){
            return position;
        }
        
        private final class ViewHolder{
            TextView textView;
            TextView countView;
        }

        /**
         * Each call first clears the compound drawables and hides the count view, because a
         * recycled row may still show them from another label; the checks below then add back only
         * what this label needs.
         */
        public View getView(int position, View view, ViewGroup parent){
        	ViewHolder vHolder;
            if (view == null){
                view = LayoutInflater.from(PopMenu.this.context).inflate(R.layout.pomenu_item,null);
                vHolder = new ViewHolder();
                view.setTag(vHolder);
                vHolder.textView = ((TextView)view.findViewById(R.id.textView));
                vHolder.countView = ((TextView)view.findViewById(R.id.popmenumess_count));
            }else {
            	vHolder = (ViewHolder)view.getTag();
            }

            // A row with its own click listener handles the click; when the listener is null the
            // row is non-clickable and the ListView's item listener gets the click.
            view.setOnClickListener(PopMenu.this.itemClickListener);
            view.setClickable(PopMenu.this.itemClickListener != null);
            vHolder.textView.setText(PopMenu.this.items.get(position));
            vHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            vHolder.countView.setVisibility(View.GONE);

            // The outbox row shows sendCount on its badge unless the count is "0"; the && means
            // sendCount is never read for other labels.
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_fajianxiang)) && !PopMenu.this.sendCount.equals("0")){
                vHolder.countView.setVisibility(vHolder.countView.VISIBLE);
                vHolder.countView.setText(PopMenu.this.sendCount);
                vHolder.countView.setBackgroundResource(R.drawable.classchatlist_messbox_count_ic);
            }

            // The message row always gets its left icon, and its badge shows messageCount unless
            // that is "0".
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_xiaoxi))){
            	vHolder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.classchatlist_item_mess_selector, 0,0,  0);
            	if (!PopMenu.this.messageCount.equals("0")){
                    vHolder.countView.setVisibility(View.VISIBLE);
                    vHolder.countView.setText(PopMenu.this.messageCount);
                    vHolder.countView.setBackgroundResource(R.drawable.numbericon);
                }
            }

            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_banjilist))){
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_banjiset))){
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_cuicu))){
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_shanchu))){
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_shanchu))){
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_yingcang))){
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_yingcanged))){
            }
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_dongtai))){
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_tongzhi))){
            }
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_caipu))){
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.pop_kecheng))){
            }
            
            // At most one sort row gets the right-hand check mark, the one matching orderType;
            // with orderType "2" only the huatilist_order_fabu row shows it.
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.huatilist_order_huifu)) && "1".equals(PopMenu.this.orderType)){
            	vHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.huatilist_order_gou, 0);
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.huatilist_order_fabu)) && "2".equals(PopMenu.this.orderType)){
            	vHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.huatilist_order_gou, 0);
            }
            
            if (vHolder.textView.getText().equals(PopMenu.this.context.getString(R.string.huatilist_order_jinghua)) && "3".equals(PopMenu.this.orderType)){
            	vHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.huatilist_order_gou, 0);
            }
            
            return view;
        }
    }
    
}
