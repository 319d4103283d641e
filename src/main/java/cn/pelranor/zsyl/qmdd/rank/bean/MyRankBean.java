/*
 * Plain data holder for one rank entry with its counts and top project, plus MyRankItem rows that
 * carry the rank number, name and score as strings.
 */
package cn.pelranor.zsyl.qmdd.rank.bean;

import java.util.ArrayList;

public class MyRankBean {
    public String club_id;
    public String club_name;
    public String rank_id;
    public String rank_name;
    public ArrayList<MyRankItem> rank = new ArrayList<MyRankItem>();
    public int zan_num;
    public int votes;
    public int score_type;
    public String top_project_id;
    public String top_project_name;
    public String rank_json;
    
    public static class MyRankItem
    {
        public String rank_no;      //名次
        public String name;         //项目名称
        public String score;        //成绩
    }
}
