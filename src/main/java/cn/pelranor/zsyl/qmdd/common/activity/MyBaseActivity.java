/*
 * Base class for the app's screens: onCreate sets the status bar colour and flags, optionally
 * blocks screenshots, and either binds the chat picture service (when chatServiceEnabled is false)
 * or the Uni service (when bindUniService is true). It then records screen size and density in the
 * static AppState and calls onSessionReady. With the chat picture service bound, onSessionReady
 * runs only after the connection arrives and loadServiceData has copied URLs, real-name data and
 * login data into AppState. onStart and onResume re-check the login state and open
 * LoginPageActivity when no user id is known. Clicks go through LoginClick to cLoginClick, the
 * back key through closeActivity, and onDestroy releases the wake lock, the binding and open
 * dialogs.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.base.StreamCallback;
import app.image.ImageCache;
import app.imageload.ImageLoader;
import app.imageload.ImageLoader2;
import app.imageload.ImageRequest2;
import app.log.AppLog;
import app.login.LoginThread;
import app.task2.ProjectInitThread;
import app.text.FormatUtils;
import app.text.HttpPoster;
import app.text.TextHelper;
import app.ui2.AppStatus;
import app.ui2.HomeMenuNavigator;
import app.ui2.SharePopup;
import app.ui2.TouchTargetFinder;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.common.bean.UrlConfig;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.UserLoginDb;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.service.ChatPicInterface;
import cn.pelranor.zsyl.qmdd.service.MQTTService;
import cn.pelranor.zsyl.qmdd.service.UniAidlInterface;
import cn.pelranor.zsyl.qmdd.sj.ShareToDDActivity;
import cn.pelranor.zsyl.qmdd.sj.ShareToDDQActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 界面基类：设置状态栏、绑定服务、检查登录、处理权限结果和跳转动画。
 * 以下是常用到的函数，提供复用：
 * 1.styleButton(button,背景颜色,文字颜色,文字样式,文字)设置按钮常用的样式
 * 2.applyStatusBarColor(Color) 设置状态栏颜色
 * 3.setGrayscale(view,true) 是否将控件变黑白
 */
public abstract class MyBaseActivity extends Activity implements StreamCallback {

    /**
     * 登录记录未通过校验且已有实名信息时返回true
     */
    public static boolean BandPhoneOrReal() {
        // A user with no verified login record but with real-name info loaded counts as true;
        // every other combination gives false.
        boolean hasPhone = UserLoginDb.hasVerifiedLogin(AppState.userId);
        AppLog.logDebug("BandPhoneOrReal" + hasPhone, AppState.userId + "," + AppState.userAccount + " realInfo=" + (AppState.realNameInfo == null ? 0 : 1));
        if (!hasPhone && AppState.realNameInfo != null) return true;
        return false;
    }

    /**
     * 实名认证通过时生成实名信息json，否则返回null
     *
     * @param project 传给 getProjectLevel 的项目参数
     */
    public static JSONObject getRealJson(int project) {
        RealNameInfo info = AppState.realNameInfo;
        // Only real_pass 2 builds the JSON; a null info or any other value returns null.
        if (info != null && info.getReal_pass() == 2) {
            JSONObject object = new JSONObject();
            JsonBeanUtil.putString(object, "real_name", AppState.realNameInfo.getName());
            // Sex 1 maps to the male string, any other value to the female string.
            JsonBeanUtil.putString(object, "sex", DateTimeUtils.getCurrentContext().getString(AppState.realNameInfo.getSex() == 1 ? cn.pelranor.zsyl.qmdd.activity.R.string.male : cn.pelranor.zsyl.qmdd.activity.R.string.female));
            JsonBeanUtil.putString(object, "born", AppState.realNameInfo.getBorn());
            JsonBeanUtil.putString(object, "native", AppState.realNameInfo.getReal_native());
            JsonBeanUtil.putString(object, "nation", AppState.realNameInfo.getNation());
            JsonBeanUtil.putObject(object, "id_card_type", AppState.realNameInfo.id_card_type);
            // Only the id card and the phone number go through TextHelper.encodeBase64String. The other
            // fields are stored as they are.
            JsonBeanUtil.putString(object, "id_card", TextHelper.encodeBase64String(AppState.realNameInfo.getId_card()));
            // The "lh" value depends on the project argument passed to getProjectLevel.
            JsonBeanUtil.putString(object, "lh", AppState.realNameInfo.getProjectLevel(project));
            JsonBeanUtil.putString(object, "registration_phone", TextHelper.encodeBase64String(AppState.realNameInfo.security_phone));
            return object;
        }
        return null;
    }

    /**
     * Holds whichever of the two bindings onCreate made, or null when none was made; onDestroy
     * unbinds it.
     */
    public ServiceConnection serviceConnection = null;//服务绑定连接
    public SharePopup taskHelper;
    /**
     * Set in onCreate; applyStatusBarColor does nothing while it is still null.
     */
    public Window window;//窗口
    public Dialog dialog;//弹窗
    /**
     * Together with showLogin, gates the redirect to the log-in page in loadServiceData and
     * onStart.
     */
    public boolean loginAllowed = true;//是否允许登录
    /**
     * When true, onStart only marks the screen as in the foreground and skips the login checks.
     */
    public boolean skipStartHandling = false;
    /**
     * onCreate recomputes spacing as 10 times the screen density, e.g. 30 px at density 3;
     * defaultSpacing keeps 10.
     */
    public int defaultSpacing = 10, spacing = 10;//默认间距
    /**
     * 是否调用函数 onSessionReady
     */
    public boolean chatServiceEnabled = true;
    /**
     * 是否处于前台
     */
    public boolean foreground = false;
    /**
     * Set when the chat picture service connects and cleared on disconnect; loadServiceData does
     * nothing while it is null.
     */
    public ChatPicInterface chatPicService;//聊天图片服务接口
    public UniAidlInterface uniAidlService;
    /**
     * 上一个界面传来的 fromClass
     */
    public String fromClass;
    /**
     * 返回结果，在关闭界面时设置RESULT_OK
     */
    public boolean returnResult = false;
    /**
     * 是否显示登录
     */
    public boolean showLogin = true;//是否显示登录
    /**
     * 是否绑定UniAidlService
     */
    public boolean bindUniService = false;
    /**
     * 返回键是否有效，判断返回按钮是否可用
     */
    public boolean backKeyEnabled = true;
    /**
     * 是否隐藏键盘，点击空白处键盘消失
     */
    public boolean hideKeyboardOnTouch = true;
    /**
     * 是否安全窗口，安全窗口禁止截屏
     */
    public boolean secureWindow = false;
    /**
     * 根布局是否设置 fitsSystemWindows
     */
    boolean fitsSystemWindows = false;
    /**
     * 状态栏颜色
     */
    public int statusBarColor = R.color.header_bg;//状态栏颜色
    /**
     * Time of the last accepted click in milliseconds; 0 means no click has been accepted yet.
     */
    public long lastClickTime;
    /**
     * Stays 5 until onCreate scales it to 5 times the density.
     */
    int smallSpacing = 5;

    /**
     * Created and acquired by acquireWakeLock; set back to null when released.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 加载服务数据并检查实名
     *
     * @return 是否通过
     */
    public boolean initAndCheck(boolean showBandPhone) {
        // The service data is loaded before the real-name check runs.
        loadServiceData();
        return HomeMenuNavigator.ensureRealName(this, showBandPhone);
    }

    /**
     * 关闭当前界面
     *
     * @param b, false：关闭；true：不关闭
     * @return true
     */
    protected boolean closeActivity(boolean b) {
        // The keyboard is hidden using the focused view's window token, and only when some view
        // has focus.
        if (getCurrentFocus() != null) {//软件盘是否弹开
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The result is set before finishing so the caller receives RESULT_OK.
        if (returnResult) {
            setResult(RESULT_OK);
        }
        // Passing true hides the keyboard and sets the result but leaves the screen open.
        if (!b) {
            finish();
        }
        return true;
    }

    /** The back button's close, as closeActivity(b); screens that report a result on back override it. */
    protected boolean goBack(boolean b) {
        return closeActivity(b);
    }

    /**
     * 能否关闭,默认能
     *
     * @param isBack
     * @return true
     */
    public boolean isCloseAllowed(boolean isBack) {
        return true;
    }

    /**
     * 申请屏幕唤醒锁
     */
    public void acquireWakeLock() {
        // Only one lock is created and acquired; further calls do nothing while the field holds
        // one.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(
                    POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * 判断是否在1秒内重复点击
     *
     * @return 是重复点击时返回true，不执行事件。
     */
    public boolean isDoubleClick() {
        long diff, currentTime = System.currentTimeMillis();
        // Example: an accepted click at 5000 ms and another at 5600 ms gives a difference of 600,
        // under 1000, so true is returned and lastClickTime stays 5000; a click at 6100 ms is
        // accepted and stored.
        if (lastClickTime > 0 && (diff = currentTime - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 存储用户数据
     *
     * @param tag  标签
     * @param json json值
     */
    public void saveUserData(String tag, String json) {
        // Delegates to ChatDao.deleteJsonData, keyed by the current AppState user id.
        ChatDao.deleteJsonData(AppState.userId, tag, json);
    }

    /**
     * 从聊天图片服务加载地址配置、实名信息和登录信息
     */
    public void loadServiceData() {
        // With no service bound, nothing is loaded and the log-in redirect below is also skipped.
        if (chatPicService != null) {
            try {
                UrlConfig urlConfig = new UrlConfig();
                // The URL configuration from the service is pushed into ApiUrls, the HTTP
                // endpoint, the image base URL and user agent, and the menu loader.
                JsonBeanUtil.populateFromJsonString(chatPicService.getUrlConfig(), urlConfig);
                ApiUrls.config = urlConfig;
                HttpPoster.setEndpoint(urlConfig.gw_url);
                ImageRequest2.setBaseUrl(urlConfig.file_path_url);
                ImageRequest2.setUserAgent(urlConfig.file_url + DateTimeUtils.getCurrentContext().getString(cn.pelranor.zsyl.qmdd.activity.R.string.java_compress_img_http));
                ApiUrls.loadMenu(urlConfig.ip_url);
                // A new RealNameInfo replaces the previous one before being filled from the
                // service JSON.
                AppState.realNameInfo = new RealNameInfo();
                JsonBeanUtil.populateFromJsonString(chatPicService.getRealInfo(), AppState.realNameInfo);
                ArrayList<String> projectList = TextHelper.splitToList(chatPicService.getProject(), ",", false);
                // The project string needs at least two comma-separated parts, e.g. "12,Name"
                // gives id 12 and name "Name"; with fewer parts the previous AppState values stay.
                if (projectList.size() > 1) {
                    AppState.projectId = FormatUtils.parseInt(projectList.get(0));//项目id
                    AppState.projectName = projectList.get(1);//项目名称
                }
                JSONObject loginJson = JsonBeanUtil.parseJsonObject(chatPicService.getLoginInfo());
                AppState.userAccount = JsonBeanUtil.getInt(loginJson, "weltetec");
                AppState.userId = JsonBeanUtil.getInt(loginJson, "gfid");
                AppState.userIcon = JsonBeanUtil.getString(loginJson, "tx");
                AppState.userName = JsonBeanUtil.getString(loginJson, "name");
                AppState.msgKey = JsonBeanUtil.getString(loginJson, "aesKey");
                AppState.loginSignId = JsonBeanUtil.getString(loginJson, "io_id");
                AppState.loginSignKey = JsonBeanUtil.getString(loginJson, "io_key");
                // loginInfoLoaded is set only when every remote call succeeds. A RemoteException
                // part-way leaves the earlier AppState fields already overwritten.
                AppState.loginInfoLoaded = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Runs even after a RemoteException: with no user id, the screen either closes (when
            // finishWhenLoggedOut is set) or opens the log-in page.
            if (AppState.userId == 0 && loginAllowed && showLogin) {
                if(AppState.finishWhenLoggedOut){
                    this.finish();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, LoginPageActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from triggering onUserLeaveHint
                // on the current screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        }
    }

    //通知回调
    public void onSessionReady() {

    }

    private void notifySessionReady() {
        // Called from onCreate and onNewIntent; when the chat service is bound, the connection
        // callback calls onSessionReady directly instead.
        if (chatServiceEnabled) onSessionReady();
    }

    //加载用户资料
    public String getUserData(String type, String defaultValue) {
        // Reads the stored JSON for the current user id and tag, with defaultValue as the
        // fallback.
        return ChatDao.loadJsonBaseByTag(this, AppState.userId, type, defaultValue);
    }

    private void applyFitsSystemWindows() {
        if (fitsSystemWindows) {
            // Applies to the first child of the content view, i.e. the layout root set by
            // setContentView; it runs from onResume.
            View rootView = ((ViewGroup) (findViewById(android.R.id.content))).getChildAt(0);//获取根节点对象
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }
        }
    }

    /**
     * 释放屏幕唤醒锁
     */
    public void releaseWakeLock() {
        // Releases only a lock that is still held, then clears the field so acquireWakeLock can
        // create a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public int getStatusBarHeight(){
        // Looks up the platform's status_bar_height dimension by name.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result=0;
        if (resourceId > 0) {
            result = getResources().getDimensionPixelOffset(resourceId);
        }
        // Fallback when no positive size is found: 5 × smallSpacing. During onCreate this runs
        // before smallSpacing is scaled, so it gives 25 px there.
        if (result <= 0) result = 5*smallSpacing;
        // The height is also cached in AppState for other code.
        AppState.statusBarHeight = result;
        return result;
    }

    /**
     * 外部调用，设置按钮样式
     *
     * @param uiButton
     * @param backgroundId
     * @param fontColor
     * @param fontId
     * @param textId
     */
    public void styleButton(Button uiButton, int backgroundId, int fontColor, int fontId, int textId) {
        Resources srcResources = getResources();
        // Both colour arguments are colour resource ids; the padding is a fixed 15/10 pixels
        // whatever the density.
        uiButton.setBackgroundColor(srcResources.getColor(backgroundId));
        uiButton.setTextColor(srcResources.getColor(fontColor));
        uiButton.setTextAppearance(this, fontId);
        uiButton.setPadding(15, 10, 15, 10);
        uiButton.setText(textId);
    }

    /**
     * True when a user is logged in; otherwise opens the log-in page (and with finish also closes
     * this screen) and returns false.
     */
    public boolean checkLogin(boolean finish) {
        if (AppState.userId != 0) return true;
        // Goes through this class's startActivity override, so the log-in page slides in.
        startActivity(new Intent(this, LoginPageActivity.class));
        if (finish) finish();
        return false;
    }

    /**
     * 设置灰度
     *
     * @param view 控件
     * @param dim  是否设置
     */
    public void setGrayscale(View view, boolean dim) {
        Paint paint = new Paint();
        ColorMatrix ma = new ColorMatrix();
        // Saturation 0 draws the view in greyscale and 1 restores normal colours.
        ma.setSaturation(dim ? 0 : 1);
        paint.setColorFilter(new ColorMatrixColorFilter(ma));
        // The filter acts through a hardware layer on the whole view, children included; the layer
        // stays hardware even when dim is false.
        view.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * 保存用户字段数据
     *
     * @param f5Key   区分变量
     * @param current
     * @param total
     */
    public void saveUserField(String f5Key, String current, String total) {
        // The arguments reach ChatDao in the order user id, current, total, key.
        ChatDao.saveJsonData(AppState.userId, current, total, f5Key);
    }

    /**
     * 设置状态栏颜色
     *
     * @param statusBarColor，颜色
     */
    public void applyStatusBarColor(int statusBarColor) {
        if (window == null) return;
        int sdkVersion = Build.VERSION.SDK_INT;
        int color = getResources().getColor(statusBarColor);
        // Needs window, which is set only in onCreate.
        window.setStatusBarColor(color);
        //6.0以上设置状态栏字体颜色
        if (sdkVersion >= 23) {
            // setSystemUiVisibility replaces the whole flag set, so this light-status-bar flag
            // clears any other system UI flags set earlier.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 按下时若点中的不是输入框，则隐藏软键盘
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 处理点击空白后隐藏键盘
        if (hideKeyboardOnTouch&&ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is checked; the raw x/y are used to find the view under the finger.
            int left = (int) ev.getX(), top = (int) ev.getY();
            View view = TouchTargetFinder.findTouchTarget(this, left, top);
            if (view != null) {
                // 点击的是输入框区域，保留点击EditText的事件
                if (!(view instanceof EditText)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows a touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after finish so it replaces the default transition.
        overridePendingTransition(cn.pelranor.zsyl.qmdd.activity.R.anim.none_to, cn.pelranor.zsyl.qmdd.activity.R.anim.push_right_out);
    }

    /**
     * Empty StreamCallback handler; subclasses override it to receive text.
     */
    @Override
    public void onText(String text) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-empty "finish_notify" extra from the closed screen is shown as a toast.
        if (data != null && FormatUtils.nullToEmpty(data.getStringExtra("finish_notify")).length() > 0) {
            DateTimeUtils.showErrorToast(this, data.getStringExtra("finish_notify"));
        }
        // A screen opened with request code 1009 that returns RESULT_OK also closes this one.
        if (requestCode == 1009 && resultCode == RESULT_OK) finish();
    }

    /**
     * 界面初始化：设置状态栏、绑定服务、记录屏幕尺寸。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so AppState points at this screen from the start.
        AppState.currentActivity = this;
        int sdkVersion = Build.VERSION.SDK_INT;
        //取消透明状态栏
        window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置系统状态栏的背景色
        window.setStatusBarColor(getResources().getColor(statusBarColor));
        //6.0以上设置状态栏字体颜色
        if (sdkVersion >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //安全窗口设置
        if (secureWindow) {
            window = this.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // FLAG_SECURE is OR-ed into the existing flags so the other window flags stay.
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_SECURE;
            window.setAttributes(params);
        }
        super.onCreate(savedInstanceState);
        //绑定聊天服务
        if (!chatServiceEnabled) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // Once connected, the service data is loaded and onSessionReady is called
                    // directly, bypassing the chatServiceEnabled gate in notifySessionReady.
                    chatPicService = ChatPicInterface.Stub.asInterface(service);
                    loadServiceData();
                    onSessionReady();
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    chatPicService = null;
                }
            };
            Intent dChat = new Intent();
            dChat.setAction("cn.pelranor.zsyl.qmdd.service.ChatPicService");
            // setPackage limits the binding to a service inside this app; Android 5.0 and later
            // reject bindService with an intent that names only an action.
            dChat.setPackage(this.getPackageName());
            this.bindService(dChat, serviceConnection, BIND_AUTO_CREATE);
        }else{
            // The Uni service is only considered when chatServiceEnabled is true, so
            // serviceConnection holds at most one binding.
            if (bindUniService) {
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        uniAidlService = UniAidlInterface.Stub.asInterface(service);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName arg0) {
                        uniAidlService = null;
                    }
                };
                Intent dChat = new Intent();
                dChat.setAction("cn.pelranor.zsyl.qmdd.service.UniAidlService");
                dChat.setPackage(this.getPackageName());
                this.bindService(dChat, serviceConnection, BIND_AUTO_CREATE);
            }
            AppState.currentActivity = this;
        }
        //窗口尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppState.screenWidth = dm.widthPixels;
        AppState.screenHeight = dm.heightPixels;
        // Width is always stored as the shorter side, e.g. a 1920×1080 landscape display gives
        // width 1080 and height 1920.
        if (AppState.screenWidth > AppState.screenHeight) {//横着显示
            AppState.screenWidth = dm.heightPixels;
            AppState.screenHeight = dm.widthPixels;
        }
        AppState.screenScale = dm.density;
        //状态栏高度
        getStatusBarHeight();
        //边框间隙
        spacing = (int) (10 * AppState.screenScale);
        smallSpacing = (int) (5 * AppState.screenScale);
        //默认图片
        ImageLoader.getInstance(getApplicationContext()).setDefaults(AppState.screenWidth, AppState.screenHeight, AppState.screenScale);
        //图片加载基准目录
        if (ImageCache.bitmapCache == null) ImageCache.init(this);
        else ImageLoader2.setConfig(AppState.screenWidth, AppState.screenHeight, AppState.screenScale);
        // fromClass is never null afterwards, and show_login defaults to true when absent.
        fromClass = FormatUtils.nullToEmpty(getIntent().getStringExtra("fromClass"));
        showLogin = getIntent().getBooleanExtra("show_login", true);

        // Called last so onSessionReady sees the screen metrics and intent extras set above.
        notifySessionReady();
    }

    @Override
    protected void onDestroy() {
        // The wake lock is released first so it never outlives the screen.
        releaseWakeLock();
        if (serviceConnection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is no longer
                // registered; it is caught so the rest of the cleanup still runs.
                this.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (taskHelper != null) {
            taskHelper.dismissAll();
            taskHelper = null;
        }
        // The shared static popup is dismissed and cleared only when it is showing.
        if (HomeMenuNavigator.popupWindow != null && HomeMenuNavigator.popupWindow.isShowing()) {
            HomeMenuNavigator.popupWindow.dismiss();
            HomeMenuNavigator.popupWindow = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        QmddApplication.TrafficStatistics(chatServiceEnabled);
    }

    public void LoginClick(View v){
        // The one-second double-click guard applies to every click routed here.
        if (isDoubleClick()) return;
        switch (v.getId()) {
            case cn.pelranor.zsyl.qmdd.activity.R.id.back://默认的返回
                // The default back button passes false, so the screen finishes.
                closeActivity(false);
                break;
            default:
                cLoginClick(v);//自定义点击事件
        }
    }

    /**
     * 每个界面的自定义点击事件，都写在此函数
     */
    public void cLoginClick(View v) {

    }

    //系统回调
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key with backKeyEnabled, closeActivity(true) hides the keyboard and sets
        // the result without finishing here, and true is returned; every other case returns false
        // whatever super returned.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (backKeyEnabled) {
                    closeActivity(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance re-reads the same extras as onCreate and notifies again.
        fromClass = FormatUtils.nullToEmpty(intent.getStringExtra("fromClass"));
        showLogin = intent.getBooleanExtra("show_login", true);
        notifySessionReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Below Android 6.0 the result is ignored entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        boolean quiet = false;
        boolean allGranted = true;
        //103、101 表示拒绝后需要关闭界面，分别按 102、100 处理
        if (requestCode == 103) {
            quiet = true;
            requestCode = 102;
        }
        if (requestCode == 101) {
            quiet = true;
            requestCode = 100;
        }
        if (requestCode == 102) {//权限需要提示
            allGranted = true;
            boolean deniedNeverAsk = false;
            // A denied permission whose rationale may no longer be shown means the user picked
            // "don't ask again".
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        //用户选择了拒绝并且不再提示我
                        deniedNeverAsk = true;
                    }
                }
            }
            // In that case a tip is shown only if no permission dialog is visible, then the dialog
            // with the pending message, and the pending message is cleared.
            if (deniedNeverAsk) {
                if (AppStatus.permissionDialog == null || !AppStatus.permissionDialog.isShowing()) {
                    AppStatus.showPermissionTip(this, AppStatus.pendingPermissionMessage);
                }
                AppStatus.showPermissionDialog(this, AppStatus.pendingPermissionMessage, null, quiet);
                AppStatus.pendingPermissionMessage = null;
            } else {
                if (AppStatus.permissionDialog != null && AppStatus.permissionDialog.isShowing()) {
                    AppStatus.permissionDialog.dismiss();
                    AppStatus.permissionDialog = null;
                }
            }
        } else if (requestCode == 100) {//权限必须请求
            if (AppStatus.permissionDialog != null && AppStatus.permissionDialog.isShowing()) {
                AppStatus.permissionDialog.dismiss();
                AppStatus.permissionDialog = null;
            }
            for (int i = 0, len = permissions.length; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                }
            }
        }

        // Other request codes leave quiet false, so they never close the screen; an empty result
        // array counts as all granted.
        if (quiet && !allGranted) finish();
    }

    /**
     * 恢复界面时：已登录但没有实名信息则重新登录，并处理待分享内容
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A logged-in user whose real-name info is missing triggers a fresh login, but only when
        // chatServiceEnabled is true.
        if(chatServiceEnabled&&AppState.userId > 0 && AppState.realNameInfo == null) {
            LoginThread.startLogin(this);
        }
        foreground = true;
        AppState.currentActivity = this;
        // Applied on each resume, after the layout exists.
        applyFitsSystemWindows();
        if (AppState.userId > 0) {
            // Pending shares are only sent when a user id is known.
            ShareToDDQActivity.ToShare(this);
            ShareToDDActivity.ToShare(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // foreground is set before the skip check, so skipped screens still count as in the
        // foreground.
        foreground = true;
        if (skipStartHandling) return;
        DateTimeUtils.onViewResumed(this, chatPicService);
        //登录
        if (chatServiceEnabled) {
            // A missing user id is first reloaded from the local database before deciding to open
            // the log-in page.
            if (AppState.userId == 0) ChatDao.loadLoginUser();
            if (AppState.userId == 0 && loginAllowed && showLogin) {
                if(AppState.finishWhenLoggedOut){
                    this.finish();
                    return;
                }

                Intent intent = new Intent(this, LoginPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
            // A logged-in user without a project id starts ProjectInitThread's startIfIdle.
            if (AppState.userId > 0 && AppState.projectId == 0) ProjectInitThread.startIfIdle();
        } else if (AppState.userId == 0) {
            //如果登录信息丢失重新查找登录信息
            loadServiceData();
            // An offline message is sent over MQTT once a user id has been loaded.
            if (AppState.userId > 0) MQTTService.sendOffline(AppState.userId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        foreground = false;
    }

    /**
     * 显式指定了目标组件时带进入动画跳转，否则直接跳转
     */
    @Override
    public void startActivity(Intent intent) {
        ComponentName componentName = intent.getComponent();
        // Intents without an explicit component, such as implicit action intents, start with the
        // default transition.
        if (componentName == null) {
            super.startActivity(intent);
        }else {
            // Explicit targets slide in from the left while this screen stays still.
            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                    this, cn.pelranor.zsyl.qmdd.activity.R.anim.push_left_in, cn.pelranor.zsyl.qmdd.activity.R.anim.none_to);
            startActivity(intent, options.toBundle());
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            super.startActivityForResult(intent, requestCode);
        }else {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                    this, cn.pelranor.zsyl.qmdd.activity.R.anim.push_left_in, cn.pelranor.zsyl.qmdd.activity.R.anim.none_to);
            startActivityForResult(intent, requestCode, options.toBundle());
        }
    }

    /**
     * Empty StreamCallback handler, left for subclasses to override.
     */
    @Override
    public void onFinish(){

    }
}
