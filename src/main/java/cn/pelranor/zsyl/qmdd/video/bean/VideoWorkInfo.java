/*
 * Holds one page of work entries, starting at page 1 with 20 per page, plus the total, a selected
 * index, share and report settings, an id, a gfid and gf_name.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import java.util.ArrayList;

public class VideoWorkInfo {

    public int total;
    public ArrayList<VideoWorkBean> datas = new ArrayList<>();
    public int page = 1;
    public int per_page = 20;

    public int sel_pos;
    public String share_type;
    public String share_content;
    public String report_type;
    public int gfid;
    public String id;

    public String gf_name;
}
