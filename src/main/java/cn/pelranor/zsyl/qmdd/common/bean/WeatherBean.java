/*
 * Holds one day's weather as strings: condition, low, high and current temperature, date, wind and
 * icons.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class WeatherBean {
    public String weather;
    public String tempLow;
    public String tempHigh;
    public String date;
    public String temp;
    public String wind;
    public String nightIcon;
    public String dayIcon;
    public String weather_logo;
}
