// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.TextObject), which no registry serves: the
// text and link of a Weibo share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class TextObject {

    public String text;
    public String actionUrl;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
