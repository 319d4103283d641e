/*
 * ViewGroup that lays its children side by side, each measured at the layout's exact width and
 * height, and pages between them by horizontal scrolling. dispatchTouchEvent classifies each move
 * as horizontal or not from the drag angle, and onInterceptTouchEvent takes horizontal moves so
 * onTouchEvent can scroll the content with the finger. On lift, a fast enough fling moves one
 * screen in its direction; otherwise snapToDestination picks the nearest screen. snapToScreen
 * animates there with a Scroller driven by computeScroll and notifies the registered listeners.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.Vector;

public class MyScrollLayout extends ViewGroup 
{
	private Scroller scroller;
	/**
	 * Set when a snap starts, not when it ends, and reapplied as the scroll position on every
	 * measure.
	 */
	private int curScreen;
	private float lastX;
	private int touchSlop;
	/**
	 * Compared with a velocity computed over 3000 ms units, so 400 is about 133 px per second.
	 */
	private final int snapVelocity = 400;
	private float lastY;
	private VelocityTracker velocityTracker;
	private boolean horizontalDrag=false;
	private boolean spring;
	private int initialScreen=0;

	/**
	 * Raw Vector of SizeChangeListener, called by snapToScreen with the old and new index.
	 */
	private Vector screenChangeListeners;
	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		curScreen = initialScreen;
		touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
		screenChangeListeners=new Vector();
	}
	
	/**
	 * Blocks dragging left before the first screen and right past the last. With 3 children of
	 * width 480, scrollX 960 refuses any positive dx. Only the direction is checked, so one large
	 * dx can still pass a bound.
	 */
	private boolean canScroll(int dx) 
	{
		if (this.getScrollX() <= 0 && dx < 0) 
			return false;
		else if (this.getScrollX() >= (this.getChildCount() - 1) * this.getWidth() && dx > 0) 
			return false;
		else 
			return true;
	}
	
	public void snapToDestination() 
	{
		final int screenWidth = getWidth();
		// Rounds to the nearest screen: with width 480 and scrollX 700, (700 + 240) / 480 = 1.
		final int destScreen = (this.getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}
	
	public void snapToScreen(int whichScreen) 
	{
		int lastScreen=curScreen;
		// Clamps to a valid index; with no children the upper bound is -1 and the max gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, this.getChildCount() - 1));
		if (getScrollX() != (this.getWidth() * whichScreen)) 
		{
			// For example, width 480, scrollX 700 and target 2 give delta 260, animated over 300
			// ms.
			final int delta = whichScreen * this.getWidth() - this.getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0,300);
			curScreen = whichScreen;
			invalidate();
		}
		// Listeners are called even when the screen did not change.
		for (SizeChangeListener screenChangeListener : (Vector<SizeChangeListener>) screenChangeListeners)
		{
			screenChangeListener.onSizeChanged(lastScreen,whichScreen);
		}
	}
	
	/** 
	 * @return void
	 * @Title: setToScreen
	 * @Description: 直接跳转屏幕
	 */
	public void setToScreen(int whichScreen) 
	{
		// Jumps without animation and without notifying listeners.
		whichScreen = Math.max(0, Math.min(whichScreen, this.getChildCount() - 1));
		curScreen = whichScreen;
		this.scrollTo(whichScreen * this.getWidth(), 0);
	}
	
	public void addOnScreenChangeListener(SizeChangeListener listener) {
		screenChangeListeners.add(listener);
	}

	public int getCurScreen() {
		return curScreen;
	}

	public void computeScroll() 
	{
		// Runs during drawing; each frame scrolls to the Scroller's current position and asks for
		// another draw until the animation ends.
		if (scroller.computeScrollOffset()) 
		{
			this.scrollTo(scroller.getCurrX(),scroller.getCurrY());
			postInvalidate();
		}
	}
	
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY=event.getY();
			horizontalDrag=false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Angle of the drag in degrees from the DOWN point, near 0 for a horizontal move, and
			// values below touchSlop count as horizontal. A move with no change on either axis
			// gives NaN, which fails the comparison.
			double angle=Math.atan(Math.abs(event.getY()-lastY)/Math.abs(event.getX()-lastX))/3.14*180;
			if(angle<touchSlop)
				horizontalDrag=true;
			else
				horizontalDrag=false;
			// The result is discarded; super.dispatchTouchEvent then runs the normal intercept
			// path.
			onInterceptTouchEvent(event);
			break;
		}
		return super.dispatchTouchEvent(event);
	}


	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) 
	{
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_MOVE:
			if (horizontalDrag)
				return true;
			break;
		case MotionEvent.ACTION_DOWN:
			// horizontalDrag is reset on DOWN in dispatchTouchEvent, so it does not hold the
			// value from the previous gesture.
			if(horizontalDrag)
				return true;
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		int childLeft = 0;
		final int childCount = this.getChildCount();
		
		for (int i=0; i<childCount; i++) 
		{
			final View childView = this.getChildAt(i);

			if (childView.getVisibility() != View.GONE) 
			{
				// Places children left to right at their measured widths from top 0, skipping GONE
				// ones.
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft+childWidth, childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		
		// Both specs must be EXACTLY, because every child is measured with the layout's own specs,
		// which makes each page exactly one layout wide.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) 
		{
			throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
		}

		final int count = this.getChildCount();
		
		for (int i=0; i<count; i++) 
		{
			this.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		// Re-applies the current page after each measure so a size change keeps the same page in
		// view.
		this.scrollTo(curScreen * width, 0);
	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		final int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.i("", "onTouchEvent  ACTION_DOWN");
			// The tracker is created on DOWN, which gets the DOWN event only when it is newly
			// created; it is recycled on UP or CANCEL.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			if (!scroller.isFinished()) 
			{
				// A DOWN stops a running snap so the finger takes over from the current position.
				scroller.abortAnimation();
			}
			lastX = x;
			lastY=y;
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			// Positive when the finger moves left, scrolling toward later screens; lastX advances
			// only when the scroll was allowed.
			int deltaX = (int) (lastX -x);
			if (canScroll(deltaX)) {
				if (velocityTracker != null) 
				{
					velocityTracker.addMovement(event);
				}
				lastX = x;
				this.scrollBy(deltaX, 0);
			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int velocityX = 0;
			if (velocityTracker != null) 
			{
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(3000);
				velocityX = (int) velocityTracker.getXVelocity();  
			}
			// A positive velocity is a rightward fling that goes back one screen; for example, 500
			// on screen 2 snaps to 1. Slower lifts, or flings at either end, snap to the nearest
			// screen.
			if (velocityX > snapVelocity && curScreen > 0) 
			{
				snapToScreen(curScreen - 1);
			} else if (velocityX < -snapVelocity&& curScreen < this.getChildCount() - 1) 
			{
				snapToScreen(curScreen + 1);
			} else 
			{
				snapToDestination();
			}
			if (velocityTracker != null) 
			{
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}

	public void setSpring(boolean spring)
	{
		this.spring=spring;
	}

	/** Stops a running scroll and drops the listeners and the velocity tracker before the layout is discarded. */
	public void release()
	{
		scroller.abortAnimation();
		screenChangeListeners.clear();
		if (velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
