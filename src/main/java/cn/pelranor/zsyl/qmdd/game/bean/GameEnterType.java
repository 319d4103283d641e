/*
 * Builds one entry option from a JSON string and can write it back as JSON. Scalar fields, ints
 * and nested lists go into setters and lists inherited from GameEnterItem; this class adds the two
 * id lists and parent_pos. Three fields held as comma-separated strings in JSON are split into
 * lists on reading and joined with "," on writing. Member, leader and team_leader arrays are
 * rebuilt element by element through FriendListInfo and GameLeaderType string constructors, and
 * written out through their own get methods. Both directions use the same keys, including their
 * mixed case, so a string from getGameEnterType can be read back by the constructor.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import app.text.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEnterType extends GameEnterItem {
    /**
     * Both lists start empty and non-null; the setters replace the list object instead of copying
     * into it.
     */
    ArrayList<String> F_exclusive_ID = new ArrayList<>();
    ArrayList<String> F_SAMEGAME_ID = new ArrayList<>();

    public GameEnterType(String info) {
        JSONObject obj = JsonBeanUtil.parseJsonObject(info);
        // When the string does not parse, the object keeps every default value.
        if (obj != null) {
            setId(JsonBeanUtil.getString(obj, "id"));
            setGame_project_id(JsonBeanUtil.getString(obj, "game_project_id"));
            setGame_project(JsonBeanUtil.getString(obj, "game_project"));
            setGame_product_id(JsonBeanUtil.getString(obj, "game_product_id"));
            setGame_data_desc(JsonBeanUtil.getString(obj, "game_data_desc"));
            setPrice(JsonBeanUtil.getString(obj, "price"));
            setInsurance_price(JsonBeanUtil.getString(obj, "Insurance_price"));
            setInsurance_product_id(JsonBeanUtil.getString(obj, "Insurance_product_id"));
            setTeam_name(JsonBeanUtil.getString(obj, "team_name")); // 队名
            setIf_join(JsonBeanUtil.getInt(obj, "if_join")); // 是否报名 0未报名
            setGame_price_bean(JsonBeanUtil.getInt(obj, "game_price_bean"));
            setInsurance_price_bean(JsonBeanUtil.getInt(obj, "Insurance_price_bean"));
            setGame_num(JsonBeanUtil.getInt(obj, "game_num"));
            setGame_min_num(JsonBeanUtil.getInt(obj, "game_min_num"));
            setGame_player_team(JsonBeanUtil.getInt(obj, "game_player_team"));
            setParent_pos(JsonBeanUtil.getInt(obj, "parent_pos"));
            setF_exclusive_ID(TextHelper.splitToList(JsonBeanUtil.getString(obj, "f_exclusive_id"), ",", true));
            setF_SAMEGAME_ID(TextHelper.splitToList(JsonBeanUtil.getString(obj, "F_SAMEGAME_ID"), ",", true));
            setTeam_logo(TextHelper.splitToList(JsonBeanUtil.getString(obj, "team_logo"), ",", true));

            // Elements are added to the list returned by getMember(), and each element is passed
            // to FriendListInfo as a string. The same pattern follows for leader and team_leader.
            JSONArray array = JsonBeanUtil.getJsonArray(obj, "member");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                FriendListInfo friendListInfo = new FriendListInfo(JsonBeanUtil.getStringAt(array, i));
                getMember().add(friendListInfo);
            }
            array = JsonBeanUtil.getJsonArray(obj, "leader");
            size = array.length();
            for (int i = 0; i < size; i++) {
                FriendListInfo friendListInfo = new FriendListInfo(JsonBeanUtil.getStringAt(array, i));
                getLeader().add(friendListInfo);
            }
            array = JsonBeanUtil.getJsonArray(obj, "team_leader");
            size = array.length();
            for (int i = 0; i < size; i++) {
                GameLeaderType leader = new GameLeaderType(JsonBeanUtil.getStringAt(array, i));
                getTeam_leader().add(leader);
            }
        }
    }

    //父级位置
    int parent_pos = 0;

    /**
     * Leaves every field at its default, with empty lists and parent_pos 0.
     */
    public GameEnterType() {
    }

    /**
     * Writes every field under the keys the constructor reads, so the string can be passed back to
     * new GameEnterType(String). If JSONException is thrown, whatever was added before it is still returned.
     */
    public String getGameEnterType() {
        JSONObject obj = new JSONObject();
        try {
            // The cast selects the put(String, Object) overload. With org.json, a null value
            // removes the key instead of storing null, so null fields are left out of the output.
            obj.put("id", (Object) getId());
            obj.put("game_project_id", (Object) getGame_project_id());
            obj.put("game_project", (Object) getGame_project());
            obj.put("game_product_id", (Object) getGame_product_id());
            obj.put("game_data_desc", (Object) getGame_data_desc());
            obj.put("price", (Object) getPrice());
            obj.put("Insurance_price", (Object) getInsurance_price());
            obj.put("Insurance_product_id", (Object) getInsurance_product_id());
            obj.put("team_name", (Object) getTeam_name()); // 队名
            // The int fields use the int overload of put, which matches the getInt reads in the
            // constructor.
            obj.put("if_join", getIf_join()); // 是否报名 0未报名
            obj.put("game_price_bean", getGame_price_bean());
            obj.put("Insurance_price_bean", getInsurance_price_bean());
            obj.put("game_num", getGame_num());
            obj.put("game_min_num", getGame_min_num());
            obj.put("game_player_team", getGame_player_team());
            obj.put("parent_pos", getParent_pos());
            // Joins with "," to mirror the split on reading, e.g. the list [1, 2] becomes "1,2".
            obj.put("f_exclusive_id", (Object) TextHelper.joinList(getF_exclusive_ID(), ","));
            obj.put("F_SAMEGAME_ID", (Object) TextHelper.joinList(getF_SAMEGAME_ID(), ","));
            obj.put("team_logo", (Object) TextHelper.joinList(getTeam_logo(), ","));

            JSONArray array = new JSONArray();
            int size = getMember().size();
            for (int i = 0; i < size; i++) {
                // Index-based put fills the array in order. The constructor reads each element
                // back with getStringAt.
                array.put(i, (Object) getMember().get(i).getFriendListInfo());
            }
            obj.put("member", array);
            array = new JSONArray();
            size = getLeader().size();
            for (int i = 0; i < size; i++) {
                array.put(i, (Object) getLeader().get(i).getFriendListInfo());
            }
            obj.put("leader", array);
            array = new JSONArray();
            size = getTeam_leader().size();
            for (int i = 0; i < size; i++) {
                array.put(i, (Object) getTeam_leader().get(i).getGameLeaderType());
            }
            obj.put("team_leader", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public ArrayList<String> getF_SAMEGAME_ID() {
        return F_SAMEGAME_ID;
    }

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
