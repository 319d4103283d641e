/*
 * Loads one page of a club's rankings in the background and reports the result through the
 * Handler. The request takes club id, paging, an optional project id and two sources of filter
 * parameters from the shared ClubDetailShow. On a first successful load it also trims
 * project_array, loads filter options and rebuilds the vote and praise type lists. On every
 * successful load it stores a new obj list of ClubDetailRankBean. total and mine_rank are written
 * from any parsed response. The message is sent after all writes.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.rank.bean.RankVotePraiseBean;

import java.util.ArrayList;

import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubRankLoader extends Thread {
    private Handler handler;
    int what;
    ClubDetailShow clubDetail;

    public ClubRankLoader(ClubDetailShow clubDetail, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.clubDetail = clubDetail;
    }

    @Override
    public void run() {
        ArrayList<ClubDetailRankBean> datas = new ArrayList<ClubDetailRankBean>();

        // arg1 defaults to 1, so a null response is reported as an error.
        Message msg = handler.obtainMessage(what, 1, 1);

        // Filter options are requested only when none have been loaded yet
        int getOption;
        if (clubDetail.filter.size() == 0) {
            getOption = 1;
        } else {
            getOption = 0;
        }

        SecureRequestParams params = new SecureRequestParams();
        params.putString("club_id", clubDetail.club_id);
        params.putInt("page", clubDetail.page);
        params.putInt("per_page", clubDetail.per_page);
        params.putInt("get_option", getOption);
        // A project id of 0 or less sends no project_id parameter.
        if (clubDetail.in_project_id > 0) {
            params.putInt("project_id", clubDetail.in_project_id);
        }
        // filter_json pairs are added before the option selections, so a key present in both is
        // put twice, with the option's value last.
        if (clubDetail.filter_json != null) {
            for (String key : clubDetail.filter_json.keySet()) {
                params.putString(key, clubDetail.filter_json.get(key));
            }
        }
        for (FilterOptionInfo option : clubDetail.filter) {
            params.putString(option.param_key, option.sel_id);
        }

        String url = ApiUrls.getRankUrl("get_club_rank");
        JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (result != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            msg.obj = JsonBeanUtil.getString(result, "msg");
            clubDetail.total = JsonBeanUtil.getInt(result, "total_count");
            // mine_rank is updated even when the server reports an error, like total.
            clubDetail.mine_rank = JsonBeanUtil.getInt(result, "mine_rank_no");

            if (msg.arg1 == 0) {
                if (getOption == 1) {
                    // An empty project_array skips both the trim and setFilter.
                    if (clubDetail.project_array.size() > 0) {
                        // Copy the project list without its first entry
                        ArrayList<SimpleBean> old_project = clubDetail.project_array;
                        // A new list is built, so the list object held before stays whole; for
                        // example [A, B, C] becomes [B, C] while the old reference still sees all
                        // three.
                        clubDetail.project_array = new ArrayList<>();
                        clubDetail.project_array.addAll(old_project);
                        clubDetail.project_array.remove(0);
                        // setFilter runs only when project_array was non-empty, after the trim.
                        clubDetail.setFilter(result, null);
                    }

                    JSONArray array = JsonBeanUtil.getJsonArray(result, "vote_type");
                    // The raw JSON text of the vote types is kept in vote_type_str alongside the
                    // parsed beans.
                    clubDetail.vote_type_str = array.toString();
                    if (clubDetail.vote_type == null)
                        clubDetail.vote_type = new ArrayList<>();
                    // The existing vote_type list is reused and cleared, so any holder of that
                    // list sees the new contents.
                    clubDetail.vote_type.clear();
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject subObject = JsonBeanUtil.getJsonObjectAt(array, i);
                        RankVotePraiseBean typeTmp = new RankVotePraiseBean();
                        JsonBeanUtil.populateFromJsonObject(subObject, typeTmp);
                        // Every vote type starts with a vote_num of 1, whatever the JSON held.
                        typeTmp.vote_num = 1;
                        clubDetail.vote_type.add(typeTmp);
                    }

                    if (clubDetail.praise_type == null)
                        clubDetail.praise_type = new ArrayList<>();
                    // praise_type is also reused in place, cleared and rebuilt with vote_num set
                    // to 1 for each entry.
                    clubDetail.praise_type.clear();
                    array = JsonBeanUtil.getJsonArray(result, "praise_type");
                    clubDetail.praise_type_str = array.toString();
                    count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject subObject = JsonBeanUtil.getJsonObjectAt(array, i);
                        RankVotePraiseBean typeTmp = new RankVotePraiseBean();
                        JsonBeanUtil.populateFromJsonObject(subObject, typeTmp);
                        typeTmp.vote_num = 1;
                        clubDetail.praise_type.add(typeTmp);
                    }
                }
                // Rows are parsed on every successful page; the type lists above are rebuilt only
                // when options were requested.
                JSONArray array = JsonBeanUtil.getJsonArray(result, "datas");
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(array, i);
                    ClubDetailRankBean bean = new ClubDetailRankBean();
                    JsonBeanUtil.populateFromJsonObject(object, bean);
                    bean.club_id = clubDetail.club_id;

                    datas.add(bean);
                }
                // obj is replaced only on success; on failure the previous list remains.
                clubDetail.obj = datas;
            }
        }

        handler.sendMessage(msg);

    }

}
