/*
 * Loads the servant application form on a background thread and builds the shared servantInfo
 * model from it. run requests the form definition and reuses a locally stored copy when the
 * server's ver matches the stored one. It loads the project list once, records each project's join
 * status, then calls parseForm. parseForm first calls parseAgreementInfo, which fills
 * servant_datas and the certificate types, then makes one BaseTypeInforBean per form entry. Each
 * entry is filled from a locally cached draft for applyId and then from the server's apply data,
 * which overwrites the draft because it runs second. The handler gets one message at the end, with
 * arg1 0 when the server reported success.
 */
package app.form.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledServantInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.JsonBeanUtil;
import app.api.ApiUrls;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.text.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取申请表单数据
 */

public class ServantFormLoader extends Thread {
    /**
     * Shared model this thread writes to. datas and servant_datas are only appended to here, so
     * running twice on the same instance adds every entry again.
     */
    SettledServantInfo servantInfo;
    /**
     * Tag of a locally cached draft; null skips the cache.
     */
    String applyId;
    Handler handler;
    int what;


    public ServantFormLoader(SettledServantInfo servantInfo, String applyId, Handler handler, int what) {
        this.servantInfo = servantInfo;
        this.applyId = applyId;
        this.handler = handler;
        this.what = what;
    }

    /*************************************
     * 解析协议数据
     ************************************/
    public void parseAgreementInfo(JSONObject jo) {
        // A null response leaves servantInfo untouched.
        if (jo != null) {
            //协议信息
            servantInfo.agreement_url = JsonBeanUtil.getString(jo, "agreement_url");
            servantInfo.agreement_title = JsonBeanUtil.getString(jo, "agreement_name");
            servantInfo.rule_url = JsonBeanUtil.getString(jo, "rule_url");
            servantInfo.rule_title = JsonBeanUtil.getString(jo, "rule_name");
            // Each entry of datas becomes one servant type in servant_datas, with its certificate
            // types stored under its id in certify_type_datas.
            JSONArray jsonArray = JsonBeanUtil.getJsonArray(jo, "datas");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject ja = JsonBeanUtil.getJsonObjectAt(jsonArray, i);
                int if_apply = JsonBeanUtil.getInt(ja, "if_apply");
                int id = JsonBeanUtil.getInt(ja, "id");

                BaseTypeBean baseTypeBean = new BaseTypeBean();
                baseTypeBean.setId(id);
                baseTypeBean.setTitle(JsonBeanUtil.getString(ja, "name"));
                baseTypeBean.setState(3);
                // string_id carries the apply status name, not an id.
                baseTypeBean.setString_id(JsonBeanUtil.getString(ja, "apply_state_name"));
                // Hidden unless if_apply is 1: if_apply 0 gives hide 1.
                baseTypeBean.setHide(if_apply == 1 ? 0 : 1);
                baseTypeBean.type_no = JsonBeanUtil.getInt(ja, "type_no");
                servantInfo.servant_datas.add(baseTypeBean);

                //认证级别
                JSONArray ja2 = JsonBeanUtil.getJsonArray(ja, "certificate_level_type");
                ArrayList<BaseTypeInforBean> certify_bean = new ArrayList<>();
                int size2 = ja2.length();
                for (int ii = 0; ii < size2; ii++) {
                    JSONObject jo2 = JsonBeanUtil.getJsonObjectAt(ja2, ii);
                    BaseTypeInforBean certificateType = new BaseTypeInforBean();
                    certificateType.setId(JsonBeanUtil.getInt(jo2, "id"));
                    certificateType.setTitle(JsonBeanUtil.getString(jo2, "name"));
                    certificateType.setState(3);
                    certify_bean.add(certificateType);

                    JSONArray ja3 = JsonBeanUtil.getJsonArray(jo2, "certificate_level");
                    int size3 = ja3.length();
                    for (int i3 = 0; i3 < size3; i3++) {
                        JSONObject jo3 = JsonBeanUtil.getJsonObjectAt(ja3, i3);

                        BaseTypeBean certificateLevel = new BaseTypeBean();
                        certificateLevel.setId(JsonBeanUtil.getInt(jo3, "id"));
                        certificateLevel.setTitle(JsonBeanUtil.getString(jo3, "name"));
                        certificateLevel.setState(3);

                        certificateType.getType_list().add(certificateLevel);
                    }
                }
                // Stored under the servant type's id after all of its certificate types are built.
                servantInfo.certify_type_datas.put(id, certify_bean);
            }
        }
    }


    /*************************************
     * 解析接口请求返回的信息
     ************************************/
    public void parseForm(JSONObject jo, JSONArray jsonArray_form) {
        JSONObject apply_item = JsonBeanUtil.getJsonObject(jo, "apply");
        // Called first, so servant_datas is filled before the servant_bean lookup in the field
        // loop below.
        parseAgreementInfo(jo);
        /***************************************************************************
         * 如果applyId不为空，且本地缓存里面存在并不为空,则直接走缓存：
         ***************************************************************************/
        JSONObject cache_item = null;
        if (applyId != null) {
            // Draft stored per user under the applyId tag. Only its first array element is used,
            // and an empty or missing draft leaves cache_item null.
            String cache_data = ChatDao.loadJsonBaseByTag(QmddApplication.context, AppState.userId, applyId, "");
            if (FormatUtils.nullToEmpty(cache_data).length() > 0) {
                JSONArray jsonArray = JsonBeanUtil.parseJsonArray(cache_data);
                if (jsonArray.length() > 0) {
                    cache_item = JsonBeanUtil.getJsonObjectAt(jsonArray, 0);
                }

            }
        }


        int size = jsonArray_form.length();
        for (int i = 0; i < size; i++) {
            JSONObject jo_form = JsonBeanUtil.getJsonObjectAt(jsonArray_form, i);
            BaseTypeInforBean baseTypeInforBean = new BaseTypeInforBean();
            // id is the entry's index in the form array.
            baseTypeInforBean.setId(i);
            baseTypeInforBean.type_no = JsonBeanUtil.getInt(jo_form, "type_no");
            int typestate = JsonBeanUtil.getInt(jo_form, "type_state");
            String cmd = JsonBeanUtil.getString(jo_form, "param");

            // The indexes of the type, project_id and certificate_level_type fields are recorded
            // so they can be found in datas by index; if a key appears twice, the later index
            // wins.
            if (cmd.equals("type")) {
                this.servantInfo.servant_pos = i;
            }
            if (cmd.equals("project_id")) {
                this.servantInfo.project_pos = i;
            }
            if (cmd.equals("certificate_level_type")) {
                this.servantInfo.certify_type_pos = i;
            }
            baseTypeInforBean.setState(typestate);
            baseTypeInforBean.setType_key(cmd);
            baseTypeInforBean.setType_title(JsonBeanUtil.getString(jo_form, "type_title"));
            baseTypeInforBean.setType_notify(JsonBeanUtil.getString(jo_form, "type_notify"));
            // Second parameter key, used by states 103 and 28 for a paired value.
            baseTypeInforBean.type_key2 = JsonBeanUtil.getString(jo_form, "param2");

            /***************************************************************************
             * 如果存在缓存数据，走缓存
             ***************************************************************************/
            if (cache_item != null) {
                String s;

                //图片 / 多图片
                if (typestate == 7) {
                    s = JsonBeanUtil.getString(cache_item, baseTypeInforBean.getType_key());
                    baseTypeInforBean.setImg(s);
                } else if (typestate == 8 || typestate == 104) {
                    s = JsonBeanUtil.getString(cache_item, baseTypeInforBean.getType_key());
                    // For states 8 and 104 the draft holds comma-separated paths, which are split
                    // into the imgs list.
                    baseTypeInforBean.getImgs().addAll(TextHelper.splitToList(s, ",", true));
                } else if (typestate == 102) {
                    int id = JsonBeanUtil.getInt(cache_item, baseTypeInforBean.getType_key());
                    baseTypeInforBean.setType_id(id);
                    s = JsonBeanUtil.getString(cache_item, baseTypeInforBean.getType_key() + "_name");
                    baseTypeInforBean.setTitle(s);
                } else if ((typestate == 101 || typestate == 103 || typestate == 6)
                        && this.servantInfo.datas.get(this.servantInfo.servant_pos).getType_id() != -100) {
                    // Reached only when the entry at servant_pos in datas, which so far holds only
                    // earlier fields, has an id other than -100. This relies on the type field
                    // coming before these fields in the form.
                    int id = JsonBeanUtil.getInt(cache_item, baseTypeInforBean.getType_key());
                    baseTypeInforBean.setType_id(id);
                    s = JsonBeanUtil.getString(cache_item, baseTypeInforBean.getType_key() + "_name");
                    baseTypeInforBean.setTitle(s);
                    if (typestate == 103) {
                        s = JsonBeanUtil.getString(cache_item, baseTypeInforBean.type_key2);
                        baseTypeInforBean.type_id2 = s;
                    }
                } else if (typestate == 11) {
                    // Cache and server use opposite keys for state 11. Here the title comes from
                    // the plain key and img from key_code, while the server branch takes the title
                    // from key_name and img from the plain key.
                    s = JsonBeanUtil.getString(cache_item, baseTypeInforBean.getType_key());
                    baseTypeInforBean.setTitle(s);
                    s = JsonBeanUtil.getString(cache_item, baseTypeInforBean.getType_key() + "_code");
                    baseTypeInforBean.setImg(s);
                } else if (typestate == 28) {
                    // Dates: min_date comes from the field key and max_date from type_key2.
                    baseTypeInforBean.min_date = JsonBeanUtil.getString(cache_item, baseTypeInforBean.getType_key());
                    baseTypeInforBean.max_date = JsonBeanUtil.getString(cache_item, baseTypeInforBean.type_key2);
                } else {
                    s = JsonBeanUtil.getString(cache_item, baseTypeInforBean.getType_key());
                    baseTypeInforBean.setTitle(s);
                }

            }

            /***************************************************************************
             * 接口返回的申请数据
             ***************************************************************************/
            if (apply_item != null && apply_item.length() > 0) {
                // Server apply data runs after the draft, so any state it handles replaces the
                // draft value; an empty apply object is skipped.
                String s;
                // Name key for id fields, e.g. project_id gives project_id_name.
                String temp = cmd + "_name";

                if (typestate == 3) {
                    s = JsonBeanUtil.getString(apply_item, cmd);
                    // State 3 fills type_title, the label, rather than the value.
                    baseTypeInforBean.setType_title(s);

                } else if (typestate == 12 || typestate == 13) {
                    s = JsonBeanUtil.getString(apply_item, cmd);
                    baseTypeInforBean.setTitle(s);
                    s = JsonBeanUtil.getString(apply_item, cmd + "_unhide");
                    // The unmasked value goes to img beside the displayed title, and the submit
                    // step compares the two through maskText.
                    baseTypeInforBean.setImg(s);
                } else if (typestate == 11) {
                    s = JsonBeanUtil.getString(apply_item, temp);
                    baseTypeInforBean.setTitle(s);
                    s = JsonBeanUtil.getString(apply_item, cmd);
                    baseTypeInforBean.setImg(s);
                } else if (typestate == 101 || typestate == 102 || typestate == 103 || typestate == 6) {
                    int id = JsonBeanUtil.getInt(apply_item, cmd);
                    baseTypeInforBean.setType_id(id);
                    if (typestate == 101) {
                        // Every _id is removed, so project_id_name becomes project_name.
                        s = JsonBeanUtil.getString(apply_item, temp.replace("_id", ""));
                        baseTypeInforBean.setTitle(s);

                    } else if (typestate == 103) {
                        s = JsonBeanUtil.getString(apply_item, baseTypeInforBean.type_key2);
                        baseTypeInforBean.type_id2 = s;
                        s = JsonBeanUtil.getString(apply_item, baseTypeInforBean.type_key2 + "_name");

                        // The title joins both names with two spaces, e.g. A and B give "A  B";
                        // with no second name it is just A.
                        baseTypeInforBean.setTitle(JsonBeanUtil.getString(apply_item, temp) + (s.length() > 0 ? "  " + s : ""));

                    } else {
                        String _name = JsonBeanUtil.getString(apply_item, temp);
                        baseTypeInforBean.setTitle(_name);
                    }


                } else if (typestate == 104) {
                    s = JsonBeanUtil.getString(apply_item, cmd);
                    // For 104, and for 8 below, the comma-joined server string is passed to
                    // setImgs whole.
                    baseTypeInforBean.setImgs(s);
                }else if(typestate == 8){
                    s = JsonBeanUtil.getString(apply_item, cmd);
                    baseTypeInforBean.setImgs(s);
                } else if (typestate == 28) {//日期
                    baseTypeInforBean.min_date = JsonBeanUtil.getString(apply_item, cmd);
                    baseTypeInforBean.max_date = JsonBeanUtil.getString(apply_item, baseTypeInforBean.type_key2);
                    // A start date with no end date sets date_end_none, which makes the submit
                    // step send an empty end_date.
                    if (!baseTypeInforBean.min_date.isEmpty() && baseTypeInforBean.max_date.isEmpty()){
                        baseTypeInforBean.date_end_none = 1;
                    }
                } else {
                    s = JsonBeanUtil.getString(apply_item, cmd);
                    baseTypeInforBean.setTitle(s);
                }

            }

            // Name and sex always come from the real-name record and override both the draft and
            // the server value.
            if (cmd.equals("apply_name")) {
                baseTypeInforBean.setTitle(AppState.realNameInfo.getName());
            }
            if (cmd.equals("sex")) {
                // Sex 1 shows male; any other value shows female.
                baseTypeInforBean.setTitle(DateTimeUtils.getCurrentContext().getString(AppState.realNameInfo.getSex() == 1 ? R.string.male : R.string.female));
            }

            /***************************************************************************
             * 设置当前选中的 servant_bean
             ***************************************************************************/
            if (this.servantInfo.servant_pos == i) {
                // For the type field, the servant_datas entry with the same id becomes
                // servant_bean; the loop does not stop early, so the last match wins.
                for (BaseTypeBean b : this.servantInfo.servant_datas) {
                    if (b.id == baseTypeInforBean.getType_id()) {
                        this.servantInfo.servant_bean = b;
                    }
                }
                // With no match, a bean is built from the field's own id and title only when none
                // is set yet, so a servant_bean from an earlier load stays.
                if (this.servantInfo.servant_bean == null) {
                    this.servantInfo.servant_bean = new BaseTypeBean(baseTypeInforBean.getType_id(), baseTypeInforBean.getTitle());
                }
            }
            // Appended after its position was recorded, so servant_pos and the other positions
            // index into datas.
            this.servantInfo.datas.add(baseTypeInforBean);
        }
    }

    @Override
    public void run() {
        // arg1 starts at 1, so a null response reaches the handler as an error.
        Message msg = this.handler.obtainMessage(this.what, 1, 1);
        // Passed 0 and an empty tag where the draft load passes AppState.userId and applyId.
        String cached_ver = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "",
                "Servant_apply_form_ver");
        String cached_data = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "",
                "Servant_apply_form");
        SecureRequestParams params = new SecureRequestParams();
        params.putString("id", this.servantInfo.servant_id);
        // ver is sent only when a stored form exists.
        if (cached_data.length() > 0) {
            params.putString("ver", cached_ver);
        }

        //同步数据
        JSONObject jo = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_apply_form"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jo != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jo, "error", 1);
            if (msg.arg1 == 0) {
                String new_ver = JsonBeanUtil.getString(jo,"ver");
                JSONArray jsonArray_form = null;
                // The stored form is used only when the server's ver equals the stored one and the
                // store is non-empty. Otherwise the response's form array is used and saved with
                // its ver for the next load.
                if (new_ver.equals(cached_ver) && cached_data.length() > 0) {
                    jsonArray_form = JsonBeanUtil.parseJsonArray(cached_data);
                } else {
                    jsonArray_form  = JsonBeanUtil.getJsonArray(jo,"form");
                    ChatDao.saveJsonData(0, "", "Servant_apply_form", jsonArray_form.toString());
                    ChatDao.saveJsonData(0, "", "Servant_apply_form_ver", new_ver);
                }

                //查询年份
                if (servantInfo.project_datas.size() == 0) {
                    servantInfo.project_datas = ProjectDb.getProjectList(false);
                    StringBuffer sb = new StringBuffer();
                    String preyear = null;
                    for (int ii = 0; ii < servantInfo.project_datas.size(); ii++) {
                        SimpleBean bean = servantInfo.project_datas.get(ii);
                        // project_letters joins each time value that differs from the previous
                        // entry, so only consecutive repeats collapse: times A, A, B, A give
                        // A,B,A.
                        if (preyear == null || !preyear.equals(bean.time)) {
                            if (sb.length() > 0) sb.append(",");
                            sb.append(bean.time);
                        }
                        preyear = bean.time;
                    }
                    servantInfo.project_letters = sb.toString();
                }

                //项目参报查询
                servantInfo.project_map.clear();
                JSONArray ja = JsonBeanUtil.getJsonArray(jo, "join");
                int s = ja.length();
                for (int i = 0; i < s; i++) {
                    JSONObject jo_p = JsonBeanUtil.getJsonObjectAt(ja, i);
                    String rk = JsonBeanUtil.getString(jo_p, "type");
                    String key = JsonBeanUtil.getString(jo_p, "project_id");
                    String status = JsonBeanUtil.getString(jo_p, "apply_state_name");
                    servantInfo.project_map.put(rk + "-" + key, status);
                }

                //解析接口信息
                parseForm(jo, jsonArray_form);
            }
        }
        this.handler.sendMessage(msg);
    }
}
