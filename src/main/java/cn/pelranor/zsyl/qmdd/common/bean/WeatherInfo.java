/*
 * Plain data holder with public string fields for one place's current, day and night weather
 * readings, plus a type string and a list of WeatherBean entries.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

//天气信息
public class WeatherInfo {
    public String city;
    public String city_code;
    public String time;
    public String weather;
    public String temp;
    public String dayTemp;
    public String nightTemp;
    public String wind;
    public String dayWind;
    public String nightWind;
    public String dayWeather;
    public String nightWeather;
    public String dayIcon;
    public String nightIcon;
    public String Icon;
    public String pm25;
    public String humidity;

    public String type;
    public ArrayList<WeatherBean> datas;
}
