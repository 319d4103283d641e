/*
 * ScrollView that reports touches and scroll positions to a single ScrollListener. getView must be
 * called once the child is in place: it caches child 0 and installs a scroll-change listener (API
 * 23 and up only), the touch listener and a Handler. On finger-up a message is posted with a 200
 * ms delay, and the Handler then compares the child's measured height with the viewport to report
 * bottom, top or still scrolling. scrollState is shared by the touch listener, the scroll listener
 * and the Handler; while it is still -1, any scroll is snapped back to the top.
 */
package cn.pelranor.zsyl.qmdd.fwpt;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动事件
 */

public class FwptScrollView extends ScrollView {
	private ScrollListener scrollListener;
	private View contentView;
	private Handler scrollHandler;

	public FwptScrollView(Context context) {
		super(context);
	}

	public FwptScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public FwptScrollView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	/**
	 * With no child yet nothing is installed, so the listeners stay off until this is called again
	 * after the child is added.
	 */
	public void getView() {
		contentView = getChildAt(0);
		if (contentView != null) {
			setupListeners();
		}
	}

	public interface ScrollListener {
		void onTouchUp();
		void onScrolling();
		void onTouchDown();
		void onScrollToBottom();
		void onScrollToTop();
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (scrollListener != null) {
						// The state only moves when a listener is set, so setOnScrollListener
						// should be called before the first touch; otherwise the state stays -1
						// and every scroll is reset to the top.
						scrollState = 1;
						scrollListener.onTouchDown();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (scrollListener != null) {
						scrollState = 2;
						scrollListener.onTouchUp();
					}
					if (contentView != null && scrollListener != null) {
						// The edge check runs after 200 ms so it sees the scroll position after
						// the content has kept moving past the finger lift.
						scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 200);
					}
					break;
			}

			// Returning false leaves the event to ScrollView itself, so normal scrolling still
			// happens.
			return false;
		}
	};

	//处理滚动: -1 未触摸, 1 按下, 2 抬起
	public int scrollState = -1;

	private void setupListeners(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			setOnScrollChangeListener(new OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
					if (scrollState == -1) {
						scrollTo(0, 0);
					} else {
						if (scrollListener != null) {
							scrollListener.onScrolling();
						}
					}
				}
			});
		}
		setOnTouchListener(touchListener);
		scrollHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					// Bottom is tested first. Example: a child 1500 tall, a view 600 tall and
					// scrollY 900 give 1500 <= 1500, so onScrollToBottom fires.
					if(contentView.getMeasuredHeight() <= getScrollY() + getHeight()){
						if(scrollListener != null){
							scrollListener.onScrollToBottom();
						}
					}else if(getScrollY() == 0){
						if(scrollListener != null){
							scrollListener.onScrollToTop();
						}
					}else if(scrollState == -1){
						scrollTo(0, 0);
					}else{
						if(scrollListener != null){
							scrollListener.onScrolling();
						}
					}
				}
			}
		};
	}


	//处理滚动
	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	@Override
	public int computeVerticalScrollRange() {
		// The scroll range is taken as the child's laid-out height instead of the value ScrollView
		// would compute.
		return getChildAt(0).getHeight();
	}

	public void setOnScrollListener(ScrollListener mListener){
		scrollListener = mListener;
	}
}
