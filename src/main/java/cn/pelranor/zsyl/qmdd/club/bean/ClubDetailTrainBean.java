/*
 * Plain data holder for one training entry on a club page, with type, fee, address, date and
 * state.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

public class ClubDetailTrainBean {
    public String id;
    public String logo;
    public String train_type;
    public String fee;
    public String address;
    public String train_date;
    public String club_id;
    public String name;
    public int state_id;
    public String state_name;

    public ClubDetailTrainBean(){

    }
}
