/*
 * Builds an activity's screen frame: a base layout with head and bottom strips, the caller's
 * content view between them, and a status overlay (networkTimeoutView) stacked over the same area.
 * setState and its setStateWith variants switch between the normal, loading, no-data and retry
 * looks by toggling the overlay, its retry button, its text and the content. The shown text goes
 * into message so that setContentVisible can redraw it later. A Handler passes messages to the
 * subclass's onMessage, and dismissDialog closes the dialog and drops pending messages. As a
 * ThrottledClickListener subclass it also ignores clicks that come within one second of the last
 * accepted one.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.ErrorActivity;

public abstract class BaseLayoutHelper extends ThrottledClickListener {

    /** 重连的网络连接提示界面 */
    public View networkTimeoutView;
    private TextView notifyText;
    public Button retryButton;

    public LayoutInflater inflater;
    /** 存放活动框架布局界面的父视图 */
    protected View rootView;
    /** 布局ID */
    protected int layoutId;
    public Dialog dialog;
    public RelativeLayout baseLayoutView;
    protected Resources resources;
    public LinearLayout headLayout;
    private LinearLayout bottomLayout;
    public Activity activity;
    public View contentView;
    public int padding;

    /**
     * Values for state; setState treats any other number like STATE_NORMAL.
     */
    public final int STATE_NORMAL = 0;
    public final int STATE_RETRY = 1;
    public final int STATE_NO_DATA = 2;
    public final int STATE_LOADING = 3;
    public int retryBackgroundRes;
    /** 显示状态提示视图时，内容界面是否一直可见 */
    public boolean keepContentVisible = false;
    /** 当前状态 */
    public int state = STATE_NORMAL;
    /** 当前提示文字 */
    public String message = "";

    public abstract void onMessage(Message msg);

    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that constructs this
     * helper; an exception from onMessage is printed and kept from propagating out of
     * handleMessage.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                onMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * 构造方法
     */
    public BaseLayoutHelper(Activity activity, int contentViewId) {
        this.activity = activity;
        this.layoutId = contentViewId;
        inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(R.layout.activity_base_layout, null);

        this.contentView = inflater.inflate(contentViewId, null);
        // Ten units scaled by AppState.screenScale and truncated by the int cast, e.g. a scale of
        // 2.75 gives 27.
        padding = (int) (10 * AppState.screenScale);

        // initViews reads rootView, contentView and inflater, so it must come after they are
        // assigned; resources is assigned afterwards, which is why actNetworkTimeout goes through
        // activity.getResources() instead of the field.
        initViews();
        resources = activity.getResources();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        headLayout = (LinearLayout) findView(R.id.head_layout);
        bottomLayout = (LinearLayout) findView(R.id.bottom_layout);

        baseLayoutView = (RelativeLayout) findView(R.id.base_layout_view);

        // One params object serves both the content and the overlay, so each fills the space
        // between head_layout and bottom_layout.
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rLayoutParams.addRule(RelativeLayout.BELOW, R.id.head_layout); // 位于头部布局下方
        rLayoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout); // 位于底部布局上方
        baseLayoutView.addView(contentView, rLayoutParams);

        // 网络超时
        networkTimeoutView = inflater.inflate(R.layout.network_timeout, null);
        actNetworkTimeout();

        // Added after contentView, so the overlay is drawn on top of the content when both are
        // visible.
        baseLayoutView.addView(networkTimeoutView, rLayoutParams);
        networkTimeoutView.setVisibility(View.GONE);

        // 按钮
        retryButton = (Button) findView(R.id.retry);
        retryButton.setVisibility(View.GONE);

        // 提示
        notifyText = (TextView) findView(R.id.notify_text);
        notifyText.setVisibility(View.GONE);
    }

    /**
     * 设置网络超时视图的背景
     */
    private void actNetworkTimeout() {
        networkTimeoutView.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
    }

    /**
     * 释放资源
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // A null token removes every pending callback and message on this handler, so onMessage is
        // not reached for work queued before the release.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The cast is unchecked; asking for the wrong view type surfaces as a ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * 获取根布局视图
     */
    public View getRootView() {
        return rootView;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Inflated with no parent, so layout_ attributes on the inflated root are not applied; each
     * call appends after earlier additions, as addHeadView does for the head strip.
     */
    public void addBottomView(int id) {
        View view = inflater.inflate(id, null);
        bottomLayout.addView(view);
    }

    public void addHeadView(int id) {
        View view = inflater.inflate(id, null);
        headLayout.addView(view);
    }

    /** 设定状态提示视图的顶部边距，并使内容视图在显示状态时保持可见 */
    public void setContentPadding(int top) {
        // Nothing in this class sets it back to false, so later loading, no-data and retry states
        // all leave the content shown.
        keepContentVisible = true;
        networkTimeoutView.setPadding(0, top, 0, 0);
    }

    /**
     * 设置全局(根视图)背景颜色
     */
    public void setRootBackground(int id) {
        rootView.setBackgroundColor(this.activity.getResources().getColor(id));
    }

    /**
     * 设置根部边框
     */
    public void setRootPadding(int top) {
        rootView.setPadding(0, top, 0, 0);
    }

    /**
     * STATE_NO_DATA leaves message untouched, so text stored by a setStateWith call survives a
     * replay, while retry, loading and normal clear it; loading hides the overlay and, unless
     * keepContentVisible, the content too.
     */
    public void setState(int state) {
        this.state = state;
        if (state == STATE_NO_DATA) {
            networkTimeoutView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            notifyText.setVisibility(View.VISIBLE);
            contentView.setVisibility(keepContentVisible ? View.VISIBLE : View.GONE);
            notifyText.setText(R.string.no_data);
        }
        else if (state == STATE_RETRY) {
            networkTimeoutView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            // Retry always uses this drawable; retryBackgroundRes is not changed here.
            retryButton.setBackgroundResource(R.drawable.wifi_a1_1080);
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(R.string.retry);
            contentView.setVisibility(keepContentVisible ? View.VISIBLE : View.GONE);
            message = "";
        }
        else if (state == STATE_LOADING){
            networkTimeoutView.setVisibility(View.GONE);
            contentView.setVisibility(keepContentVisible ? View.VISIBLE : View.GONE);
            message = "";
        }
        else {
            networkTimeoutView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            message = "";
        }
    }

    /**
     * 无数据提示状态
     */
    public void setStateWithResId(int state, int resId){
        // setState runs first and writes the default no-data text; under STATE_NO_DATA that text
        // is then replaced by resId's string, which also goes into message, while other states
        // ignore resId.
        setState(state);
        if (state == STATE_NO_DATA){
            notifyText.setText(resId);
            message = activity.getString(resId);
        }
    }

    /**
     * 无数据提示状态
     */
    public void setStateWithText(int state, String string){
        setState(state);
        if (state == STATE_NO_DATA){
            notifyText.setText(string);
            message = string;
        }
    }

    public void setStateWithRetry(int state, String string, int retryBackground){
        setState(state);
        if (state == STATE_NO_DATA) {
            notifyText.setText(string);
            message = string;

            // A positive resource id shows the retry button with that background and remembers it;
            // zero or less hides the button and leaves the earlier remembered id in place.
            if (retryBackground > 0) {
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setBackgroundResource(retryBackground);
                this.retryBackgroundRes = retryBackground;
            } else
                retryButton.setVisibility(View.GONE);
        }
    }

    /** 状态提示视图是否可见 */
    public void setContentVisible(boolean visible){
        // Showing the overlay replays the current state with the saved message and retry
        // background; under STATE_NO_DATA that restores text and button, while normal and loading
        // run setState, which hides the overlay again.
        networkTimeoutView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible){
            setStateWithRetry(state, message, retryBackgroundRes);
        }
    }

    public void startIntent(Intent intent) {
        activity.startActivity(intent);
    }

    public void gotoErrorPage() {
        Intent intent = new Intent();
        intent.setClass(activity, ErrorActivity.class);
        // The result comes back to the activity's onActivityResult under request code 1009.
        activity.startActivityForResult(intent, 1009);
    }
}
