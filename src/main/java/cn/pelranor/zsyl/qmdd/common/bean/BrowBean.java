package cn.pelranor.zsyl.qmdd.common.bean;

/**
 * All strings start null, and brow_type and total start at zero.
 */
public class BrowBean {
    public String version;
    public int brow_type;
    public String brow_describe;
    public String brow_id;
    public String brow_pic;
    public String brow_banner;
    public String brow_title;
    public int total;
//    brow_id 影展id
//    brow_banner 影展横幅
//    brow_title 影展标题
//    brow_describe 影展描述
//    brow_pic 封面地图
}
