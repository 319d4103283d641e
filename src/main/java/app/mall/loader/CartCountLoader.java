/*
 * Fetches the shopping cart item count on a worker thread and keeps the last successful count in
 * the static cartNum. request() is the entry point: it lets only one fetch run at a time through
 * the static loading flag, which run() clears after posting its result.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class CartCountLoader extends Thread
{
    public static int cartNum;
    private static boolean loading;
    Handler handler;
    int what;
    
    public CartCountLoader(Handler handler, int what)
    {
        this.handler = handler;
        this.what = what;
    }
    
    // starts a request unless one is already running
    public static void request(Handler handler, int what)
    {
        if (loading)
        {
            return;
        }
        loading = true;
        new CartCountLoader(handler, what).start();
    }
    
    @Override
    public void run()
    {
        SecureRequestParams bodyParams = new SecureRequestParams();
        JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getMallUrl("get_shopping_car_num"), bodyParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        
        int error = 1;
        int count = 0;
        if (jsonObj != null)
        {
            error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
            if (error == 0)
            {
                count = JsonBeanUtil.getInt(jsonObj, "num");
                cartNum = count;
            }
        }
        
        // arg1 carries the error code and arg2 the count, which is 0 whenever the request fails or
        // returns an error, while cartNum keeps its earlier value.
        handler.sendMessage(handler.obtainMessage(what, error, count));
        loading = false;
    }
}
