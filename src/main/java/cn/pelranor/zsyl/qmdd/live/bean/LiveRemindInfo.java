/*
 * Holds one page of reminder entries with paging counters; each entry carries only string fields
 * about a live program.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import java.util.ArrayList;

public class LiveRemindInfo {
    public ArrayList<LiveRemindBean> data = new ArrayList<>();
    public int page,per_page=20,total;

    public static class LiveRemindBean{
        public String id,live_id,live_title,live_logo,live_type_name,live_start,live_end,program_title,program_id;
    }
}
