/*
 * Shows the detail page of one news item, which is rendered as a web page, a swipeable picture set
 * or a video depending on the type carried in the loaded detail. onCreate reads the item id from
 * the launching intent, and onRetry starts a background load that fills the shared newsDetail
 * object. The result comes back through the handler into handleCustomMessage, which calls bindData
 * to inflate the matching content stub and the bottom action bar. Like, collect, comment, share
 * and report actions start their own tasks or popups, and their results are written back into
 * newsDetail and the bottom bar through the same handler. Orientation changes and the fullscreen
 * button switch the video between its inline 16:9 box and full screen.
 */
package cn.pelranor.zsyl.qmdd.realtime_info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.basetype.StatisticsAdapter;
import detail.DetailBottomView;
import app.comment.CommentPopup;
import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.realtime.EventLogger;
import app.realtime2.NewsDetailThread;
import app.report.task.ApplyReportThread;
import app.subscribe.task.PraiseTask;
import app.subscribe.task.SectorSubscribeTask;
import app.text.FormatUtils;
import app.ui2.FileIntents;
import app.ui2.SharePopup;
import app.ui2.SelectCallback;
import app.ui2.TouchTargetFinder;
import cn.pelranor.zsyl.image.ImageViewPager;
import cn.pelranor.zsyl.image.TouchUtils;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.realtime_info.adapter.RTInforPicShowPagerAdapter;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoDetailBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

import java.util.HashMap;

public class RTInfoDetailActivity extends NetworkTipsBaseActivity {
    // 媒体容器View
    WebView webView = null;
    /**
     * Created only when the item is a picture set, so it stays null for web and video items.
     */
    ImageViewPager picPager = null;

    // 数据和控件展示
    int pagePadding;
    MyImageView clubLogoView = null;
    TextView titleView = null, timeView = null, clubNameView = null;
    RTInforPicShowPagerAdapter picAdapter;
    /**
     * Set only from shouldOverrideUrlLoading, so it is non-null only after the embedded page has
     * navigated by itself; closeActivity relies on that to decide whether back should step back
     * through web history.
     */
    String currentUrl;

    QmddPlayer videoPlayer = null;
    /**
     * Pixel height of the inline video box, computed in initVideoView and also used to size the
     * placeholder image.
     */
    int videoHeight;
    FrameLayout videoContainer;
    ScreenWatcherBroadcastReceiver screenReceiver;

    InputMethodManager inputMethodManager;
    /**
     * Only one content mode is inflated per screen, so the picture and video modes both use these
     * two fields: normalParams holds the inline margins and fullScreenParams fills the parent.
     */
    LinearLayout.LayoutParams normalParams, fullScreenParams;
    DetailBottomView bottomBar = null;
    /**
     * True while the picture pager is in its borderless view with the header, bottom bar, arrows
     * and caption hidden; toggled by a tap on an image.
     */
    boolean picsExpanded = false;
    private final String logTag = RTInfoDetailActivity.class.getSimpleName();

    CommentPopup commentPanel = null;
    SharePopup morePopup;
    /**
     * Orientation last handled; onConfigurationChanged compares against it so only a real
     * portrait/landscape change switches full screen, and the fullscreen button reads it to pick a
     * direction.
     */
    int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Each thread field is non-null while its request is running and reset to null by the matching
     * handler case, which keeps at most one load, like or collect request in flight at a time.
     */
    Thread loadThread = null, likeThread, subscribeThread;

    /**
     * Filled in place by the load thread and then changed by the like, collect, comment and share
     * results, so the bottom bar and popups always read the same object.
     */
    RealtimeInfoDetailBean newsDetail = new RealtimeInfoDetailBean();
    /**
     * Within this activity the map is only cleared in onDestroy.
     */
    HashMap cache = new HashMap();
    /**
     * Passed as the type argument of every collect task; bindData declares a local with the same
     * name that holds the numeric content type and does not touch this field.
     */
    String newsType = "8";
    /**
     * What-code sent by onFinish.
     */
    final int refreshWhat = 7;

    /**
     * When web history exists, a back request navigates the web view back one page and returns
     * false so the activity stays open; otherwise the base class closes as usual.
     */
    @Override
    public boolean closeActivity(boolean toHome) {
        // currentUrl is only set by the web view's client, so a non-null value also means webView
        // was created.
        if (toHome && currentUrl != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            }
        }
        return super.closeActivity(toHome);
    }

    /**
     * Click handler shared by the header buttons, the club name and logo, the fullscreen button
     * and the picture arrows, dispatched on the view id.
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.club_logo:
            case R.id.club_name:
                // Ignores a repeated tap so two club pages are not opened for one double tap.
                if (isDoubleClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("club_id", newsDetail.club_id);
                intent.putExtra("club_name", newsDetail.club_name);
                intent.setClass(this, ClubDetailActivity.class);
                startActivity(intent);
                break;

            case R.id.more:
                // The share popup is built from newsDetail.map, so the menu stays closed until
                // that map has a "pic" entry.
                if (newsDetail.map.get("pic") == null) {
                    break;
                }
                // An existing popup is dismissed and reused rather than rebuilt; it is created
                // once with the shared map and the activity handler.
                if (morePopup != null) {
                    morePopup.dismissAll();
                }
                if (morePopup == null) {
                    morePopup = new SharePopup(this, newsDetail.map, handler);
                }
                // The header menu passes the current subscribed flag as "collect", while the
                // bottom bar's more action removes that key before showing the same popup.
                newsDetail.map.put("collect", String.valueOf(newsDetail.subscribed));
                morePopup.showWithParams(newsDetail.map);
                break;

            case R.id.iv_fullscreen:
                // Nothing happens until a video is inflated, or when the player reports screen
                // type 0.
                if (videoContainer == null || videoPlayer.getScreen_type() == 0) {
                    return;
                }
                if (videoContainer != null) {
                    switch (lastOrientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            // For screen type 2 full screen is toggled in place without rotating;
                            // for other types the request only rotates the activity, and
                            // onConfigurationChanged then performs the switch.
                            if (videoPlayer.getScreen_type() != 2) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                if (videoPlayer.isFullscreen()) {
                                    setFullScreen(false);
                                } else {
                                    setFullScreen(true);
                                }
                            }

                            break;
                        // In landscape the button always leads back to the inline layout, either
                        // by rotating to portrait or directly for screen type 2.
                        case Configuration.ORIENTATION_LANDSCAPE:
                            if (videoPlayer.getScreen_type() != 2) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                setFullScreen(false);
                            }
                            break;
                    }
                }
                break;

            case R.id.pic_left:
                // The adapter's position is moved first and then the pager is set to it; the
                // bounds keep it between 0 and items.size() - 1, so with 3 pictures the right
                // arrow does nothing on index 2.
                if (picAdapter.currentPosition > 0) {
                    picPager.setCurrentItem(--picAdapter.currentPosition);
                }
                break;
            case R.id.pic_right:
                if (picAdapter.currentPosition < picAdapter.items.size() - 1) {
                    picPager.setCurrentItem(++picAdapter.currentPosition);
                }
                break;
        }
    }

    /**
     * Receives results posted by the background tasks and popups; arg1 of 0 marks success for the
     * load, like and collect results.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:    // 加载详情结果
                if (dialog != null) {
                    dialog.dismiss();
                }
                // arg1 of 0 means the detail arrived and is bound; any other value shows the
                // deleted-item notice instead.
                if (msg.arg1 == 0) {
                    bindData();
                } else {
                    showDeleteNotice();
                }
                // Clearing the field lets onRetry start a new load.
                loadThread = null;
                break;

            case 4:   // 点赞
                if (msg.arg1 == 0) {
                    Bundle dataBunder = msg.getData();
                    // The value under "action" is read into liked and the value under "add" into
                    // action, and the new state follows from these two integers.
                    int liked = dataBunder.getInt("action");
                    int action = dataBunder.getInt("add");
                    int likes = dataBunder.getInt("liked_num");
                    // Traced: with add 0 and action 0 the item becomes liked and the count goes up
                    // by one; with add 0 and action 1 it becomes unliked and the count drops by
                    // one; with add 1 it is unliked and the count goes up by one.
                    newsDetail.liked = (action == 0 && liked == 0) ? 1 : 0;
                    newsDetail.likes = newsDetail.likes + (action == 0 && liked != 0 ? -1 : 1);
                    // The server's count "liked_num" can only raise the local total: local 9 and
                    // server 12 gives 12, local 9 and server 5 keeps 9.
                    if (likes > newsDetail.likes) {
                        newsDetail.likes = likes;
                    }
                    // 184 is the like item in the bottom bar, matching the item id handled in
                    // onBottomAction.
                    bottomBar.refreshItem(184);
                    if (action == 1) {
                        StatisticsAdapter menuAdapter = bottomBar.bottomMenu;
                        if (menuAdapter != null) {
                            menuAdapter.stopCurveGif();
                        }
                    }
                }
                likeThread = null;
                break;

            case 5: // 收藏
                if (msg.arg1 == 0) {
                    Bundle dataBunder = msg.getData();
                    int liked = dataBunder.getInt("control");
                    // A "control" of 0 marks the item as collected and adds one to the collect
                    // count; any other value clears it and subtracts one.
                    newsDetail.subscribed = liked == 0 ? 1 : 0;
                    newsDetail.subscribes = newsDetail.subscribes + (liked == 0 ? 1 : -1);
                    bottomBar.refreshItem(187);
                    // Keeps the collect entry in an open share popup in step with the new state.
                    if (morePopup != null) {
                        morePopup.collect(newsDetail.subscribed);
                    }
                }
                subscribeThread = null;
                break;

            // Request failure also dismisses the wait dialog and shows the deleted-item notice.
            case 2:  // 请求失败
                if (dialog != null) {
                    dialog.dismiss();
                }
                showDeleteNotice();
                break;

            case 16:   // 显示图片
                // Image-ready callback: the bitmap is set only if the view's tag still equals the
                // url, so a view that was reused for another picture is not overwritten, and only
                // when the cache still holds it.
                if (msg.arg1 == 10) {
                    ImageView iv = (ImageView) msg.obj;
                    String url = msg.getData().getString("url");
                    if (iv != null && iv.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
                        iv.setImageBitmap(ImageCache.bitmapCache.get(url));
                    }
                }
                break;

            case 29 // 更多菜单：收藏、举报
                    :
                switch (msg.arg1) {
                    case 1:  // 收藏
                        if (subscribeThread != null) {
                            return;
                        }
                        subscribeThread = new SectorSubscribeTask(newsType, newsDetail.getNews_id(), 0, newsDetail.subscribed, handler, 5);
                        subscribeThread.start();
                        break;

                    case 2:
                        ApplyReportThread.startReportActivity(this, newsDetail.report_type, newsDetail.getNews_id(), newsDetail.getNews_title());
                        break;
                }

            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // Does nothing while a load is already running; the outcome is handled in
        // handleCustomMessage under what 0, or what 2 on request failure.
        if (loadThread == null) {
            loadThread = new NewsDetailThread(newsDetail, handler, 0);
            loadThread.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The base class flag hideKeyboardOnTouch is cleared so that this method decides when the
        // keyboard is hidden.
        hideKeyboardOnTouch = false;
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Only a press is checked: the view under the touch point is looked up and, if the
            // comment panel says it is outside its input area, the keyboard is hidden.
            View touchView = TouchTargetFinder.findTouchTarget(this, x, y);
            if (touchView != null && commentPanel != null && commentPanel.commentEt != null) {
                // 如果不是在评论框或编辑内容上点击则隐藏键盘
                if (!commentPanel.shouldInterceptTouch(touchView, ev)) {
                    commentPanel.hideKeyboard(touchView.getWindowToken());
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && imageReturnIntent != null) {
            // Codes 1003, 1004, 1005 and 1045 belong to the comment panel and are handed to it
            // unchanged.
            switch (requestCode) {
                // 评论相关的返回结果
                case 1003:
                case 1004:
                case 1005:
                case 1045:
                    if (commentPanel != null) {
                        commentPanel.onActivityResult(requestCode, imageReturnIntent);
                    }
                    break;

                case 1047: // 分享
                    // The share screen reports how many shares were made in "num", defaulting to
                    // 1; the total is added to share_num and the share item 185 is redrawn.
                    int shareCount = imageReturnIntent.getIntExtra("num", 1);
                    newsDetail.share_num += shareCount;
                    bottomBar.refreshItem(185);
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    private void setFullScreen(boolean isFull) {
        // The soft keyboard is hidden before switching, whenever a focused view with a window
        // token exists.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED);
            }
        }
        if (videoPlayer == null) {
            return;
        }
        // Full screen swaps the container to fullScreenParams and hides the title, header and
        // bottom bar; leaving it restores the inline params and shows all three again.
        videoPlayer.setFullscreen(isFull);
        if (isFull) {
            videoContainer.setLayoutParams(fullScreenParams);
            titleView.setVisibility(View.GONE);
            headLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            videoContainer.setLayoutParams(normalParams);
            titleView.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppState.logEvent(logTag, newConfig.orientation + " initView_newConfig");
        // Without a video player nothing is done, and lastOrientation is not updated either.
        if (videoPlayer == null) {
            return;
        }
        // Landscape enters full screen and sets the window's fullscreen flag; portrait leaves it
        // and restores the force-not-fullscreen flag. A repeated event for the orientation already
        // handled is skipped.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && lastOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && lastOrientation != Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        lastOrientation = newConfig.orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is in place while the base class sets up the
        // screen.
        statusBarColor = R.color.white;
        super.onCreate(savedInstanceState);
        lastOrientation = getResources().getConfiguration().orientation;
        // A launch in landscape is turned back to portrait; the inline layout is the starting
        // state.
        if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.rt_info_detail);

        setBaseBackground(R.color.white);
        Intent intent = getIntent();
        // The news id from the intent extra "id" is the only input the load needs.
        newsDetail.setNews_id(intent.getStringExtra("id"));

        TextView pageTitleView = findViewById(R.id.title);
        pageTitleView.setText("");
        // Horizontal page margin scaled to the screen: a screenScale of 3 gives 39 pixels.
        pagePadding = (int) (AppState.screenScale * 13);
        View headerView = findViewById(R.id.head_view);
        headerView.setBackgroundColor(getResources().getColor(R.color.white));
        ImageView moreView = findViewById(R.id.more);
        moreView.setImageResource(R.drawable.gd_black_66x66);
        moreView.setVisibility(View.VISIBLE);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(pageTitleView.getWindowToken(), InputMethodManager.SHOW_FORCED);

        networkTimeoutView.setBackgroundResource(R.drawable.view_bg);
        // Shows state 2 and a wait dialog until the load result arrives; the dialog is dismissed
        // in handleCustomMessage.
        showStateWithMessage(2, "");
        dialog = DialogUtil.showWaitDialog(this);
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // A still-running load is interrupted and forgotten.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        cache.clear();

        // The web view is hidden and emptied before destroy, and the field is nulled so later
        // calls see no web view.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (picAdapter != null) {
            picAdapter.release();
        }
        // The screen receiver is created and registered together with the player in initVideoView,
        // so it is unregistered under the same check.
        if (videoPlayer != null) {
            videoPlayer.release();
            screenReceiver.unregister();
        }

        if (commentPanel != null) {
            commentPanel.hidePopup();
        }

        if (bottomBar != null) {
            bottomBar.release();
        }
        // Called last, after this activity has released its own views and players.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pausePlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.resumePlayback();
        }
    }

    ///////////////////////////////////////////////////////////////

    private void bindData() {
        // On the first bind the bottom bar layout is added and the header views are looked up; a
        // later bind only refreshes the bottom bar's header from the updated detail.
        if (bottomBar == null) {
            addBottomView(R.layout.bottom_detail);
            titleView = findViewById(R.id.infor_title);
            clubNameView = findViewById(R.id.club_name);
            clubLogoView = findViewById(R.id.club_logo);
            timeView = findViewById(R.id.news_time);
            // The bottom bar reads its counts and states from newsDetail and routes each item
            // click to onBottomAction with the item id as the position argument.
            bottomBar = new DetailBottomView(this, null, inputMethodManager, findViewById(R.id.bottom_detail), newsDetail, new StatisticsAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(View childView, int position, int itemType) {
                    onBottomAction(childView, position);
                }
            });
        } else {
            bottomBar.updateHeader();
        }
        clubNameView.setOnClickListener(this::LoginClick);
        // The club logo is a square of three spacing units on each side.
        int logoSize = spacing * 3;
        ImageCache.showPictureWithOptions(null, clubLogoView, newsDetail.club_logo, logoSize, logoSize, 0, false, 0);
        titleView.setText(newsDetail.getNews_title());
        titleView.setVisibility(View.VISIBLE);
        // The publish time is converted between the two date patterns held in string resources.
        String timeText = DateUtil.reformatDate(newsDetail.getNews_publish_time(), getString(R.string.date_ymdhms), getString(R.string.date_ymdhm));
        timeView.setText(timeText);
        clubNameView.setText(newsDetail.getClub_name());
        int newsType = newsDetail.getNews_type();
        // Type 0 is a web page, with the native title hidden; 1 is a picture set; 2 is a video.
        // For any other type no content is inflated and the loading state is left as it is.
        if (newsType == 0) {  // web
            titleView.setVisibility(View.GONE);
            initWebView();
            showState(0);
        } else if (newsType == 1) { // img
            initPicView();
            showState(0);
        } else if (newsType == 2) { // video
            initVideoView();
            showState(0);
        }

        // 存储点击信息
        EventLogger.log(newsDetail.clicks_num, newsDetail.news_id);
    }

    /**
     * Handles bottom bar items by id: 186 comment, 185 more, 184 like, 187 collect.
     */
    public void onBottomAction(View view, int actionType) {
        int id = actionType;
        switch (id) {
            case 186: // 评论
                if (commentPanel == null) {
                    // The comment panel is created once and reused; its listener writes the
                    // returned comment count into newsDetail and redraws item 186.
                    commentPanel = new CommentPopup(this, baseLayout, newsDetail.comment_type, newsDetail.comment_id, newsDetail.getNews_title(), inputMethodManager, dialog);
                    commentPanel.setListener(new SelectCallback() {
                        @Override
                        public void onIndexSelected(int number) {
                            newsDetail.comment_num = number;
                            bottomBar.refreshItem(186);
                        }
                    });
                }
                // The open/closed setting and the closed notice are applied before every show so
                // they follow the latest detail.
                commentPanel.setCommentConfig(newsDetail.open_comments, newsDetail.comment_close_notice);
                commentPanel.show();
                break;

            case 185: // 更多
                if (newsDetail.map.get("pic") == null) {
                    break;
                }
                if (morePopup != null) {
                    morePopup.dismissAll();
                }
                if (morePopup == null) {
                    morePopup = new SharePopup(this, newsDetail.map, handler);
                }
                // Unlike the header menu, this path removes "collect" from the shared map before
                // showing the popup.
                newsDetail.map.remove("collect");
                morePopup.showWithParams(newsDetail.map);
                break;

            case 184: // 点赞
                // A second tap while a like request is running is ignored; the result comes back
                // under what 4, where likeThread is cleared.
                if (likeThread != null) {
                    return;
                }
                // The current liked flag is sent with the request, and the result updates the flag
                // and the count.
                likeThread = new PraiseTask("8",
                        newsDetail.getNews_id(), newsDetail.liked, 4, handler, 0);
                likeThread.start();
                break;

            case 187: // 收藏
                if (subscribeThread != null) {
                    return;
                }
                // Collect result arrives under what 5, which clears subscribeThread and updates
                // the subscribed flag and count.
                subscribeThread = new SectorSubscribeTask(newsType, newsDetail.getNews_id(), 0, newsDetail.subscribed, handler, 5);
                subscribeThread.start();
                break;

            default:
                break;
        }
    }

    /**
     * Inflates the web stub, configures the web view and loads the item's news URL with a referer;
     * a finished load clears the loading state.
     */
    public void initWebView() {
        ViewStub stub = findViewById(R.id.infor_web);
        View inflate = stub.inflate();
        webView = inflate.findViewById(R.id.rt_info_weview);
        // Remote debugging of web content is turned on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d("WebView", "图片加载: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(logTag, errorCode + " onReceivedError=" + description);
                // On a load error the view is blanked instead of showing the browser's error page.
                view.loadUrl("about:blank");
                view.loadData("", "text/html", "utf-8");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recording the URL here enables back navigation through closeActivity.
                currentUrl = url;
                Log.e(logTag, "page=wvc load shouldOverrideUrlLoading=" + url);
                // If FileIntents can open the URL outside the web view, that handles it; otherwise
                // the URL is loaded in this same web view with a referer. Returning true in both
                // cases means the web view never loads the URL by itself.
                if (FileIntents.openUrl(RTInfoDetailActivity.this, url)) {
                    return true;
                }
                WebViewUtils.loadUrlWithReferer(RTInfoDetailActivity.this, webView, url);
                return true;
            }
        });

        MyWebChromeClient chromeClient = new MyWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A full page load clears the loading state.
                if (newProgress >= 100) {
                    showState(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        webView.setWebChromeClient(chromeClient);
        WebSettings webSettings = webView.getSettings();

        // 核心设置
        webSettings.setJavaScriptEnabled(true); // 启用JavaScript
        // JavaScript, DOM storage and autoplay are enabled so embedded page scripts and media can
        // run.
        webSettings.setDomStorageEnabled(true); // 启用DOM存储
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 允许媒体自动播放
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        // 宽视图
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 提供缩放控件
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The URL comes from the loaded detail.
        String url = newsDetail.getNews_url();
        WebViewUtils.loadUrlWithReferer(this, webView, url);
    }

    /**
     * Inflates the picture stub, builds a pager over the item's pictures with left/right arrows
     * and a caption, and lets a tap toggle between the inline view and a borderless view.
     */
    public void initPicView() {
        View inflate = ((ViewStub) findViewById(R.id.infor_pics)).inflate();
        normalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        normalParams.setMargins(pagePadding, spacing * 2, pagePadding, 0);
        inflate.setLayoutParams(normalParams);
        fullScreenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        picPager = inflate.findViewById(R.id.rt_info_pictrues);
        // The cast requires the pager's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams paramsPic = (FrameLayout.LayoutParams) picPager.getLayoutParams();
        paramsPic.bottomMargin = spacing * 10;
        picPager.setLayoutParams(paramsPic);
        ImageView picLeft = inflate.findViewById(R.id.pic_left);
        ImageView picRight = inflate.findViewById(R.id.pic_right);
        TextView picDescribe = inflate.findViewById(R.id.pic_describe);
        // The pager starts on the first picture, so the left arrow starts hidden.
        picLeft.setVisibility(View.GONE);

        TouchUtils.OnImageClickListener touchListener = new TouchUtils.OnImageClickListener() {
            @Override
            public boolean onClick(View v) {
                // The same normalParams and paramsPic objects are edited and reapplied on each
                // toggle: margins of pagePadding and spacing * 2 with a bottom gap of spacing * 10
                // inline, all zero when expanded.
                if (picsExpanded) {
                    picsExpanded = false;
                    normalParams.setMargins(pagePadding, spacing * 2, pagePadding, 0);
                    inflate.setLayoutParams(normalParams);
                    paramsPic.bottomMargin = spacing * 10;
                    picPager.setLayoutParams(paramsPic);
                    picLeft.setVisibility(View.VISIBLE);
                    picRight.setVisibility(View.VISIBLE);
                    picDescribe.setVisibility(View.VISIBLE);
                    headLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    picsExpanded = true;
                    normalParams.setMargins(0, 0, 0, 0);
                    inflate.setLayoutParams(normalParams);
                    paramsPic.bottomMargin = 0;
                    picPager.setLayoutParams(paramsPic);
                    picLeft.setVisibility(View.GONE);
                    picRight.setVisibility(View.GONE);
                    picDescribe.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                }
                return true;
            }
        };
        // Screen width is passed as both image dimensions.
        picAdapter = new RTInforPicShowPagerAdapter(this, logTag, AppState.screenWidth, AppState.screenWidth, touchListener);
        picPager.setAdapter(picAdapter);
        picAdapter.setData(newsDetail.getNews_pics());
        // An empty picture list leaves the caption unset.
        if (picAdapter.items.size() > 0) {
            picDescribe.setText(picAdapter.items.get(0).getPic_describe());
        }
        // Opens the full picture viewer at the current page with the item title and the same
        // picture list.
        picPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RTInfoDetailActivity.this, PicShowViewPagerActivity.class);
                intent.putExtra("position", picPager.getCurrentItem());
                intent.putExtra("pre", 1);
                intent.putExtra("f_con", newsDetail.getNews_title());
                intent.putStringArrayListExtra("data", newsDetail.getNews_pics());
                startActivity(intent);
            }
        });
        picPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The arrows follow the selected page: left shows past index 0, right shows before
                // the last index, and the caption follows the selected picture.
                picLeft.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                picRight.setVisibility(position < picAdapter.items.size() - 1 ? View.VISIBLE : View.GONE);
                RealtimeInfoDetailBean.RealtimeInfoPicBean item = picAdapter.items.get(position);
                picDescribe.setText(item.getPic_describe());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts at the adapter's own position.
        picPager.setCurrentItem(picAdapter.currentPosition);
    }

    /**
     * Sends an empty message with what 7 through the handler.
     */
    @Override
    public void onFinish() {
        if (handler != null) {
            handler.sendEmptyMessage(refreshWhat);
        }
    }

    /**
     * Inflates the video stub, sizes the player box, registers a screen watcher and starts
     * playback of the item's video.
     */
    public void initVideoView() {
        View parentView = ((ViewStub) findViewById(R.id.infor_video)).inflate();
        videoContainer = parentView.findViewById(R.id.video_play_view);

        // 设置视频区域尺寸为16:9
        videoHeight = (AppState.screenWidth - pagePadding * 2) * 9 / 16;
        // Height is 9/16 of the width inside the margins, with integer division: a 1080-pixel
        // screen with 39-pixel padding gives 1002 * 9 / 16 = 563.
        normalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHeight);
        normalParams.setMargins(pagePadding, spacing * 2, pagePadding, 0);
        videoContainer.setLayoutParams(normalParams);
        fullScreenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // 初始化视频控件
        videoPlayer = parentView.findViewById(R.id.player_control_view);
        videoPlayer.setShowBuffering(1);
        videoPlayer.initWithMode(0);
        videoPlayer.hideViews(true, false);

        // 创建广播
        screenReceiver = new ScreenWatcherBroadcastReceiver(this);
        // Turning the screen off pauses a playing video and releases the wake lock; screen-on and
        // unlock need no action here.
        screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pausePlay();
                }
                // 释放亮屏设备
                releaseWakeLock();
            }

            @Override
            public void onUserPresent() {
            }
        });
        // Registered here and unregistered in onDestroy.
        screenReceiver.register();
        // The placeholder image is shown only when the item has a non-empty logo; null is treated
        // as empty.
        if (FormatUtils.nullToEmpty(newsDetail.getNews_logo()).length() > 0) {
            videoPlayer.getPlaceholderImage().setVisibility(View.VISIBLE);
            ImageCache.showPictureSized(null, videoPlayer.getPlaceholderImage(), newsDetail.getNews_logo(), videoHeight, 0, 0);
        }
        // Playback starts at once with the video address from the detail.
        videoPlayer.playAndResume("", newsDetail.getNews_video());
    }
}
