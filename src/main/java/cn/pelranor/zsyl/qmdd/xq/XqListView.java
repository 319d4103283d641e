/*
 * A ListView that puts a profile header (background picture, avatar, name, signature and message
 * button) on top of the list and turns downward drags at the first item into a pull-to-refresh.
 * The constructor stores the screen size and density into AppState, resets the shared image cache,
 * then inflates and adds the header. Touch moves step a state field between DONE, PULLING, RELEASE
 * and REFRESHING by comparing drag distance with pullThreshold. Lifting the finger in RELEASE
 * calls the RefreshListener. The host must feed setFirstItemIndex from its scroll callback and end
 * a refresh with setPendingRefresh.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.list.DesignSize;

import app.image.ImageCache;

import app.imageload.ImageLoader2;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

public class XqListView extends ListView {
	private Context mContext;
	private LayoutInflater inflater;
	public LinearLayout headerLayout;
	public LinearLayout footerLayout;// 用于显示加载更多项
	private ImageView picView;
	private MyImageView iconView;
	private TextView nameView;
	private TextView signatureView;
	public Button careerButton;
	private ProgressBar progressBar;
	private final String TAG = "XqListView";

	/**
	 * Set in init to 60 design units scaled by screen width over the design width.
	 */
	public int pullThreshold;// 下拉刷新的阈值

	private final int STATE_RELEASE = 0;
	private final int STATE_PULLING = 1;
	private final int STATE_REFRESHING = 2;
	private final int STATE_DONE = 3;
	/**
	 * Written only by the touch handler, startRefresh, setPendingRefresh and updateHandler;
	 * updateState applies the visuals for its current value.
	 */
	private int state;

	private boolean dragging = false;// 记录是否拖拽移动
	/**
	 * downY is where the drag began, maxY the lowest finger position reached, and lastY where the
	 * finger last moved back up from maxY.
	 */
	private int downY;
	private int lastY;
	private int maxY;

	private boolean pullDownFlag;// 为true的时候代表下拉刷新

	private boolean atFirstItem=false;// 当前是否是第一项

	public RefreshListener refreshListener;// 刷新事件监听接口

	/**
	 * While true, move and up events leave the state untouched.
	 */
	private boolean pendingRefresh = false;// 等待刷新数据

	public XqListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Divisor applied to drag distance beyond 8 px; a value of 0 or less turns the damping off.
	 */
	private int sensitivity=8;//设置拉动时候的滑动灵敏度
	/*
	 * 初始化XqListView
	 */
	private void init(Context context) {
		mContext = context;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		AppState.screenWidth = displayMetrics.widthPixels;
		AppState.screenHeight = displayMetrics.heightPixels;
		//竖屏显示时候使用
		if(AppState.screenWidth > AppState.screenHeight){
			int w = AppState.screenWidth;
			AppState.screenWidth = AppState.screenHeight;
			AppState.screenHeight = w; 
		}
		AppState.screenScale = displayMetrics.density;
		// The first view to start creates the cache; later ones evict every cached bitmap and pass
		// the current screen size to the loader.
		if(ImageCache.bitmapCache==null){
			ImageCache.init(context);
		}else{
			ImageCache.bitmapCache.evictAll();
			ImageLoader2.setConfig(AppState.screenWidth,AppState.screenHeight,AppState.screenScale);
			System.gc();
		}

		inflater = LayoutInflater.from(mContext);
		headerLayout = (LinearLayout) inflater.inflate(
				R.layout.xq_list_header, null);

		// If the screen is 1.5 times the design width, the picture is 1.5 times the design height
		// tall and pullThreshold becomes 90 px.
		float scal = (float)AppState.screenWidth/DesignSize.DESIGN_WIDTH;
		int wh = (int)(scal*DesignSize.DESIGN_HEIGHT);

		// 初始化背景图片
		picView = (ImageView) headerLayout.findViewById(R.id.my_pic);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, wh);
		picView.setLayoutParams(lp);
		picView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// 初始化滚动条
		progressBar = (ProgressBar) headerLayout.findViewById(R.id.head_progressBar2);
		progressBar.setVisibility(View.GONE);

		// 初始化头像
		iconView = (MyImageView) headerLayout.findViewById(R.id.my_icon);
		// Avatar size is 68 dp in pixels, so a density of 2 requests 136 x 136.
		int icWid = (int) (68 * AppState.screenScale);
		ImageRequest2 options = new ImageRequest2(AppState.icCachePath, "", icWid,icWid);
		iconView.imageLoader = new ImageRequest(context, options)
				.into(iconView);

		// 初始化昵称
		nameView = (TextView) headerLayout.findViewById(R.id.my_name);
		// 初始化个性签名
		signatureView = (TextView) headerLayout.findViewById(R.id.my_gxqm);

		nameView.setText(AppState.userName);
		signatureView.setText("");

		// 初始化MSG按钮
		careerButton = (Button) headerLayout.findViewById(R.id.career_msg);
		careerButton.setVisibility(View.GONE);

		// 设置大小
		measureView(headerLayout);
		pullThreshold = (int)(60*scal);

		// Starts in DONE with zero top padding, so the header sits in its normal place.
		state = STATE_DONE;
		headerLayout.setPadding(0, 0, 0, 0);
		headerLayout.invalidate();
		// 添加到ListVIew顶部
		addHeaderView(headerLayout);
	}

	/*
	 * 进行View的测量
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is unspecified mode, so the width comes from the layout params alone.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		// Only a fixed positive height is measured exactly; MATCH_PARENT and WRAP_CONTENT fall
		// back to unspecified.
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	// 通知刷新事件
	private void notifyRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	/*
	 * 让刷新状态进行转换
	 */
	private void updateState() {
		// Each entry into REFRESHING calls the listener once more.
		switch (state) {
		case STATE_RELEASE:
			progressBar.setVisibility(View.GONE);
			Log.v(TAG,"当前状态，松开刷新");
			break;
		case STATE_PULLING:
			progressBar.setVisibility(View.GONE);
			if (pullDownFlag) {
				pullDownFlag = false;
				Log.v(TAG,"当前状态，下拉刷新");
			} else {
				Log.v(TAG,"当前状态，下拉刷新");
			}
			break;
		case STATE_REFRESHING:
			headerLayout.setPadding(0, 0, 0, 0);
			headerLayout.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			// 通知加载事件
			notifyRefresh();
			Log.v(TAG,"当前状态,正在刷新...");
			break;
		case STATE_DONE:
			// Pending refresh shows the spinner, clears the flag, and 100 ms later the handler
			// re-enters DONE, which now takes the else branch and hides it again.
			if (pendingRefresh) {
				pendingRefresh = false;
				headerLayout.setPadding(0, 0, 0, 0);
				headerLayout.invalidate();
				progressBar.setVisibility(View.VISIBLE);
				Log.v(TAG,"当前状态,正在刷新...");
				// 延时100毫秒发送一个刷新信号
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
							updateHandler.sendEmptyMessage(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				headerLayout.setPadding(0, 0, 0, 0);
				headerLayout.invalidate();
				progressBar.setVisibility(View.GONE);
				Log.v(TAG,"当前状态，done");
			}
			break;
		}
	}

	/*
	 * 收到延时信号后切换回done状态
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				state = STATE_DONE;
				updateState();
			}
		}
	};
	/*
	 * 立即开始刷新
	 */
	public void startRefresh(){
		// Refresh without a drag; touches leave the state alone until setPendingRefresh moves it
		// out of REFRESHING.
		state = STATE_REFRESHING;
		updateState();
	}

	/*
	 * 设置是否等待刷新，并切换到done状态
	 */
	public void setPendingRefresh(boolean mPendingRefresh){
		pendingRefresh = mPendingRefresh;
		state = STATE_DONE;
		updateState();
	}
	/*
	 * 用来绑定header中的数据
	 */
	public void bindHeaderData(ArrayList list,Handler uiHandler) {
		if(getHeaderViewsCount()==0)return;

		nameView.setText(AppState.userName);
		signatureView.setText(AppState.userSign);
		String puri = AppState.userIcon;
		// The avatar request uses the user name as its resource key and the icon address from
		// AppState.
		iconView.imageLoader.resource(AppState.userName).url(puri).build();
		ImageCache.showPicture(list, picView, AppState.moodPic, AppState.screenWidth, 0);
	}

	/*
	 * 设置Footer是否可见
	 */
	public void setFooterVisible(boolean visible) {

		// Inflated and added once, on the first call, as a non-selectable footer showing the end
		// text without its progress bar; later calls only toggle visibility.
		if (footerLayout == null) {
			footerLayout = (LinearLayout) inflater.inflate(
					R.layout.list_footer, null);
			// 隐藏尾部的进度条
			footerLayout.findViewById(R.id.footer_load).setVisibility(View.GONE);
			((TextView) footerLayout.findViewById(R.id.footer_content)).setText(
					R.string.loading_more_end);
			addFooterView(footerLayout, null, false);
		}
		if (visible) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean movedBack = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag is only tracked once the host has reported that the list is at its first
			// item.
			if (atFirstItem && dragging == false) {
				downY = (int) ev.getY();
				dragging = true;
				maxY = downY;
				lastY = downY;
				// A new drag starts from DONE unless a refresh is still running.
				if (state != STATE_REFRESHING) {
					state = STATE_DONE;
				}
				Log.v(TAG,"在down时候记录当前位置‘"+downY);
			}
			Log.v(TAG,"在down时候记录当前位置‘"+downY);
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) ev.getY();
			if (dragging) {
				// Marks a move back up after the finger has gone below its start point, saving
				// where that happened.
				if (moveY - maxY < 0 && downY != maxY) {
					movedBack = true;
					lastY = moveY;// 中途回移时候记录lastY
				}
				if (moveY > maxY) {
					maxY = moveY;
				}
			}

			// Starts the drag here when the list reaches its top partway through a gesture.
			if (atFirstItem && dragging == false) {
				Log.v(TAG,atFirstItem + "在move时候记录下位置     " + moveY);

				dragging = true;
				downY = moveY;
				maxY = moveY;
				lastY = moveY;
			} else {
				if(sensitivity > 0){//修改拖动的时候的滑动灵敏度
					int Y0 = 8;
					// Damping: with downY 100, moveY 180 and sensitivity 8, moveY becomes
					// (180-100-8)/8+100+8 = 117, a 17 px pull.
					if(moveY - downY>Y0){
						moveY = (moveY - downY-Y0)/sensitivity+downY+Y0;
					}
				}
			}

			// 处于刷新的过程中不执行下列代码
			if (pendingRefresh == false && state != STATE_REFRESHING
					&& dragging) {
				// Damped distance from the start, or after a move back, the raw distance between
				// the lowest point and where the finger turned back.
				int moveY2 = moveY - downY;
				if (movedBack) {
					moveY2 = maxY - lastY;
				}
				// 由松开刷新状态转为下拉刷新或done状态
				if (state == STATE_RELEASE) {
					if (moveY2 <= pullThreshold && moveY2 >= 0) {
						state = STATE_PULLING;
						updateState();
						pullDownFlag = true;
						Log.v(TAG,"由松开刷新状态转变到下拉刷新状态" );
					} else if (moveY2 < 0) {
						state = STATE_DONE;
						updateState();
						Log.v(TAG,"由松开刷新状态转变到done状态" );
					}
				}

				// 由下拉刷新状态转为松开刷新或done状态
				if (state == STATE_PULLING) {
					if (moveY2 > pullThreshold) {
						state = STATE_RELEASE;
						Log.v(TAG,"由done或者下拉刷新状态转变到松开刷新");
						updateState();
					} else if (moveY2 < 0) {
						state = STATE_DONE;
						updateState();
						Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
					}
				}
				// 由done状态转变为pulling状态
				if (state == STATE_DONE && moveY2 > 0) {
					state = STATE_PULLING;
					updateState();
					Log.v(TAG,"由DOne转变到下拉刷新状态" );
				}
				if (state == STATE_PULLING) {
					// 更新headView的paddingTop
					headerLayout.setPadding(0, moveY - downY, 0, 0);
					headerLayout.invalidate();
				}
				
				if (state == STATE_RELEASE) {
					// 更新headView的paddingTop
					headerLayout.setPadding(0, moveY - downY, 0, 0);
					headerLayout.invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pendingRefresh == false && state != STATE_REFRESHING) {
				// Lifting below the threshold resets the padding; lifting past it enters
				// REFRESHING and notifies the listener.
				if (state == STATE_PULLING) {
					state = STATE_DONE;
					updateState();
					Log.v(TAG,"由下拉刷新状态，到done状态" );
				}
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					updateState();
					Log.v(TAG,"由松开刷新状态，到正在刷新状态" );
				}
			}
			// Cleared on every up so the next down can begin a new drag.
			dragging = false;
			pullDownFlag = false;
			break;

		}
		// Always passed on so the list still scrolls normally.
		return super.onTouchEvent(ev);
	}

	/**
	 * One listener serves the picture, avatar, send button and message button, so it has to tell
	 * them apart by view.
	 */
	public void setClickListener(OnClickListener listener){
		picView.setOnClickListener(listener);
		iconView.setOnClickListener(listener);
		headerLayout.findViewById(R.id.send_btn).setOnClickListener(listener);
		careerButton.setOnClickListener(listener);
	}

	/*
	 * 用于在滚动事件中让判别当前是否是Listview中的第一条，
	 * 如果是第一条的话，那么引出另外滚动事件，不是的话不加入刷新事件
	 * */
	public void setFirstItemIndex(boolean atFirst) {
		atFirstItem = atFirst;
	}

	public void setMsg(int num){
		// The count is formatted into the label, and the button shows only when the count is
		// positive.
		careerButton.setText(mContext.getString(R.string.career_msg_num, num));
		if(num>0){
			careerButton.setVisibility(View.VISIBLE);
		}else{
			careerButton.setVisibility(View.GONE);
		}
	}

	public void setonRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/*
	 * 刷新事件监听接口
	 */
	public interface RefreshListener {
		public void onRefresh();
	}

	public void setsensitive(int i) {
		// Integer division, so inputs from 0 to 2 give 0 and turn the damping off.
		sensitivity = i/3;
	}
}
