/*
 * Paging and filter state for an activity list, extending FilterInfo, plus ads and EventBean rows.
 * page starts at 1 with 10 per page, and total_count starts at 0. keyword and sel_date start as
 * empty strings, and mYear, mMonth and mDay hold the picked date as separate numbers.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;

import java.util.ArrayList;

public class EventInfo extends FilterInfo{


    public int page=1;
    public int pageSize=10;
    public String sel_date="";
    public int mYear;
    public int mMonth;
    public int mDay;
    public String keyword="";
    public int total_count=0;
    public ArrayList<AdInfo> adver=new ArrayList<>();
    public ArrayList<EventBean> datas=new ArrayList<>();


    public static class EventBean {

        public String id;
        public String logo;
        public String name;
        public String address;
        public String activity_date;
        public String sign_up_date;
        public String sign_up_date_end;
        public String activity_time;
        public String activity_time_end;
        public int state_id;
        public String state_name;
        public String fee;
        public String live_id;
        public String live_state_name;
    }


}
