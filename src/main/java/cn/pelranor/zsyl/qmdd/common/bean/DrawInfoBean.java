/*
 * Groups a draw display's card models, content bean, live program id and string maps; data and
 * mbean start as null.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 展示抽奖数据
 */
public class DrawInfoBean {

    public ArrayList<DrawModle> data = null;//卡片化抽奖元素
    public DrawContentBean mbean = null;
    public String live_program_id;//直播id
    public String title;
    public HashMap<String, String> map;
    public HashMap<String, String> info_map;
    public String notice;

}
