/*
 * Holds a page of viewing-history entries. Inside this class the name WatchHistoryBean resolves to
 * the nested type, which has no client_type, m_message or watch_total.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import java.util.ArrayList;

//观看历史
public class WatchHistoryInfo {
    public ArrayList<WatchHistoryBean>data=new ArrayList<>();
    public int page,per_page=20,total;

    public static class WatchHistoryBean{
        public String id,live_id,live_start,live_end,live_title,live_type,logo,live_program_id,live_program_title,s_time;
    }
}
