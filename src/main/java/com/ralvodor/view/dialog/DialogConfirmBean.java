package com.ralvodor.view.dialog;

import android.graphics.drawable.Drawable;
import com.ralvodor.teacher.activity.HuatiClassChatDetailActivity;

public class DialogConfirmBean {
	public int btnType;
	public String mTitle;
	public String mContent;
	public String mOkText;
	public HuatiClassChatDetailActivity.DeleteConfirmClickListener mOnClickBtn;
	public Drawable mDrawableImg;
	public String mCancelText;

	public Build build() {
		// TODO
		return null;
	}

	public void setBtnType(int btnType) {
		this.btnType = btnType;
	}

	public void setmDrawableImg(Drawable mDrawableImg) {
		this.mDrawableImg = mDrawableImg;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public static class Build {
		public String mContent;

		public void setmContent(String mContent) {
			this.mContent = mContent;
		}
	}
}
