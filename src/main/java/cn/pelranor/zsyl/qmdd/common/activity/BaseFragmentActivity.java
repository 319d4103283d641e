/*
 * Base activity that styles the window, records screen metrics and fills the shared AppState. When
 * loginMode is false it also binds a chat service whose JSON strings are parsed into global API,
 * image and user settings. onCreate styles the status bar, binds the service, stores the screen
 * size and starts project loading. The bind callback then runs loadUserConfig and then the
 * onServiceBound hook. onResume and loadUserConfig both open LoginPageActivity when no user id is
 * known, the page requires login and show_login was not false. Activity starts and finish go
 * through overrides that add slide animations, and taps outside text fields hide the soft
 * keyboard.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.common.bean.UrlConfig;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.service.ChatPicInterface;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.image.ImageCache;

import app.imageload.ImageLoader2;
import app.imageload.ImageRequest2;

import app.task2.ProjectInitThread;

import app.text.FormatUtils;
import app.text.HttpPoster;
import app.text.TextHelper;

import java.util.ArrayList;

import app.login.LoginThread;

import org.json.JSONObject;

/**
 * ClassName : BaseFragmentActivity
 * Description : 各个Activity的基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    public Window window;
    /**
     * Null until the service connects and again after it disconnects; loadUserConfig does nothing
     * while it is null.
     */
    public ChatPicInterface chatInterface;
    /**
     * Created in onCreate only when loginMode is false, so onDestroy unbinds only activities that
     * actually bound.
     */
    public ServiceConnection serviceConnection;
	final String tag = "MyBaseActivity";
	public boolean loginRequired = true; // 当前页面加载必须登录
    public boolean setResultOnFinish = false;  // 界面关闭时，通知上一页面
    public boolean loginMode = true;  // 界面显示需要登录
	public boolean fitsSystemWindows = false;  // 是否更具系统位置调整界面偏移
	/**
	 * Defaults to true but is replaced at the end of onCreate by the show_login intent extra, so a
	 * caller can pass false to suppress the login redirect.
	 */
	boolean showLogin = true; // 是否显示登录或注册页面
	public boolean backKeyEnabled = true; // 后退键是否有效
	/**
	 * Runs on every resume and does nothing unless fitsSystemWindows is set. It needs the subclass
	 * to have set its content view, since it uses the first child of android.R.id.content and
	 * skips when that is null.
	 */
	private void applyFitsSystemWindows() {
		if (fitsSystemWindows) {
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			View rootView = content.getChildAt(0);
			if (rootView != null) {
				rootView.setFitsSystemWindows(true);
			}
		}
	}

	/**
	 * Hides the soft keyboard from whichever view has focus and, when setResultOnFinish is set,
	 * reports RESULT_OK to the caller. It always returns true, so onKeyDown reports the back key
	 * as handled.
	 */
	protected boolean hideKeyboardAndFinish(boolean finish) {
        if(getCurrentFocus()!=null){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (setResultOnFinish) {
            setResult(RESULT_OK);
        }
        if (!finish) finish();
        return true;
    }

	/**
	 * Pulls URL, real-name, project and login JSON from the bound service and copies it into the
	 * static ApiUrls, HttpPoster, ImageRequest2 and AppState settings, which every screen in the
	 * process reads. A RemoteException stops the copying at the failing call and leaves earlier
	 * fields set.
	 */
	public void loadUserConfig() {
        if (chatInterface != null) {
            try {
				UrlConfig urlConfig = new UrlConfig();
				JsonBeanUtil.populateFromJsonString(chatInterface.getUrlConfig(), urlConfig);
				ApiUrls.config = urlConfig;
				// 设置Http调用地址
				HttpPoster.setEndpoint(urlConfig.gw_url);
				// 设置图片加载地址
                ImageRequest2.setBaseUrl(urlConfig.file_path_url);
                ImageRequest2.setUserAgent(urlConfig.file_url + DateTimeUtils.getCurrentContext().getString(R.string.java_compress_img_http));
                // 应用服务url
                ApiUrls.loadMenu(urlConfig.ip_url);
                // 实名信息
                AppState.realNameInfo = new RealNameInfo();
                JsonBeanUtil.populateFromJsonString(chatInterface.getRealInfo(), AppState.realNameInfo);
                // 项目、项目名称
                ArrayList<String> item_gw = TextHelper.splitToList(chatInterface.getProject(), ",",false);
                // The project string must split into at least two comma-separated parts. For
                // example "12,Main" sets projectId 12 and projectName "Main", while a single value
                // leaves both unchanged.
                if (item_gw.size() > 1) {
                    AppState.projectId = FormatUtils.parseInt(item_gw.get(0)); // 用户项目
                    AppState.projectName = item_gw.get(1); // 用户项目名称
                }
                // 当前登录用户信息
                JSONObject c_user = JsonBeanUtil.parseJsonObject(chatInterface.getLoginInfo());
                AppState.userAccount = JsonBeanUtil.getInt(c_user,"weltetec"); // 用户登录ID
                AppState.userId = JsonBeanUtil.getInt(c_user,"gfid"); // 用户帐号ID
                AppState.userName = JsonBeanUtil.getString(c_user,"name"); // 真实姓名
                AppState.msgKey = JsonBeanUtil.getString(c_user,"aesKey"); // AES密钥
                AppState.loginSignId = JsonBeanUtil.getString(c_user,"io_id"); // 加密id
                AppState.loginSignKey = JsonBeanUtil.getString(c_user,"io_key"); // 加密key
                // Reached only when every service call above succeeded.
                AppState.loginInfoLoaded = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Runs even after a RemoteException, so a page that requires login still redirects
            // when no user id was loaded.
            if (AppState.userId == 0 && loginRequired && showLogin) {
                Intent intent = new Intent();
                intent.setClass(this, LoginPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Goes through the startActivity override below, so the login page opens with the
                // slide animation.
                BaseFragmentActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Hook called right after loadUserConfig each time the service connects; subclasses override
     * it to use chatInterface once the settings are loaded.
     */
    public void onServiceBound() {}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the first touch of a gesture is checked. The keyboard is hidden when focus sits on
		// a view that is not an EditText, and the event is always passed on to normal dispatch.
		if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && !(v instanceof EditText)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish() so the custom closing transition replaces the default exit
		// animation.
		overridePendingTransition(cn.pelranor.zsyl.qmdd.activity.R.anim.none_to, cn.pelranor.zsyl.qmdd.activity.R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 修改状态栏
		int sdk_version = Build.VERSION.SDK_INT;
		// Translucency is cleared and system bar background drawing is enabled, which
		// setStatusBarColor needs before it takes effect.
		window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.header_bg));
		if (sdk_version >= 23) {
			// android 6.0+ 状态栏使用深色图标
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		super.onCreate(savedInstanceState);

		// The service callback arrives later on the main thread, after showLogin has been read at
		// the end of this method.
		if (!loginMode) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					chatInterface = ChatPicInterface.Stub.asInterface(service);
					loadUserConfig();
                    onServiceBound();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					chatInterface = null;
				}
			};
			Intent intent = new Intent();
			intent.setAction("cn.pelranor.zsyl.qmdd.service.ChatPicService");
			// Setting the package makes the action intent explicit to this app, which bindService
			// requires on current Android versions.
			intent.setPackage(this.getPackageName());
			this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// 获得屏幕宽高
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// 获得宽度
		AppState.screenWidth = display.widthPixels;
		AppState.screenHeight = display.heightPixels;
		// Width is stored as the shorter side, so the values are portrait-based in any rotation: a
		// 1920x1080 landscape display gives screenWidth 1080 and screenHeight 1920.
		if (AppState.screenWidth > AppState.screenHeight) {
			AppState.screenWidth = display.heightPixels;
			AppState.screenHeight = display.widthPixels;
		}
		AppState.screenScale = display.density;
		// The image cache is set up once per process; later activities only refresh the loader
		// config with the new metrics.
		if (ImageCache.bitmapCache == null) ImageCache.init(this);
		else ImageLoader2.setConfig(AppState.screenWidth, AppState.screenHeight, AppState.screenScale);

		// 是否加载登录用户信息
		if ((AppState.userId == 0 || AppState.userAccount == 0)) {
			// 尝试加载本机保存的用户信息
			ChatDao.loadLoginUser();
			ProjectInitThread.startIfIdle(); // 加载项目信息
		}

		// 如果没有项目，尝试下载项目信息
		if (AppState.projectId == 0) {
			ProjectInitThread.startIfIdle(); // 加载项目信息
		}

		// true 应该打开登录或者注册
		showLogin = getIntent().getBooleanExtra("show_login", true);

	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown runs first but its result is ignored. Only the back key with
		// backKeyEnabled reports the event as handled, and every other key returns false.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backKeyEnabled) return hideKeyboardAndFinish(true);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
        // chatInterface can still be null here on the first resume, because the service binding
        // completes asynchronously.
        DateTimeUtils.onViewResumed(this, chatInterface);

		// 当前界面需要登录
		if (AppState.userId == 0 && loginRequired && showLogin) {
			Intent intent = new Intent();
			intent.setClass(this, LoginPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
		}

		// 如果实名信息不存在，就重新加载
		if (loginMode && AppState.userId > 0 && AppState.realNameInfo == null) LoginThread.startLogin(this);

		applyFitsSystemWindows();
	}

	@Override
	public void startActivity(Intent intent) {
		// Every plain startActivity call from a subclass gets the push-left enter and exit
		// animations.
		startActivity(intent, ActivityOptions.makeCustomAnimation(this,cn.pelranor.zsyl.qmdd.activity.R.anim.push_left_in,cn.pelranor.zsyl.qmdd.activity.R.anim.push_left_out).toBundle());
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Gives result-returning starts the same animation; callers that pass their own options
		// bundle bypass both overrides.
		startActivityForResult(intent, requestCode, ActivityOptions.makeCustomAnimation(this,cn.pelranor.zsyl.qmdd.activity.R.anim.push_left_in,cn.pelranor.zsyl.qmdd.activity.R.anim.push_left_out).toBundle());
	}
}
