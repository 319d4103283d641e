/*
 * Holds one live or program item: its club and project, title and content, channel state and
 * online count, live start and end times, and stream addresses in HLS, RTMP and FLV forms, each
 * with an N and an H suffix.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

public class VideoItemBean {
    public String id;
    public String club_id;
    public String project_id;
    public String project_name;
    public String info_date;
    public String logo;
    public String title;
    public String content;
    public String club_logo_pic;
    public String program_type;
    public String program_type_name;
    public String channelState;
    public String isHot;
    public String online_num;
    public String task_id;
    public String TC_channel_id;
    public String TC_upstream_address;
    public String live_start;
    public String live_end;
    public String live_source_HLS_N;
    public String live_source_RTMP_N;
    public String live_source_FLV_N;
    public String live_source_HLS_H;
    public String live_source_RTMP_H;
    public String live_source_FLV_H;
    /**
     * The only non-String field; counts, flags and times above are all Strings that callers must
     * parse themselves.
     */
    public int is_pay_view = 0;
}
