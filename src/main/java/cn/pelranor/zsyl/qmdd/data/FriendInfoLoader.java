package cn.pelranor.zsyl.qmdd.data;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameMatchBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultArrangeBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultInfo;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultRoundbean;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultRoundDetailInfo;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultbean;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Blocking loads of game result data, run on the caller's worker thread; the form of a team lead.
 */
public class FriendInfoLoader {

    /**
     * One team's record up to a round: its own result ("player") and, per round and table, the
     * results of everyone at that table ("score_history"). A failed request gives an empty record.
     */
    public static GameResultRoundDetailInfo loadRoundDetail(String gameId, String teamId, String rounds) {
        GameResultRoundDetailInfo info = new GameResultRoundDetailInfo();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_id", gameId);
        params.putString("team_id", teamId);
        params.putString("rounds", rounds);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_round_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) return info;
        JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(json, "player"), info.getPlayer());
        JSONArray history = JsonBeanUtil.getJsonArray(json, "score_history");
        for (int i = 0, n = history.length(); i < n; i++) {
            JSONObject roundJson = JsonBeanUtil.getJsonObjectAt(history, i);
            GameResultArrangeBean round = new GameResultArrangeBean();
            JsonBeanUtil.populateFromJsonObject(roundJson, round);
            JSONArray members = JsonBeanUtil.getJsonArray(roundJson, "member");
            for (int j = 0, m = members.length(); j < m; j++) {
                GameResultbean member = new GameResultbean();
                JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(members, j), member);
                round.getMember().add(member);
            }
            info.getScore_history().add(round);
        }
        return info;
    }

    /**
     * Loads the results of one round of a game (all rounds' list on the first call, when the
     * info holds none): the round list with the current round, the round's ranked results, its
     * second-stage results and its matches. Sends message what to the handler when done, arg1 0
     * on success.
     */
    public static void loadGameResult(GameResultInfo info, String gameId, int roundType, String rounds, int offset, Handler handler, int gameMode, int gameFormat) {
        android.os.Message msg = handler.obtainMessage(0, 1, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("game_id", gameId);
        params.putInt("round_type", roundType);
        params.putString("rounds", rounds);
        params.putInt("offset", offset);
        params.putInt("game_mode", gameMode);
        params.putInt("game_format", gameFormat);
        params.putInt("get_rounds", info.getRound_data().size() == 0 ? 1 : 0);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_result"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                if (info.getRound_data().size() == 0) {
                    JSONArray roundArray = JsonBeanUtil.getJsonArray(json, "round_data");
                    for (int i = 0, n = roundArray.length(); i < n; i++) {
                        GameResultRoundbean round = new GameResultRoundbean();
                        JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(roundArray, i), round);
                        info.getRound_data().add(round);
                    }
                    info.setNow_rounds(JsonBeanUtil.getInt(json, "now_rounds"));
                }
                String key = rounds;
                if (key == null || key.length() == 0) key = JsonBeanUtil.getString(json, "rounds");
                info.setResult_data(key, parseResults(JsonBeanUtil.getJsonArray(json, "result_data")));
                info.setSecond_result(key, parseResults(JsonBeanUtil.getJsonArray(json, "second_result")));
                ArrayList<GameMatchBean> matches = new ArrayList<>();
                JSONArray matchArray = JsonBeanUtil.getJsonArray(json, "matches_result");
                for (int i = 0, n = matchArray.length(); i < n; i++) {
                    GameMatchBean match = new GameMatchBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(matchArray, i), match);
                    matches.add(match);
                }
                info.setMatches_result(key, matches);
            }
        }
        handler.sendMessage(msg);
    }

    static ArrayList<GameResultbean> parseResults(JSONArray array) {
        ArrayList<GameResultbean> list = new ArrayList<>();
        for (int i = 0, n = array.length(); i < n; i++) {
            GameResultbean bean = new GameResultbean();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), bean);
            list.add(bean);
        }
        return list;
    }

    /**
     * The rows of a team lead's form (sourceKey names the form's draft): the lead type, then the
     * name, the phone number (as initial) and the photo (as TX) that GameAddLeaderActivity reads
     * by these positions. Values come from the draft (JSON by field key) where it holds them,
     * else from the lead.
     */
    public static ArrayList<BaseTypeInforBean> load(String draft, String sourceKey, FriendListInfo lead) {
        JSONObject saved = JsonBeanUtil.parseJsonObject(draft);
        ArrayList<BaseTypeInforBean> rows = new ArrayList<BaseTypeInforBean>();
        rows.add(leadRow("zt", R.string.game_enter_add_leader_type, BaseTypeBean.Type_show_simple, 1, lead.getGRQM(), saved));
        rows.add(leadRow("gf_name", R.string.game_leader_name, BaseTypeBean.Type_input_simple, 0, lead.getGF_NAME(), saved));
        rows.add(leadRow("initial", R.string.game_leader_phone, BaseTypeBean.Type_input_phone, 0, lead.getInitial(), saved));
        BaseTypeInforBean photo = leadRow("tx", R.string.game_leader_photo, BaseTypeBean.Type_input_single_img, 1, "", saved);
        photo.setImg(saved != null && !saved.isNull("tx") ? JsonBeanUtil.getString(saved, "tx") : lead.getTX());
        rows.add(photo);
        return rows;
    }

    static BaseTypeInforBean leadRow(String key, int titleRes, int state, int optional, String value, JSONObject saved) {
        BaseTypeInforBean row = new BaseTypeInforBean();
        row.setType_key(key);
        row.setType_title(DateTimeUtils.getCurrentContext().getString(titleRes));
        row.setState(state);
        row.setOptional(optional);
        row.setTitle(saved != null && !saved.isNull(key) ? JsonBeanUtil.getString(saved, key) : value);
        return row;
    }
}
