/*
 * Holds the editable fields of a video submission, with its strings defaulting to empty rather
 * than null, and can fill itself from a JSON string. VideoWorkBean extends it.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import app.text.FormatUtils;

public class VideoCommitBean {
    public String id = "";
    public String video_title = "";
    public String video_logo = "";
    public String video_url = "";
    public String video_source_id = "";
    public int show_area = 1;
    public String notice_id = "";
    public String notice_name = "";

    public ArrayList<SimpleBean> notice_datas = null;
    public int state;
    public String state_name;
    public int is_subscribe;

    public String notice_title;

    /**
     * Returns unchanged for null or empty json, because nullToEmpty maps null to an empty string
     * of length 0. Otherwise it passes the string and this object to
     * JsonBeanUtil.populateFromJsonString to set the fields.
     */
    public void setinfo(String json)
    {
        if (FormatUtils.nullToEmpty(json).length() == 0) return;
        JsonBeanUtil.populateFromJsonString(json, this);
    }
}
