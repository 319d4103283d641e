/*
 * Runs the launch screen and decides which screen opens next. onCreate sets up a full-screen
 * window, starts AdLoader and starts a background thread (initRunnable) that loads the saved
 * agreement flag and the login user, then posts message 2 to the main-thread handler. Message 2
 * either shows the agreement overlay or starts an AdTimer whose ticks arrive as message 1. Those
 * ticks navigate once an ad is fetched or the tick limit is passed. goToNextPage opens the club
 * detail, ad, tab bar or login screen and passes on the launch extras. The handler, the agreement
 * buttons and the lifecycle callbacks share the navigated flag and launchTimer, so later ticks and
 * messages don't navigate again or keep the timer running.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.agreement.AgreementLinks;
import app.image.ImageCache;
import app.push.PushInitializer;
import app.task.AdLoader;
import app.task.MenuLoader;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.AdvBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.sj.GFNotifyMsg;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import compat.WindowHelper;

public class LogoPageActivity extends MyBaseActivity {
    private String TAG = LogoPageActivity.class.getSimpleName();
    /**
     * Multiplied by 5 to give the tick limit for message 1: with factor 1 the limit is 5, so ticks
     * 1 to 5 wait for the ad and tick 6 navigates even without one.
     */
    int retryFactor = 1;
    int retryCount = 0;
    /**
     * Set at the start of goToNextPage and checked by messages 0 and 1, startLaunchTimer and
     * onResume.
     */
    boolean navigated = false;
    /**
     * Set by the background thread after it posts message 2. onResume only acts on an empty
     * agreement once the local load has finished.
     */
    boolean agreementChecked = false;
    View agreementView;
    /**
     * When true and the launch intent has extras, goToNextPage adds it to them as "pushClick".
     */
    public boolean pushClicked = false;
    /**
     * Null until the agreement is present. onPause stops it but keeps the reference so onResume
     * can restart it, and goToNextPage and onDestroy stop and clear it.
     */
    AdTimer launchTimer;
    // 主线程处理
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "" + navigated + "  " + msg.what + " " + msg.arg1 + " " + msg.arg2);
            // 子线程准备好了信息，回到主线程，转向下一个页面
            switch (msg.what) {
                case 0:
                    if (navigated)
                        return;
                    goToNextPage();
                    break;
                case 1:
                    // 计时事件：广告已取到或等待超时后转向
                    retryCount++;
                    // An ad already marked fetched ends the wait at the first tick that isn't past
                    // navigation.
                    if (!navigated && (AdLoader.advBean.get || retryCount > (retryFactor * 5))) {
                        goToNextPage();
                    }
                    break;
                case 2:
                    // 未同意时显示同意书，否则启动计时
                    if (FormatUtils.nullToEmpty(QmddApplication.qmdd_agreement).length() == 0) {
                        if (agreementView == null) {
                            ViewStub stub = (ViewStub) LogoPageActivity.this.findViewById(R.id.qmdd_agreement_notify);
                            agreementView = stub.inflate();
                            showAgreementDialog(LogoPageActivity.this, agreementView);
                        }
                        return;
                    }
                    // Agreement already accepted on an earlier run: does the same start as the
                    // agree button but without the immediate-navigation check.
                    PushInitializer.initPush(LogoPageActivity.this);
                    new MenuLoader(null, 0, 60).start();
                    launchTimer = new AdTimer(handler, 1, 200L);
                    launchTimer.start();
                    break;
                case 16:
                    if (msg.obj != null) {
                        ImageView image = (ImageView) msg.obj;
                        String url = msg.getData().getString("url");
                        // The tag must still equal the URL, so a view that has since been given
                        // another image is not overwritten.
                        if (image != null && image.getTag().equals(url)) {
                            if (ImageCache.bitmapCache.get(url) != null) {
                                image.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                            }
                        }
                    }
                    break;
            }
        }
    };
    Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // 首次运行，从本地取同意条款内容
            if (FormatUtils.nullToEmpty(QmddApplication.qmdd_agreement).length() == 0)
                QmddApplication.qmdd_agreement = ChatDao.loadJsonBaseByTag(LogoPageActivity.this, 0, "qmdd_agreement", "1");
            // The login user is loaded only once the agreement is present and no user id is set
            // yet.
            if (FormatUtils.nullToEmpty(QmddApplication.qmdd_agreement).length() > 0 && AppState.userId == 0)
                ChatDao.loadLoginUser();
            handler.sendEmptyMessage(2);
            agreementChecked = true;
        }
    };

    /**
     * 转向主页面
     */
    private void goToNextPage() {
        // Set before the agreement check, so even the early return below stops later ticks from
        // calling this again.
        navigated = true;
        // 停止等待计时
        if (launchTimer != null) {
            launchTimer.stop();
            launchTimer = null;
        }
        // Without an accepted agreement no screen is opened and the overlay stays up.
        if (FormatUtils.nullToEmpty(QmddApplication.qmdd_agreement).length() == 0) {
            Log.e(TAG, "toNextView  agreement");
            return;
        }
        PushInitializer.initPush(LogoPageActivity.this);
        Intent intent;
        Bundle bundle = getIntent().getExtras();
        if (pushClicked && bundle != null) { // 点击推送条转向
            bundle.putBoolean("pushClick", pushClicked);
            // 消息页面在运行时直接结束本页面
            if (GFNotifyMsg.getonView() || ChatActivity.getonView()) {
                LogoPageActivity.this.finish();
                return;
            }
        }
        // A shortcut launch with a club_id goes straight to the club detail while the tab bar is
        // running.
        if (TabBar.isOn() && getIntent().getBooleanExtra("isShortcut", false) && getIntent().getStringExtra("club_id") != null) {
            intent = new Intent(LogoPageActivity.this, ClubDetailActivity.class);
            intent.putExtras(bundle);
            LogoPageActivity.this.startActivity(intent);
            LogoPageActivity.this.finish();
            return;
        }
        AdvBean advBean = AdLoader.advBean;
        // Order of choice: ad pictures open AdvActivity, otherwise a positive userId opens TabBar
        // with login=1, otherwise the login page.
        if (advBean != null && advBean.adv_pic.size() > 0) {
            intent = new Intent(LogoPageActivity.this, AdvActivity.class);
            if (bundle != null)
                intent.putExtras(bundle);
            LogoPageActivity.this.startActivity(intent);
            LogoPageActivity.this.finish();
        } else {
            if (AppState.userId > 0) {
                intent = new Intent(LogoPageActivity.this, TabBar.class);
                intent.putExtra("login", 1);
                if (bundle != null)
                    intent.putExtras(bundle);
                LogoPageActivity.this.startActivity(intent);
                LogoPageActivity.this.finish();
            } else {
                intent = new Intent(LogoPageActivity.this, LoginPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                if (bundle != null)
                    intent.putExtras(bundle);
                LogoPageActivity.this.startActivity(intent);
                LogoPageActivity.this.finish();
            }
        }
    }

    // 显示和处理同意书页面事件
    // 同意后，才启动定时及其后续处理
    public void showAgreementDialog(Context context, final View view) {
        TextView content = (TextView) view.findViewById(R.id.content);
        // Passes skipStartHandling (set true in onCreate) to the agreement text linking.
        AgreementLinks.linkAgreementTextWithLogo(content, skipStartHandling);
        View wait = view.findViewById(R.id.qmdd_agreement_notify_wait);
        View agree = view.findViewById(R.id.qmdd_agreement_notify_agree);
        wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining resets app state and exits the client.
                AppState.resetState();
                AppState.exitClient(LogoPageActivity.this);
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同意书确定
                QmddApplication.qmdd_agreement = "1";
                // Saving it with the current time lets initRunnable find it on the next launch, so
                // the overlay appears only until it is accepted.
                ChatDao.saveJsonData(0, "qmdd_agreement", "1", DateTimeUtils.getNowTime());
                view.setVisibility(View.GONE); // 隐藏同意书
                QmddApplication.init();
                startLaunchTimer();
                PushInitializer.initPush(LogoPageActivity.this);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 屏蔽点击
            }
        });

    }

    // 开始定时事件
    public void startLaunchTimer() {
        new MenuLoader(null, 0, 60).start(); // 取菜单
        // If the ad has already arrived, or navigation already began, it navigates at once instead
        // of waiting for the first tick.
        if (navigated || AdLoader.advBean.get) {
            goToNextPage();
        } else {
            launchTimer = new AdTimer(handler, 1, 200L);
            launchTimer.start();
        }
    }

    /**
     * 启动页：取广告，检查同意书后转向下一页面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity sees them during its own setup.
        loginAllowed = false;
        skipStartHandling = true;
        super.onCreate(savedInstanceState);
        int sdkInt = Build.VERSION.SDK_INT;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decoder = window.getDecorView();
        decoder.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Display cutout modes exist only from API level 28, so older devices skip this.
        if (sdkInt >= 28) {
            WindowHelper.setDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        window.setAttributes(lp);
        // A launch that only brings an existing task forward finishes here, before the layout is
        // set or any loader starts.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            LogoPageActivity.this.finish();
            return;
        }
        setContentView(R.layout.activity_main);

        // 取广告文件
        new AdLoader(handler, 0).start();
        Intent it = this.getIntent();
        if (it != null) {
            String url = it.getDataString();
            if (url != null) {
                Uri uri = Uri.parse(url);
                // Deep-link club parameters are kept in static TabBar fields for the next screens
                // to read.
                TabBar.linkClubId = uri.getQueryParameter("club_id");
                TabBar.linkClubTitle = uri.getQueryParameter("club_title");
                AppState.logEvent(TAG, "browsable=" + url);
            }
        }
        navigated = false;
        new Thread(initRunnable).start();
        DateTimeUtils.noop();
    }

    @Override
    protected void onDestroy() {
        // Removing queued messages stops a pending tick or message 0 from navigating after the
        // page is gone.
        handler.removeCallbacksAndMessages(null);
        if (launchTimer != null) {
            launchTimer.stop();
            launchTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (launchTimer != null) {
            launchTimer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The agreement is still empty after the local load, for example after leaving the page
        // with the overlay open, so the overlay is shown if it isn't already.
        if (agreementChecked && FormatUtils.nullToEmpty(QmddApplication.qmdd_agreement).length() == 0) {
            if (agreementView != null)
                return;
            ViewStub stub = (ViewStub) LogoPageActivity.this.findViewById(R.id.qmdd_agreement_notify);
            agreementView = stub.inflate();
            showAgreementDialog(LogoPageActivity.this, agreementView);
            return;
        }
        // The timer restarts if it was stopped before leaving the page.
        if (!navigated && launchTimer != null) {
            launchTimer.start();
        }
    }
}
