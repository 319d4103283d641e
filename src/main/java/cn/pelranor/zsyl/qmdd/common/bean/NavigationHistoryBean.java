/*
 * Holds one navigation record: start and end addresses with string coordinates, an id and a
 * display name.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

/*
 * 导航记录bean
 */
public class NavigationHistoryBean {
    public String from_addr;
    public String from_lat;
    public String from_lng;
    public String to_addr;
    public String to_lat;
    public String to_lng;
    public String id;
    public String show_name;
}
