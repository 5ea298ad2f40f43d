package com.ralvodor.view.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * What a confirm dialog shows: title, content, optional image, button texts, button layout
 * (btnType) and the listener its buttons report to. The setters chain.
 */
public class DialogConfirmBean {
	public int btnType;
	public String mTitle;
	public CharSequence mContent;
	public String mOkText;
	public String mCancelText;
	public Drawable mDrawableImg;
	public DialogClickListener mOnClickBtn;

	public static DialogConfirmBean build() {
		return new DialogConfirmBean();
	}

	public DialogConfirmBean setBtnType(int btnType) {
		this.btnType = btnType;
		return this;
	}

	public DialogConfirmBean setmTitle(String mTitle) {
		this.mTitle = mTitle;
		return this;
	}

	public DialogConfirmBean setmContent(String mContent) {
		this.mContent = mContent;
		return this;
	}

	public DialogConfirmBean setmOkText(String mOkText) {
		this.mOkText = mOkText;
		return this;
	}

	public DialogConfirmBean setmCancelText(String mCancelText) {
		this.mCancelText = mCancelText;
		return this;
	}

	public DialogConfirmBean setmDrawableImg(Drawable mDrawableImg) {
		this.mDrawableImg = mDrawableImg;
		return this;
	}

	public DialogConfirmBean setmOnClickBtn(DialogClickListener mOnClickBtn) {
		this.mOnClickBtn = mOnClickBtn;
		return this;
	}

	/** Shows a confirm dialog built from this bean. */
	public void show(Context context) {
		new ConfirmDialog(context, this).show();
	}
}
