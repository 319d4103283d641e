/*
 * Reports a share to the public API's Share_third endpoint on a worker thread, sending the share
 * type and link with the login credentials. The reply is ignored and nothing is posted back.
 */
package app.task2;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class ShareTask extends Thread{
    int shareType;
    String url;
    public ShareTask(int shareType,String url){
        this.shareType = shareType;
        this.url = url;
    }
    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("share_type", shareType);
        params.putString("linkurl", url);
        ApiRequester.requestJson(ApiUrls.getPublicUrl("Share_third"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    }
}
