/*
 * Holds one advertisement: link, number, picture, type id, title, a JSON array of data, an id and
 * a raw JSON string. Most fields have a getter and setter under a shorter name, such as getAdv_num
 * for advertisement_number; json_str has neither.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import org.json.JSONArray;

public class AdInfo {
    public String ADVER_URL;// 广告路径
    public String advertisement_number;// 广告编号
    public String advertisement_pic;// 广告图标
    /**
     * Type id starts at 0 and title at an empty string, so both have a value before any setter
     * runs.
     */
    public int adver_url_id=0;// 广告类型id
    public String adver_title ="";// 广告标题
    public JSONArray datas;
    public int id;

    public String json_str;

    public String getADVER_URL() {
        return ADVER_URL;
    }

    public String getAdv_num() {
        return advertisement_number;
    }

    public JSONArray getDatas() {
        return datas;
    }

    public int getId() {
        return id;
    }

    public String getPic() {
        return advertisement_pic;
    }

    public String getTitle() {
        return adver_title;
    }

    public int getType() {
        return adver_url_id;
    }

    public void setADVER_URL(String ADVER_URL) {
        this.ADVER_URL = ADVER_URL;
    }

    public void setAdv_num(String adv_num) {
        this.advertisement_number = adv_num;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.advertisement_pic = pic;
    }

    public void setTitle(String title) {
        this.adver_title = title;
    }

    public void setType(int URL_id) {
        this.adver_url_id = URL_id;
    }
}
