/*
 * Review record for one sign-up: names, video, score, state, text, neighbouring record ids, and
 * video and id lists that start null and must be checked before use.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import java.util.ArrayList;

public class ReviewDetailInfo {

    public String sign_game_name;
    public String video;
    public String review_time;
    public String content;
    public String reviewer_id;
    public String NextId;
    public String sign_name;
    public String game_sign_id;
    public String games_desc;
    public String game_club_name;
    public String preSId;
    public String preId;
    public int score;
    public String reviewer_name;
    public String game_id;
	public int state;
    public ArrayList<String> videos;
    public ArrayList<String> ids;
}
