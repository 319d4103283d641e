// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.ImageObject), which no registry serves: the
// picture of a Weibo share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public Bitmap image;
    public Bitmap thumbImage;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
