/*
 * Loads one page of the venue list for the filters in a DdyInfo on a background thread. On the
 * first call, when type_array is still empty, it also asks the server for the filter options. It
 * then builds the letter index from the local project list, rebuilds the type, server-type and
 * level tables, and chooses a default type and level. Each page's items are added to the selected
 * type's datas. The Handler gets what, the error code, the page number and a list of only this
 * page's items.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdyListLoader extends Thread {
    DdyInfo info;
    private Handler handler;
    int what;

    public DdyListLoader(DdyInfo msg, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        info = msg;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        // get_option 1 requests the filter options; once type_array is filled, later calls send 0
        // and skip the option parsing below.
        int get_option = info.type_array.size() == 0 ? 1 : 0;
        int server_type = info.server_type;
        params.putInt("get_option", get_option);
        params.putInt("t_typeid", server_type);

        params.putString("key", info.keyword);
        params.putString("area", info.area_s);
        params.putString("type_id", info.type_id);
        params.putString("level_id", info.level_id);
        params.putString("project_id", FormatUtils.nullToEmpty(info.project_id));
        params.putInt("page", info.page);
        params.putInt("per_page", info.pageSize);
        ArrayList<DdyBean> ddylist = new ArrayList<>();

        JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("get_ddy_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        // The server text goes into info.emsg, not the message, because obj carries the page's
        // items.
        info.emsg = JsonBeanUtil.getString(json, "msg");

        if (error == 0) {
            if (get_option == 1) {
                info.project_list = ProjectDb.getProjectList();
                StringBuffer letters = new StringBuffer();
                int size = info.project_list.size();
                String old_letter = null;
                // Index 0 of the project list is skipped. Runs of equal time values collapse into
                // one letter, so times A, A, B, B, C give "A,B,C".
                for (int i = 1; i < size; i++) {
                    SimpleBean temp = info.project_list.get(i);
                    if (old_letter == null || !old_letter.equals(temp.time)) {
                        if (letters.length() > 0) letters.append(",");
                        letters.append(temp.time);
                    }
                    old_letter = temp.time;
                }
                info.letters = letters.toString();

                JSONArray type_datas = JsonBeanUtil.getJsonArray(json, "option_datas");
                size = type_datas.length();
                for (int i = 0; i < size; i++) {
                    JSONObject temp = JsonBeanUtil.getJsonObjectAt(type_datas, i);
                    String param = JsonBeanUtil.getString(temp, "param");
                    // Only the option entry whose param is type_id is parsed; other option entries
                    // are ignored.
                    if (param.equals("type_id")) {
                        JSONArray arr = JsonBeanUtil.getJsonArray(temp, "type_datas");
                        int arr_size = arr.length();
                        int id = 0;
                        DdyInfo.ServeHomeItem tempAll = null;
                        for (int j = 0; j < arr_size; j++) {
                            JSONObject temp2 = JsonBeanUtil.getJsonObjectAt(arr, j);
                            DdyInfo.ServeHomeItem child = new DdyInfo.ServeHomeItem();
                            child.id = JsonBeanUtil.getString(temp2, "type_id");
                            child.name = JsonBeanUtil.getString(temp2, "type_name");
                            child.server_type = JsonBeanUtil.getInt(temp2, "server_type");

                            // The entry with id "0" is kept as the catch-all item for its server
                            // type.
                            if (child.id.equals("0")) {
                                tempAll = child;
                            }

                            JSONArray levelArr = JsonBeanUtil.getJsonArray(temp2, "level_datas");
                            int levelArrSize = levelArr.length();
                            for (int k = 0; k < levelArrSize; k++) {
                                JSONObject level = JsonBeanUtil.getJsonObjectAt(levelArr, k);
                                SimpleBean levelBean = new SimpleBean();
                                JsonBeanUtil.populateFromJsonObject(level, levelBean);

                                // A level labelled with the no_limit string is relabelled with the
                                // level_btn string.
                                if (levelBean.name.equals(DateTimeUtils.getCurrentContext().getString(R.string.no_limit))) {
                                    levelBean.name = DateTimeUtils.getCurrentContext().getString(R.string.level_btn);
                                }

                                child.level_datas.add(levelBean);

                                // Only levels of server type 1 go into level_map, keyed by level
                                // id.
                                if (child.server_type == 1) {
                                    info.level_map.put(levelBean.id, levelBean);
                                }

                            }

                            // The first type seen for a server type creates its group, copying
                            // that type's levels. For groups other than 1, a catch-all item
                            // already seen is put first and given those same levels. Later types
                            // of the same group are only appended.
                            DdyInfo.ServerType server_data = info.type_array.get(child.server_type);
                            if (server_data == null) {
                                server_data = new DdyInfo.ServerType();
                                server_data.server_type = child.server_type;
                                server_data.level_datas.addAll(child.level_datas);
                                if (tempAll != null && child.server_type != 1) {
                                    tempAll.level_datas = child.level_datas;
                                    server_data.type_array.add(tempAll);
                                }
                                info.type_array.put(child.server_type, server_data);
                            }

                            server_data.type_array.add(child);
                            info.type_datas.put(child.id, child);

                            // id ends at the index of the last type that matches type_id, or index
                            // 0 when type_id parses to 0. For types 0, 5, 7 with type_id "7", id
                            // becomes 2.
                            if (FormatUtils.parseInt(info.type_id) == 0 && j == 0 || info.type_id.equals(child.id)) {
                                id = j;
                            }
                        }
                        // After parsing, the selection is reset to the first type of the
                        // originally requested server type and to its first level, or to an empty
                        // level when that type has none. sel_type_pos gets the index found above.
                        if (info.type_datas.size() > 0) {
                            info.server_type = server_type;
                            info.sel_type_pos = id;
                            info.type_id = ((SimpleBean) info.type_array.get(server_type).type_array.get(0)).id;
                            info.sel_bean = info.type_datas.get(info.type_id);
                            info.type_name = info.sel_bean.name;
                            info.level_id = info.sel_bean.level_datas.size() == 0 ? "" : ((SimpleBean) info.sel_bean.level_datas.get(0)).id;
                            info.level_name = info.sel_bean.level_datas.size() == 0 ? "" : ((SimpleBean) info.sel_bean.level_datas.get(0)).name;
                        }
                    }
                }
            }
            String msg_str = JsonBeanUtil.getString(json, "msg");
            info.total_count = JsonBeanUtil.getInt(json, "totalCount");
            // sel_bean must be set by here; on calls with get_option 0 it is the one chosen by the
            // first load.
            info.sel_bean.total_count = info.total_count;
            JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");

            // Page 1 replaces the selected type's items; later pages append to them.
            if (info.page == 1) {
                info.sel_bean.datas.clear();
            }
            int size = arr.length();
            for (int i = 0; i < size; i++) {
                JSONObject temp = JsonBeanUtil.getJsonObjectAt(arr, i);
                DdyBean bean = new DdyBean();
                JsonBeanUtil.populateFromJsonObject(temp, bean);
                // A logo without "http" in it is treated as relative and prefixed with the
                // configured file path.
                if (bean.logo.indexOf("http") == -1) {
                    bean.logo = ApiUrls.loadUrlConfig().file_path_url + bean.logo;
                }
                info.sel_bean.datas.add(bean);
                ddylist.add(bean);
            }
        }

        Message msg = handler.obtainMessage(what, error, info.page, ddylist);
        handler.sendMessage(msg);
    }

}
