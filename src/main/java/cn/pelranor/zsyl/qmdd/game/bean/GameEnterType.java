package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.json.JsonUtil;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.FormatUtil;

import java.util.ArrayList;

import org.b.a_2;
import org.b.b_2;
import org.b.c_2;

/**
 * Entry project that round-trips through JSON. The constructor reads the same keys that
 * getGameEnterType writes.
 */
public class GameEnterType extends GameEnterItem {
    ArrayList<String> F_exclusive_ID = new ArrayList<>();
    ArrayList<String> F_SAMEGAME_ID = new ArrayList<>();

    /**
     * If parsing yields null, every field keeps its default. The member, leader and team_leader
     * entries are appended to the existing lists, not swapped in.
     */
    public GameEnterType(String info) {
        c_2 obj = JsonUtil.parse(info);
        if (obj != null) {
            setId(JsonUtil.getString(obj, "id"));
            setGame_project_id(JsonUtil.getString(obj, "game_project_id"));
            setGame_project(JsonUtil.getString(obj, "game_project"));
            setGame_product_id(JsonUtil.getString(obj, "game_product_id"));
            setGame_data_desc(JsonUtil.getString(obj, "game_data_desc"));
            setPrice(JsonUtil.getString(obj, "price"));
            // Key case matters and must match getGameEnterType: "Insurance_price" and
            // "F_SAMEGAME_ID" are capitalised, "f_exclusive_id" is not.
            setInsurance_price(JsonUtil.getString(obj, "Insurance_price"));
            setInsurance_product_id(JsonUtil.getString(obj, "Insurance_product_id"));
            setTeam_name(JsonUtil.getString(obj, "team_name")); // 队名
            setIf_join(JsonUtil.getInt(obj, "if_join")); // 是否报名 0未报名
            setGame_price_bean(JsonUtil.getInt(obj, "game_price_bean"));
            setInsurance_price_bean(JsonUtil.getInt(obj, "Insurance_price_bean"));
            setGame_num(JsonUtil.getInt(obj, "game_num"));
            setGame_min_num(JsonUtil.getInt(obj, "game_min_num"));
            setGame_player_team(JsonUtil.getInt(obj, "game_player_team"));
            setParent_pos(JsonUtil.getInt(obj, "parent_pos"));
            // These lists are stored as one comma-joined string and split back apart here.
            setF_exclusive_ID(FormatUtil.split(JsonUtil.getString(obj, "f_exclusive_id"), ",", true));
            setF_SAMEGAME_ID(FormatUtil.split(JsonUtil.getString(obj, "F_SAMEGAME_ID"), ",", true));
            setTeam_logo(FormatUtil.split(JsonUtil.getString(obj, "team_logo"), ",", true));

            // Each array element is a string parsed into one FriendListInfo, in array order.
            a_2 array = JsonUtil.getArray(obj, "member");
            int size = array.b();
            for (int i = 0; i < size; i++) {
                FriendListInfo friendListInfo = new FriendListInfo(JsonUtil.getString(array, i));
                getMember().add(friendListInfo);
            }
            array = JsonUtil.getArray(obj, "leader");
            size = array.b();
            for (int i = 0; i < size; i++) {
                FriendListInfo friendListInfo = new FriendListInfo(JsonUtil.getString(array, i));
                getLeader().add(friendListInfo);
            }
            array = JsonUtil.getArray(obj, "team_leader");
            size = array.b();
            for (int i = 0; i < size; i++) {
                GameLeaderType leader = new GameLeaderType(JsonUtil.getString(array, i));
                getTeam_leader().add(leader);
            }
        }
    }

    //父级位置
    int parent_pos = 0;

    public GameEnterType() {
    }

    /**
     * Writes every field under the keys the constructor reads, so the string can be passed back to
     * new GameEnterType(String). If b_2 is thrown, whatever was added before it is still returned.
     */
    public String getGameEnterType() {
        c_2 obj = new c_2();
        try {
            obj.a("id", (Object) getId());
            obj.a("game_project_id", (Object) getGame_project_id());
            obj.a("game_project", (Object) getGame_project());
            obj.a("game_product_id", (Object) getGame_product_id());
            obj.a("game_data_desc", (Object) getGame_data_desc());
            obj.a("price", (Object) getPrice());
            obj.a("Insurance_price", (Object) getInsurance_price());
            obj.a("Insurance_product_id", (Object) getInsurance_product_id());
            obj.a("team_name", (Object) getTeam_name()); // 队名
            obj.a("if_join", getIf_join()); // 是否报名 0未报名
            obj.a("game_price_bean", getGame_price_bean());
            obj.a("Insurance_price_bean", getInsurance_price_bean());
            obj.a("game_num", getGame_num());
            obj.a("game_min_num", getGame_min_num());
            obj.a("game_player_team", getGame_player_team());
            obj.a("parent_pos", getParent_pos());
            // Lists are joined with "," to mirror the split in the constructor.
            obj.a("f_exclusive_id", (Object) FormatUtil.join(getF_exclusive_ID(), ","));
            obj.a("F_SAMEGAME_ID", (Object) FormatUtil.join(getF_SAMEGAME_ID(), ","));
            obj.a("team_logo", (Object) FormatUtil.join(getTeam_logo(), ","));

            a_2 array = new a_2();
            int size = getMember().size();
            for (int i = 0; i < size; i++) {
                array.a(i, (Object) getMember().get(i).getFriendListInfo());
            }
            obj.a("member", array);
            array = new a_2();
            size = getLeader().size();
            for (int i = 0; i < size; i++) {
                array.a(i, (Object) getLeader().get(i).getFriendListInfo());
            }
            obj.a("leader", array);
            array = new a_2();
            size = getTeam_leader().size();
            for (int i = 0; i < size; i++) {
                array.a(i, (Object) getTeam_leader().get(i).getGameLeaderType());
            }
            obj.a("team_leader", array);
        } catch (b_2 e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public ArrayList<String> getF_SAMEGAME_ID() {
        return F_SAMEGAME_ID;
    }

    /**
     * The setters keep the list passed in as the field itself, without copying it.
     */
    public void setF_SAMEGAME_ID(ArrayList<String> f_SAMEGAME_ID) {
        F_SAMEGAME_ID = f_SAMEGAME_ID;
    }

    public void setF_exclusive_ID(ArrayList<String> f_exclusive_ID) {
        F_exclusive_ID = f_exclusive_ID;
    }

    public void setParent_pos(int parent_pos) {
        this.parent_pos = parent_pos;
    }

    public ArrayList<String> getF_exclusive_ID() {
        return F_exclusive_ID;
    }

    public int getParent_pos() {
        return parent_pos;
    }
}
