/*
 * Adds paged schedule data to CalendarBean: page starts at 1, per_page at 10 and total_count at 0,
 * with GameInfo.GameBean entries in datas and a project list.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.CalendarBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

/**
 * 赛程表
 */
public class GameNoticeInfo extends CalendarBean {
    public int page=1;
    public int per_page=10;
    public int total_count=0;
    public ArrayList<GameInfo.GameBean> datas=new ArrayList<>();

    public ArrayList<SimpleBean> project_array=new ArrayList<>(); //项目

    public String project_id;
    public String project_title;

}
