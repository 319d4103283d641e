/*
 * Static helpers that turn the shared location object into display text. getCityText gives the
 * city unless it repeats the province, and otherwise falls back to the district. buildAddress
 * joins the province, city, district and, at level 3, the street. No code here assigns location;
 * while it is null, every text method returns an empty string.
 */
package app.ui2;

import cn.pelranor.zsyl.qmdd.common.bean.QmddLoaction;

import app.text.FormatUtils;

public abstract class LocationText {
    public static QmddLoaction location;

    public static double getLongitude(){
        return  -1;
    }
    public static double getLatitude(){
        return  -1;
    }


    /**
     * 获取城市名称，城市为空时取区县
     */
    public static String getCityText() {
        String value = "";
        if (location != null) {
            // For a place whose city equals its province, the city is skipped and the district is
            // tried next.
            if (location.getCity().length() > 0 && !location.getCity().equals(location.getProvince())) {
                value = FormatUtils.nullToEmpty(location.getCity());
            }

            if (value.length() == 0 && !location.getCity().equals(location.getDistrict())) {
                value = FormatUtils.nullToEmpty(location.getDistrict());
            }
        }
        if (value.equals("[]")) {  //value值为[]时默认为空
            value = "";
        }
        return value;
    }

    public static String getProvinceText() {
        String value = "";
        if (location != null) {
            value = FormatUtils.nullToEmpty(location.getProvince());
        }
        return value;
    }

    public static String getAddress(String split) {
        return buildAddress(split, 3);
    }

    /**
     * 获取省市区街道设置地址
     */
    public static String buildAddress(String split, int level) {
        if (location == null) {
            return "";
        }
        StringBuffer b = new StringBuffer();
        String text = getProvinceText();  //省份或直辖市
        b.append(text);
        // getCityText is computed again on each call here, reading the shared location every time.
        if (getCityText().length() > 0 && !getCityText().equals(getProvinceText())) {
            b.append(split);
            b.append(getCityText());
        }

        // The district is skipped when the city text is already the district. With province "A",
        // city "A" and district "B", the city text is "B", so the result is "A" + split + "B" with
        // no repeat.
        if (!getCityText().equals(location.getDistrict())) {
            b.append(split);
            b.append(location.getDistrict());
        }
        // Only level 3 adds the street, and getAddress always asks for level 3.
        if (level == 3 && location.getStreet().length() > 0) {
            b.append(split);
            b.append(location.getStreet());
        }

        return b.toString();
    }

    public static void clear() {

    }
}
