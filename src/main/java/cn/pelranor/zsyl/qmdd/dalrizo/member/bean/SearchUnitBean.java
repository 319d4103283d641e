/*
 * Plain data holder with public fields: four Strings and the int member_type.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.member.bean;

public class SearchUnitBean {
    public String id;
    public String club_name;
    public String club_logo_pic;
    public String member_type_name; // 会员身份名称
    public int member_type;
}
