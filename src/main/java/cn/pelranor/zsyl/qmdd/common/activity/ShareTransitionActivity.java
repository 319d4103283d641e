/*
 * Acts as a transparent relay activity that shares content to QQ (151), Qzone (152), WeChat chat
 * (153) or timeline (154), Weibo (155), or an in-app send screen (150), chosen by the "type"
 * extra. onCreate reads the extras and builds only the SDK client that type needs. onResume then
 * picks a plain-text share, a link share with a thumbnail, or a local-image share. Link thumbnails
 * are prepared on a worker thread that hands off to shareHandler on the main looper. SDK
 * callbacks, onActivityResult and returning to this screen lead to finishShare, which reports a
 * share count and closes.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.TDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.api.JsonBeanUtil;
import app.download.UniMpBridge;
import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.log.AppLog;
import app.task2.ShareTask;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.ui2.BitmapCompressor;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareTransitionActivity extends MyBaseActivity {
    /**
     * Each SDK client is created in onCreate only for its own channel: wxApi for 153/154,
     * qqTencent for 151/152, weiboHandler for 155. The others stay null.
     */
    public IWXAPI wxApi;
    public Tencent qqTencent;
    private WbShareHandler weiboHandler;

    /**
     * onResume sets this after launching a share. When the user comes back from the external app,
     * the next onStart or onResume sees it, clears it and calls finishShare, so the screen closes
     * even when the SDK reports nothing.
     */
    boolean pendingFinish = false;
    /**
     * shareRunnable fills thumbBitmap and imageUrl before it posts message 1. imageUrl stays ""
     * when there is no picture, so the QQ branches leave out the image parameter.
     */
    Bitmap thumbBitmap;
    String imageUrl = "";
    TDialog dialog2;
    /**
     * typeId controls two things: the text-rendered image fallback (20, 21, 6, 13) and the
     * plain-text route in onResume. shareType picks the channel.
     */
    int typeId;
    int shareType;
    String linkUrl;
    String title;
    String picPath;
    String summary;
    String inviteCard;
    String uniEvent = null; // 定向分享事件
    /**
     * Cancel and complete both count as a finished share. Errors and warnings only show a dialog,
     * and that dialog finishes without reporting a count.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            finishShare();
        }

        @Override
        public void onComplete(Object response) {
            AppLog.logDebug("share", " qqlistener onComplete");
            finishShare();
        }

        @Override
        public void onError(UiError e) {
            AppLog.logDebug("share", " qqlistener w" + e.errorMessage);
            DateTimeUtils.showErrorToastWithCallback(ShareTransitionActivity.this, e.errorMessage, new DialogCallback() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    finish();
                }

                @Override
                public void onCancel(ConfirmDialog dialog) {
                }
            });
        }

        @Override
        public void onWarning(int w) {
            // This default message covers any warning code except -20, -18 and -15. -20 shows the
            // install-QQ string, while -18 and -15 share the outdated-version text.
            String errorMsg = "请授权手Q访问分享的文件的读取权限!";
            switch (w) {
                case -20:
                    errorMsg = getString(R.string.install_qq);
                    break;
                case -18:
                    errorMsg = "手Q版本过低，请下载安装最新版手Q";
                    break;
                case -15:
                    errorMsg = "手Q版本过低，请下载安装最新版手Q";
                    break;
            }
            AppLog.logDebug("share", w + " qqlistener w" + errorMsg);
            DateTimeUtils.showErrorToastWithCallback(ShareTransitionActivity.this, errorMsg, new DialogCallback() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    finish();
                }

                @Override
                public void onCancel(ConfirmDialog dialog) {
                }
            });
        }
    };
    /**
     * Success, cancel and failure all go through finishShare, so each one reports a count of 1.
     */
    WbShareCallback weiboCallback = new WbShareCallback() {
        @Override
        public void onWbShareSuccess() {
            finishShare();
        }

        @Override
        public void onWbShareCancel() {
            finishShare();
        }

        @Override
        public void onWbShareFail() {
            finishShare();
        }
    };

    /**
     * 分享处理线程方法
     */
    private Runnable shareRunnable = new Runnable() {
        @Override
        public void run() {
            // fileName is the local cache location for picPath under AppState.fcCachePath. Later
            // branches also use it as the target for saving the squared thumbnail.
            String fileName = ImageRequest2.buildUrl(picPath, AppState.fcCachePath);
            if (MediaFileUtils.isValidPath(fileName)) { // 网络图片已缓存
                imageUrl = fileName;
                thumbBitmap = ImageCache.fetchBitmap(fileName, 150, 0); //取缩略图
                imageUrl = fileName;
                shareHandler.sendMessage(shareHandler.obtainMessage(1));
                return;
            }
            // Not cached: the picture is loaded from picPath. If that fails, typeIds 20, 21, 6 and
            // 13 try an image rendered from the title. Otherwise message 0 reports failure.
            Bitmap bitmap = ImageCache.fetchBitmap(picPath, 150, 0); //取缩略图
            if (bitmap == null) {
                if (typeId == 20 || typeId == 21 || typeId == 6 || typeId == 13) {
                    fileName = ImageRequest2.renderText(title);
                    if (MediaFileUtils.isValidPath(fileName)) {
                        imageUrl = fileName;
                        thumbBitmap = ImageCache.fetchBitmap(fileName, 150, 0); //取缩略图
                        shareHandler.sendMessage(shareHandler.obtainMessage(1));
                        return;
                    }
                }
                shareHandler.sendMessage(shareHandler.obtainMessage(0));
                return;
            }
            // A non-square picture is made square with its longer edge as the side. For example,
            // 300×200 gives size 300 and a 300×300 thumbnail.
            if (bitmap.getWidth() != bitmap.getHeight()) {
                int size = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
                thumbBitmap = PictureUtils.cropScaleBitmap(bitmap, size, size, "254,254,254,254", 0, true);
                // If writing the squared bitmap to the cache path works, that file is shared.
                // Otherwise the original picPath is used.
                if (PictureUtils.saveJpgRecycle(thumbBitmap, fileName, 20, false)) {
                    imageUrl = fileName;
                } else {
                    imageUrl = picPath;
                }
            } else {
                thumbBitmap = bitmap;
                // A square picture whose picPath is already a valid local path is shared as is.
                // Otherwise it is written to the cache path first.
                if (MediaFileUtils.isValidPath(picPath)) {
                    imageUrl = picPath;
                } else {
                    PictureUtils.saveJpgRecycle(thumbBitmap, fileName, 20, false);
                    imageUrl = fileName;
                }
            }
            // The message is posted only after imageUrl and thumbBitmap are set, so the handler
            // reads finished values.
            shareHandler.sendMessage(shareHandler.obtainMessage(1));
        }
    };
    /**
     * 图片准备完成后执行分享
     */
    public Handler shareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Failure shows a dialog. The activity finishes only when the user confirms.
                    case 0: {
                        DateTimeUtils.showErrorToastWithCallback(ShareTransitionActivity.this,
                                getString(R.string.share_fail), new DialogCallback() {
                                    @Override
                                    public void onConfirm(ConfirmDialog dialog) {
                                        finish();
                                    }

                                    @Override
                                    public void onCancel(ConfirmDialog dialog) {
                                    }
                                });
                    }
                    break;
                    case 1: {
                        switch (shareType) {
                            // For QQ, req_type 1 sends title, summary and target URL. The image
                            // goes as a single string, and only when imageUrl is non-empty.
                            case 151: {
                                Bundle params = new Bundle();
                                params.putInt("req_type", 1);
                                params.putString("title", title);
                                params.putString("summary", summary);
                                params.putString("targetUrl", linkUrl);
                                if (!imageUrl.isEmpty()) {
                                    params.putString("imageUrl", imageUrl);
                                }
                                params.putString("appName", getString(cn.pelranor.zsyl.qmdd.zxing.R.string.app_name));
                                qqTencent.shareToQQ(ShareTransitionActivity.this, params, qqListener);
                            }
                            break;
                            // Qzone takes the same fields, but the image must be wrapped in a
                            // string list.
                            case 152: {
                                Bundle params = new Bundle();
                                params.putInt("req_type", 1);
                                params.putString("title", title);
                                params.putString("summary", summary);
                                params.putString("targetUrl", linkUrl);
                                if (!imageUrl.isEmpty()) {
                                    ArrayList<String> imageUrls = new ArrayList<>();
                                    imageUrls.add(imageUrl);
                                    params.putStringArrayList("imageUrl", imageUrls);
                                }
                                qqTencent.shareToQzone(ShareTransitionActivity.this, params, qqListener);
                            }
                            break;
                            // Both WeChat channels send a webpage object; 154 targets the timeline
                            // and 153 the chat session. finishShare is called right after sendReq
                            // because no WeChat result is awaited here.
                            case 153:
                            case 154: {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = linkUrl;
                                WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                                mediaMessage.title = title;
                                mediaMessage.description = summary;
                                if (thumbBitmap != null) {
                                    mediaMessage.thumbData = BitmapCompressor.compressBitmap(thumbBitmap, true);
                                }
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = mediaMessage;
                                req.scene = shareType == 154 ?
                                        SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                                wxApi.sendReq(req);
                                finishShare();
                            }
                            break;
                            // Weibo gets a text built from a string resource with the app name,
                            // title and link. Its result comes back through onActivityResult,
                            // which calls doResultIntent and then weiboCallback.
                            case 155: {
                                TextObject message = new TextObject();
                                message.text = ShareTransitionActivity.this.getString(R.string.share_to_sinaweibo,
                                        ShareTransitionActivity.this.getString(cn.pelranor.zsyl.qmdd.zxing.R.string.app_name)
                                        , title, linkUrl);
                                message.actionUrl = linkUrl;
                                if (thumbBitmap != null) {
                                    message.setThumbImage(thumbBitmap);
                                }
                                WeiboMultiMessage weibo = new WeiboMultiMessage();
                                weibo.mediaObject = message;
                                weiboHandler.shareMessage(weibo, false);
                            }
                            break;
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };

    //生成请求网络时需要的唯一标识
    private String buildTransaction(final String type) {
        // The current milliseconds are appended to the type. For example, "img" at millis 12345
        // gives "img12345", and a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //检查对应的APP是否已安装
    private boolean checkShareAppInstalled() {
        // Returns true when the needed QQ or WeChat app is missing, after showing a dialog, so
        // onResume stops. Weibo and other types always return false here.
        if (shareType == 151 || shareType == 152) {
            if (!qqTencent.isQQInstalled(this)) {
                DateTimeUtils.showErrorToastWithCallback(this, getString(R.string.install_qq),
                        new DialogCallback() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                finish();
                            }

                            @Override
                            public void onCancel(ConfirmDialog dialog) {
                            }
                        });
                return true;
            }
        } else if (shareType == 153 || shareType == 154) {
            if (!wxApi.isWXAppInstalled()) {
                DateTimeUtils.showErrorToastWithCallback(this, getString(R.string.install_wx),
                        new DialogCallback() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                finish();
                            }

                            @Override
                            public void onCancel(ConfirmDialog dialog) {
                            }
                        });
                return true;
            }
        }
        return false;
    }

    //与结果返回时，结束分享的处理
    private void finishShare() {
        // ShareTask is started with the channel and link before the result is reported.
        ShareTask task = new ShareTask(shareType, linkUrl);
        task.start();
        // With a uni event, share_num 1 is sent as JSON, through the AIDL service when it is bound
        // and through UniMpBridge otherwise. Without one, the caller gets RESULT_OK with "num" set
        // to 1.
        if (uniEvent != null && !uniEvent.isEmpty()) {
            JSONObject result = new JSONObject();
            JsonBeanUtil.putObject(result, "share_num", 1);
            if (uniAidlService != null) {
                try {
                    uniAidlService.sendUni(uniEvent, result.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                UniMpBridge.sendEvent(uniEvent, result);
            }
        } else {
            Intent event = new Intent();
            event.putExtra("num", 1);
            setResult(Activity.RESULT_OK, event);
        }
        finish();
    }

    //判断是否为安卓7及以上
    public boolean isAboveAndroidN() {
        return Build.VERSION.SDK_INT >= 24;
    }

    //判断微信是否支持文件分享
    public boolean isWxSupportFileShare() {
        // Compares WeChat's reported API level against a fixed threshold. shareImage uses it
        // together with isAboveAndroidN.
        return wxApi.getWXAppSupportAPI() >= 654314752;
    }

    //获取Uri
    public String getShareFileUri(Context ctx, File file) {
        // Returns null when the file is missing. Otherwise it builds a FileProvider URI and grants
        // read access to the com.tencent.mm package so WeChat can open it.
        if (file != null && file.exists()) {
            Uri srcUri = FileProvider.getUriForFile(ctx, getString(R.string.file_authority_name), file);
            ctx.grantUriPermission("com.tencent.mm", srcUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return srcUri.toString();
        } else {
            return null;
        }
    }

    // 图片分享
    public void shareImage(int channel, String imagePath) {
        // Channels 151 and 152 both call shareToQQ with req_type 5 and a local image path; 152
        // also adds cflag 1.
        if (channel == 151) {  // 图片分享
            Bundle params = new Bundle();
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", imagePath);
            params.putString("appName", getString(cn.pelranor.zsyl.qmdd.zxing.R.string.app_name));
            qqTencent.shareToQQ(this, params, qqListener);
        } else if (channel == 152) {  // 图片分享
            Bundle params = new Bundle();
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", imagePath);
            params.putInt("cflag", 1);
            qqTencent.shareToQQ(this, params, qqListener);
        } else if (channel == 155) {
            ImageObject message = new ImageObject();
            // Weibo loads the full bitmap and uses it as both image and thumbnail. If loading
            // fails, the method returns without sharing.
            Bitmap bitmap = ImageCache.getBitmapByKey(imagePath, imagePath, 0, 0, 0, false, 0);
            if (bitmap == null) {
                return;
            }
            message.setImageObject(bitmap);
            message.setThumbImage(bitmap);
            WeiboMultiMessage weibo = new WeiboMultiMessage();
            weibo.imageObject = message;
            weiboHandler.shareMessage(weibo, false);
        } else if (channel == 153 || channel == 154) {
            String tempname = imagePath;
            // On Android 7+ with a WeChat that passes the API check, the raw path is replaced by a
            // FileProvider content URI.
            if (isWxSupportFileShare() && isAboveAndroidN()) {
                File file1 = new File(tempname);
                tempname = getShareFileUri(ShareTransitionActivity.this, file1);
            }
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(tempname);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail is requested at 150×150 and compressed into thumbData only when it
            // loads.
            Bitmap webImage = ImageCache.getBitmapByKey(imagePath, imagePath, 150, 150, 0, false, 0);
            if (webImage != null) {
                msg.thumbData = BitmapCompressor.compressBitmap(webImage, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = channel == 154 ? SendMessageToWX.Req.WXSceneTimeline :
                    SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
            finishShare();
        }
    }

    // 文字分享
    public void shareText(int channel, String text) {
        // Only the WeChat channels are handled; any other channel does nothing here.
        if (channel == 153 || channel == 154) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            req.scene = channel == 154 ? SendMessageToWX.Req.WXSceneTimeline :
                    SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
            finishShare();
        }
    }

    // 开始分享处理的方法
    public void startShare() {
        // An empty picPath skips the worker thread and posts message 1 at once. imageUrl is then
        // "" and thumbBitmap null, so the link is shared without an image.
        if (picPath.isEmpty()) {
            shareHandler.sendMessage(shareHandler.obtainMessage(1));
            return;
        }
        Thread thread = new Thread(shareRunnable);
        thread.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Type 150 receives the result of SjSendToActivity. A positive "num" is relayed the same
        // way finishShare relays 1, and the activity finishes whatever the result.
        if (shareType == 150 && requestCode == 150) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int num = data.getIntExtra("num", 0);
                if (num > 0) {
                    if (uniEvent != null && !uniEvent.isEmpty()) {
                        JSONObject result = new JSONObject();
                        JsonBeanUtil.putObject(result, "share_num", num);
                        if (uniAidlService != null) {
                            try {
                                uniAidlService.sendUni(uniEvent, result.toString());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            UniMpBridge.sendEvent(uniEvent, result);
                        }
                    } else {
                        Intent event = new Intent();
                        event.putExtra("num", num);
                        setResult(Activity.RESULT_OK, event);
                    }
                }
            }
            finish();
        } else {
            // Other types forward the result to the Tencent SDK, which drives qqListener, and to
            // the Weibo handler for 155.
            if (qqTencent != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            }
            if (shareType == 155) {
                weiboHandler.doResultIntent(data, weiboCallback);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the exit animation so this invisible screen closes without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour and bindUniService are set before super.onCreate, so both are in
        // place for anything the base class does during creation.
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        Intent intent = getIntent();
        // uni 事件名，有值时通过事件返回分享结果
        uniEvent = intent.getStringExtra("uni_event");
        bindUniService = uniEvent != null && !uniEvent.isEmpty();
        super.onCreate(savedInstanceState);
        typeId = intent.getIntExtra("type_id", 0);
        shareType = intent.getIntExtra("type", 0);
        linkUrl = intent.getStringExtra("linkurl");
        // nullToEmpty means later length and isEmpty checks see "" instead of null. linkUrl is not
        // wrapped and can stay null.
        title = FormatUtils.nullToEmpty(intent.getStringExtra("title"));
        picPath = FormatUtils.nullToEmpty(intent.getStringExtra("pic"));
        summary = FormatUtils.nullToEmpty(intent.getStringExtra("content"));
        inviteCard = FormatUtils.nullToEmpty(intent.getStringExtra("invite_card"));
        // Type 150 opens SjSendToActivity with msg_type 23 under request code 150. The return
        // skips the base-URL handling and SDK setup.
        if (shareType == 150) {
            Intent select = new Intent(this, SjSendToActivity.class);
            select.putExtra("msg_time", 0);
            select.putExtra("msg_type", 23);
            select.putExtra("msg_str", intent.getStringExtra("msg_str"));
            if (linkUrl != null) {
                select.putExtra("linkurl", linkUrl);
            }
            startActivityForResult(select, 150);
            return;
        } else if (MediaFileUtils.checkImageValid(picPath) != 1 &&
                picPath.length() > 0 && !picPath.toLowerCase().startsWith("http")) { // 处理一下图片基路径
            picPath = ImageRequest2.getBaseUrl() + picPath;
        }
        if (shareType == 151 || shareType == 152) {
            qqTencent = Tencent.createInstance(getString(R.string.tecent_id), this, getString(R.string.file_authority_name));
            Tencent.setIsPermissionGranted(true);
        }
        if (shareType == 153 || shareType == 154) {
            wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false);
        }
        if (shareType == 155) {
            // The Weibo SDK is installed and the handler registered here, before any shareMessage
            // call.
            WbSdk.install(this, new AuthInfo(this, getString(R.string.weibo_id), getString(R.string.weibo_sns_url), ""));
            weiboHandler = new WbShareHandler(this);
            weiboHandler.registerApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
        if (qqTencent != null) {
            qqTencent.logout(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While dialog2 is set, onResume does nothing.
        if (dialog2 != null) {
            return;
        }
        // A share was already launched and the user has come back, so report the result and close.
        if (pendingFinish) {
            pendingFinish = false;
            finishShare();
            return;
        }

        if (checkShareAppInstalled()) {
            return;
        }

        // Example: typeId 0, summary "hi" and no linkUrl lead to a plain-text share. Otherwise an
        // empty inviteCard means a link share, and a non-empty one is treated as a local image
        // path.
        if (typeId <= 0 && summary.length() > 0 && (linkUrl == null || linkUrl.length() == 0)) { // 直接文字分享
            shareText(shareType, summary);
        } else if (inviteCard.length() == 0) {
            startShare();
        } else { // 图片物理路径分享
            if (shareType == 155 && !WbSdk.isWbInstall(this)) {
                DateTimeUtils.showErrorToastWithCallback(this, getString(R.string.install_sinaweibo),
                        new DialogCallback() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                finish();
                            }

                            @Override
                            public void onCancel(ConfirmDialog dialog) {
                            }
                        });
                return;
            }
            shareImage(shareType, inviteCard);
        }
        // Set only after a share was started. Branches that show a dialog or finish return before
        // reaching here.
        pendingFinish = true;
    }

    @Override
    protected void onStart() {
        // On return from the external app, onStart runs before onResume, so the flag is usually
        // consumed here.
        super.onStart();
        if (pendingFinish) {
            pendingFinish = false;
            finishShare();
        }
    }
}
