/*
 * Holds a member project and level pairing, adding ids and names to the SimpleBean fields.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

public class MallProjectBean extends SimpleBean {
    public int member_project_id;
    public int member_level;
    public String member_project_name;
    public int member_level_id;
    public String member_level_name;
}
