/*
 * Holds one picture's data and resolves its large and normal URLs, prefixing any path not starting
 * with "http" with ImageRequest2's base URL.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import app.imageload.ImageRequest2;

public class LiveDetailTpBean {//图片数据
    public String id,url,live_programs_id,l_pic;
    public int width=0,height=0;

    /**
     * An empty l_pic falls back to getUrl; l_pic and url must be non-null.
     */
    public String getLUrl() {
        if(l_pic.length()==0){
            return getUrl();
        }else if(!l_pic.startsWith("http")){
            return ImageRequest2.getBaseUrl()+l_pic;
        }else{
            return l_pic;
        }
    }

    public String getUrl() {
        if(!url.startsWith("http")){
            return ImageRequest2.getBaseUrl()+url;
        }else{
            return url;
        }
    }

}
