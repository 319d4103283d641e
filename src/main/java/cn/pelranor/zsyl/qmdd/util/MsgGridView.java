/*
 * Pull-to-refresh grid built on HeaderGridView that also listens to its own scrolling. A header
 * from initHeader is hidden by a negative top padding of headerHeight; while atTop is set, touch
 * moves shift that padding by a third of the drag and step the state between DONE, PULL_To_REFRESH
 * and RELEASE_To_REFRESH. Releasing in RELEASE_To_REFRESH enters REFRESHING and calls the
 * listener's onRefresh, after which the caller must call finishRefresh or finishLoading to return
 * to DONE. updateHeaderState maps each state onto the header widgets, and updateFooter creates a
 * footer on first use and shows a loading or end message by comparing the total with the loaded
 * rows.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;

/*
 *
 * 下拉刷新
 * 根据页面的滑动情况，改变控件 的位置
 */
public class MsgGridView extends HeaderGridView implements AbsListView.OnScrollListener{
	public LinearLayout headerView;
	public LinearLayout footerView;
	private ImageView arrowView;
	private ImageView okView;
	private ProgressBar progressBar;
	private TextView tipsView;
	private RotateAnimation rotateUpAnim;
	private RotateAnimation rotateDownAnim;
	/**
	 * Fixed at 50 times the screen scale rather than the measured header; both the hiding padding
	 * and the pull threshold use it.
	 */
	private int headerHeight;
	private int touchStartY;
	private boolean touching;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	/**
	 * Holds one of the state constants above; initHeader starts it at DONE.
	 */
	private int state;
	/**
	 * Set when the drag crosses the release threshold, so that going back to pulling plays
	 * rotateDownAnim once.
	 */
	private boolean arrowRotated;
	private String pullText;
	private String releaseText;
	private String refreshingText;
	private String finishText;
	
	private LayoutInflater inflater;
	private RefreshListener refreshListener;
	/**
	 * Gates all pull handling in onTouchEvent; onScrollStateChanged recomputes it and
	 * setonRefreshListener forces it on.
	 */
	private boolean atTop;
	
	 int initialIndex=0;
	boolean enabled = true;
	Context context;
	
	public MsgGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		// 顶部刷新
		initHeader();
	}
	
	public MsgGridView(Context context) {
		super(context);
		this.context=context;
		
		// 顶部刷新
		initHeader();
	}
	
	private void updateHeaderState() {
		// The tick is hidden first for every state; only the DONE finish display shows it again.
		okView.setVisibility(View.GONE);
		switch (state) {
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			if (arrowRotated) {
				arrowRotated = false;
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateDownAnim);
			}
			tipsView.setText(pullText);
			break;
		case RELEASE_To_REFRESH:
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.startAnimation(rotateUpAnim);
			tipsView.setText(releaseText);
			break;
		case REFRESHING:
			// Zero top padding exposes the whole header while refreshing.
			setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			tipsView.setText(refreshingText);
			break;
		case DONE:
			// Set only by finishRefresh after a refresh this view started: the finish text and
			// tick are shown, and 100 ms later the handler re-enters DONE with the flag cleared,
			// which collapses the header.
			if (refreshPending) {
				refreshPending = false;
				setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.GONE);
				arrowView.clearAnimation();
				arrowView.setVisibility(View.GONE);
				tipsView.setText(finishText);
				okView.setVisibility(View.VISIBLE);
				Log.v("", "当前状态,正在刷新...");
				// 短暂显示完成提示后收起头部
				new Thread() {
					public void run() {
						try {
							sleep(100);
							refreshHandler.sendEmptyMessage(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				// Collapse: the negative padding pushes the header out of sight and the arrow
				// image is reset.
				setPadding(0, -1 * headerHeight, 0, 0);
				progressBar.setVisibility(View.GONE);
				arrowView.clearAnimation();
				arrowView.setImageBitmap(ImageCache.getLocalBitmap(
						R.drawable.pulltorefresh_down_arrow, "pulltorefresh_down_arrow"));
				tipsView.setText(pullText);
			}
			break;
		}
		
	}
	boolean refreshPending = false;
	/**
	 * True between notifyRefresh and finishRefresh; only in that window can hasmore turn on the
	 * finish display.
	 */
	private boolean refreshRequested = false;
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新完成
				// A refresh started within the 100 ms keeps its header.
				if (state == REFRESHING)
					break;
				state = DONE;
				updateHeaderState();
				break;
			}
		}
	};
	/**
	 * Measures the child with an unspecified height unless its layout gives a fixed positive
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child
				.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		int width = ViewGroup.getChildMeasureSpec(0, 0,
				params.width);
		int height = params.height;
		int itemHeightSpec;
		if (height > 0)
			itemHeightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		else
			itemHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		child.measure(width, itemHeightSpec);
	}
	
	/**
	 * Without a listener nothing is flagged, and the header stays in REFRESHING until
	 * finishRefresh is called.
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshRequested = true;
			refreshListener.onRefresh();
		}
	}

	public void initHeader() {
		pullText = context.getString(R.string.pull_fresh_str);
		releaseText = context.getString(R.string.release_fresh_str);
		refreshingText = context.getString(R.string.fresh_now_str);
		finishText = context.getString(R.string.finish_fresh_str);

		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.list_header,
				null);

		tipsView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		arrowView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		okView = (ImageView) headerView.findViewById(R.id.fresh_ok);

		okView.setVisibility(View.GONE);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);

		measureView(headerView);

		// Worked: at scale 3 this is 150 px, and the padding of -150 hides a header of that
		// height.
		headerHeight = (int) (50 * AppState.screenScale);
		setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		addHeaderView(headerView);
		// The view registers itself so each scroll callback updates atTop and is forwarded to the
		// RefreshListener.
		setOnScrollListener(this);
		// The arrow turns up in 250 ms and back down in 200 ms; fillAfter keeps it at the end
		// angle between updates.
		rotateUpAnim = new RotateAnimation(0.0f, -180f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(250L);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim = new RotateAnimation(-180f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(200L);
		rotateDownAnim.setFillAfter(true);
		state = DONE;
		atTop = false;
	}
	/**
	 * Changes only the padding; state is left as it is.
	 */
	public void hideHeader(){
		setPadding(0, -1 * headerHeight, 0, 0);
	}
	
	// 完成刷新后 header会消失
	public void finishRefresh(boolean hasmore) {
		// hasmore matters only after a refresh started by this view; otherwise the header
		// collapses at once.
		if (refreshRequested) {
			refreshRequested = false;
			refreshPending = hasmore;
			state = DONE;
			updateHeaderState();
		} else {
			state = DONE;
			updateHeaderState();
		}
	}

	public void finishLoading(boolean mHasMore,int size) {
		// updateFooter gets false for mHasMore here, so this path shows the end message or hides
		// the footer, never the loading one.
		finishRefresh(mHasMore);
		updateFooter(size, false);
	}
	public interface RefreshListener {
		public abstract void onRefresh();
		public abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
		public abstract void onScrollStateChanged(AbsListView view, int scrollState);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		if (refreshListener != null) {
			refreshListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断是否到了最顶部
		if (view.getFirstVisiblePosition() == 0) {
			if (view.getChildCount() > 0) {
				// 判断顶部是不是刚好露出来
				int top = DateTimeUtils.getViewY(view);
				int firstChildTop = DateTimeUtils.getViewY(view
						.getChildAt(0));
				// Counts as top when the first child's position from DateTimeUtils.getViewY is no
				// more than headerHeight above the grid's: with the grid at 200 and headerHeight
				// 150, a first child at 50 or lower qualifies.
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
		if (refreshListener != null) {
			refreshListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When not at the top, events go straight to the grid.
		if (atTop) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The guard keeps a repeated DOWN from resetting a drag in progress; if the DOWN
				// was missed, the first MOVE sets the start point.
				if (!touching) {
					touching = true;
					touchStartY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int curY = (int) event.getY();
				if (!touching) {
					touching = true;
					touchStartY = curY;
				}
				// During a refresh, moves only scroll the grid.
				if (state == REFRESHING || !touching || state == LOADING) {
					break;
				}
				if (state == RELEASE_To_REFRESH) {
					// setSelection(0) keeps the first row in place while the header is dragged.
					setSelection(0);
					if (((curY - touchStartY) / RATIO < headerHeight)
							&& curY - touchStartY > 0) {
						state = PULL_To_REFRESH;
						updateHeaderState();
					} else if (curY - touchStartY <= 0) {
						state = DONE;
						updateHeaderState();
					}
				}
				// 如果直接下拉了
				if (state == PULL_To_REFRESH) {
					setSelection(0);
					// 下拉到可以进入RELEASE_TO_REFRESH的状态
					if ((curY - touchStartY) / RATIO >= headerHeight) {
						state = RELEASE_To_REFRESH;
						arrowRotated = true;
						updateHeaderState();
					} else if (curY - touchStartY <= 0) {// 不下拉
						state = DONE;
						updateHeaderState();
					}
				}
				if (state == DONE && (curY - touchStartY) > 0) {
					state = PULL_To_REFRESH;
					updateHeaderState();
				}
				if (state == PULL_To_REFRESH) {
					// Worked: a 300 px drag with headerHeight 150 gives -150 + 100 = -50, so two
					// thirds of the header show.
					setPadding(0, -1 * headerHeight
							+ (curY - touchStartY) / RATIO, 0, 0);
				}
				if (state == RELEASE_To_REFRESH) {
					// Past the threshold the padding is zero or more, so the header shows fully
					// and further pulling adds a gap above it.
					setPadding(0, (curY - touchStartY) / RATIO - headerHeight,
							0, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release a short pull collapses, while a pull past the threshold starts the
				// refresh.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						updateHeaderState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						updateHeaderState();
						notifyRefresh();
					}
				}
				// Reset so the next gesture records a fresh start point.
				touching = false;
				arrowRotated = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag collapses the header unless a refresh is already running.
				if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
					state = DONE;
					updateHeaderState();
				}
				touching = false;
				arrowRotated = false;
				break;
			}
		}
		// The grid always gets the event too, so scrolling and clicks keep working during a pull.
		return super.onTouchEvent(event);
	}
	/**
	 * Starts a refresh from code without a pull: the header is shown in REFRESHING and the
	 * listener, if any, is told.
	 */
	public void startRefresh() {
		state = REFRESHING;
		updateHeaderState();
		notifyRefresh();
	}

	private static final int RATIO = 3;
	
	public void setFirstItemIndex(int index){
	}
	
	TextView footerText;
	View footerLoading;

	 
	/** 根据总数和是否有更多数据更新底部提示 */
	public void updateFooter(int countNum,boolean mHasMore) {
		if (footerView==null) {
			// Set footer view
			footerView = (LinearLayout) inflater.inflate(R.layout.list_footer, null);
			measureView(footerView);
			addFooterView(footerView, null, false);
			footerLoading= footerView.findViewById(R.id.footer_load);
			footerText=(TextView) footerView.findViewById(R.id.footer_content);
		}
		// 数据大于当前显示才显示footerView
		// getCount also counts the header and footer cells, so the loaded rows come from the wrapped adapter.
		ListAdapter rows = getAdapter() instanceof WrapperListAdapter ? ((WrapperListAdapter) getAdapter()).getWrappedAdapter() : getAdapter();
		int loaded = rows != null ? rows.getCount() : 0;
		// Worked: countNum 50 with 20 rows loaded and more to come shows loading; 20 of 20 shows
		// the end message; countNum 0, or 50 with no more, hides the footer.
		if (countNum>loaded&&mHasMore) {
			footerView.setVisibility(View.VISIBLE); 
			footerLoading.setVisibility(View.VISIBLE); 
			footerText.setText(R.string.loading_more);
		}else if (countNum>0&&countNum<=loaded) {
			footerView.setVisibility(View.VISIBLE); 
			footerLoading.setVisibility(View.GONE); 
			footerText.setText(R.string.loading_more_end);
		} else {
			footerView.setVisibility(View.GONE); 
		}
	}
	public void setonRefreshListener(RefreshListener textlinstener) {
		this.refreshListener = textlinstener;// Remember the listener
		// Set so pulls work before any scroll-state change has measured the position.
		atTop = true;
	}
}
