/*
 * Holds one app list entry: id, name, version, content, code, URL, icon, introduction, item and
 * size, all kept as Strings.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class AppListBean {
    public  String id;
    public  String app_name;
    public  String version;
    public  String version_content;
    public  String app_code;
    public  String url;
    public  String app_icon;
    public  String app_introduce;
    public  String app_item;
    public  String app_item_name;
    public  String app_version_id;
    public  String file_size;
}
