package cn.pelranor.zsyl.qmdd.bean;

/**
 * One country of the area_country table: its name, its phone (sms) code, the pinyin code it is
 * sorted by, the index letter shown beside it, and the lengths a phone number there may have.
 */
public class CityCodeInfo {
    private String country_cn;
    private String country_code;
    private String country_hzcode;
    private String initial;
    public int phone_length_min;
    public int phone_length_max;

    public String getCountry_cn() {
        return country_cn;
    }

    public void setCountry_cn(String country_cn) {
        this.country_cn = country_cn;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_hzcode() {
        return country_hzcode;
    }

    public void setCountry_hzcode(String country_hzcode) {
        this.country_hzcode = country_hzcode;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }
}
