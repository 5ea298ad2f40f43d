/*
 * Inflates the list item top layout into itself and logs how many measure passes ran before each
 * layout pass, then resets the counter.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;

public class ListItemTopView extends RelativeLayout{

	public ListItemTopView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public ListItemTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.class_chat_list_item_top, this,true);
	}
	
	/**
	 * Incremented in onMeasure and cleared in onLayout, so each log line shows the passes since
	 * the last layout.
	 */
	int measureCount = 0;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureCount++;
	}
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	LogUtil.e( "ListItem", "ListItem=====>" + measureCount );
    	measureCount = 0;
    }
	
	
	
	

}
