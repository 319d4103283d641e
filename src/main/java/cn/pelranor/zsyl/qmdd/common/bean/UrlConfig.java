/*
 * Holds server addresses and settings; every string field starts as "" so an unset entry reads
 * empty rather than null, and mqtt_recall_time defaults to 600000.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class UrlConfig {
    public String mqtt_ip = "";
    public String mqtt_port = "";
    public String gw_url = "";
    public String java_url = "";
    public String qmdd_url = "";
    public String new_io = "";
    public String ui_url = "";
    public String update_url = "";
    public String file_url = "";
    public String file_path_url = "";
    public String db_num = "";
    public String referer_url = "";
    public String gf_war = "";
    public String im_war = "";
    //区域地区数据
    public String ip_url = "";
    public int mqtt_recall_time = 600000;
    public String close_account_url = "";
    public String close_account_apply_url = "";
    public String share_short_url = "";
    public String share_host = "";

}
