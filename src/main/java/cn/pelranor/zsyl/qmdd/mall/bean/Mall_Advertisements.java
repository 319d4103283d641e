/*
 * Plain holder for one advertisement entry: an int id plus five string values (picture, in-type,
 * value, number and uDate), each read and written by its own getter and setter with no checks.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_Advertisements {
    /**
     * Only id is an int, defaulting to 0; every string field stays null until its setter runs.
     */
    int id;
    String advertisement_pic;
    String advertisement_in_type;
    String advertisement_value;
    String advertisement_number;
    String uDate;

    public String getAdvertisement_in_type() {
        return advertisement_in_type;
    }

    public String getAdvertisement_number() {
        return advertisement_number;
    }

    public String getAdvertisement_pic() {
        return advertisement_pic;
    }

    public String getAdvertisement_value() {
        return advertisement_value;
    }

    public int getId() {
        return id;
    }

    /**
     * The accessor names keep the field's lowercase first letter, getuDate and setuDate, rather
     * than capitalising it.
     */
    public String getuDate() {
        return uDate;
    }

    public void setAdvertisement_in_type(String advertisement_in_type) {
        this.advertisement_in_type = advertisement_in_type;
    }

    public void setAdvertisement_number(String advertisement_number) {
        this.advertisement_number = advertisement_number;
    }

    public void setAdvertisement_pic(String advertisement_pic) {
        this.advertisement_pic = advertisement_pic;
    }

    public void setAdvertisement_value(String advertisement_value) {
        this.advertisement_value = advertisement_value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setuDate(String uDate) {
        this.uDate = uDate;
    }
}
