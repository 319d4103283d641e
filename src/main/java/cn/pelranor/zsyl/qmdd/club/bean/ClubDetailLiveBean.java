/*
 * Plain data holder for one live entry on a club page, with start time, state, type, fee, online
 * count and an is_rtmp flag.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

public class ClubDetailLiveBean {
    public String id;
    public String logo;
    public String live_start;
    public int state_id;
    public String state_name;
    public String live_type;
    public String fee;
    public String club_id;
    public String name;
    public int is_rtmp;
    public int online_num;

    public ClubDetailLiveBean(){

    }
}
