package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.util.calendar.CalendarUtil;

import java.util.ArrayList;

public class HomeRecomendBean {
    public String id;//主键id
    public String name;//比赛名称
    public String logo;//比赛banner
    public String end_time;//比赛落幕时间
    public int is_rtmp;//是否推流直播

    public int state_id;//比赛状态 1 正常
    public String sign_up_date;//报名时间开始时间
    public String sign_up_date_end;//报名时间结束时间
    public String show_date;//前台显示请底部分开用|
    public String video_subtitle;//战况标题
    public String start_time;//开始时间

    public String level_name;//前台显示
    public String fee;//费用金额
    public int join_num;//参赛人数
    public int live_type;//直播类型 0非展示 1跑马灯 2列表播放，…

    public int page = 1;//页数

    public ArrayList<HomeRecomendRankItem> rank_datas = new ArrayList<HomeRecomendRankItem>();

    //获取直播比赛状态
    public int getLiveState(){
        // The initial state_id is always overwritten. The result is only 1, 2 or 3, decided by
        // start_time first, then end_time.
        int liveState = state_id;
            if(CalendarUtil.getTimeDiff(null,this.start_time)>0) liveState = 1;//未开始
            else if(CalendarUtil.getTimeDiff(null,this.end_time)>0) liveState = 2;//直播中
            else liveState = 3;//已结束
        return liveState;
    }

}
