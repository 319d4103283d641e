/*
 * Holds a watermark picture string and integer placement and size values.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

//直播的水印
public class LiveWatermark {
    public String w_pic;
    public int watermark_area,dispay_w,dispay_h,dispay_x_area,dispay_y_area;
}
