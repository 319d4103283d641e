/*
 * Loads a page of trainings into a shared TrainInfo on a background thread, choosing one of three
 * list endpoints by type. On the first load, while project is empty, it also rebuilds the project
 * list from the local ProjectDb and derives an index-letter string from it. The same first load
 * reads the state and type filter options from the response. Rows and banner ads are then
 * appended, and run() ends by sending one Message with the page number in arg2 to the handler.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.train.bean.TrainInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainListTask extends Thread {
    private Handler handler;
    int messageWhat;
    TrainInfo trainInfo;

    public TrainListTask(TrainInfo trainInfo, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.trainInfo = trainInfo;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        // arg1 starts at 1, so a null response reaches the handler as a failure with the timeout
        // text; arg2 is the requested page.
        Message msag = this.handler.obtainMessage(this.messageWhat, 1, this.trainInfo.page, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", this.trainInfo.page);
        params.putInt("per_page", this.trainInfo.pageSize);
        params.putString("keyword", this.trainInfo.keyword);
        params.putString("project_id", this.trainInfo.project_id);
        params.putString("state", this.trainInfo.state_id);
        params.putString("type_id", this.trainInfo.type_id);
        int getOption = 0;
        // get_option is 1 only while project is empty, so the filter options are requested once
        // and later pages reuse them.
        if (this.trainInfo.project.size() == 0) {
            getOption = 1;
        }
        params.putInt("get_option", getOption);
        int type = this.trainInfo.type;
        // Type 0 selects get_all_train_list and 3 selects get_train_list; every other value falls
        // through to get_train_xl_list.
        String apiName = type == 0 ? "get_all_train_list" : type == 3 ? "get_train_list" : "get_train_xl_list";
        String api = ApiUrls.getTrainUrl(apiName);
        JSONObject root = ApiRequester.requestJson(api, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (root != null) {
            msag.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
            msag.obj = JsonBeanUtil.getString(root, "msg");
            if (msag.arg1 == 0) {
                this.trainInfo.total_count = JsonBeanUtil.getInt(root, "total_count");
                if (getOption == 1) {
                    this.trainInfo.project.clear();
                    // Projects come from the local database, not from this response; the response
                    // only triggers the reload.
                    this.trainInfo.project.addAll(ProjectDb.getProjectList());
                    // Collect the distinct index letters of the projects, skipping the first entry
                    StringBuffer letter = new StringBuffer();
                    int size = this.trainInfo.project.size();
                    String l = null;
                    // The loop starts at index 1, so the first entry is skipped. A letter is added
                    // whenever it differs from the previous entry's, so only adjacent repeats
                    // collapse. After the first entry, times A, A, B, A give "A,B,A", which
                    // assumes the list is sorted by letter.
                    for (int i = 1; i < size; i++) {
                        SimpleBean bean = this.trainInfo.project.get(i);
                        if (l == null || !l.equals(bean.time)) {
                            if (letter.length() > 0) {
                                letter.append(",");
                            }
                            letter.append(bean.time);
                        }
                        l = bean.time;
                    }
                    this.trainInfo.letters = letter.toString();
                    JSONArray menu_datas = JsonBeanUtil.getJsonArray(root, "option_datas");
                    int count = menu_datas.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = JsonBeanUtil.getJsonObjectAt(menu_datas, i);
                        // The first option of each group becomes the default, storing its id, its
                        // display name and position 0. This request already sent the earlier ids,
                        // so the new defaults take effect from the next request.
                        if (JsonBeanUtil.getString(item, "param").equals("state")) {
                            JSONArray type_datas = JsonBeanUtil.getJsonArray(item, "type_datas");
                            int subCount = type_datas.length();
                            for (int j = 0; j < subCount; j++) {
                                JSONObject subItem = JsonBeanUtil.getJsonObjectAt(type_datas, j);
                                SimpleBean subbean = new SimpleBean();
                                subbean.id = JsonBeanUtil.getString(subItem, "type_id");
                                subbean.name = JsonBeanUtil.getString(subItem, "type_name");
                                // content falls back to type_name when show_name is absent.
                                // state_array and type_array are not cleared, but they are filled
                                // only on a first load.
                                subbean.content = JsonBeanUtil.getStringOrDefault(subItem, "show_name", subbean.name);
                                this.trainInfo.state_array.add(subbean);
                                if (j == 0) {
                                    this.trainInfo.state_pos = 0;
                                    this.trainInfo.state_id = subbean.id;
                                    this.trainInfo.state_name = subbean.content;
                                }
                            }
                        }
                        if (JsonBeanUtil.getString(item, "param").equals("type_id")) {
                            JSONArray type_datas = JsonBeanUtil.getJsonArray(item, "type_datas");
                            int subCount = type_datas.length();
                            for (int j = 0; j < subCount; j++) {
                                JSONObject subItem = JsonBeanUtil.getJsonObjectAt(type_datas, j);
                                SimpleBean subbean = new SimpleBean();
                                subbean.id = JsonBeanUtil.getString(subItem, "type_id");
                                subbean.name = JsonBeanUtil.getString(subItem, "type_name");
                                subbean.content = JsonBeanUtil.getStringOrDefault(subItem, "show_name", subbean.name);
                                this.trainInfo.type_array.add(subbean);
                                if (j == 0) {
                                    this.trainInfo.type_pos = 0;
                                    this.trainInfo.type_id = subbean.id;
                                    this.trainInfo.type_name = subbean.content;
                                }
                            }
                        }
                    }
                }
                // datas and adver are appended, not replaced, so the caller must clear them before
                // loading page 1 again.
                JSONArray rows = JsonBeanUtil.getJsonArray(root, "datas");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(rows, i);
                    TrainInfo.TrainBean bean = new TrainInfo.TrainBean();
                    JsonBeanUtil.populateFromJsonObject(item, bean);
                    this.trainInfo.datas.add(bean);
                }
                JSONArray topRows = JsonBeanUtil.getJsonArray(root, "adver");
                int countTop = topRows.length();
                for (int i = 0; i < countTop; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(topRows, i);
                    AdInfo bannerBeanJson = new AdInfo();
                    // Both id and adver_url_id arrive as strings and are turned into ints with
                    // FormatUtils.parseInt.
                    bannerBeanJson.setId(FormatUtils.parseInt(JsonBeanUtil.getString(item, "id")));
                    bannerBeanJson.setADVER_URL(JsonBeanUtil.getString(item, "adver_url"));
                    bannerBeanJson.setType(FormatUtils.parseInt(JsonBeanUtil.getString(item, "adver_url_id")));
                    bannerBeanJson.setPic(JsonBeanUtil.getString(item, "advertisement_pic"));
                    bannerBeanJson.setAdv_num(JsonBeanUtil.getString(item, "advertisement_number"));
                    bannerBeanJson.setTitle(JsonBeanUtil.getString(item, "adver_title"));
                    bannerBeanJson.setDatas(JsonBeanUtil.getJsonArray(item, "datas"));
                    this.trainInfo.adver.add(bannerBeanJson);
                }
            }
        }
        this.handler.sendMessage(msag);
    }
}
