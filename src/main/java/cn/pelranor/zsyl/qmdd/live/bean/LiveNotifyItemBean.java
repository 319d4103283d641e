/*
 * Public-field record for one entry of LiveNotifyInfo.datas: ids, date, start and end times,
 * titles, logo and program type as strings, plus the int flag is_rtmp.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class LiveNotifyItemBean {
    public String id;
    public String info_date;
    public String live_start;
    public String live_end;
    public String program_id;
    public String live_title;
    public String title;
    public String is_position;
    public String logo;
    public String program_title;
    public String program_type;
    public int  is_rtmp;
}
