/*
 * Holds the string fields of one viewing record plus an integer watch_total.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

//观众信息
public class WatchHistoryBean{
    public String id,live_id,live_start,live_end,live_title,live_type,logo,live_program_id,live_program_title,s_time,client_type,m_message;
    public int watch_total;
}
