/*
 * Keeps a process-wide stack of activities with the newest at the end, so that finishAll can close
 * them newest first. The two post methods only send a MainThreadEvent through EventBus and leave
 * the stack as it is.
 */
package com.ralvodor.util;

import android.app.Activity;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.MainThreadEvent;

import java.util.Stack;

/**
 * 主界面的页面栈控制，用于关闭所有页面.
 */
public class AppActivityStack {
	/**
	 * Shared by every method here; each public method is static synchronized, so all of them lock
	 * on the class.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 通知退出所有的Activity
	 */
	public static synchronized void postExitEvent(){
		EventBus.post(new MainThreadEvent());
	}

	/**
	 * 退出制定的界面
	 */
	public static synchronized void postActivityExitEvent(Activity activity){
		EventBus.post(new MainThreadEvent(activity));
	}

	/**
	 * 添加Activity到堆栈
	 *
	 * @param activity
	 */
	public static synchronized void pushActivity(Activity activity){
		// An activity pushed again is moved to the top, so it appears at most once.
		if (activityStack.contains(activity)) {
			activityStack.remove(activity);
		}
		activityStack.add(activity);
	}

	/**
	 * 获取Activity堆栈
	 */
	public static synchronized Stack<Activity> getActivityStack(){
		// Returns the same Stack object, not a copy, so changes made through it alter this stack.
		return activityStack;
	}

	public static synchronized void popActivity(Activity activity){
		activityStack.remove(activity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的）
	 */
	public static synchronized Activity getTopActivity(){
		// With an empty stack the index is -1 and Vector.get throws
		// ArrayIndexOutOfBoundsException.
		return activityStack.get((activityStack.size() - 1));
	}

	/** Finishes every activity on the stack and empties it. */
	public static synchronized void finishAll(){
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
