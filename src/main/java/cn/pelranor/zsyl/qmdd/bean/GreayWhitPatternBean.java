package cn.pelranor.zsyl.qmdd.bean;

/**
 * 灰色 白色模式
 * 
 * */
public class GreayWhitPatternBean {
    /**
     * is_use defaults to 0, and the start and end times are kept as unparsed strings.
     */
    public int is_use = 0;    // 是否启用
    public String start_time;    //起始时间
    public String end_time;    //结束时间
    public String id;    //主题id
}
