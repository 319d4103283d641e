package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

/*
 * type=1(电影类)：
 * open_club_member   0-不需要会员专属权限       1-需要会员专属权限（关闭待等待时间和倒计时）
 * is_collect   0-未收藏       1-已收藏
 * watch_record_id  -1-不弹框       0-新增观看记录       其余值：更新观看记录
 * video_position   旧视频观看时长，单位：秒
 * show_time        显示开播倒计时   0-不开启开播倒计时       1-开启开播倒计时
 * open_comments    开启动态评论开关 0-关闭动态评论	      1-开启动态评论
 * video_title      视频名称
 *
 * type=7(会议直播类)：
 * open_club_member     开启会员专属权限开关
 * is_collect       0-未收藏     1-已收藏
 * pay          0-不显示立即购买      1-显示立即购买    2-显示重新购买
 * wait_time    弹框等待时间，
 * show_time    显示开播倒计时   0-不开启开播倒计时     1-开启开播倒计时
 * is_position      0-查询不到播放位置     1-查询到播放位置(此方案已弃用)
 * open_comments    开启动态评论开关 0-关闭动态评论	  1-开启动态评论
 * watch_record_id  -1-关闭弹窗     0-新增观看记录       其余值：更新观看记录
 * video_title      视频名称
 * type=资讯
 * watch_record_id 同type=1
 */
public class VideoDetailInfo {
    /**
     * type is a String, so the codes above are compared as text, not as ints.
     */
    public String type;//内容类型（视频直播）类型0:无，1:电影，2-汽车，3-机车，4-马术训练，5-马术比赛，6-综合资讯，7-赛事直播, 3-招募/转让 4-荣誉榜 5-审核未通过
    public int open_club_member;//开启会员专属权限开关
    public int is_collect;//0 未收藏本内容 1已收藏
    public int show_time;//显示开播倒计时   0-不开启开播倒计时       1-开启开播倒计时
    public int is_position;//0-查询不到播放位置     1-查询到播放位置(此方案已弃用)
    public int open_comments;//开启动态评论开关 0-关闭动态评论	  1-开启动态评论
    /**
     * Starts at -1, so unless the server sends a value the record popup stays closed.
     */
    public int watch_record_id = -1;//-1-关闭弹窗     0-新增观看记录       其余值：更新观看记录
    public int video_position;//观看进度
    public String video_title; //视频名称,badge_name
    public String video_duration; //视频时长
    public int wait_time; //可观看时间s（试看） 0表示不限制  1:可观看时间试看，修改到到可观看规则中，需要跟随内容库的可观看规则直接放入允许观看的逻辑中不允许回放
    public String video_intro; //简述
    public int pay; //是否付费0：不需要付费，1：需要付费，2：需要补差价
    public String v_file_path;//视频路径，内容库视频为完整路径，公开层为相对路径
    public String video_logo; //视频封面
    public String id; //视频ID，type=0时为服务器ID
    public String project_id;//项目筛选使用
    public String type_id;//视频类别,type=1为类型ID，视频ID
    public String video_classify; //1,2, 电影专用的分类中的
    public String video_content;//详细内容
    public String v_name;//视频名称
    /**
     * Starts empty, never null.
     */
    public ArrayList<AdInfo> adv = new ArrayList<>(); //广告数据
}
