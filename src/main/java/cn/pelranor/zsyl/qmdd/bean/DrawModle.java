/*
 * Describes one card template: its size, path and image strings, plus its element styles, an empty
 * list by default.
 */
package cn.pelranor.zsyl.qmdd.bean;

import java.util.ArrayList;

public class DrawModle {
    public ArrayList<DrawModleBean> data = new ArrayList<DrawModleBean>();;//模版样式
    public int id;
    public int card_width;
    public int card_height;
    public String card_path;
    public String card_img;
    public String card_example;
}
