package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's web pages; each page overrides the callbacks it needs.
 */
public class MyWebChromeClient extends WebChromeClient {
    protected Context context;

    public MyWebChromeClient(Context context) {
        this.context = context;
    }
}
