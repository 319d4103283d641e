package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;

/**
 * One definition (quality) of a live or video stream: its shown name, its URL, the JSON key under
 * which a series item gives its own URL for it (size), and, once downloaded, the local path and
 * the download state. The option lists show its name, as they do a TCVSpeedBean's.
 */
public class TCVDefinitionBean extends SimpleParam {
    public String url;
    public String size;
    public String path;
    public int state;

    public TCVDefinitionBean() {
    }

    public TCVDefinitionBean(String name, String url, String size) {
        this.name = name;
        this.url = url;
        this.size = size;
    }
}
