/*
 * Public-field holder for one named group with a code and numeric id, plus two video lists that
 * start empty.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import java.util.ArrayList;

//推荐页面
public class VideoRecommentItemBean {
    public String name;
    public ArrayList<VideoBean> data = new ArrayList<>();
    public String code;
    public int id;
    public ArrayList<VideoBean> adv = new ArrayList<>();
}
