package com.ralvodor.module.contact.contacts.search;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The contacts screen's content under its app bar. Its behaviour hears the nested scrolls of the lists
 * inside it when it sits in a CoordinatorLayout.
 */
public class ContactsCoordinator extends FrameLayout {

	/** Hears where a nested scroll starts and where it stops. */
	public abstract static class Behavior extends CoordinatorLayout.Behavior<View> {

		public abstract boolean handleStartScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator child,
				View directTargetChild, View target, int nestedScrollAxes);

		public abstract void handleStopScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator child, View target);

		@Override
		public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
				View target, int nestedScrollAxes) {
			return handleStartScroll(coordinatorLayout, (ContactsCoordinator) child, directTargetChild, target,
					nestedScrollAxes);
		}

		@Override
		public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
			handleStopScroll(coordinatorLayout, (ContactsCoordinator) child, target);
		}
	}

	public ContactsCoordinator(Context context) {
		super(context);
	}

	public ContactsCoordinator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBehavior(Behavior behavior) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params instanceof CoordinatorLayout.LayoutParams) {
			((CoordinatorLayout.LayoutParams) params).setBehavior(behavior);
		}
	}
}
