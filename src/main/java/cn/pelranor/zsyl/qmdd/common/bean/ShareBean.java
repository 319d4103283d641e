package cn.pelranor.zsyl.qmdd.common.bean;

public class ShareBean {
    public int type; //1:APP地址加服务器ID，会员专享ID
    //3: 是会员专享详情
    //2: ID是类型，fee是小类型，club_id是主创建者多个用/分开
    //4: 微信群
    //5: 在线教程
    //6:视频 type_id赋值为0,7:消息 ,8: 教程服务器ID消息  type_id有值的商品消息
    // 9：测评结果.10 准备删除（只允许自己删除）11 准备报名（只允许自己取消）14项目分享12今日视频13添加积分15：跳转页面具体ID,ID赋值20为身高预测21关注公众号
    public int collect;//0 可收藏的。1:不可收藏。2：收藏后不可分享
    public String club_id; //创建者，多个创建者分隔符‘/’
    public String title;    //分享标题
    public String time;    //时间
    public String id; //ID原样返回
    public String linkurl; //H5的URL地址
    /**
     * fee is a string even where it carries a small type number.
     */
    public String fee; //小类型，老插件用的int club_id;自定义
    public String pic; //分享图标
    /**
     * type_id and project_id share one declaration, and both start at 0.
     */
    public int type_id,project_id; //主类型：1动态，2讯里 3圈子...
    public String cs_project_name; //定制的套餐名称（分隔符‘/’）
    public String cs_club_name;  //定制的教练名称（分隔符‘/’）
    public int cs_project_id; //定制的套餐ID
    public String cs_club_id;  //定制的教练ID（分隔符‘/’）
    public int custom_id;   //定制的主创商家ID
    public int custom_account;   //是否需要用户属于会员账号
    public int report = 0; //分享点击触发的统计ID
}
