/*
 * Holds one browse image entry: ids, label, image, cover map, version and an int type.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class BrowDataBean {
    public String version;
    public String brow_id;
    public String id;
    public String brow_img_label;
    public String brow_img;
    public String brow_cover_map;
    public int brow_type;
}
