/*
 * Adds a pull-to-refresh header to a HeaderGridView. initHeader inflates the header, hides it with
 * a negative top padding of headerHeight and registers the grid as its own scroll listener.
 * onScrollStateChanged decides whether the grid is at its top. Only then does onTouchEvent track a
 * drag, turn its distance into header padding and move state between idle, pulling, release and
 * refreshing. updateHeaderState redraws the arrow, spinner and texts for the current state, and
 * the handler returns the header to idle after the finished view has shown. Both constructors
 * store the context before initHeader, which reads strings through it.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HeaderGridView;

import app.image.ImageCache;

public class GFEventGridView extends HeaderGridView implements AbsListView.OnScrollListener {
    private ImageView arrowImage;
    /**
     * When set, the next idle update shows the finished text and tick image for 100 ms before the
     * header hides.
     */
    boolean finishing;
    /**
     * Set when a pull reaches the release point, so that going back to pulling plays rotateDown.
     * It is cleared on finger up.
     */
    private boolean flip;
    private ImageView freshOkImage;
    /**
     * Fixed at 50 scaled units, for example 150 px at screenScale 3. It is also the damped pull
     * distance that switches pulling to release.
     */
    private int headerHeight;
    private LayoutInflater inflater;
    private String pullText;
    private ProgressBar progressBar;
    private String refreshingText;
    private String releaseText;
    private RotateAnimation rotateDown;
    private RotateAnimation rotateUp;
    private TextView tipsText;
    public LinearLayout headerView;
    public LinearLayout menuView;
    /**
     * True once a down event, or the first move at the top, has recorded startY. It is cleared on
     * finger up.
     */
    private boolean touchDown;
    /**
     * Gates all pull handling in onTouchEvent.
     */
    private boolean atTop = false;
    int count = 0;
    boolean enabled = true;
    // 0 release to refresh, 1 pulling, 2 refreshing, 3 idle
    private int state;
    /**
     * Y of the gesture start; the pull distance is the current y minus this value.
     */
    private int startY;
    private String finishText;
    Context context;
    /**
     * Message 0 resets to idle on the main thread after the finished header's delay.
     * updateHeaderState then runs with finishing already cleared, which hides the header.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    GFEventGridView.this.state = 3;
                    GFEventGridView.this.updateHeaderState();
                    return;
                default:
                    return;
            }
        }
    };

    private void updateHeaderState() {
        // The tick image is always hidden first, so it is visible only in the idle case with
        // finishing set.
        this.freshOkImage.setVisibility(View.GONE);
        switch (state) {
            case 0:
                this.arrowImage.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.tipsText.setVisibility(View.VISIBLE);
                this.arrowImage.clearAnimation();
                this.arrowImage.startAnimation(this.rotateUp);
                this.tipsText.setText(this.releaseText);
                break;
            case 1:
                this.progressBar.setVisibility(View.GONE);
                this.tipsText.setVisibility(View.VISIBLE);
                this.arrowImage.clearAnimation();
                this.arrowImage.setVisibility(View.VISIBLE);
                if (this.flip) {
                    this.flip = false;
                    this.arrowImage.clearAnimation();
                    this.arrowImage.startAnimation(this.rotateDown);
                }
                this.tipsText.setText(this.pullText);
                break;
            case 2:
                // A padding of 0 shows the whole header while refreshing.
                setPadding(0, 0, 0, 0);
                this.progressBar.setVisibility(View.VISIBLE);
                this.arrowImage.clearAnimation();
                this.arrowImage.setVisibility(View.GONE);
                this.tipsText.setText(this.refreshingText);
                break;
            case 3:
                if (this.finishing) {
                    this.finishing = false;
                    setPadding(0, 0, 0, 0);
                    this.progressBar.setVisibility(View.GONE);
                    this.arrowImage.clearAnimation();
                    this.arrowImage.setVisibility(View.GONE);
                    this.tipsText.setText(this.finishText);
                    this.freshOkImage.setVisibility(View.VISIBLE);
                    Log.v("", "当前状态,正在刷新...");
                    // show the finished header briefly, then return to idle
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100L);
                                GFEventGridView.this.handler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    return;
                }
                // A negative top padding of headerHeight pushes the header out of sight, and the
                // arrow image is reloaded from the cache.
                setPadding(0, this.headerHeight * (-1), 0, 0);
                this.progressBar.setVisibility(View.GONE);
                this.arrowImage.clearAnimation();
                this.arrowImage.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.pulltorefresh_down_arrow, "pulltorefresh_down_arrow"));
                this.tipsText.setText(this.pullText);
                break;
        }
    }

    /**
     * Measures the header with no parent size. Width comes from its layout params against an
     * unspecified spec; height is exactly its layout height when positive and unspecified
     * otherwise.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec = lpHeight > 0 ? View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, 0);
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void onReleaseRefresh() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setFirstItemIndex(int mFirstItemIndex2) {
    }

    public void initHeader() {
        this.pullText = this.context.getString(R.string.pull_fresh_str);
        this.releaseText = this.context.getString(R.string.release_fresh_str);
        this.refreshingText = this.context.getString(R.string.fresh_now_str);
        this.finishText = this.context.getString(R.string.finish_fresh_str);
        this.inflater = LayoutInflater.from(this.context);
        this.headerView = (LinearLayout) this.inflater.inflate(R.layout.event_grid_header, null);
        this.tipsText = (TextView) this.headerView.findViewById(R.id.head_tipsTextView);
        this.menuView = (LinearLayout) this.headerView.findViewById(R.id.menu_view);
        this.arrowImage = (ImageView) this.headerView.findViewById(R.id.head_arrowImageView);
        this.arrowImage.setMinimumWidth((int) (AppState.screenScale * 50.0f));
        this.freshOkImage = (ImageView) this.headerView.findViewById(R.id.fresh_ok);
        this.freshOkImage.setVisibility(View.GONE);
        this.progressBar = (ProgressBar) this.headerView.findViewById(R.id.head_progressBar);
        measureView(this.headerView);
        // headerHeight is set from the screen scale, not from the measured header height.
        this.headerHeight = (int) (AppState.screenScale * 50.0f);
        setPadding(0, this.headerHeight * (-1), 0, 0);
        this.headerView.invalidate();
        addHeaderView(this.headerView);
        setOnScrollListener(this);
        // Type 1 is Animation.RELATIVE_TO_SELF, so both rotations pivot on the arrow's centre.
        // fillAfter keeps the turned angle after each animation ends.
        this.rotateUp = new RotateAnimation(0.0f, -180.0f, 1, 0.5f, 1, 0.5f);
        this.rotateUp.setInterpolator(new LinearInterpolator());
        this.rotateUp.setDuration(250L);
        this.rotateUp.setFillAfter(true);
        this.rotateDown = new RotateAnimation(-180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        this.rotateDown.setInterpolator(new LinearInterpolator());
        this.rotateDown.setDuration(200L);
        this.rotateDown.setFillAfter(true);
        // Start idle, and not at the top until a scroll state change says otherwise.
        this.state = 3;
        this.atTop = false;
    }

    public GFEventGridView(Context context) {
        super(context);
        finishing = false;
        this.context = context;
        initHeader();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // atTop is true only when the first item is visible, the grid has children, and the first
        // child's Y is at most headerHeight above the grid's. For example, a grid at 200 with
        // headerHeight 150 accepts a child Y of 50 or more.
        if (view.getFirstVisiblePosition() == 0) {
            if (view.getChildCount() > 0) {
                int abs = DateTimeUtils.getViewY(view);
                int tempY = DateTimeUtils.getViewY(view.getChildAt(0));
                if (tempY >= abs - this.headerHeight) {
                    this.atTop = true;
                } else {
                    this.atTop = false;
                }
            } else {
                this.atTop = false;
            }
        } else {
            this.atTop = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.atTop) {
            // Actions 0, 1 and 2 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_MOVE.
            switch (ev.getAction()) {
                case 0:
                    if (!this.touchDown) {
                        this.touchDown = true;
                        this.startY = (int) ev.getY();
                    }
                    break;
                case 1:
                    // On finger up, pulling falls back to idle and release starts refreshing; a
                    // refreshing header is left as it is.
                    if (this.state != 2 && this.state != 4) {
                        if (this.state == 1) {
                            this.state = 3;
                            updateHeaderState();
                        }
                        if (this.state == 0) {
                            this.state = 2;
                            updateHeaderState();
                            onReleaseRefresh();
                        }
                    }
                    this.touchDown = false;
                    this.flip = false;
                    break;
                case 2:
                    int tempY = (int) ev.getY();
                    // If the down event came before the grid reached its top, the first move
                    // records startY instead.
                    if (!this.touchDown) {
                        this.touchDown = true;
                        this.startY = tempY;
                    }
                    // The blocks below run in sequence within one move, so a state changed by an
                    // earlier block is checked again by the later ones. An idle header dragged
                    // downward becomes pulling and gets its padding in the same event.
                    if (this.state != 2 && this.touchDown && this.state != 4) {
                        if (this.state == 0) {
                            setSelection(0);
                            // From release, a drag back under the threshold returns to pulling,
                            // and a drag up to or past the start returns to idle.
                            if ((tempY - this.startY) / 3 < this.headerHeight && tempY - this.startY > 0) {
                                this.state = 1;
                                updateHeaderState();
                            } else if (tempY - this.startY <= 0) {
                                this.state = 3;
                                updateHeaderState();
                            }
                        }
                        if (this.state == 1) {
                            setSelection(0);
                            // The distance is divided by 3 to damp the pull. With headerHeight
                            // 150, a 300 px drag gives 100 and stays pulling, while a 450 px drag
                            // gives 150 and switches to release.
                            if ((tempY - this.startY) / 3 >= this.headerHeight) {
                                this.state = 0;
                                this.flip = true;
                                updateHeaderState();
                            } else if (tempY - this.startY <= 0) {
                                this.state = 3;
                                updateHeaderState();
                            }
                        }
                        if (this.state == 3 && tempY - this.startY > 0) {
                            this.state = 1;
                            updateHeaderState();
                        }
                        if (this.state == 1) {
                            // The header slides in by the damped distance: a 300 px drag with
                            // headerHeight 150 gives a padding of -150 + 100 = -50.
                            setPadding(0, (this.headerHeight * (-1)) + ((tempY - this.startY) / 3), 0, 0);
                        }
                        if (this.state == 0) {
                            // Past the release point the padding turns positive. For example, a
                            // 600 px drag gives 200 - 150 = 50, which adds space above the header.
                            setPadding(0, ((tempY - this.startY) / 3) - this.headerHeight, 0, 0);
                            break;
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Only forces atTop to true, so pulls are tracked before any scroll state change. The listener
     * argument is not stored.
     */
    public void setonRefreshListener(OnRefreshListener listener) {
        this.atTop = true;
    }

    public GFEventGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.finishing = false;
        this.context = context;
        initHeader();
    }

    public interface OnRefreshListener {
    }
}
