/*
 * Decides for each gesture whether this vertical ScrollView takes touches away from its children.
 * A down event resets the direction state and records the start point. Later moves classify the
 * drag once it passes the touch slop, and that state then decides interception until up or cancel
 * resets it. Each entry point first delegates to $blinject when it supports that method's
 * signature.
 */
package com.ralvodor.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.ralvodor.inject.BLRalvoDorInject;

/**
 * 垂直滑动时拦截触摸事件，水平滑动或落在指定水平区域内的触摸交给子视图处理
 */
public class MultiScrollView extends ScrollView{

	// 热修复注入入口，存在且支持对应方法时替换原有实现
	public static volatile BLRalvoDorInject $blinject;

	private static final int ANIMATION_DURATION = 500;
	private static final int MIN_FLING_STEPS = 4;
	private static final int INVALID_POINTER = -1;
	private static final int DEFAULT_SNAP_DISTANCE_DP = 600;
	private static final int VELOCITY_UNITS = 1000;
	private static final int STATE_IDLE = 0;
	private static final int STATE_HORIZONTAL = 1;
	private static final int STATE_UNSET = -1;
	
	private int pageCount;
	private int snapDistance;
	private float lastX;
	private float lastY;
	private int maxFlingVelocity;
	private Scroller scroller;
	private int touchSlop;
	private VelocityTracker velocityTracker;
	private int[] horizontalRange;
	private boolean scrollEnabled=true;
	private int activePointerId=INVALID_POINTER;
	/**
	 * Holds STATE_IDLE until a drag is classified, STATE_HORIZONTAL for a mostly sideways drag and
	 * STATE_UNSET for a mostly vertical one; only onInterceptTouchEvent changes it.
	 */
	private int scrollDirection=STATE_IDLE;
	private int currentPage=STATE_UNSET;

	public MultiScrollView(Context context){
		super(context);
		init();
	}
	
	public MultiScrollView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	public MultiScrollView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs,defStyle);
		init();
	}
	
	/**
	 * Expects at least two elements, read as inclusive left and right bounds in this view's x
	 * coordinates; null turns the exemption off.
	 */
	public void setHorizontalRange(int[] horizontalRange) {
		if ($blinject != null && $blinject.isSupport("a.([I)V")) {
			$blinject.ralvodor$inject("a.([I)V", this, horizontalRange);
		} else {
			this.horizontalRange=horizontalRange;
		}
	}
	
	private void init(){
		if ($blinject != null && $blinject.isSupport("a.()V")) {
			$blinject.ralvodor$inject("a.()V", this);
		} else {
			scroller=new Scroller(getContext());
			DisplayMetrics metrics=new DisplayMetrics();
			final WindowManager windowManager=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// Converts the dp constant to pixels, so a density of 2.0 gives 1200.
			snapDistance=(int)(metrics.density * DEFAULT_SNAP_DISTANCE_DP);
			final ViewConfiguration configuration=ViewConfiguration.get(getContext());
			touchSlop=configuration.getScaledTouchSlop();
			maxFlingVelocity=configuration.getScaledMaximumFlingVelocity();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept=false;
		if ($blinject != null && $blinject.isSupport("onInterceptTouchEvent.(Landroid/view/MotionEvent;)Z")) {
			intercept=(Boolean) $blinject.ralvodor$inject("onInterceptTouchEvent.(Landroid/view/MotionEvent;)Z", this, ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrollDirection = STATE_IDLE;
				lastY=ev.getY();
				lastX=ev.getX();
				// Passing the down event to ScrollView lets it record its own start state, while
				// this method still returns false so children receive the gesture.
				super.onInterceptTouchEvent(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrollDirection = STATE_IDLE;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once a drag is judged horizontal, no later move in the gesture is intercepted.
				if(scrollDirection==STATE_HORIZONTAL){
					ev.getX();
					break;
				}
				// In vertical state this check runs on every move, so sliding into or out of
				// horizontalRange switches interception from the next event on.
				if(scrollDirection==STATE_UNSET){
					final float newX=ev.getX();
					// 落在指定水平区域内的触摸不拦截
					if(horizontalRange!=null&&horizontalRange[0]<=(int)newX&&(int)newX<=horizontalRange[1]){
						break;
					}
					intercept=true;
					break;
				}
				final float newX=ev.getX();
				// The reference point moves only after its axis passes the slop, so small moves
				// add up from the down position; with a slop of 8, dx 5 and dy 12 marks the drag
				// vertical.
				final int distantX=(int)Math.abs(newX-lastX);
				boolean horizontalTouched=distantX>touchSlop;
				final float newY=ev.getY();
				final int distantY=(int)Math.abs(newY-lastY);
				boolean verticalTouched=distantY>touchSlop;
				// Ties go to horizontal because this test uses >= while the vertical test needs
				// strictly greater, so dx 10 and dy 10 lock horizontal.
				if(horizontalTouched){
					if(distantX>=distantY){
						scrollDirection=STATE_HORIZONTAL;
					}
					lastX=newX;
				}
				if (verticalTouched) {
					if(distantY>distantX){
						scrollDirection=STATE_UNSET;
					}
					lastY=newY;
				}
				break;
			default:
				break;
			}
			Log.i("MultiScroll-->",""+intercept);
		}
		// The move that first classifies a drag returns false, so interception starts with the
		// following move.
		return intercept;
	}

}
