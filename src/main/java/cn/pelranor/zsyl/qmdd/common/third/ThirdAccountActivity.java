/*
 * Runs third-party account authorization for QQ, WeChat, Weibo and Alipay and passes the result to
 * a subclass. startAuth picks the provider by numeric type (1438, 1439, 1440 or 1441) and launches
 * that SDK's flow. The QQ, Weibo and Alipay paths end by building a JSON object with third_type
 * and token fields and passing its string to onText, which calls the subclass's handleAuthData. QQ
 * and Weibo results come back through onActivityResult, which forwards them to their SDKs, and
 * Alipay results arrive as a handler message in handleCustomMessage. The shared authInProgress
 * flag blocks a second flow while one runs: startAuth sets it, and most cancel, error and finish
 * paths clear it, as does onResume.
 */
package cn.pelranor.zsyl.qmdd.common.third;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.alipay.AliAuthTask;
import app.alipay.AliPayResult;
import app.api.JsonBeanUtil;
import app.base.StreamCallback;
import app.log.AppLog;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.Map;

/**
 * 第三方账号权限获取
 */

public abstract class ThirdAccountActivity extends NetworkTipsBaseActivity {
    private final String TAG = ThirdAccountActivity.class.getSimpleName();
    private IWXAPI wxApi;
    /**
     * State string of the most recent WeChat request, written in startAuth; it is static, so it
     * can be read without an instance.
     */
    public static String wechatState;

    /**
     * Created lazily by the first QQ startAuth; onActivityResult and onDestroy touch it only when
     * non-null.
     */
    public Tencent qqTencent;

    private SsoHandler weiboSsoHandler;

    /**
     * Set by startAuth before a flow starts; while true, further startAuth calls return at once.
     */
    public boolean authInProgress = false;

    /**
     * Set to the newest instance in onCreate and nulled in onDestroy.
     */
    public static StreamCallback currentInstance;

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Alipay result, posted to handler by the AliAuthTask that startAuth starts with the
            // same code 1441.
            case 1441: {
                AppLog.logDebug("thirdAuth", "AliAuthThread " + msg.toString());
                int bindMsgId = R.string.set_band_ipay_failure;
                // A missing or non-Map payload cannot be parsed, so the wait dialog is closed and
                // the flow ends as a failure.
                if(msg.obj == null || !(msg.obj instanceof Map)){
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    DateTimeUtils.showToastResource(this, R.string.set_band_ipay_failure);
                    authInProgress = false;
                    return;
                }
                AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj, true);
                String resultStatus = aliPayResult.getResultStatus();


                // 判断resultStatus 为9000并且resultCode为200
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals("200", aliPayResult.getResultCode())) {
                    // On success the wait dialog is left open here (onDestroy dismisses it), and
                    // the token fields go to onText like the other providers.
                    JSONObject params = new JSONObject();
                    JsonBeanUtil.putObject(params, "third_type", 1441);
                    JsonBeanUtil.putString(params, "openid", aliPayResult.getOpenId());
                    JsonBeanUtil.putString(params, "unionid", aliPayResult.getUnionId());
                    JsonBeanUtil.putString(params, "access_token", aliPayResult.getAccessToken());
                    onText(params.toString());
                    return;
                } else {
                    AppLog.logDebug("thirdAuth", "AliAuthThread e");
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    // With no SDK message, status "4000" shows the Alipay-specific failure text
                    // and any other status the generic one; for example, status "6001" with an
                    // empty message shows set_band_failure.
                    if(FormatUtils.nullToEmpty(aliPayResult.getMessage()).length() == 0) {
                        DateTimeUtils.showToastResource(this, TextUtils.equals(resultStatus, "4000")?bindMsgId: R.string.set_band_failure);
                    } else {
                        DateTimeUtils.showErrorToast(this, aliPayResult.getMessage());
                    }
                    authInProgress = false;
                }
                break;
            }

            // Message 1 only ends the flow, so a new startAuth is accepted.
            case 1:
                AppLog.logDebug("thirdAuth", "thirdAuth 3333");
                authInProgress = false;
                break;
            default:
                break;
        }
    }


    @Override
    public void onText(String text) {
        handleAuthData(text);
        authInProgress = false;
    }

    /**
     * Receives the JSON string whose third_type tells which provider produced it.
     */
    public abstract void handleAuthData(String text);

    /**
     * Serves both qqTencent.login and the result forwarded from onActivityResult.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            AppLog.logDebug("thirdAuth", "qqlistener onCancel ");
            authInProgress = false;
        }

        @Override
        public void onComplete(Object response) {
            AppLog.logDebug("thirdAuth", "qqlistener onComplete");
            // These two early returns leave authInProgress set; it is cleared later in onResume.
            if (null == response) {
                AppLog.logDebug("thirdAuth", "qqlistener onComplete e1");
                DateTimeUtils.showErrorToast(ThirdAccountActivity.this, "授权失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                AppLog.logDebug("thirdAuth", "qqlistener onComplete e2");
                DateTimeUtils.showErrorToast(ThirdAccountActivity.this, "授权失败");
                return;
            }
            String token = JsonBeanUtil.getString(jsonResponse, "access_token");
            String expires = JsonBeanUtil.getString(jsonResponse, "expires_in");
            // The QQ openid is sent to fetchQqUserInfo and stored under the "unionid" key.
            String unionid = JsonBeanUtil.getString(jsonResponse, "openid");
            fetchQqUserInfo(token, expires, unionid);
        }

        @Override
        public void onError(UiError uiError) {
            AppLog.logDebug("thirdAuth", "qqlistener onError ");
            authInProgress = false;
            DateTimeUtils.showToastText(ThirdAccountActivity.this, uiError.errorMessage);
        }

        @Override
        public void onWarning(int code) {
            // Code -20 shows the install_qq resource, -18 and -15 a version message, and any other
            // code keeps the permission message.
            authInProgress = false;
            String msg = "请授权手Q访问分享的文件的读取权限!";
            switch (code) {
                case -20:
                    msg = getString(R.string.install_qq);
                    break;
                case -18:
                    msg = "手Q版本过低，请下载安装最新版手Q";
                    break;
                case -15:
                    msg = "手Q版本过低，请下载安装最新版手Q";
                    break;
                default:
                    break;
            }
            DateTimeUtils.showToastText(ThirdAccountActivity.this, msg);
        }
    };

    /**
     * Loads the token into qqTencent only when token, expiry and id are all non-empty, then asks
     * for the QQ profile to add icon and name before reporting.
     */
    private void fetchQqUserInfo(String token, String expires, String unionid) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(unionid)) {
            qqTencent.setAccessToken(token, expires);
            qqTencent.setOpenId(unionid);
        }
        // Final because the profile callback below captures it and fills in icon and name; both
        // are preset to empty so the keys exist even without profile data.
        final JSONObject params = new JSONObject();
        JsonBeanUtil.putObject(params, "third_type", 1438);
        JsonBeanUtil.putString(params, "unionid", unionid);
        JsonBeanUtil.putString(params, "access_token", token);
        // expires_in is parsed as a long and passed through formatTimeAfterSeconds to give
        // re_expires_in.
        JsonBeanUtil.putString(params, "re_expires_in", DateTimeUtils.formatTimeAfterSeconds(FormatUtils.parseLong(expires)));
        JsonBeanUtil.putString(params, "icon", "");
        JsonBeanUtil.putString(params, "name", "");
        UserInfo info = new UserInfo(this, qqTencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
                AppLog.logDebug("thirdAuth", "qqlistener getUserInfo c");
                authInProgress = false;
                DateTimeUtils.showErrorToast(ThirdAccountActivity.this, "qq cancel");
            }

            @Override
            public void onComplete(Object response) {
                AppLog.logDebug("qqinfo", "qqlistener getUserInfo onComplete");
                // A null or non-JSONObject profile still ends in onText, with empty icon and name.
                if (null != response && response instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) response;
                    JsonBeanUtil.putString(params, "icon", JsonBeanUtil.getString(jsonObject, "figureurl_qq"));
                    JsonBeanUtil.putString(params, "name", JsonBeanUtil.getString(jsonObject, "nickname"));
                }
                onText(params.toString());
            }

            @Override
            public void onError(UiError uiError) {
                AppLog.logDebug("thirdAuth", "qqlistener getUserInfo e" + uiError.errorMessage);
                authInProgress = false;
                DateTimeUtils.showErrorToast(ThirdAccountActivity.this, uiError.errorMessage);
            }

            @Override
            public void onWarning(int code) {
                authInProgress = false;
                String msg = "请授权手Q访问分享的文件的读取权限!";
                switch (code) {
                    case -20:
                        msg = getString(R.string.install_qq);
                        break;
                    case -18:
                        msg = "手Q版本过低，请下载安装最新版手Q";
                        break;
                    case -15:
                        msg = "手Q版本过低，请下载安装最新版手Q";
                        break;
                    default:
                        break;
                }
                AppLog.logDebug("thirdAuth", "qqlistener getUserInfo w" + msg);
                DateTimeUtils.showErrorToast(ThirdAccountActivity.this, msg);
            }
        });
    }

    /**
     * A new instance is passed to each authorize call.
     */
    private class WeiboAuthListener implements WbAuthListener {

        @Override
        public void cancel() {
            AppLog.logDebug("thirdAuth", "SelfWbAuthListener cancel");
            authInProgress = false;
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            AppLog.logDebug("thirdAuth", "SelfWbAuthListener e" + wbConnectErrorMessage.toString());
            authInProgress = false;
            DateTimeUtils.showErrorToast(ThirdAccountActivity.this, wbConnectErrorMessage.getErrorMessage());

        }

        @Override
        public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
            AppLog.logDebug("thirdAuth", "SelfWbAuthListener onSuccess");
            final Oauth2AccessToken token = oauth2AccessToken;
            // Building the payload and calling onText on the UI thread keeps handleAuthData on the
            // main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = new JSONObject();
                    JsonBeanUtil.putObject(data, "third_type", 1440);
                    JsonBeanUtil.putString(data, "unionid", token.getUid());
                    JsonBeanUtil.putString(data, "access_token", token.getToken());
                    JsonBeanUtil.putString(data, "refresh_token", token.getRefreshToken());
                    JsonBeanUtil.putString(data, "expires_in", token.getRefreshToken());
                    // re_expires_in is formatted from the token's getExpiresTime value.
                    JsonBeanUtil.putString(data, "re_expires_in", DateTimeUtils.formatTimeAfterSeconds(token.getExpiresTime()));
                    onText(data.toString());
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logDebug("thirdAuth", "onActivityResult " + requestCode + "," + resultCode + " data=" + (data == null ? "null" : data.getExtras()));
        // The QQ SDK receives every result only once qqTencent exists, and it reports through
        // qqListener.
        if (null != qqTencent)
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        super.onActivityResult(requestCode, resultCode, data);
        // Weibo SSO results are forwarded after the base activity has seen the result.
        if (null != weiboSsoHandler) {
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Published so code holding the static reference can reach the live instance.
        currentInstance = this;
    }

    @Override
    protected void onDestroy() {
        currentInstance = null;
        // Ends any QQ session opened by this activity before it goes away.
        if (null != qqTencent) qqTencent.logout(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity, for example from a provider's app, resets the flag so the
        // user can try again; a callback that arrives later still reaches onText.
        if (authInProgress) {
            authInProgress = false;
        }
    }

    public void startAuth(int type) {
        AppLog.logDebug("thirdAuth", "start " + type);

        // Ignores the request while another flow is running; every early exit below resets the
        // flag.
        if (authInProgress) return;
        authInProgress = true;

        switch (type) {
            case 1438:
                if (qqTencent == null) {
                    // The Tencent instance is created once per activity and reused for later
                    // logins.
                    qqTencent = Tencent.createInstance(getString(R.string.tecent_id), this, getString(R.string.file_authority_name));
                    Tencent.setIsPermissionGranted(true);
                }
                if (!qqTencent.isQQInstalled(this)) {
                    DateTimeUtils.showToastResource(this, R.string.set_band_qq_failure);
                    authInProgress = false;
                    return;
                }
                qqTencent.login(this, "get_user_info", qqListener);
                break;
            case 1439:
                // The WeChat API object is also created once, on the first WeChat request.
                if (wxApi == null) wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
                if (!wxApi.isWXAppInstalled()) {
                    DateTimeUtils.showToastResource(this, R.string.set_band_wx_failure);
                    authInProgress = false;
                    return;
                }

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state is "wechat_sdk_" plus the current millis, for example
                // "wechat_sdk_1234", and is stored in the static wechatState as well.
                req.state = wechatState = "wechat_sdk_" + System.currentTimeMillis();
                // If sendReq fails a toast is shown, but authInProgress stays set until onResume.
                if (!wxApi.sendReq(req)) {
                    DateTimeUtils.showToastResource(this, R.string.set_band_wx_failure);
                }
                break;
            case 1440:
                // SDK install and the Weibo app check run only while no handler exists; once one
                // is created, later calls go straight to authorize.
                if (weiboSsoHandler == null) {
                    WbSdk.install(this, new AuthInfo(this, getString(R.string.weibo_id), getString(R.string.weibo_sns_url), ""));
                    if (!WbSdk.isWbInstall(this)) {
                        DateTimeUtils.showToastResource(this, R.string.set_band_wb_failure);
                        authInProgress = false;
                        return;
                    }
                    weiboSsoHandler = new SsoHandler(this);
                }
                weiboSsoHandler.authorize(new WeiboAuthListener());
                break;
            case 1441: {
                // Any earlier dialog is closed so that only one wait dialog is ever referenced by
                // the field.
                if (dialog != null) dialog.dismiss();
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // The task reports back through handler with code 1441, which handleCustomMessage
                // handles.
                new AliAuthTask(this, handler, 1441).start();
                break;
            }
            default:
                break;
        }
    }
}
