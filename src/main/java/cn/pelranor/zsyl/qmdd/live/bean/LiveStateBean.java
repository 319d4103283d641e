package cn.pelranor.zsyl.qmdd.live.bean;

/**
 * Each state has a matching _show text, and the state codes are strings, so compare them with
 * equals rather than ==.
 */
public class LiveStateBean{
    public String state_bf,state_af,state_now;//-1未到时间 0-已到时间 1-直播中 2-有视频源但没有推流,无源显示区别
    public String state_bf_show,state_af_show,state_now_show;
    public String live_downtime;//直播过程中 断开 点击按钮重连动作
    public String no_program_now;//进入前无节目显示文字

    public String state_bf_booked;//                已预约,点击取消预约;
    public String state_bf_book;//                         预约;
    public String no_source_notice; //此时未开始推流,请耐心等待
    public String state_af_no_source,state_af_no_source_show;
    public String no_source;  //暂无视频源
    public String state_now2_show;
    public String state_now2;//暂无视频显示文字

}
