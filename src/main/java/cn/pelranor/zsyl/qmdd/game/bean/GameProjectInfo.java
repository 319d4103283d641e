/*
 * Holds an event's project choices for joining: the event id and title, joining parameters, the
 * GameEnterItem projects, linked projects, a level map and the current selection, plus notice text
 * and JSON strings.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 赛事项目
 */
public class GameProjectInfo {
    public String game_id; //赛事id
    public String game_title; //赛事标题
    public String club_id="";

   public HashMap<String,String>  join_param= new HashMap<>(); //参加赛事参数
   /**
    * The selected position starts at 0 while sel_project and sel_project_name stay null until set,
    * so the two can disagree before a project is chosen.
    */
   public int sel_project_pos=0;

    public String sel_project=null; //当前项目id
    public String sel_project_name=null; //当前项目名称
    public ArrayList<GameEnterItem> game_project=new ArrayList<>();
    public ArrayList<SimpleBean> project_array=new ArrayList<>(); //关联项目
    public HashMap<String,SimpleBean> project_level=new HashMap<>(); //赛事级别

    public String join_notify_title;//参赛须知标题
    public String join_notify_content;//参赛须知内容
    public GameEnterItem to_see; //预览数据

    public String real_info_json;
    public String apply_data_json;
    public String real_sex;
    public String born;
}
