package cn.pelranor.zsyl.qmdd.api;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.bean.UserQualificationInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameLeaderType;
import cn.pelranor.zsyl.qmdd.game.bean.GameOrderTeamInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.OffShelvesInfo;
import cn.pelranor.zsyl.qmdd.personal.service.bean.ServerApplyDetailInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of the older screens: the user's servant qualifications; taking consignment goods
 * off the VIP mall's shelves; a game team's people; the user's service applications.
 */
public abstract class GameTeamApi {

    /**
     * One page of the user's qualifications under info's filters (if_screen, type, project_id).
     * info.total becomes total_count, or -1 without an answer or on an error; the filter lists
     * come with the first page. The handler gets what with arg1 the server error (1 without an
     * answer) and arg2 the page.
     */
    public static void loadQualifications(UserQualificationInfo info, int page, int pageSize, Handler handler, int what) {
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", page);
        params.putInt("per_page", pageSize);
        params.putInt("if_screen", info.if_screen);
        params.putInt("type", info.type);
        params.putInt("project_id", info.project_id);
        params.putInt("get_option", info.type_datas.size() == 0 ? 1 : 0);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_qualification_list"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message msg = handler.obtainMessage(what, 1, page);
        info.datas.clear();
        info.total = -1;
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                info.total = JsonBeanUtil.getInt(json, "total_count");
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < datas.length(); i++) {
                    UserQualificationInfo.DatasBean item = new UserQualificationInfo.DatasBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), item);
                    info.datas.add(item);
                }
                JSONArray types = JsonBeanUtil.getJsonArray(json, "type_datas");
                for (int i = 0; i < types.length(); i++) {
                    UserQualificationInfo.TypeDatasBean type = new UserQualificationInfo.TypeDatasBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(types, i), type);
                    info.type_datas.add(type);
                }
                JSONArray projects = JsonBeanUtil.getJsonArray(json, "project_datas");
                for (int i = 0; i < projects.length(); i++) {
                    UserQualificationInfo.ProjectDatasBean project = new UserQualificationInfo.ProjectDatasBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(projects, i), project);
                    info.project_datas.add(project);
                }
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * The lines of one consignment goods that can be taken off the shelves (filled by field name:
     * id, pic, json_attr, buy_price, buy_beans, num, time, reason_type, reason_name). A server
     * error's msg goes to the handler as what 1 (arg1 the error); null without an answer.
     */
    public static ArrayList<OffShelvesInfo> getOffShelvesList(String goodsId, String goodsDataId, int type, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("goods_id", goodsId);
        params.putString("goods_data_id", goodsDataId);
        params.putInt("type", type);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("Get_off_shelves_list"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null) {
            return null;
        }
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        if (error != 0) {
            handler.sendMessage(handler.obtainMessage(1, error, 1, JsonBeanUtil.getString(json, "msg")));
            return null;
        }
        ArrayList<OffShelvesInfo> list = new ArrayList<OffShelvesInfo>();
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < datas.length(); i++) {
            OffShelvesInfo info = new OffShelvesInfo();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), info);
            list.add(info);
        }
        return list;
    }

    /**
     * Takes the chosen lines off the shelves; data is the lines' JSON as the screen encodes it.
     * The handler gets what 1 with arg1 the server error (1 without an answer) and obj the msg.
     */
    public static void submitOffShelves(String goodsId, String goodsDataId, String data, int type, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("goods_id", goodsId);
        params.putString("goods_data_id", goodsDataId);
        params.putString("data", data);
        params.putInt("type", type);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("Apply_off_shelves"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message msg = handler.obtainMessage(1, 1, 1);
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }

    /**
     * Fills teamInfo with one game team of an order: name, logo, game data id, team size limits,
     * whether the user manages it, its leads and members, and the lead types it may have. Nothing
     * changes without an answer or on an error.
     */
    public static void loadTeamInfo(GameOrderTeamInfo teamInfo, String teamId, String orderNum, String gameDataId) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("team_id", teamId);
        params.putString("order_num", orderNum);
        params.putString("game_data_id", gameDataId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_team_info"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return;
        }
        teamInfo.setTeam_id(JsonBeanUtil.getString(json, "team_id"));
        teamInfo.setTeam_name(JsonBeanUtil.getString(json, "team_name"));
        teamInfo.setTeam_logo(JsonBeanUtil.getString(json, "team_logo"));
        teamInfo.setGame_data_id(JsonBeanUtil.getString(json, "game_data_id"));
        teamInfo.setGame_num(JsonBeanUtil.getInt(json, "game_num"));
        teamInfo.setGame_min_num(JsonBeanUtil.getInt(json, "game_min_num"));
        teamInfo.setManage_team(JsonBeanUtil.getInt(json, "manage_team"));
        ArrayList<FriendListInfo> leads = new ArrayList<FriendListInfo>();
        JSONArray leadDatas = JsonBeanUtil.getJsonArray(json, "leads");
        for (int i = 0; i < leadDatas.length(); i++) {
            leads.add(new FriendListInfo(JsonBeanUtil.getJsonObjectAt(leadDatas, i).toString()));
        }
        teamInfo.setLeads(leads);
        ArrayList<FriendListInfo> members = new ArrayList<FriendListInfo>();
        JSONArray memberDatas = JsonBeanUtil.getJsonArray(json, "members");
        for (int i = 0; i < memberDatas.length(); i++) {
            members.add(new FriendListInfo(JsonBeanUtil.getJsonObjectAt(memberDatas, i).toString()));
        }
        teamInfo.setMembers(members);
        ArrayList<GameLeaderType> types = new ArrayList<GameLeaderType>();
        JSONArray typeDatas = JsonBeanUtil.getJsonArray(json, "team_leader");
        for (int i = 0; i < typeDatas.length(); i++) {
            types.add(new GameLeaderType(JsonBeanUtil.getJsonObjectAt(typeDatas, i).toString()));
        }
        teamInfo.setTeam_leader(types);
    }

    /**
     * One page of the user's service applications of a type and a state ("0" all), with the
     * type and state lists; the total goes to the handler as what 2 (arg1). Null without an
     * answer or on an error.
     */
    public static ServerApplyDetailInfo fetchApplyInfo(int page, int pageSize, String typeId, String stateId, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", page);
        params.putInt("per_page", pageSize);
        params.putString("type_id", typeId);
        params.putString("state_id", stateId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getServiceUrl("Get_service_apply_list"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        handler.sendMessage(handler.obtainMessage(2, JsonBeanUtil.getInt(json, "total_count"), 0));
        ServerApplyDetailInfo info = new ServerApplyDetailInfo();
        ArrayList<ServerApplyDetailInfo.DatasBean> datas = new ArrayList<ServerApplyDetailInfo.DatasBean>();
        JSONArray rows = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = JsonBeanUtil.getJsonObjectAt(rows, i);
            ServerApplyDetailInfo.DatasBean item = new ServerApplyDetailInfo.DatasBean();
            JsonBeanUtil.populateFromJsonObject(row, item);
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(row, "state_bean"), item.state_bean);
            datas.add(item);
        }
        info.setDatas(datas);
        info.setState_datas(simpleBeans(JsonBeanUtil.getJsonArray(json, "state_datas")));
        info.setType_datas(simpleBeans(JsonBeanUtil.getJsonArray(json, "type_datas")));
        return info;
    }

    static ArrayList<SimpleBean> simpleBeans(JSONArray array) {
        ArrayList<SimpleBean> list = new ArrayList<SimpleBean>();
        for (int i = 0; i < array.length(); i++) {
            SimpleBean bean = new SimpleBean();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), bean);
            list.add(bean);
        }
        return list;
    }
}
