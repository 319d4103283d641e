package cn.pelranor.zsyl.qmdd.ddy.bean;

/**
 * 服务商（动定约）
 */
public class DdyBean {
    /**
     * Coordinates and level fields are strings; only type_id and t_typeid are ints.
     */
    public String nid;//服务商ID
    public String name;//名称
    public String logo;//图标
    public int type_id;//分类ID
    public String type_name;//分类名
    public String level_id;//等级ID
    public String level_logo;//等级图标
    public String level;//等级名称
    public String level_show;//等级显示
    public String Longitude;//经度
    public String latitude;//纬度
    public String address;//地址
    public String project_name;//所在地
    public int t_typeid;//所属类别
}
