/*
 * Sends order comments to the comment endpoint and reads comment lists back from it, signing each
 * request with the login id and key held in AppState. insertOrderComments reports success through
 * its return value and reports server rejections to the handler as message 3. getCommentsList
 * fills the caller's EvaluateInfo in place and then sends a message carrying a status code and the
 * page number. getMarkJson makes no request: it only turns mark scores into a Base64 string.
 */
package app.api;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.bean.MallDiscussInfo;
import cn.pelranor.zsyl.qmdd.common.bean.EvaluateInfo;
import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【评价】
 * */
public abstract class EvaluateApi {
    /**
     * 评价服务
     *
     * @param gfid      用户gfid
     * @param service_id     服务id
     * @param order_id   订单id
     * @param order_type 订单号
     * @param f_mark     评分
     * @param service_info   评价内容
     * @param service_imgs   评价图片
     * */
    public static boolean insertOrderComments(int gfid, String service_id, String order_id
            , String order_type, String order_add_info, String f_mark, String service_info, String service_imgs, Handler handler) {
        // order_type is sent under the key order_num and order_id under gf_service_data_id; the
        // score, text and images go out as f_mark, evaluate_info and evaluate_img.
        SecureRequestParams srp = new SecureRequestParams();
        srp.putString("action", "insert_order_comments");
        srp.putString("id", service_id);
        srp.putString("gf_service_data_id", order_id);
        srp.putString("order_num", order_type);
        srp.putInt("gf_id", gfid);
        srp.putString("f_mark", f_mark);
        srp.putString("evaluate_info", service_info);
        srp.putString("evaluate_img", service_imgs);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getCommentUrl()
                , srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            // A missing error field defaults to 1, so only an explicit 0 from the server counts as
            // success.
            if (JsonBeanUtil.getIntOrDefault(data, "error", 1) == 0) {
                return true;
            }
            // Only a response that arrived but was rejected reaches the handler, as what 3 with
            // the server's msg text; when no response arrives the method just returns false.
            Message msg = handler.obtainMessage(3);
            msg.obj = JsonBeanUtil.getString(data, "msg");
            handler.sendMessage(msg);
        }
        return false;
    }
    /**
     * 获取评价列表
     */
    public static void getCommentsList(EvaluateInfo info, int page, int page_count, Handler handler, int msg_id) {
        SecureRequestParams srp = new SecureRequestParams();
        srp.putString("action", "get_comments_list");
        srp.putInt("order_type", info.order_type);
        srp.putInt("server_type", info.server_type);
        srp.putString("product_id", info.service_id);
        srp.putInt("comment_type", info.sel_type);
        srp.putInt("page", page);
        srp.putInt("pageSize", page_count);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getCommentUrl(), srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // error stays -1 when no response arrives, so the final message's arg1 is -1 for no reply,
        // 0 for success, or the server's nonzero code.
        int error = -1;
        if(data != null) {
            error = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            if (error == 0) {
                // The lists are replaced only on success, so a failed call leaves the previous
                // contents of info in place; datas then holds just this page, not all pages so
                // far.
                info.datas.clear();
                JSONArray arr = JsonBeanUtil.getJsonArray(data, "datas");
                // total_count arrives as a string and is parsed into an int, while percent is kept
                // as text.
                int total_count = FormatUtils.parseInt(JsonBeanUtil.getString(data, "total_count"));

                String percent = JsonBeanUtil.getString(data, "percent");
                info.total = total_count;
                info.percent = percent;
                for (int i = 0, d_len = arr.length(); i < d_len; i++) {
                    JSONObject item_data = JsonBeanUtil.getJsonObjectAt(arr, i);
                    MallDiscussInfo md = new MallDiscussInfo();
                    md.setId(JsonBeanUtil.getString(item_data, "id"));
                    md.setGoods_id(info.service_id);
                    md.setGfid(FormatUtils.parseInt(JsonBeanUtil.getString(item_data, "gf_id")));
                    md.setGfnum(FormatUtils.parseInt(JsonBeanUtil.getString(item_data, "gf_account")));
                    md.setName(JsonBeanUtil.getString(item_data, "gf_name"));
                    md.setContent(JsonBeanUtil.getString(item_data, "evaluate_info"));
                    md.setImage(JsonBeanUtil.getString(item_data, "gf_tx"));
                    md.setTime(JsonBeanUtil.getString(item_data, "evaluate_time"));

                    md.json_attr = JsonBeanUtil.getString(item_data, "json_attr");
                    md.setCommunication_praise(JsonBeanUtil.getStringOrDefault(item_data, "communication_praise", "0"));
                    md.setCommunication_star(JsonBeanUtil.getStringOrDefault(item_data, "f_mark1", "0"));

                    // evaluate_img holds image URLs joined by '|'; the pipe is escaped because the
                    // separator is used as a regular expression.
                    md.setImgs(TextHelper.splitToList(JsonBeanUtil.getString(item_data, "evaluate_img"), "\\|", true));
                    info.datas.add(md);
                }
                // The filter categories are rebuilt from the response on every successful call,
                // each filled by matching field names onto a SimpleBean.
                JSONArray arr_type = JsonBeanUtil.getJsonArray(data, "comment_type");
                info.comment_type.clear();
                for (int i = 0, t_len = arr_type.length(); i < t_len; i++) {
                    SimpleBean tb = new SimpleBean();
                    JSONObject tmp = JsonBeanUtil.getJsonObjectAt(arr_type, i);
                    JsonBeanUtil.populateFromJsonObject(tmp, tb);
                    info.comment_type.add(tb);
                }
            }
        }
        // arg2 carries the requested page so the handler can tell a first load from a later page.
        handler.sendMessage(handler.obtainMessage(msg_id, error, page));
    }

    public static String getMarkJson(ArrayList<MarkTypeBean> mls2) {
        JSONArray mArr = new JSONArray();
        try {
            // Builds an array such as [{"mark_id":4,"mark_score":5}] from each bean's mark_id and
            // set_score; if an exception stops the loop, the items added so far are still encoded
            // and returned.
            for (int i = 0; i < mls2.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("mark_id", mls2.get(i).mark_id);
                item.put("mark_score", mls2.get(i).set_score);
                mArr.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list yields the Base64 form of the two characters [].
        return TextHelper.encodeBase64String(mArr.toString());
    }
}
