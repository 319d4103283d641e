// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage), which no registry
// serves: one Weibo share, text with a link or a picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject mediaObject;
    public ImageObject imageObject;
}
