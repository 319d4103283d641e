/*
 * Hosts uni mini-programs through the DCUniMPSDK. onCreate reads the target page, app id and
 * redirect flag from the intent and registers close, event and menu callbacks on the SDK instance.
 * Nothing opens until onSessionReady, and onNewIntent only reopens after that point. Without an
 * app id, openPage opens the built-in app and passes the user's session fields; otherwise
 * openUniMP2 opens the given app at the page. Closing the built-in app applies a pending package
 * update, and closing any app finishes this activity.
 */
package cn.pelranor.zsyl.qmdd.uni;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.service.ChatPicInterface;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.JsonBeanUtil;
import app.download.UniMpBridge;
import app.download.UniMpWgtManager;
import app.text.FormatUtils;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

public class UniShowActivity extends MyBaseActivity {
    /**
     * Set to this in onCreate and used as the host when opening apps and in the delayed retry's
     * finishing checks.
     */
    Activity activity; //宿主环境
    private IUniMP uniMP;
    private String pagePath,uniAppId;
    /**
     * A value of 1 sends the page as redirectPath instead of path.
     */
    private int redirectFlag;
    /**
     * Set by onSessionReady; until then onNewIntent only stores the new extras.
     */
    private boolean started=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor=cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        activity=this;
        chatServiceEnabled=false;
        Intent intent=getIntent();
        pagePath=intent.getStringExtra("page");
        uniAppId=intent.getStringExtra("uniApp");
        redirectFlag=intent.getIntExtra("redirect",0);
        Log.e("unishow-1",QmddApplication.pname+" gfid="+AppState.userId+" name="+ AppState.userName);
        super.onCreate(savedInstanceState);
        setupCallbacks();
        Log.e("unishow-2",QmddApplication.pname+" gfid="+AppState.userId+" name="+ AppState.userName);
    }

    private void setupCallbacks() {
        // These callbacks are set on the shared SDK instance rather than on one opened app, so the
        // close callback compares appid itself.
        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new IUniMPOnCloseCallBack() {
            @Override
            public void onClose(String appid) {
                Log.e("unishow uni_sdk DCUniMPSDK mp", appid + " setUniMPOnCloseCallBack");
                if(appid.equals("__UNI__APP_ID")){
                    int pendingVersion = UniMpWgtManager.pendingVersion;
                    // A positive pending version means an update is waiting. It goes through the
                    // chat service when that is bound and is otherwise applied directly.
                    if( pendingVersion>0){
                        ChatPicInterface service = chatPicService;
                        if (service != null) {
                            try {
                                service.onUniUpade(pendingVersion, UniMpWgtManager.pendingMd5);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else UniMpWgtManager.applyUpdate(pendingVersion, UniMpWgtManager.pendingMd5);
                    }
                }
                // The activity finishes whenever any mini-program closes, not only the built-in
                // one.
                finish();
            }
        });

        DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new IOnUniMPEventCallBack() {
            @Override
            public void onUniMPEventReceive(String appid, String event, Object data, DCUniMPJSCallback callback) {
                Log.e("unishow uni_sdk DCUniMPSDK mp", appid + " onUniMPEventReceive  event=" + event + " data=" + data.toString());
                String resultData=null;
                ChatPicInterface service;
                // backData is forwarded to the chat service only when the service is bound.
                // Without it, backData falls through to UniMpBridge like any other event.
                if(event.equals("backData") && (service = chatPicService)!=null){
                    try {
                        service.onUniMPEventReceive(appid,event,data.toString());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else {
                    resultData = UniMpBridge.handleEvent(UniShowActivity.this, appid, event, JsonBeanUtil.parseJsonObject(data.toString()));
                }
                // The forwarded path and a null bridge result both leave resultData null, so the
                // callback always gets exactly one reply per event.
                if(resultData==null)resultData="qmdd收到消息";
                callback.invoke(resultData);
            }
        });

        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(new IMenuButtonClickCallBack(){
            @Override
            public void onClick(String s, String s1) {
                Log.e("unishow uni_sdk DCUniMPSDK", s + " 用户点击了关于 " + s1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pagePath=intent.getStringExtra("page");
        uniAppId=intent.getStringExtra("uniApp");
        redirectFlag=intent.getIntExtra("redirect",0);
        // Before the session is ready the extras are only stored, and onSessionReady opens them
        // later.
        if(started) openFromIntent();
    }

    @Override
    public void onSessionReady() {
        started=true;
        Log.e("unishow-3",QmddApplication.pname+" gfid="+AppState.userId+" name="+ AppState.userName);
        openFromIntent();
    }

    private void openFromIntent(){
        // A missing app id opens the built-in app; otherwise redirect == 1 selects redirectPath in
        // openUniMP2.
        if(uniAppId==null)
            openPage(pagePath);
        else openUniMP2(uniAppId,pagePath,redirectFlag==1);
    }


    /**
     * Returns null when the SDK is not initialized or opening throws; openFromIntent ignores the
     * result.
     */
    private IUniMP openUniMP2(String appId, String pagePath, boolean noRedirect) {
        if (!DCUniMPSDK.getInstance().isInitialize()) {
             return null;
        }
        IUniMP mUniMP = null;

        try {
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            if (pagePath != null && pagePath.length() > 0) {
                // A null or empty page sets neither field, so the app opens at its default entry.
                if(noRedirect) configuration.redirectPath = pagePath;
                else configuration.path = pagePath;
            }
            configuration.extraData.put("darkmode","light");

            mUniMP = DCUniMPSDK.getInstance().openUniMP(activity, appId, configuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUniMP;
    }

    public void openPage(String path) {
        // 必须初始化了SDK，才可以打开uni小程序页面
        Log.e("unishow uni_sdk DCUniMPSDK", " toUni page=" + path);
        if (!DCUniMPSDK.getInstance().isInitialize()) {
            return;
        }

        Log.e("unishow uni_sdk DCUniMPSDK--", " toUni page=" + path);
        try {
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            if (path != null && !path.isEmpty())
                configuration.path = path;
            // db_num is 2 unless the url_port resource parses to 0, in which case it is 4.
            int dn=2;
            if(FormatUtils.parseInt(activity.getString(R.string.url_port))==0) dn=4;
            configuration.extraData.put("db_num",dn);
            // visit_gfid and visit_str both carry the user id; the other session fields come from
            // AppState at the moment of opening.
            configuration.extraData.put("visit_gfid",AppState.userId);
            configuration.extraData.put("visit_id",AppState.loginSignId);
            configuration.extraData.put("visit_key",AppState.loginSignKey);
            configuration.extraData.put("visit_str",AppState.userId);
            configuration.extraData.put("account",AppState.userAccount);
            configuration.extraData.put("nc",AppState.userName);
            configuration.extraData.put("tx",AppState.userIcon);
            configuration.extraData.put("darkmode","light");

            Log.e("uni_sdk",path+" extraData set");

            // The opened handle is kept here and also passed to UniMpBridge so event handling can
            // reach it.
            uniMP = DCUniMPSDK.getInstance().openUniMP(activity, "__UNI__APP_ID", configuration);
            activity.overridePendingTransition(R.anim.none_to, R.anim.none_to);
            UniMpBridge.setUniMP(uniMP);
            Log.e("uni_sdk ver","297 open ver="+UniMpWgtManager.currentVersion);
            // While the known package version is below 297, this re-reads the version after 2
            // seconds and calls openPage again. Each call schedules another retry until the
            // version reaches 297.
            if(297>UniMpWgtManager.currentVersion){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the retry chain once the activity is finishing or destroyed.
                        if (activity.isFinishing() || activity.isDestroyed()) return;
                        Log.e("uni_sdk ver","297 postDelayed open ver="+UniMpWgtManager.currentVersion);
                        UniMpWgtManager.getVersion();
                        openPage(path);
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit transition so the activity closes without animation.
        overridePendingTransition(0, 0);
    }

}
