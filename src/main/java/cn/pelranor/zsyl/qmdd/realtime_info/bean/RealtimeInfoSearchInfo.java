package cn.pelranor.zsyl.qmdd.realtime_info.bean;

import java.util.ArrayList;

/**
 * Query and results of a news list (a sector, a keyword search, or the news of one activity,
 * training or game): the paging and rows of GfRTInfoInfo, with the keyword and sector asked for.
 */
public class RealtimeInfoSearchInfo extends GfRTInfoInfo {
    public String keyword = "";
    public int sector_id;
    public String sector_name = "";

    public ArrayList<RealtimeInfoBean> getData() {
        return data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPer_page() {
        return per_page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getSector_id() {
        return sector_id;
    }

    public void setSector_id(int sector_id) {
        this.sector_id = sector_id;
    }

    public String getSector_name() {
        return sector_name;
    }

    public void setSector_name(String sector_name) {
        this.sector_name = sector_name;
    }
}
