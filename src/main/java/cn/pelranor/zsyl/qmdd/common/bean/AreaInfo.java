package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

/**
 * One area row of the region pickers (country, province, city, district), or a group header
 * whose data holds the rows under it.
 */
public class AreaInfo {
    private String code = "";
    private String area_name = "";
    private String parent_code = "";
    public String region_code = "";
    private String count = "";
    /** Group name of the row in the district list. */
    public String type_name = "";
    /** Rows under this group header. */
    public ArrayList<AreaInfo> data = new ArrayList<AreaInfo>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getParent_code() {
        return parent_code;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }

    public void setRegion_code(String region_code) {
        this.region_code = region_code;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
