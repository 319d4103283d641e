package app.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

/**
 * Runs the Alipay sign-in off the main thread and posts the SDK's result map to the handler
 * with the given what; ThirdAccountActivity reads it through AliPayResult.
 */
public class AliAuthTask extends Thread {

    private final Activity activity;
    private final Handler handler;
    private final int what;

    public AliAuthTask(Activity activity, Handler handler, int what) {
        this.activity = activity;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // The signed auth string belongs to an Alipay open-platform account, which this build
        // does not hold; the SDK is asked with an empty one.
        Map<String, String> result = new AuthTask(activity).authV2("", true);
        handler.sendMessage(handler.obtainMessage(what, result));
    }
}
