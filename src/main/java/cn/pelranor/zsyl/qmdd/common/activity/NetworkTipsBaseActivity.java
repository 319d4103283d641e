/*
 * Base activity that stacks a header row, a content view and a bottom row in one relative layout,
 * and lays a tips panel over the content for retry, no-data, hidden and notice states. onCreate
 * installs the shared frame and adds a layout listener that turns changes in the visible window
 * frame into keyboard-height deltas for subclasses. Subclasses must call setContent or
 * setContentLayout before any showState variant, because that call creates contentView, the tips
 * panel, its retry button and its text. The handler passes each message to handleCustomMessage.
 * currentState, lastText and retryBackground remember the last shown state so that
 * setTimeoutVisible can redraw it.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * 带网络提示功能的Activity基类
 * 用于显示网络错误、无数据等状态提示
 */
public abstract class NetworkTipsBaseActivity extends MyBaseActivity {

    public String className = NetworkTipsBaseActivity.class.getSimpleName();

    public LayoutInflater inflater;
    public LinearLayout bottomLayout, headLayout;
    public RelativeLayout baseLayout;
    /**
     * The first layout pass stores the hidden height here as the base, so bars that are always
     * present are not counted as keyboard. lastKeyboardHeight keeps the last raw value so the
     * callback fires only when the value changes.
     */
    public int baseKeyboardHeight = 0;
    public int lastKeyboardHeight = 0;
    public View contentView, networkTimeoutView, baseView;
    public Button retryButton;
    public TextView notifyText;
    // 页面状态
    public final int stateNormal = 0; // 正常显示
    public final int stateRetry = 1; // 重试(网络连接异常)
    public final int stateNoData = 2; // 页面数据为空
    public final int stateHidden = 3;
    /**
     * setTimeoutPadding sets this; when true, the retry, no-data and hidden states keep the
     * content visible under the padded panel instead of hiding it.
     */
    public boolean timeoutPadded = false;
    public int initialState = 0;
    public int currentState = 0;
    public final int stateNotice = 4; // 提示信息，重试按钮不响应点击
    /**
     * setTimeoutVisible replays this text. showState clears it for the retry, hidden and normal
     * branches, so only no-data and notice calls keep it.
     */
    public String lastText = "";
    public int retryBackground;
    /**
     * Zero means not measured yet; getContentHeight fills it once and returns it from then on.
     */
    private int cachedContentHeight = 0;
    /**
     * 消息处理handler
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Exceptions from subclass handling are printed and swallowed here, not rethrown to
            // the looper.
            try {
                // 处理自定义消息
                handleCustomMessage(msg);

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 初始化视图
     */
    private void initViews() {
        // Runs after the base layout is set in onCreate, because every lookup below depends on it.
        inflater = LayoutInflater.from(this);
        headLayout = (LinearLayout) this.findViewById(R.id.head_layout);
        baseLayout = (RelativeLayout) this.findViewById(R.id.base_layout_view);

        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);

        // 监视键盘变化
        baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Example: if the first pass measures 100 (system bars), 100 becomes the base; a
                // later 900 reports 800, and a return to 100 reports 0.
                int y = getKeyboardHeight();
                if ((y != lastKeyboardHeight) && (baseKeyboardHeight != 0)) {
                    lastKeyboardHeight = y;
                    onKeyboardHeightChanged(y - baseKeyboardHeight);
                } else if (baseKeyboardHeight == 0) {
                    baseKeyboardHeight = y;
                    lastKeyboardHeight = y;
                }
            }

        });
    }

    /**
     * 获取键盘高度
     */
    private int getKeyboardHeight() {
        Rect r = new Rect();
        baseLayout.getWindowVisibleDisplayFrame(r);
        int screenHeight = baseLayout.getRootView().getHeight();
        // Root view height minus visible frame height gives the part of the window hidden by the
        // keyboard and system decorations.
        return screenHeight - (r.bottom - r.top);
    }

    /**
     * 处理自定义消息的抽象方法
     * 子类需要实现此方法来处理各自的消息类型
     */
    public abstract void handleCustomMessage(Message msg);

    /**
     * 重试按钮点击回调
     */
    public abstract void onRetry();

    /**
     * 软键盘高度变化回调
     */
    public void onKeyboardHeightChanged(int height) {
        // 子类可以覆盖此方法来处理键盘变化
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared frame must be in place before initViews so that the head, base and bottom
        // layouts can be found.
        setContentView(R.layout.activity_base_layout);

        baseView = this.findViewById(R.id.base_layout_view);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and callbacks so that none reach the activity after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public int getContentHeight() {
        // The value is measured only while the header is visible; with the header hidden, the
        // cached value is returned, which stays 0 until a call made while the header is visible.
        // contentView must already be set.
        if ((headLayout.getVisibility() == View.VISIBLE) && (cachedContentHeight == 0)) {
            cachedContentHeight = DateTimeUtils.getViewY(this.contentView);
        }

        return cachedContentHeight;
    }

    public void setHeadVisibility(int is_show) {
        // A value of 1 hides the header (GONE); any other value shows it.
        headLayout.setVisibility(is_show == 1 ? View.GONE : View.VISIBLE);
    }

    public void addBottomView(int res) {
        View cv = inflater.inflate(res, null);
        bottomLayout.addView(cv);
    }

    public void setContent(View v) {
        setContentWithMargins(v, 0, 0, 0, 0);
    }

    public void setContentLayout(int res) {
        setContentLayoutWithMargins(res, 0, 0, 0, 0);
    }

    public void setContentLayoutWithMargins(int res, int a, int b, int c, int d) {
        View cv = inflater.inflate(res, null);
        setContentWithMargins(cv, a, b, c, d);
    }

    /**
     * Margins go to setMargins as left, top, right, bottom. This must run before any showState
     * variant, which dereferences the four views created here.
     */
    public void setContentWithMargins(View v, int a, int b, int c, int d) {
        this.contentView = v;
        RelativeLayout.LayoutParams mainViewParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        mainViewParam.setMargins(a, b, c, d);
        mainViewParam.addRule(RelativeLayout.BELOW, R.id.head_layout);
        mainViewParam.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        // Both views use the same params, so the panel covers the content exactly between header
        // and bottom bar; the panel is added second, so it draws on top.
        baseLayout.addView(contentView, mainViewParam);
        this.networkTimeoutView = inflater.inflate(R.layout.network_timeout, null);
        networkTimeoutView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        baseLayout.addView(networkTimeoutView, mainViewParam);
        networkTimeoutView.setVisibility(View.GONE);
        // These lookups run only after the panel is attached, because until then findViewById
        // cannot reach views inside it.
        retryButton = (Button) this.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // currentState is read at click time, so the same button works as retry and as an
                // inert notice.
                if (currentState != stateNotice)
                    onRetry();
            }

        });

        retryButton.setVisibility(View.GONE);
        this.notifyText = (TextView) this.findViewById(R.id.notify_text);
        notifyText.setVisibility(View.GONE);
    }

    public void addHeadView(int res) {
        View hv = inflater.inflate(res, null);
        headLayout.addView(hv);
    }

    public void setHeadView(View v) {
        headLayout.addView(v);
    }

    /**
     * Must follow setContent, because networkTimeoutView is created there.
     */
    public void setTimeoutPadding(int padding) {
        this.timeoutPadded = true;
        networkTimeoutView.setPadding(0, padding, 0, 0);
    }

    public void setBaseBackground(int res) {
        baseView.setBackgroundColor(this.getResources().getColor(res));
    }

    /**
     * Only the no-data and retry branches touch retryButton and notifyText. Any state other than
     * 1, 2 or 3, stateNotice included, takes the normal branch.
     */
    public void showState(int state) {
        this.currentState = state;
        if (state == stateNoData) {
            networkTimeoutView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            notifyText.setVisibility(View.VISIBLE);
            contentView.setVisibility(timeoutPadded ? View.VISIBLE : View.GONE);
            notifyText.setText(R.string.no_data);
        } else if (state == stateRetry) {
            networkTimeoutView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setBackgroundResource(R.drawable.wifi_a1_1080);
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(R.string.retry);
            contentView.setVisibility(timeoutPadded ? View.VISIBLE : View.GONE);
            this.lastText = "";
        } else if (state == stateHidden) {
            networkTimeoutView.setVisibility(View.GONE);
            contentView.setVisibility(timeoutPadded ? View.VISIBLE : View.GONE);
            this.lastText = "";
        } else {
            networkTimeoutView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            this.lastText = "";
        }
    }

    /**
     * The text override applies only to stateNoData; for other states only showState runs.
     */
    public void showStateWithTextRes(int state, int res) {
        showState(state);
        if (state == stateNoData) {
            notifyText.setText(res);
            this.lastText = getString(res);
        }
    }

    /**
     * Unlike the other variants, this one leaves lastText unchanged, so setTimeoutVisible replays
     * the earlier plain text, not this span.
     */
    public void showStateWithSpannable(int state, Spanned span) {
        showState(state);
        if (state == stateNoData) {
            notifyText.setText(span);
        }
    }

    public void showStateWithMessage(int state, String message) {
        showState(state);
        if (state == stateNoData) {
            notifyText.setText(message);
            this.lastText = message;
        }
    }

    /**
     * For no-data, a bg of zero or less hides the button, and a positive drawable id shows it and
     * saves it for setTimeoutVisible. For notice, showState has just hidden the panel in its
     * normal branch; this block shows it again, adds a default header if the header is empty, and
     * hides the content.
     */
    public void showStateWithButton(int state, String notice, int bg) {
        showState(state);
        if (state == stateNoData) {
            notifyText.setText(notice);
            this.lastText = notice;
            if (bg > 0) {
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setBackgroundResource(bg);
                retryBackground = bg;
            } else {
                retryButton.setVisibility(View.GONE);
            }
        } else if (state == stateNotice) {
            if (headLayout.getChildCount() == 0) {
                addHeadView(R.layout.header_view_rno);
            }

            networkTimeoutView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setBackgroundResource(R.drawable.null_c1_1080);
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(notice);
            contentView.setVisibility(View.GONE);
            this.lastText = notice;
        }
    }

    public void showDeleteNotice() {
        String notice = this.getString(R.string.detail_delete_notice);
        showStateWithButton(stateNotice, notice, R.drawable.null_c1_1080);
    }

    /**
     * When showing, it replays currentState through showStateWithButton. For state 0, showState
     * hides the panel again right after this line shows it.
     */
    public void setTimeoutVisible(boolean is_show) {
        networkTimeoutView.setVisibility(is_show ? View.VISIBLE : View.GONE);
        if (is_show) {
            showStateWithButton(currentState, lastText, retryBackground);
        }
    }

    /**
     * A result of -100 picks the retry state with its stock text; any other result shows notice in
     * the non-clickable notice state.
     */
    public void showErrorState(int result, String notice) {
        if (result == -100) {
            showState(this.stateRetry);
        } else {
            String state = notice;
            showStateWithButton(this.stateNotice, state, R.drawable.null_c1_1080);
        }
    }
}
