package app.text;

import android.app.Activity;
import android.content.Intent;

import app.api.ApiUrls;

import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;

/**
 * Opens the app's website (the referer address of the URL config, else R.string.referer_url) in
 * the app's web page screen.
 */
public abstract class WebsiteHelper {

    public static void open(Activity activity) {
        ApiUrls.syncRefererUrl();
        Intent intent = new Intent(activity, EventWebview.class);
        intent.putExtra("url", ApiUrls.loadUrlConfig().referer_url);
        activity.startActivity(intent);
    }
}
