package cn.pelranor.zsyl.qmdd.mall.bean;

/**
 * One sale time slot of the flash-sale page (an entry of time_slots), filled by field name.
 */
public class MallSaleBean {
    String star_time;
    String end_time;

    public String getStar_time() {
        return star_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
