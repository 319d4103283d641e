/*
 * Holds an app's name, id, two version numbers, file size, MD5 value and version URL.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class AppFixBean {

    public  String name;
    public  String app_id;
    public int uver;
    public int app_version;
    public int file_size;
    public String file_md5;
    public String version_url;
}
