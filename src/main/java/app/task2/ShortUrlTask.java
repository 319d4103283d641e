/*
 * Converts a link on a worker thread, without credentials and without retries, and posts the
 * result to the Handler. Mode 1 shortens a full URL and mode 2 expands a short one.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class ShortUrlTask extends Thread{
    Handler handler;
    int what;
    String url;
    int mode;
    public ShortUrlTask(int mode,String url,Handler h,int w){
        this.mode = mode;
        this.url = url;
        handler = h;
        what = w;
    }
    @Override
    public void run() {
        Message msg = handler.obtainMessage(what);
        // In mode 1 a null reply leaves obj null, while mode 2 falls back to the input url. Any
        // other mode sends the message with no obj.
        if (mode==1){
            SecureRequestParams params = new SecureRequestParams();
            params.putString("original_url", url);//原路径
            JSONObject jobj = ApiRequester.requestJsonNoRetry(ApiUrls.config.share_short_url, params);
            if (jobj!=null){
                msg.obj= JsonBeanUtil.getStringOrDefault(jobj, "shortUrl", url);
            }
        }else if (mode==2){
            SecureRequestParams params = new SecureRequestParams();
            params.putString("short_url", url);//短链接
            JSONObject jobj = ApiRequester.requestJsonNoRetry(ApiUrls.getCommonUrl("GetShareUrl"), params);
            msg.obj=url;
            if (jobj!=null){
                msg.obj= JsonBeanUtil.getStringOrDefault(jobj, "url", url);
            }
        }
        handler.sendMessage(msg);
    }
}
