/*
 * Pull-to-refresh ListView with an inflated header that is hidden by a negative top padding equal
 * to its measured height, plus a footer built lazily by updateFooter. Touch events from both
 * onInterceptTouchEvent and onTouchEvent go through handleTouch, which moves a state machine among
 * hidden, pull, release and refreshing, sets the header padding to a third of the drag distance,
 * and calls updateHeaderView to redraw the header for each state. The atTop flag, set from the
 * scroll callbacks, gates the pull logic. Releasing past the threshold, or calling startRefresh,
 * calls the listener's onRefresh. completeRefresh then returns the header to hidden, optionally
 * after showing a finish message that a handler message clears 100 ms later.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;

/**
 * 下拉刷新列表：
 *  刷新完成时调用completeRefresh即可
 *  底部“加载更多”默认为隐藏，加载更多时显示，加载完成时显示全部加载，
 *  在调用listview中如果要显示底部需要调用updateFooter方法
 */

public class MsgListView extends ListView implements AbsListView.OnScrollListener
{
	private  View topView;										//顶部拖动
	
	private TextView headerTipsView;							//提示文字
	private ProgressBar headerProgressBar;						//进度条
	private ImageView headerArrowView;							//指示箭头
	private ImageView headerOkView;								//刷新完成标志
	
	public LinearLayout headerLayout;							//头部
	public LinearLayout footerLayout;							//底部
	
	private RotateAnimation flipUpAnimation;					//动画效果
	private RotateAnimation flipDownAnimation;
	
	private int topViewHeight;									//topView的高度
	private int headerHeight;									//顶部高度
	
	private String headerPullText="";						//下拉刷新提示
	private String headerReleaseText="";					//松开刷新提示
	private String headerRefreshingText="";					//再刷新内容
	private String headerFinishText="";
	
	private static final int STATE_HEADER_RELEASE = 0;			//松开刷新
	private static final int STATE_HEADER_PULL = 1;				//拉动过程
	private static final int STATE_HEADER_REFRESHING = 2;		//刷新中
	private static final int STATE_HEADER_HIDDEN = 3;			//刷新完成已隐藏

	private OnRefreshListener refreshListener;					//刷新数据回调接口
	/**
	 * Holds one of the four STATE_HEADER_ constants and starts as hidden in initView;
	 * updateHeaderView reads it, so callers set it before calling that method.
	 */
	private int state;											//状态
	/**
	 * Set by onScrollStateChanged and setonRefreshListener; the pull handling in ACTION_MOVE and
	 * ACTION_UP runs only while it is true.
	 */
	private boolean atTop;										//第一项是否可见
	/**
	 * Set only by onRefresh, and only when a listener exists; completeRefresh does nothing unless
	 * it is true.
	 */
	private boolean refreshing = false;							//是否刷新中
	/**
	 * The drag distance y - startY drives both the state changes and the header padding.
	 */
	private int startY;											//开始位置
	private int lastY;
	/**
	 * Lets updateHeaderView flip the arrow back down only when the pull state is re-entered from
	 * the release state.
	 */
	private boolean wasReleased;								//是否从松开刷新状态退回
	/**
	 * handleTouch runs from both intercept and onTouchEvent, so a DOWN can arrive twice; this flag
	 * keeps the first start position. It also lets a MOVE with no DOWN seen record a start, and it
	 * is cleared on UP and CANCEL.
	 */
	private boolean touchStarted;								//触摸已开始 (ACTION_DOWN)
	private View headerPadView;									//Pad
	private int padViewHeight;									//PadView高度
	
	private int lastOffset=0;									//最后移动位置
	private int scrollOffset=0;									//移动偏移量
	Context context;
	View footerLoadView;
	TextView footerContentView;
	
	/**
	 * Message 0 is posted by updateHeaderView after the finish message shows. showSuccess is
	 * already false by then, so handling it re-enters updateHeaderView and collapses the header.
	 * startRefresh removes a pending message so it cannot hide a new refresh.
	 */
	private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
        	if(msg.what == 0){
        		state = STATE_HEADER_HIDDEN;
        	updateHeaderView();
    		}
        }
    };  
  
	private int topMargin=0;
	public MsgListView(Context context) {
		super(context);
		initView(context);
	}

	public MsgListView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}
	/**
	 * Also primes atTop when the list already shows the first position, because no scroll-state
	 * change may arrive before the first pull.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// 已经在顶部
		if (this.getFirstVisiblePosition() == 0) {
			atTop = true;
		}
	}
	
	private void initView(Context context) {
		this.context=context;
		// Header texts are loaded from string resources once; updateHeaderView switches among
		// them.
		headerPullText=context.getString(R.string.pull_fresh_str);
		headerReleaseText=context.getString(R.string.release_fresh_str);
		headerRefreshingText=context.getString(R.string.fresh_now_str);
		headerFinishText=context.getString(R.string.finish_fresh_str);
		
		// 顶部刷新布局
		LayoutInflater inflater = LayoutInflater.from(context);
		headerLayout = (LinearLayout) inflater.inflate(R.layout.list_header,
				null);

		headerTipsView = (TextView) headerLayout
				.findViewById(R.id.head_tipsTextView);

		headerArrowView = (ImageView) headerLayout
				.findViewById(R.id.head_arrowImageView);
		headerArrowView.setMinimumWidth(70);
		headerArrowView.setMinimumHeight(50);
		
		headerOkView= (ImageView) headerLayout
				.findViewById(R.id.fresh_ok);
		headerOkView.setVisibility(GONE);
		
		headerProgressBar = (ProgressBar) headerLayout
				.findViewById(R.id.head_progressBar);

		// The header is measured before it is attached so its height is known. A top padding of
		// minus that height pushes it fully above the list; for example, height 60 gives padding
		// -60.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
		headerLayout.invalidate();

		// 添加到listview顶部
		this.addHeaderView(headerLayout, null, false);
		
		// The list is its own scroll listener and forwards both callbacks to refreshListener.
		// Because a ListView keeps only one scroll listener, callers get scroll events through
		// setonRefreshListener.
		this.setOnScrollListener(this);
	
		// 动画
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// The arrow turns to point up over 250 ms and keeps that pose because of fillAfter;
		// flipDownAnimation turns it back in 200 ms.
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		// 隐藏刷新
		state = STATE_HEADER_HIDDEN;
		atTop = false;
	}
	
	/**
	 * Hides the ok icon first, so that icon shows only in the success branch of the hidden state.
	 */
	private void updateHeaderView() 
	{
		headerOkView.setVisibility(GONE);
		switch (state) 
		{
			case STATE_HEADER_RELEASE:
				headerArrowView.setVisibility(View.VISIBLE);
				headerProgressBar.setVisibility(View.GONE);
				headerArrowView.clearAnimation();
				headerArrowView.startAnimation(flipUpAnimation);
				headerTipsView.setText(headerReleaseText);
				break;
			case STATE_HEADER_PULL:
				headerProgressBar.setVisibility(View.GONE);
				headerArrowView.clearAnimation();
				headerArrowView.setVisibility(View.VISIBLE);
				if (wasReleased) {
					wasReleased = false;
					headerArrowView.clearAnimation();
					headerArrowView.startAnimation(flipDownAnimation);
				}
				headerTipsView.setText(headerPullText);
				break;
			case STATE_HEADER_REFRESHING:
				// Padding 0 shows the whole header while refreshing, however far it was dragged.
				headerLayout.setPadding(0, 0, 0, 0);
				headerProgressBar.setVisibility(View.VISIBLE);
				headerArrowView.clearAnimation();
				headerArrowView.setVisibility(View.GONE);
				headerTipsView.setText(headerRefreshingText);
				break;
			case STATE_HEADER_HIDDEN:
				// With showSuccess set, the header stays open with the finish text and ok icon,
				// and a message re-enters this state after 100 ms. showSuccess is cleared first,
				// so that second pass takes the else branch and hides the header.
				if(showSuccess)
				{
					showSuccess=false;
					headerLayout.setPadding(0, 0, 0, 0);
					headerLayout.invalidate();
					headerProgressBar.setVisibility(View.GONE);
					headerArrowView.clearAnimation();
					headerArrowView.setVisibility(View.GONE);
					headerTipsView.setText(headerFinishText);
					headerOkView.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(0, 100);
				}
				else
				{
					headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
					headerProgressBar.setVisibility(View.GONE);
					headerArrowView.clearAnimation();
					headerArrowView.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.pulltorefresh_down_arrow,"pulltorefresh_down_arrow"));
					headerTipsView.setText(headerPullText);
				}
				break;
		}
	}

	/**
	 * Returns 2 when a topView margin change consumed the event, which makes both callers return
	 * false without calling super. Otherwise it returns 0, which lets the normal ListView handling
	 * run.
	 */
	private int handleTouch(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (refreshListener != null) {
				// The listener sees each DOWN, possibly once from intercept and once from
				// onTouchEvent.
				refreshListener.onTouch(ev);
			}
			if (!touchStarted) {
				touchStarted = true;
				startY =(int) ev.getY();
				lastY=startY;
			}
			break;
		case MotionEvent.ACTION_MOVE: 
			int y=(int) ev.getY();
			if(!touchStarted)
			{
				touchStarted = true;
				startY = y;
				lastY=startY;
			}
			
			if(topView!=null){
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
				topMargin = layoutParams.topMargin;
				int oldMargin = topMargin;
				// Takes the delta since lastY. With topViewHeight 90, pushing the margin below -30
				// snaps it to -90 (fully hidden). At the list top, pulling it above -30 snaps it
				// to 0.
				float margin = y-lastY;
				
				if (margin<0 && topMargin + topViewHeight > 0) {
					topMargin = (int) (topMargin+margin);
					topMargin = topMargin < -(topViewHeight/3)?-topViewHeight:topMargin;
					layoutParams.topMargin = topMargin;
	           	 	topView.requestLayout();

					lastY+=(oldMargin-topMargin);
					return 2;
				}
				
				if(this.getFirstVisiblePosition()==0)
				{
					if(margin>0 && topMargin <0)
					{
						topMargin = (int) (topMargin+margin);
						topMargin = topMargin > -(topViewHeight/3)?0:topMargin;
						layoutParams.topMargin = topMargin;
		           	 	topView.requestLayout();
		           	 	
		           	 	lastY+=(oldMargin-topMargin);
		           	 	return 2;
					}
				}
			}
			if(headerPadView!=null)
			{
				if((y-startY<0&&scrollOffset+padViewHeight>0)||(y-startY>0&&scrollOffset<0))
				{
					scrollOffset=y-startY;
					scrollOffset=scrollOffset<0?(scrollOffset<-padViewHeight?-padViewHeight:scrollOffset):(scrollOffset>padViewHeight?0:-scrollOffset);
					headerPadView.setPadding(0, scrollOffset, 0, 0);
				}
			}
			
			if (atTop)
			{
				// The pull logic needs the first position laid out. The following ifs are chained,
				// not else-linked, so one MOVE can change state and then set the padding for the
				// new state.
				if(this.getFirstVisiblePosition() == 0 && this.getChildCount() > 0)
				{
					if (state != STATE_HEADER_REFRESHING && touchStarted && state != 4) 
					{
						// setSelection(0) keeps the list pinned at its top while the finger drags
						// the header.
						if (state == STATE_HEADER_RELEASE) {
							// 设置到当前可见第一个项
							this.setSelection(0);
							// The header follows the finger at a third of the drag. With
							// headerHeight 60, a drag of 180 px or more reaches release, and a
							// shorter downward drag drops back to pull.
							if ((y - startY) / 3 < headerHeight && (y - startY) > 0) {
								state = STATE_HEADER_PULL;
								updateHeaderView();
							} 
							// 取消下拉
							else if (y - startY <= 0) {
								state = STATE_HEADER_HIDDEN;
								updateHeaderView();
							}
						}
						if (state == STATE_HEADER_PULL) {
							this.setSelection(0);
							if ((y - startY) / 3 >= headerHeight) {
								state = STATE_HEADER_RELEASE;
								wasReleased = true;
								updateHeaderView();
							}
							//取消下拉
							else if (y - startY <= 0) {
								state = STATE_HEADER_HIDDEN;
								updateHeaderView();
							}
						}
						// 下拉开始
						if (state == STATE_HEADER_HIDDEN) {
							if (y - startY > 0) {
								state = STATE_HEADER_PULL;
								updateHeaderView();
							}
						}
						// 内容在下拉,改变位置
						if (state == STATE_HEADER_PULL) {
							// With headerHeight 60 and a 90 px drag, the padding is -60 + 30 =
							// -30, so half the header shows.
							headerLayout.setPadding(0, -1 * headerHeight+ (y - startY) / 3, 0, 0);
						}
						// 内容在上拉，改变位置
						if (state == STATE_HEADER_RELEASE) {
							headerLayout.setPadding(0, (y - startY) / 3 - headerHeight, 0, 0);
						}
					}
				}
				
			}
			break;
		// A cancelled gesture abandons an unfinished pull without starting a refresh; a refresh
		// that is already running keeps its state.
		case MotionEvent.ACTION_CANCEL:
			touchStarted = false;
			wasReleased = false;
			if (state == STATE_HEADER_PULL || state == STATE_HEADER_RELEASE) {
				state = STATE_HEADER_HIDDEN;
				updateHeaderView();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (atTop) 
			{
				if (this.getFirstVisiblePosition() == 0 && this.getChildCount() > 0) 
				{
					if (state != STATE_HEADER_REFRESHING && state != 4) 
					{
						// Letting go before the threshold only hides the header. Only the release
						// state starts a refresh, and the refreshing state it sets blocks further
						// pull handling until completeRefresh.
						if (state == STATE_HEADER_PULL) 
						{
							state = STATE_HEADER_HIDDEN;
							updateHeaderView();
						}
						if (state == STATE_HEADER_RELEASE) 
						{
							state = STATE_HEADER_REFRESHING;
							updateHeaderView();
							onRefresh();
						}
					}
				}
			}
			// Cleared on every UP so the next gesture records a fresh start position.
			touchStarted = false;
			wasReleased = false;
			
			if(topView!=null)
			{
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
				topMargin = layoutParams.topMargin;
				// On lift, the topView snaps fully hidden, or at the list top fully shown, using
				// the same one-third rule as during the drag.
				if(topMargin<-(topViewHeight/3)){
					topMargin=-topViewHeight;
					layoutParams.topMargin=topMargin;
	           	 	topView.requestLayout();
					return 2;
				}
				
				if(this.getFirstVisiblePosition()==0)
				{
					if(topMargin<0){
						topMargin=0;
						layoutParams.topMargin=topMargin;
		           	 	topView.requestLayout();
						return 2;
					}
				}
			}
			break;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// handleTouch returns only 0 or 2, so a consumed topView move returns false here and skips
		// super.
		int re = handleTouch(ev);
		if (re > 0) {
			return re == 1;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int re = handleTouch(ev);
		if (re > 0) {
			return re == 1;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	public void hideHeaderTips() {
		headerTipsView.setVisibility(GONE);
	}

	/**
	 * atTop becomes true only when the first adapter position is visible and the first child's top
	 * is no more than headerHeight above the list's own top, as measured by
	 * DateTimeUtils.getViewY.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getFirstVisiblePosition() == 0) // 在最顶部
		{
			if (view.getChildCount() > 0) {
				int top = DateTimeUtils.getViewY(view);

				int firstChildTop = DateTimeUtils.getViewY(view.getChildAt(0));

				if (firstChildTop >= top - headerHeight) {
					atTop = true;
				} else {
					atTop = false;
				}
			} else {
				atTop = false;
			}
		} else {
			atTop = false;
		}

		if(refreshListener!=null)
			refreshListener.onScrollStateChanged(view, scrollState);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(refreshListener!=null)
			refreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	/**
	 * Measures a view that has no parent yet. The width comes from its layout params against an
	 * unbounded spec. The height is exact when the params give a positive height, otherwise
	 * unspecified so the content decides.
	 */
	private void measureView(View child)
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	
	
	/** 
	 * @return void
	 * @Title: onRefresh
	 * @Description: 下拉刷新
	 */
	private void onRefresh() {
		// The refreshing flag is set only when a listener is present, and completeRefresh relies
		// on it.
		if (refreshListener != null) {
			refreshing = true;
			refreshListener.onRefresh();
		}
	}
	
	/**
	 * Passes hasMore as false, so the footer shows either the end text or nothing.
	 */
	public void setTotal(int total)
	{
		updateFooter(total,false);
	}
	
	public void setFirstItemIndex(int index)
	{
	}
	
	
	/**
	 * @param total
	 * @param hasMore
	 * @return void
	 * @Title: updateFooter
	 * @Description: 更新底部“加载更多”情况
	 */
	public void updateFooter(int total, boolean hasMore) {
		// The footer is created on the first call only; a list whose caller never calls
		// updateFooter has no footer view.
		if (footerLayout == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// 添加底部布局
			footerLayout = (LinearLayout) inflater.inflate(R.layout.list_footer, null);
			this.addFooterView(footerLayout, null, false);
			footerLoadView = footerLayout.findViewById(R.id.footer_load);
			footerContentView = (TextView) footerLayout.findViewById(R.id.footer_content);
		}
		// getCount includes the header and the footer view added above, so they are subtracted.
		// With total 25 and 20 rows loaded the loading text shows. If total exceeds the loaded rows
		// but hasMore is false, the footer is hidden, as it is for a total of 0 or less.
		int loaded = this.getCount() - this.getHeaderViewsCount() - this.getFooterViewsCount();
		if (total > loaded && hasMore) {
			footerLayout.setVisibility(View.VISIBLE);
			footerLoadView.setVisibility(View.VISIBLE);
			footerContentView.setText(R.string.loading_more);
		} else if (total > 0 && total <= loaded) {
			footerLayout.setVisibility(View.VISIBLE);
			footerLoadView.setVisibility(View.GONE);
			footerContentView.setText(R.string.loading_more_end);
		} else {
			footerLayout.setVisibility(View.GONE);
		}

	}
	
	
	boolean showSuccess=false;		//成功失败提示
	/**
	 * @param showSuccess
	 * @return void
	 * @Title: completeRefresh
	 * @Description: 刷新完毕
	 */
	public void completeRefresh(boolean showSuccess) {
		// Ignored unless a refresh was handed to the listener. showSuccess chooses between the
		// timed finish message and an immediate collapse.
		if (refreshing) {
			refreshing = false;
			this.showSuccess=showSuccess;
			state = STATE_HEADER_HIDDEN;
			updateHeaderView();
		}
	}
	
	/**
	 * Collapses the header, then updates the footer for the new total as if it were the last page.
	 */
	public void completeRefreshWithTotal(boolean showSuccess,int total)
	{
		completeRefresh(showSuccess);
		setTotal(total);
	}
	
	/**
	 * 
	 * @Title: startRefresh
	 * @Description: 开始刷新
	 * @return void
	 */
	public void startRefresh()
	{
		// Drops a pending collapse message first, so an earlier finish message cannot hide this
		// refresh. It then opens the header fully and notifies the listener without any touch.
		handler.removeMessages(0);
		state = STATE_HEADER_REFRESHING;
		updateHeaderView();
		onRefresh();
	}

	// 刷新数据接口
	// Each listener overrides the callbacks it needs; the others do nothing.
	public interface OnRefreshListener {
		public default void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		public default void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		public default void onRefresh() {
		}
		public default void onTouch(MotionEvent ev) {
		}
	}
	
}
