/*
 * Carries a template suffix, the template style list and content entries keyed by string. Both
 * collections start empty rather than null.
 */
package cn.pelranor.zsyl.qmdd.bean;

import java.util.ArrayList;
import java.util.HashMap;

//直播分享图片的其它数据 、样式
public class DrawInfoBean {
    public String modle;//模版后缀
    public ArrayList<DrawModle> data = new ArrayList<DrawModle>();//模版样式
    public HashMap<String,DrawContentBean> live_data = new HashMap<String,DrawContentBean>();//直播数据
}
