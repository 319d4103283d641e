/*
 * Sends signed requests to the mall and order servers and turns each JSON reply into app beans.
 * The areas covered are order actions, refunds and returns, shipping fees, cart and address
 * lookups, advertisements, product search and resale listings. Most methods put an action name and
 * fields into a SecureRequestParams, sign it with AppState's login id and key, and send it through
 * ApiRequester to a URL from ApiUrls. Results go back as return values, as Android Messages posted
 * to a Handler the caller passes in, or both. In those Messages, what, arg1, arg2 and obj carry
 * success codes, server error codes and payloads. Several methods also read and rewrite search or
 * sale objects the caller passes in, so filter choices and result lists carry over from one call
 * to the next.
 */
package app.api;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.ItemNews;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.bean.MallTypeInfo;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.common.bean.RefundParamBean;
import cn.pelranor.zsyl.qmdd.common.bean.RefundReasonBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.mall.bean.MallAddOrderInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCarInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCartInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSaleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSaleInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSearchInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallVIPSearchInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.Mall_hot_product;
import cn.pelranor.zsyl.qmdd.mall.bean.RefundInfo;
import cn.pelranor.zsyl.qmdd.personal.bean.VipDragonDetailBean;
import cn.pelranor.zsyl.qmdd.personal.bean.SydeNexBean;
import cn.pelranor.zsyl.qmdd.personal.bean.SydeNexParamBean;
import cn.pelranor.zsyl.qmdd.personal.bean.SydeNexPriceBean;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderAfterBackGoods;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderAfterBackInfo;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderDetailGoodsInfo;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.RequestParams;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.ui2.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and one nested comparator, so there is no per-instance state; the
 * shared state comes from AppState and from the objects callers pass in.
 */
public abstract class MallOrderRequests {

    /**
     * Sends signed_package for orderNum under the current user id and always posts exactly one
     * message. With no reply it posts outWhat with the timeout text. With a non-zero error it
     * posts outWhat with the server's msg. Only error 0 switches the message to okWhat with the
     * localized success text.
     */
    public static void signPackage(String orderNum, Handler handler, int okWhat, int outWhat) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "signed_package");
        i_params.putString("order_num", orderNum);
        i_params.putInt("gfid", AppState.userId);
        // The message starts out as the failure case, so the paths below only need to change it on
        // a reply.
        Message msg = handler.obtainMessage(outWhat, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime3));
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            // The reply's error field is read with 1 passed as the fallback, so an absent code
            // counts as failure.
            int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // The server text is copied in before the error check, so a failed reply shows the
            // server's reason instead of the timeout text.
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (error == 0) {
                msg.what = okWhat;
                msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.order_success);
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * Sends back_order for the order and returns true only when error is 0. On success nothing is
     * posted, so the caller has to act on the return value. On failure the handler gets what 3
     * with the generic retry text when there is no reply, or the server msg when the error is
     * non-zero.
     */
    public static boolean cancelOrder(String orderNum, Handler handler) {
        Message msg = handler.obtainMessage();
        // What is fixed to 3 here rather than passed in, so the handler that receives it must
        // treat 3 as the cancel-failure case.
        msg.what = 3;
        msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.cancel_order_fail_retry);
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "back_order");
        i_params.putString("order_num", orderNum);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        boolean flag = false;
        if (json != null) {
            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (nRet != 0) {
                msg.obj = JsonBeanUtil.getString(json, "msg");// 返回字符串
            } else {
                flag = true;
            }
        }
        // Only failures reach the handler; a successful cancel is reported through the return
        // value alone.
        if (!flag) {
            handler.sendMessage(msg);
        }
        return flag;
    }

    /**
     * Sends control_refund_order with the given type and posts outWhat once. arg1 is the server
     * error code, arg2 echoes the type passed in, and obj is the server msg or the timeout text.
     * Because type comes back in arg2, one handler can tell which refund action finished. Unlike
     * signPackage, the server msg is kept on success too.
     */
    public static void controlRefundOrder(String orderNum, int type, Handler handler, int outWhat) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "control_refund_order");
        i_params.putString("order_num", orderNum);
        i_params.putInt("type", type);
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime3);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Starts at 1 so that a missing reply reads as failure in arg1.
        int nRet = 1;
        if (json != null) {
            nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(handler.obtainMessage(outWhat, nRet, type, msg));
    }

    /**
     * Asks the order server for the shipping fee of the products in orderInfo, delivered to the
     * region of its address. It posts okWhat with arg1 set to the error code (1 with no reply),
     * arg2 fixed at -3, and obj set to the post fee on success or the localized buy-fail text
     * otherwise. getAddress_info() must not return null, because its region id is read before the
     * request is made.
     */
    public static void getPostFee(MallAddOrderInfo orderInfo, int okWhat, Handler handler) {
        // arg2 is set to -3 here and is never changed below, so every reply from this method
        // carries it.
        Message msg = handler.obtainMessage(okWhat, 1, -3, DateTimeUtils.getCurrentContext().getString(R.string.buy_fail));
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "get_product_post_fee");
        i_params.putString("order_json", orderInfo.getProductStr());
        i_params.putString("rec_code", orderInfo.getAddress_info().getRegion_id());

        // This call goes to the order-info URL, not the mall-info URL used by most other methods
        // here.
        JSONObject json = ApiRequester.requestJson(ApiUrls.getOrderInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // On error the buy-fail text stays in obj; the server's msg is not read in this
            // method.
            if (msg.arg1 == 0) {
                msg.obj = JsonBeanUtil.getString(json, "post");
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * Sends delete_order for the order under the current user id. It posts okWhat with arg1 set to
     * the server error (1 with no reply), arg2 set to 1, and obj set to the server msg or the
     * retry text. The server msg replaces obj whether or not the delete worked, so the handler
     * should branch on arg1, not on obj.
     */
    public static void deleteOrder(String orderNum, Handler handler, int okWhat) {
        Message msg = handler.obtainMessage(okWhat, 1, + 1, DateTimeUtils.getCurrentContext().getString(R.string.delete_order_fail_retry));
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "delete_order");
        i_params.putString("order_num", orderNum);
        i_params.putInt("gfid", AppState.userId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getOrderInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");// 返回字符串;
        }
        handler.sendMessage(msg);
    }

    /**
     * Uploads the pictures of each selected entry, then sends shelf_product_param with a Base64
     * JSON array of entries built from id, quantity, reason type and comma-joined picture URLs.
     * Every element of list is cast to RefundInfo, so the list must hold RefundInfo objects. It
     * posts okWhat with arg1 set to 10 when the server returns error 0, and 1 otherwise.
     */
    public static void uploadShelfParam(ArrayList<MallCartInfo> list, String project_id, Handler handler, int okWhat) {
        // Failure defaults: arg1 1 and arg2 1 with no obj. A success is later reported as arg1 10,
        // not 0.
        Message msg = handler.obtainMessage(okWhat, 1, + 1);
        JSONArray j_array = null;

        try {
            j_array = new JSONArray();

            for (int i = 0; i < list.size(); i++) {
                MallCartInfo mci_temp = (RefundInfo) list.get(i);

                if (mci_temp.isSelect()) {
                    // Picture paths are uploaded in list order and each is replaced in place by
                    // its returned URL. If one upload yields null or an empty URL, the whole
                    // submit stops there, and the pictures before it stay rewritten as URLs in the
                    // caller's objects.
                    for (int j = 0; j < ((RefundInfo) mci_temp).getRefund_pics().size(); j++) {        //图片上传
                        String url = FileUploadHelper.uploadFile(((RefundInfo) mci_temp).getRefund_pics().get(j), "79", "252");
                        if (url == null || url.length() == 0) {
                            //图片无效
                            handler.sendMessage(msg);
                            // The return straight after sending skips the final sendMessage, so
                            // only one message goes out.
                            return;
                        } else {            //图片有效，上传成功，下一张
                            ((RefundInfo) mci_temp).getRefund_pics().set(j, url);
                        }
                    }

                    JSONObject j_json = new JSONObject();
                    // car_id, change_num and reason_type_id are sent under the keys id, num and
                    // return_type_id.
                    j_json.put("id", ((RefundInfo) mci_temp).getCar_id());
                    j_json.put("num", ((RefundInfo) mci_temp).getChange_num());
                    j_json.put("return_type_id", ((RefundInfo) mci_temp).getReason_type_id());
                    // The picture list, now holding uploaded URLs, is joined with commas into one
                    // field.
                    j_json.put("return_pic", TextHelper.joinList(((RefundInfo) mci_temp).getRefund_pics(), ","));
                    j_array.put(j_json);
                }
            }
            // If no entry is selected, no request is sent and the failure message (arg1 1, no obj)
            // is posted.
            if (j_array.length() > 0) {
                // The JSON text is turned into bytes with the platform default charset and then
                // Base64-encoded for the shelf_param field.
                String temp = TextHelper.encodeBase64Bytes(j_array.toString().getBytes());
                SecureRequestParams i_params = new SecureRequestParams();
                i_params.putString("action", "shelf_product_param");
                i_params.putInt("gfid", AppState.userId);
                i_params.putString("product_id", project_id);
                // The same id goes out as both product_id and product_data_id.
                i_params.putString("product_data_id", project_id);
                i_params.putString("shelf_param", temp);
                JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
                if (json != null) {
                    msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
                    // Maps error 0 to 10 and any other code to 1. For example, a reply with error
                    // 3 gives arg1 1.
                    msg.arg1 = msg.arg1 == 0 ? 10 : 1;
                    msg.obj = JsonBeanUtil.getString(json, "msg");// 返回字符串;
                }
            }
        } catch (JSONException e) {
            // A JSONException from put skips the rest but still falls through to post the message
            // built so far.
            e.printStackTrace();
        }
        handler.sendMessage(msg);
    }

    /**
     * Shorthand for loadAdvertisements with hasNet true, so the cached ads are posted first and
     * the fresh ones after them.
     */
    public static ArrayList getAdvertisements(String project_id, String adver_type, Handler handler, int okWhat) {
        return loadAdvertisements(project_id, adver_type, handler, okWhat, true);
    }

    /**
     * With hasNet true, it first replays the reply cached by an earlier call: that reply is
     * parsed, not saved again, and posted, so a cached list can show before the network answers.
     * It then always requests get_advertisements, whatever hasNet is. That reply is parsed,
     * cached, posted and returned. One call can therefore post okWhat twice, cached then fresh,
     * and the handler must accept a second list that replaces the first.
     */
    public static ArrayList loadAdvertisements(String project_id, String adver_type, Handler handler, int okWhat, boolean hasNet) {
        if (hasNet) {
            // The cache key is the numeric project id, the ad position and the fixed tag
            // get_advertisements_mall, which is the same key that parseAdvertisements saves under.
            String cache = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), FormatUtils.parseInt(project_id), adver_type, "get_advertisements_mall");
            // The cache holds Base64 text, written that way by parseAdvertisements, so it is
            // decoded before it is parsed.
            parseAdvertisements(TextHelper.decodeBase64(cache), project_id, adver_type, false, handler, okWhat);
        }
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "get_advertisements");
        i_params.putString("project_id", project_id);// 商圈社区ID
        i_params.putString("type", adver_type);// 广告位置
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // A missing reply is passed on as an empty string, not null.
        String result = "";
        if (json != null)
            result = json.toString();
        // Only this second parse saves its data, so the cache always reflects the latest network
        // reply that parsed successfully.
        return parseAdvertisements(result, project_id, adver_type, true, handler, okWhat);
    }

    /**
     * Loads the shelf parameter list for swap_id under the current user. It builds one RefundInfo
     * per datas entry, with its reason choices and return parameters, sorts returnable entries
     * first, and posts okWhat with arg1 set to the error and obj set to the list. With no reply,
     * arg1 stays 1 and obj stays null.
     */
    public static void getShelvesParamList(String swap_id, final Handler handler, int okWhat) {
        final Message msg = handler.obtainMessage(okWhat, 1, + 1);
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "get_shelves_param_list");
        i_params.putInt("gfid", AppState.userId);
        i_params.putString("product_id", swap_id);
        i_params.putString("product_data_id", swap_id);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // The list is created whenever a reply exists, so an error reply still posts an empty
            // list rather than null.
            ArrayList<RefundInfo> list = new ArrayList<>();
            JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");
            msg.arg1 = nRet;

            // Entries are parsed only when error is 0 and datas is not empty.
            if (nRet == 0 && j_array.length() > 0) {
                // The top-level reason_datas array is applied to every entry, and each entry gets
                // its own RefundReasonBean copies.
                JSONArray j_array_reason = JsonBeanUtil.getJsonArray(json, "reason_datas");

                for (int i = 0; i < j_array.length(); i++) {
                    JSONObject j_json = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    RefundInfo mm_temp = new RefundInfo();
                    mm_temp.setProduct_id(JsonBeanUtil.getStringOrDefault(j_json, "id", "0"));//商品ID
                    // ship_count sets both the full quantity and the starting return quantity, so
                    // by default all shipped units are returned.
                    int order_num = FormatUtils.parseInt(JsonBeanUtil.getString(j_json, "ship_count"));
                    mm_temp.setNum(order_num);//数量
                    mm_temp.setChange_num(mm_temp.getNum());
                    mm_temp.setCode(JsonBeanUtil.getString(j_json, "service_code"));
                    mm_temp.setCar_id(JsonBeanUtil.getStringOrDefault(j_json, "data_id", "0"));
                    mm_temp.setProduct_name(JsonBeanUtil.getString(j_json, "name"));//标题
                    // The price is fixed at 0.00 here, while getMallRefundDetail reads ship_price.
                    mm_temp.setProduct_price("0.00");
                    mm_temp.setUse_beans(JsonBeanUtil.getInt(j_json, "buy_beans"));
                    mm_temp.setProduct_attr(JsonBeanUtil.getString(j_json, "json_attr"));
                    mm_temp.setProduct_pic(JsonBeanUtil.getString(j_json, "product_ICO"));
                    mm_temp.setIf_return(JsonBeanUtil.getIntOrDefault(j_json, "if_return", 0));
                    mm_temp.setIf_apply(JsonBeanUtil.getInt(j_json, "is_return"));
                    mm_temp.setTotal_sales(JsonBeanUtil.getString(j_json, "pay_money"));

                    mm_temp.setProject_id(JsonBeanUtil.getInt(j_json, "project_id"));// 商圈信息
                    // The order type is fixed at 1137 here, while getMallRefundDetail uses its
                    // type argument.
                    mm_temp.setOrder_type(String.valueOf(1137));// 1137 1138
                    // An entry already applied for (is_return greater than 0) is forced to
                    // if_return 0, so it counts as not returnable and sorts last.
                    mm_temp.setIf_return(mm_temp.getIf_apply() > 0 ? 0 : mm_temp.getIf_return());

                    int temp_length = j_array_reason.length();
                    for (int k = 0; k < temp_length; k++) {
                        JSONObject j_json_reason = JsonBeanUtil.getJsonObjectAt(j_array_reason, k);
                        RefundReasonBean srb_temp = new RefundReasonBean();
                        srb_temp.id = JsonBeanUtil.getInt(j_json_reason, "id");
                        srb_temp.return_reason = JsonBeanUtil.getString(j_json_reason, "return_reason");
                        srb_temp.return_float = JsonBeanUtil.getString(j_json_reason, "return_float");
                        mm_temp.getReason_array().add(srb_temp);

                        // The first reason becomes the preselected type id, reason text and
                        // return_float. If reason_datas is empty, these keep the bean's defaults.
                        if (k == 0) {
                            mm_temp.setReason_type_id(srb_temp.id);
                            mm_temp.setReason_type(srb_temp.return_reason);
                            mm_temp.setReturn_float(srb_temp.return_float);
                        }
                    }

                    JSONArray j_array_param = JsonBeanUtil.getJsonArray(j_json, "return_product_data");
                    temp_length = j_array_param.length();
                    for (int k = 0; k < temp_length; k++) {
                        JSONObject j_json_param = JsonBeanUtil.getJsonObjectAt(j_array_param, k);
                        RefundParamBean srp_temp = new RefundParamBean();
                        JsonBeanUtil.populateFromJsonObject(j_json_param, srp_temp);
                        mm_temp.getParam_array().add(srp_temp);

                        // Chooses the default return parameter. The first one with count above 0
                        // is taken. A later one with count above 0 replaces it only if its
                        // ret_product_id equals this entry's product id. For example, with product
                        // P and entries (A, 2), (B, 0), (P, 1): A is taken, B is skipped, then P
                        // replaces A.
                        if (srp_temp.count > 0 && (mm_temp.getRefund_param() == null || srp_temp.ret_product_id.equals(mm_temp.getProduct_id()))) {
                            mm_temp.setRefund_param(srp_temp);
                        }
                    }

                    list.add(mm_temp);
                }
            }

            // Collections.sort is stable, so returnable and non-returnable entries each keep their
            // server order within their group.
            RefundReturnComparator rbc_comp = new RefundReturnComparator();
            if (list.size() > 0)
                Collections.sort(list, rbc_comp);

            msg.obj = list;
        }

        handler.sendMessage(msg);
    }

    /**
     * Fetches the shipped goods of an order as MallOrderDetailGoodsInfo and talks to the caller
     * only through the return value. It returns null when there is no reply, and an empty list
     * when the reply has an error or no datas. If something throws after the list is created, the
     * entries added before that point are returned.
     */
    public static ArrayList getMallLogisticsDetail(String order_num) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "mall_logistics_detail");
        i_params.putString("order_num", order_num);
        JSONObject json = null;
        ArrayList<MallOrderDetailGoodsInfo> list = null;

        try {
            json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (json != null) {

                int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
                // The list is created before the error check, so an error reply returns an empty
                // list, not null.
                list = new ArrayList<>();
                JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");
                if (nRet == 0 && j_array.length() > 0) {

                    for (int i = 0; i < j_array.length(); i++) {
                        // Elements are cast straight to JSONObject, so an element that is not an
                        // object throws and ends parsing there.
                        JSONObject j_temp = (JSONObject) j_array.get(i);
                        MallOrderDetailGoodsInfo temp = new MallOrderDetailGoodsInfo();
                        // isNull is true for a missing key as well as for JSON null. Each field
                        // therefore gets an explicit default instead of letting getString throw:
                        // "0" for ids and counts, empty text for strings.
                        temp.setGoods_id(j_temp.isNull("id") ? "0" : j_temp.getString("id"));
                        temp.setNum(j_temp.isNull("ship_count") ? "0" : j_temp.getString("ship_count"));
                        // data_id is stored as the code here, not as a data id.
                        temp.setCode(j_temp.isNull("data_id") ? "0" : j_temp.getString("data_id"));
                        temp.setGoods_name(j_temp.isNull("name") ? "" : j_temp.getString("name"));
                        temp.setPrice(j_temp.isNull("ship_price") ? "" : j_temp.getString("ship_price"));
                        temp.setBeans(j_temp.isNull("sale_beans") ? "0" : j_temp.getString("sale_beans"));
                        temp.setParam(j_temp.isNull("json_attr") ? "" : j_temp.getString("json_attr"));
                        temp.setPic(j_temp.isNull("product_ICO") ? "" : j_temp.getString("product_ICO"));
                        temp.setPost(j_temp.isNull("sale_post") ? "" : j_temp.getString("sale_post"));
                        temp.setUnit(j_temp.isNull("unit") ? "" : j_temp.getString("unit"));
                        // purpose and level are parsed to int after the null default, so a null
                        // field becomes 0.
                        temp.setBuy_way(FormatUtils.parseInt(j_temp.isNull("purpose") ? "0" : j_temp.getString("purpose")));
                        temp.setLh_use(FormatUtils.parseInt(j_temp.isNull("level") ? "0" : j_temp.getString("level")));

                        temp.project_id = JsonBeanUtil.getInt(j_temp, "project_id");
                        temp.sale_show_id = JsonBeanUtil.getInt(j_temp, "sale_show_id");
                        temp.order_source = JsonBeanUtil.getInt(j_temp, "order_source");

                        list.add(temp);
                    }
                }
            }
        } catch (JSONException e) {
            try {
                e.printStackTrace();
            } catch (Throwable e1) {
            }
        } catch (Throwable e) {
        }
        return list;
    }

    /**
     * Loads refund details and posts them the way getShelvesParamList does, with these
     * differences: the price comes from ship_price, gf_service_id is copied, the caller's type
     * becomes the order type, and each entry may carry its own reasons. order_num is sent as
     * data_id, d_id as service_id and ship_id as order_num.
     */
    public static void getMallRefundDetail(String order_num, String d_id, String ship_id, int type, int refund_type, Handler handler, int okWhat) {
        // Failure defaults: arg1 1 and arg2 1 with no obj; arg1 becomes the server error once a
        // reply arrives.
        Message msg = handler.obtainMessage(okWhat, 1, + 1);
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "get_mall_detail");
        i_params.putString("data_id", order_num);
        i_params.putString("service_id", d_id);
        i_params.putString("order_num", ship_id);
        // refund_type goes out as an int alongside the three identifiers.
        i_params.putInt("refund_type", refund_type);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // Created for every reply, so an error reply posts an empty list.
            ArrayList<RefundInfo> list = new ArrayList<>();
            JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");
            msg.arg1 = nRet;

            if (nRet == 0 && j_array.length() > 0) {
                // Order-level reasons, used only for entries that list no reasons of their own.
                JSONArray j_array_reason = JsonBeanUtil.getJsonArray(json, "d_reason_datas");

                for (int i = 0; i < j_array.length(); i++) {
                    JSONObject j_json = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    RefundInfo mm_temp = new RefundInfo();
                    mm_temp.setProduct_id(JsonBeanUtil.getStringOrDefault(j_json, "id", "0"));//商品ID
                    // As in getShelvesParamList, the return quantity starts at the full shipped
                    // count.
                    int order_num_tmp = FormatUtils.parseInt(JsonBeanUtil.getString(j_json, "ship_count"));
                    mm_temp.setNum(order_num_tmp);//数量
                    mm_temp.setChange_num(mm_temp.getNum());
                    mm_temp.setCode(JsonBeanUtil.getString(j_json, "service_code"));
                    mm_temp.setCar_id(JsonBeanUtil.getStringOrDefault(j_json, "data_id", "0"));
                    mm_temp.setProduct_name(JsonBeanUtil.getString(j_json, "name"));//标题
                    mm_temp.setProduct_price(JsonBeanUtil.getString(j_json, "ship_price"));
                    mm_temp.setUse_beans(JsonBeanUtil.getInt(j_json, "buy_beans"));
                    mm_temp.setProduct_attr(JsonBeanUtil.getString(j_json, "json_attr"));
                    mm_temp.setProduct_pic(JsonBeanUtil.getString(j_json, "product_ICO"));
                    mm_temp.setIf_return(JsonBeanUtil.getIntOrDefault(j_json, "if_return", 0));
                    mm_temp.setIf_apply(JsonBeanUtil.getInt(j_json, "is_return"));
                    mm_temp.setTotal_sales(JsonBeanUtil.getString(j_json, "pay_money"));
                    // gf_service_id is kept so that applyForOrderReturn can send it back with each
                    // return line.
                    mm_temp.gf_service_id = JsonBeanUtil.getString(j_json, "gf_service_id");

                    mm_temp.setProject_id(JsonBeanUtil.getInt(j_json, "project_id"));// 商圈信息
                    mm_temp.setOrder_type(String.valueOf(type));// 1137 1138
                    // An entry already applied for cannot be returned again and sorts after the
                    // returnable ones.
                    mm_temp.setIf_return(mm_temp.getIf_apply() > 0 ? 0 : mm_temp.getIf_return());

                    // 商品自身没有原因列表时使用订单级的原因列表
                    JSONArray jsonArray_tmp = JsonBeanUtil.getJsonArray(j_json, "reason_datas");
                    // An entry with its own reason_datas uses them. An entry with none uses
                    // d_reason_datas. If both are empty, nothing is added and no reason is
                    // preselected.
                    JSONArray j_array_item_reason = (jsonArray_tmp.length() == 0 && j_array_reason.length() > 0) ? j_array_reason : jsonArray_tmp;
                    int temp_length = j_array_item_reason.length();
                    for (int k = 0; k < temp_length; k++) {
                        JSONObject j_json_reason = JsonBeanUtil.getJsonObjectAt(j_array_item_reason, k);
                        RefundReasonBean srb_temp = new RefundReasonBean();
                        srb_temp.id = JsonBeanUtil.getInt(j_json_reason, "id");
                        srb_temp.return_reason = JsonBeanUtil.getString(j_json_reason, "return_reason");
                        srb_temp.return_float = JsonBeanUtil.getString(j_json_reason, "return_float");
                        mm_temp.getReason_array().add(srb_temp);

                        // The first reason in whichever list was chosen becomes the preselected
                        // reason.
                        if (k == 0) {
                            mm_temp.setReason_type_id(srb_temp.id);
                            mm_temp.setReason_type(srb_temp.return_reason);
                            mm_temp.setReturn_float(srb_temp.return_float);
                        }
                    }

                    JSONArray j_array_param = JsonBeanUtil.getJsonArray(j_json, "return_product_data");
                    temp_length = j_array_param.length();
                    for (int k = 0; k < temp_length; k++) {
                        JSONObject j_json_param = JsonBeanUtil.getJsonObjectAt(j_array_param, k);
                        RefundParamBean srp_temp = new RefundParamBean();
                        JsonBeanUtil.populateFromJsonObject(j_json_param, srp_temp);
                        mm_temp.getParam_array().add(srp_temp);

                        // Same rule as in getShelvesParamList: take the first parameter with count
                        // above 0, and replace it only with one whose ret_product_id matches the
                        // entry's product id.
                        if (srp_temp.count > 0 && (mm_temp.getRefund_param() == null || srp_temp.ret_product_id.equals(mm_temp.getProduct_id()))) {
                            mm_temp.setRefund_param(srp_temp);
                        }
                    }

                    list.add(mm_temp);
                }
            }

            // A stable sort that moves entries with if_return 0 behind all the others.
            RefundReturnComparator rbc_comp = new RefundReturnComparator();
            if (list.size() > 0)
                Collections.sort(list, rbc_comp);

            msg.obj = list;
        }

        handler.sendMessage(msg);
    }

    /**
     * Fetches return records, each with its goods, for the order number given as keyword. With no
     * reply it posts what 2 and returns null. If the reply yields no records, it posts what 1 with
     * the server msg and returns an empty list. Otherwise it returns the filled list and posts
     * nothing. Both what codes are fixed, not passed in.
     */
    public static ArrayList getReturnGoods(String keyword, Handler handler) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "get_return_goods");
        i_params.putString("order_num", keyword);
        String strMsg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime3);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        ArrayList<MallOrderAfterBackInfo> list_back = null;
        if (json != null) {
            list_back = new ArrayList<>();
            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            strMsg = JsonBeanUtil.getString(json, "msg");// 返回字符串
            JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");
            // Records are parsed only for error 0 with a non-empty datas array; any other reply
            // leaves the list empty.
            if (nRet == 0 && j_array != null && j_array.length() > 0) {
                j_array = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < j_array.length(); i++) {
                    JSONObject j_temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    MallOrderAfterBackInfo oai_temp = new MallOrderAfterBackInfo();
                    // populateFromJsonObject fills the record's own fields, then each goods_datas
                    // entry is added to the record's goods list.
                    JsonBeanUtil.populateFromJsonObject(j_temp, oai_temp);
                    JSONArray j_array_goods = JsonBeanUtil.getJsonArray(j_temp, "goods_datas");
                    int temp_length = j_array_goods.length();
                    for (int j = 0; j < temp_length; j++) {
                        JSONObject j_temp_goods = JsonBeanUtil.getJsonObjectAt(j_array_goods, j);
                        MallOrderAfterBackGoods oai_goods = new MallOrderAfterBackGoods();
                        JsonBeanUtil.populateFromJsonObject(j_temp_goods, oai_goods);
                        oai_temp.getGoods_datas().add(oai_goods);
                    }
                    list_back.add(oai_temp);
                }
            }
        }

        // The three outcomes are told apart by null, empty and non-empty, so callers must not
        // treat null and empty alike.
        if (list_back == null)
            handler.sendMessage(handler.obtainMessage(2));
        else if (list_back.size() == 0)
            handler.sendMessage(handler.obtainMessage(1, strMsg));
        return list_back;
    }

    /**
     * Sends back_product for the order with a return reason type under the current user. It posts
     * okWhat with arg1 set to the error (1 with no reply), arg2 set to 1, and obj set to a
     * localized refund-success text on error 0, otherwise the server msg or the timeout text.
     */
    public static void backProduct(String order_num, int type_id, Handler handler, int okWhat) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "back_product");
        i_params.putString("order_num", order_num);// 订单号
        i_params.putInt("return_type_id", type_id);// 类型ID
        i_params.putInt("gfid", AppState.userId);

        String mag = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime3);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        int nRet = 1;
        if (json != null) {
            nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            mag = JsonBeanUtil.getString(json, "msg");// 返回字符串;
            if (nRet == 0) {
                mag = DateTimeUtils.getCurrentContext().getString(R.string.order_refund_success);
            }
        }
        handler.sendMessage(handler.obtainMessage(okWhat, nRet, + 1, mag));
    }

    /**
     * Deletes one shopping cart entry through the Del_shopping_car mall URL; this request carries
     * no action field. It returns true only on error 0, posts no message, and reads the server msg
     * without using it.
     */
    public static boolean deleteCarItem(String car_id) // 删除购物车项
    {
        SecureRequestParams request = new SecureRequestParams();
        request.putString("car_id", car_id);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("Del_shopping_car"), request.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {

            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            JsonBeanUtil.getString(json, "msg");// 返回字符串

            if (nRet == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the user's delivery addresses and returns one of them: the first whose addr_level is
     * "0", or else the first one listed. It returns null with no reply, on an error, or when the
     * list is empty.
     */
    public static MallAddressInfo getMallAddress(int gfid) {
        SecureRequestParams request = new SecureRequestParams();
        request.putString("action", "get_mall_address");
        request.putInt("gfid", gfid);// UID

        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), request.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        MallAddressInfo ma_temp = null;
        if (json != null) {

            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);

            if (nRet == 0) {
                ArrayList<MallAddressInfo> list = new ArrayList<>();
                JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");

                for (int i = 0; i < j_array.length(); i++) {
                    JSONObject j_temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    MallAddressInfo mai_temp = new MallAddressInfo();
                    mai_temp.setAddr_id(JsonBeanUtil.getString(j_temp, "id"));
                    mai_temp.setConsignee(JsonBeanUtil.getString(j_temp, "consignee"));
                    // A missing region id becomes four zero parts joined by |, so later code
                    // always gets the four-part form.
                    mai_temp.setRegion_id(JsonBeanUtil.getStringOrDefault(j_temp, "region_id", "0|0|0|0"));
                    mai_temp.setRegion_name(JsonBeanUtil.getString(j_temp, "region_name"));
                    mai_temp.setAddress(JsonBeanUtil.getString(j_temp, "address"));
                    mai_temp.setAddress_xx(JsonBeanUtil.getString(j_temp, "address_xx"));
                    mai_temp.setPhone_mob(JsonBeanUtil.getString(j_temp, "phone_mob"));
                    mai_temp.setTolerant(JsonBeanUtil.getString(j_temp, "addr_level"));

                    // Stops at the first level-0 address, and anything after it is not parsed. For
                    // example, levels 1, 0, 0 return the second address; levels 2, 1 return the
                    // first.
                    if (mai_temp.getTolerant().equals("0")) {
                        ma_temp = mai_temp;
                        break;
                    }

                    list.add(mai_temp);
                }

                if (ma_temp == null && list.size() > 0)
                    ma_temp = list.get(0);
            }
        }
        return ma_temp;
    }

    /**
     * Loads mall categories of the given type as ClubProject entries, keeping each category's id,
     * name, tn_code and icon URL. It returns null with no reply and a list whenever a reply
     * arrives.
     */
    public static ArrayList getMallTypeList(int type, String searchKey) // 获取商圈类别
    {
        SecureRequestParams request = new SecureRequestParams();
        request.putString("action", "get_mall_type_list");
        request.putInt("type", type);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), request.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        ArrayList<ClubProject> list = null;
        if (json != null) {
            list = new ArrayList<>();
            String tn_url = JsonBeanUtil.getString(json, "dir");

            JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");

            for (int i = 0; i < j_array.length(); i++) {
                JSONObject j_json_temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                ClubProject cpi_temp = new ClubProject();
                cpi_temp.setId(JsonBeanUtil.getInt(j_json_temp, "id"));
                cpi_temp.setTitle(JsonBeanUtil.getString(j_json_temp, "sn_name"));
                cpi_temp.setTn_code(JsonBeanUtil.getString(j_json_temp, "tn_code"));
                String temp = JsonBeanUtil.getString(j_json_temp, "tn_image");
                // The sortLetters field carries the full icon path, which is dir plus tn_image.
                // For example, dir "img/" and tn_image "a.png" give "img/a.png".
                cpi_temp.setSortLetters(tn_url + temp);
                list.add(cpi_temp);
            }
        }
        return list;
    }

    /**
     * Fetches a page of the user's return records matching keyword. On error 0 it first posts
     * okWhat with arg1 set to total_count, then parses datas into MallOrderAfterBackInfo with
     * nested goods and returns them. It returns null with no reply and an empty list on a server
     * error, in which case nothing is posted.
     */
    public static ArrayList getReturnList(String keyword, int page, int pagesize, Handler handler, int okWhat) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "get_return_list");
        i_params.putInt("gfid", AppState.userId);
        i_params.putString("keyword", keyword);
        i_params.putInt("page", page);
        i_params.putInt("pageSize", pagesize);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        ArrayList<MallOrderAfterBackInfo> list_back = null;
        if (json != null) {
            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            int total_count = JsonBeanUtil.getInt(json, "total_count");
            list_back = new ArrayList<>();
            if (nRet == 0) {
                // The count is posted before parsing, so the handler may see the total before this
                // method has returned its list.
                Message msg = handler.obtainMessage(okWhat);
                msg.arg1 = total_count;
                handler.sendMessage(msg);
                JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < j_array.length(); i++) {
                    JSONObject j_temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    MallOrderAfterBackInfo oai_temp = new MallOrderAfterBackInfo();
                    JsonBeanUtil.populateFromJsonObject(j_temp, oai_temp);
                    JSONArray j_array_goods = JsonBeanUtil.getJsonArray(j_temp, "goods_datas");
                    int temp_length = j_array_goods.length();
                    for (int j = 0; j < temp_length; j++) {
                        JSONObject j_temp_goods = JsonBeanUtil.getJsonObjectAt(j_array_goods, j);
                        MallOrderAfterBackGoods oai_goods = new MallOrderAfterBackGoods();
                        JsonBeanUtil.populateFromJsonObject(j_temp_goods, oai_goods);
                        oai_temp.getGoods_datas().add(oai_goods);
                    }
                    list_back.add(oai_temp);
                }
            }
        }
        return list_back;
    }

    /**
     * Loads one order, with its goods and refund reasons, into a MallOrderDetailInfo. A reply with
     * a non-zero error still gives an object if it carries an order_num. Only an error reply
     * without order_num, or no reply at all, posts okWhat with a failure text and returns null. On
     * success nothing is posted.
     */
    public static MallOrderDetailInfo getOrderDetail(String order_num, Handler handler, int okWhat) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "get_order_detail");
        i_params.putInt("gfid", AppState.userId);
        i_params.putString("order_num", order_num);
        // obj starts as the link-failure text, which is what gets posted when no reply arrives.
        Message msg = handler.obtainMessage(okWhat, DateTimeUtils.getCurrentContext().getString(R.string.link_failure));
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        MallOrderDetailInfo temp = null;
        if (json != null) {
            // The order is kept despite a non-zero error if it still names an order number;
            // otherwise the server msg becomes the failure text.
            if (JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
                if (JsonBeanUtil.getString(json, "order_num").length() == 0) {
                    msg.obj = JsonBeanUtil.getString(json, "msg");

                } else
                    temp = new MallOrderDetailInfo();

            } else
                temp = new MallOrderDetailInfo();

            // The early return stops the final check from posting a second message for the same
            // failure.
            if (temp == null) {
                handler.sendMessage(msg);
                return null;
            }
            temp.setOrder_num(JsonBeanUtil.getString(json, "order_num"));
            temp.setTime(JsonBeanUtil.getString(json, "order_Date"));
            temp.setPayment_code(JsonBeanUtil.getString(json, "payment_code"));
            temp.setPay_supplier_type_name(JsonBeanUtil.getString(json, "pay_supplier_type_name"));
            temp.setPay_time(JsonBeanUtil.getString(json, "pay_time"));

            // order_state is read from is_pay and sign_state from desc_state, so the bean names
            // differ from the reply keys.
            temp.setOrder_type(FormatUtils.parseInt(JsonBeanUtil.getString(json, "order_type")));
            temp.setOrder_state(FormatUtils.parseInt(JsonBeanUtil.getString(json, "is_pay")));
            temp.order_state_name = JsonBeanUtil.getString(json, "order_state_name");
            temp.setIs_receipt(FormatUtils.parseInt(JsonBeanUtil.getString(json, "isReceipt")));
            temp.setReceipt_type(FormatUtils.parseInt(JsonBeanUtil.getString(json, "company_personer")));
            temp.setReceipt_name(JsonBeanUtil.getString(json, "receipt_head"));
            temp.setPost_state(FormatUtils.parseInt(JsonBeanUtil.getString(json, "post_state")));
            temp.setConsignee(JsonBeanUtil.getString(json, "receipt_rec_guy"));
            temp.setPhone_mob(JsonBeanUtil.getString(json, "receipt_rec_phone"));
            temp.setAddress(JsonBeanUtil.getString(json, "receipt_address"));
            temp.setServer_time(JsonBeanUtil.getString(json, "datetime"));
            // Money amounts go through formatDecimalString. The post fee is parsed as a double,
            // with 0.00 when it is missing.
            temp.setPay_total(FormatUtils.formatDecimalString(JsonBeanUtil.getString(json, "total_money")));        //总共付款金额
            temp.setGoods_pay_total(FormatUtils.formatDecimalString(JsonBeanUtil.getString(json, "ship_amount")));
            temp.setPost_fee(FormatUtils.parseDouble(JsonBeanUtil.getStringOrDefault(json, "sale_post", "0.00")));// 邮费
            temp.setPay_beans(FormatUtils.parseInt(JsonBeanUtil.getString(json, "sale_beans")));
            temp.setIf_return(JsonBeanUtil.getInt(json, "if_return"));
            temp.setSign_state(FormatUtils.parseInt(JsonBeanUtil.getString(json, "desc_state")));
            // pay_end_time is parsed as a long, with -1 passed as the fallback.
            temp.setPay_end_time(FormatUtils.parseLongOrDefault(JsonBeanUtil.getString(json, "pay_end_time"), -1));
            temp.setSign_str(JsonBeanUtil.getString(json, "desc"));
            temp.setSign_time(JsonBeanUtil.getString(json, "desc_date"));

            temp.setConfirmation_code(JsonBeanUtil.getString(json, "confirmation_code"));
            temp.setContact_phone(JsonBeanUtil.getString(json, "contact_phone"));
            temp.setLeave_a_message(JsonBeanUtil.getString(json, "leave_a_message"));
            // state_data is copied into the order's existing state_bean rather than into a new
            // object.
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(json, "state_data"), temp.state_bean);

            // Read from the order type just set, before the goods are added.
            int goods_types = temp.getShowOrder_type();
            JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");
            // The raw goods array is kept as text alongside the parsed goods list.
            temp.setGoods_str(j_array.toString());
            for (int i = 0; i < j_array.length(); i++) {
                JSONObject j_temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                MallOrderDetailGoodsInfo temp_details = new MallOrderDetailGoodsInfo();
                temp_details.setData_id(JsonBeanUtil.getString(j_temp, "data_id"));
                temp_details.setIs_return(JsonBeanUtil.getInt(j_temp, "is_return"));
                temp_details.setIf_return(JsonBeanUtil.getInt(j_temp, "if_return"));
                temp_details.setReturn_order_num(JsonBeanUtil.getString(j_temp, "return_order_num"));
                temp_details.setGoods_id(JsonBeanUtil.getString(j_temp, "product_id"));
                temp_details.setGoods_data_id(JsonBeanUtil.getString(j_temp, "product_data_id"));
                temp_details.setGoods_name(JsonBeanUtil.getString(j_temp, "name"));
                temp_details.setPic(JsonBeanUtil.getString(j_temp, "product_ico"));
                temp_details.setParam(JsonBeanUtil.getString(j_temp, "json_attr"));
                // Price and post fee default to 0.00, and counts default to 0.
                temp_details.setPrice(JsonBeanUtil.getStringOrDefault(j_temp, "ship_price", "0.00"));
                temp_details.setNum(JsonBeanUtil.getStringOrDefault(j_temp, "ship_count", "0"));
                temp_details.setReturn_num(JsonBeanUtil.getStringOrDefault(j_temp, "return_num", "0"));
                temp_details.setPost(JsonBeanUtil.getStringOrDefault(j_temp, "sale_post", "0.00"));
                temp_details.setBeans(JsonBeanUtil.getString(j_temp, "sale_beans"));
                temp_details.order_source = JsonBeanUtil.getInt(j_temp, "order_source");
                temp_details.sale_show_id = JsonBeanUtil.getInt(j_temp, "sale_show_id");        // 特惠商品组ID
                temp_details.project_id = JsonBeanUtil.getInt(j_temp, "project_id");

                temp.getGoods().add(temp_details);
            }

            // When the display order type is 0, the goods total read from the reply is replaced by
            // a formatted zero.
            if (goods_types == 0) {
                temp.setGoods_pay_total(FormatUtils.formatDecimal(0.00));
            }

            JSONArray j_array_reason = JsonBeanUtil.getJsonArray(json, "d_reason_datas");

            int temp_length = j_array_reason.length();
            for (int k = 0; k < temp_length; k++) {
                JSONObject j_json_reason = JsonBeanUtil.getJsonObjectAt(j_array_reason, k);
                RefundReasonBean srb_temp = new RefundReasonBean();
                srb_temp.id = JsonBeanUtil.getInt(j_json_reason, "id");
                srb_temp.return_reason = JsonBeanUtil.getString(j_json_reason, "return_reason");
                srb_temp.return_float = JsonBeanUtil.getString(j_json_reason, "return_float");
                temp.getReason_array().add(srb_temp);

                // The first order-level reason preselects the type id and text; return_float is
                // not copied at order level.
                if (k == 0) {
                    temp.setReason_type_id(srb_temp.id);
                    temp.setReason_type(srb_temp.return_reason);
                }
            }
        }

        // Reached only when there was no reply, because every reply path above either returned
        // early or built the object.
        if (temp == null)
            handler.sendMessage(msg);
        return temp;
    }

    /**
     * Builds the payment parameters and returns them as a sorted query string; no network call
     * happens here. The parameters are not signed with withCredentials; the key field is the only
     * derived value.
     */
    public static String applyForPay(String ordernum, int paytype, String fee, int bean) // 申请支付
    {
        RequestParams request = new SecureRequestParams();
        request.putString("action", "apply_for_pay");
        request.putString("ordernum", ordernum);
        request.putInt("paytype", paytype);
        request.putString("fee", fee);
        request.putInt("bean", bean);
        // The key is the MD5 of order number, action name and AppState.userId joined as text. For
        // example, "A1" with intE 7 hashes "A1apply_for_pay7".
        request.putString("key", Md5Util.md5(ordernum + "apply_for_pay" + AppState.userId));
        // user_ip is filled from ServantTypeApi.defaultServantTag for the current context.
        request.putString("user_ip", ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext()));
        return request.toSortedQuery();
    }

    /**
     * Loads one page of discounted resale products into the caller's MallSaleInfo and neither
     * posts nor returns anything. On a first load (pageFlag 0 and no slots yet) it also builds the
     * time slot list and picks the current slot. Products are stored under a date key, and page 1
     * clears that key's list before filling it.
     */
    public static void getProductListOnReshelves(int pageFlag, MallSaleInfo info, String key, String project_id, int sort, String date, int page, int pagesize)  // 特惠商品
    {
        SecureRequestParams request = new SecureRequestParams();
        request.putString("action", "get_product_list_on_reshelves");
        request.putInt("gfid", AppState.userId);
        // sort is sent as project_id, and the project_id argument is sent as type_id further down.
        request.putInt("project_id", sort);
        request.putInt("page", page);
        request.putInt("pageSize", pagesize);
        request.putInt("orderBy", 1);
        request.putInt("order_sort", 0);
        request.putInt("pre_sale", 0);
        request.putInt("in_stock", 0);
        request.putString("keyword", key);
        request.putString("type_id", project_id);
        // The date sent here is the caller's. The slot chosen below can change date afterwards,
        // and that only decides where the results are stored.
        request.putString("star_time", date);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), request.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);

            if (nRet == 0) {
                // Time slots are built only once, when the first page is requested and info holds
                // no slots yet.
                if (pageFlag == 0 && info.getSaled().size() == 0) {
                    HashMap<String, Integer> map = new HashMap<>();
                    JSONArray j_array = JsonBeanUtil.getJsonArray(json, "time_slots");
                    long time_end = -1;
                    for (int i = 0; i < j_array.length(); i++) {
                        JSONObject j_temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                        MallSaleBean msb_temp = new MallSaleBean();
                        JsonBeanUtil.populateFromJsonObject(j_temp, msb_temp);

                        String time = msb_temp.getStar_time();
                        String time_endS = msb_temp.getEnd_time();
                        // A slot is skipped when timeDifference of its end time is positive.
                        long time_temp_end = DateTimeUtils.timeDifference(time_endS, null);
                        if (time_temp_end > 0)
                            continue;
                        // Slots are merged by start time. The first slot with a given start is
                        // added and its index stored in map; later slots with the same start only
                        // push that slot's end time later.
                        if (map.get(time) == null) {
                            map.put(time, info.getSaled().size());
                            info.getSaled().add(msb_temp);

                            long time_temp = DateTimeUtils.timeDifference(time, null);
                            // Among newly added slots with a positive start difference, the one
                            // with the smallest difference is kept, and -1 means none has been
                            // chosen yet. For example, differences 50, 20, 30 pick the second
                            // slot. Its index becomes now_pos and now_sale, and its start time
                            // replaces date.
                            if (time_temp > 0 && (time_end > 0 && time_temp < time_end || time_end == -1)) {
                                info.setNow_pos(map.get(time));
                                info.setNow_sale(map.get(time));
                                date = time;
                                time_end = time_temp;
                            }
                        } else {
                            String temp = info.getSaled().get(map.get(time)).getEnd_time();
                            // When a duplicate start has a later end, that end is kept; otherwise
                            // the stored end is written back unchanged.
                            if (DateTimeUtils.isLaterThan(temp, time_endS))
                                time_endS = temp;

                            info.getSaled().get(map.get(time)).setEnd_time(time_endS);
                        }
                    }
                }

                // The total is recorded under the date key, which may be the slot chosen above
                // rather than the one requested.
                info.setNum_array(date, JsonBeanUtil.getInt(json, "total_count"));

                // Page 1 empties the existing list for this date; later pages append to it.
                if (info.getArray(date) != null && page == 1)
                    info.getArray(date).clear();
                // Creates the list the first time this date is seen.
                if (info.getArray(date) == null) {
                    ArrayList<Mall_hot_product> list = new ArrayList<>();
                    info.setArray(date, list);
                }

                JSONArray j_array = JsonBeanUtil.getJsonArray(json, "datas");

                for (int i = 0; i < j_array.length(); i++) {
                    JSONObject temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    Mall_hot_product hot = new Mall_hot_product();
                    hot.setId(JsonBeanUtil.getInt(temp, "id"));//商品ID
                    hot.setName(JsonBeanUtil.getString(temp, "name"));
                    hot.setHot_pic(JsonBeanUtil.getString(temp, "product_ico"));
                    hot.setMin_price(JsonBeanUtil.getStringOrDefault(temp, "min_price", "0.00"));
                    hot.setPre_price(JsonBeanUtil.getStringOrDefault(temp, "price", "0.00"));
                    hot.setRemind(JsonBeanUtil.getInt(temp, "is_remind"));
                    hot.setStar_time(JsonBeanUtil.getString(temp, "star_time"));
                    hot.setEnd_time(JsonBeanUtil.getString(temp, "end_time"));
                    hot.setSale_total(JsonBeanUtil.getInt(temp, "count"));
                    hot.setSaled(JsonBeanUtil.getString(temp, "sale_count"));
                    info.getArray(date).add(hot);
                }
            }
        }
    }

    // 获取特惠商品相似商品
    public static void getSameTypeProduct(String key, int typeID,
                                          int page, int pagesize, Handler handler, int okWhat) {
        // Loads products similar to the given one, page by page. When a reply arrives it first
        // posts what 7, arg1 3, arg2 total_count. It then posts okWhat with arg1 set to the page:
        // on error 0 arg2 is 0 and obj is the list; otherwise arg2 stays 1 and obj is null.
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "getSameTypeProduct");
        i_params.putString("product_id", key);
        i_params.putInt("project_id", typeID);
        i_params.putInt("page", page);
        i_params.putInt("pageSize", pagesize);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // arg1 carries the requested page, and arg2 starts at 1 and becomes 0 only on success.
        Message msg = handler.obtainMessage(okWhat, page, + 1);
        ArrayList<ItemNews> list = new ArrayList<>();
        if (json != null) {
            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            JsonBeanUtil.getString(json, "msg");

            // The fixed what 7 and arg1 3 carry the total count and are posted even when error is
            // not 0.
            handler.sendMessage(handler.obtainMessage(7, 3, JsonBeanUtil.getInt(json, "total_count")));

            if (nRet == 0) {
                JSONArray j_array = null;
                TextHelper.encodeBase64Bytes(json.toString().getBytes());
                // A null or missing datas field is replaced by an empty array, so the loop simply
                // runs zero times.
                j_array = json.isNull("datas") ? new JSONArray() : JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < j_array.length(); i++) {
                    JSONObject temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    ItemNews hot_product = new ItemNews();
                    hot_product.setId(JsonBeanUtil.getString(temp, "id"));
                    hot_product.setName(JsonBeanUtil.getString(temp, "name"));
                    hot_product.setProduct_adviertisemen(JsonBeanUtil.getString(temp, "product_ICO"));
                    // A missing minimum price becomes 0.00.
                    hot_product.setSale_price(JsonBeanUtil.getStringOrDefault(temp, "min_price", "0.00"));
                    hot_product.setSaled(JsonBeanUtil.getString(temp, "sale_count"));
                    hot_product.setPraise(JsonBeanUtil.getString(temp, "achi_h_ratio"));
                    hot_product.setLevel(JsonBeanUtil.getInt(temp, "level"));
                    hot_product.setLevel_price(JsonBeanUtil.getString(temp, "shopping_price"));
                    hot_product.setLevel_bean(JsonBeanUtil.getString(temp, "shopping_beans"));
                    hot_product.setLevel_name(JsonBeanUtil.getString(temp, "level_name"));
                    list.add(hot_product);
                }

                msg.arg2 = 0;
                msg.obj = list;

            }

        }
        handler.sendMessage(msg);
    }

    /**
     * Uploads the pictures of every selected RefundInfo, then sends apply_for_order_return with a
     * Base64 JSON array of return lines, the order number, the total fee and the refund type. It
     * posts okWhat with arg1 set to 10 on success and 1 otherwise, and obj set to the server msg.
     * Type 0 sets each line's change_type to 1138, and any other type sets it to 1137.
     */
    public static void applyForOrderReturn(ArrayList<RefundInfo> list, String order_num, int type, String fee, Handler handler, int okWhat) {
        // Failure defaults: arg1 1, arg2 1, no obj; this is what is posted when nothing is
        // selected or an upload fails.
        Message msg = handler.obtainMessage(okWhat, 1, + 1);
        JSONArray j_array = null;
        try {
            j_array = new JSONArray();

            for (int i = 0; i < list.size(); i++) {
                RefundInfo mci_temp = list.get(i);

                if (mci_temp.isSelect()) {
                    // Same upload rule as uploadShelfParam: paths are replaced by URLs in place,
                    // and the first failed upload posts the failure message and returns at once.
                    for (int j = 0; j < mci_temp.getRefund_pics().size(); j++) {        //图片上传
                        String rd_splash = FileUploadHelper.uploadFile(mci_temp.getRefund_pics().get(j), "79", "252");
                        if (rd_splash == null || rd_splash.length() == 0) {
                            //图片无效
                            handler.sendMessage(msg);
                            return;
                        } else {            //图片有效，上传成功，下一张
                            mci_temp.getRefund_pics().set(j, rd_splash);
                        }
                    }

                    JSONObject j_json = new JSONObject();
                    // The entry's car id is sent as Return_no.
                    j_json.put("Return_no", mci_temp.getCar_id());
                    j_json.put("return_type_id", mci_temp.getReason_type_id());
                    j_json.put("return_content", mci_temp.getReason_detail());
                    j_json.put("return_pic", TextHelper.joinList(mci_temp.getRefund_pics(), ","));
                    // The return quantity is sent as text; the beans count is sent as a number.
                    j_json.put("return_num", mci_temp.getChange_num() + "");
                    // return_money is the entry's own refund price, separate from the fee sent for
                    // the whole request.
                    j_json.put("return_money", mci_temp.getRback_price());// 退款金额
                    j_json.put("return_beans", mci_temp.getUse_beans());
                    j_json.put("product_pic", mci_temp.getProduct_pic());
                    j_json.put("change_type", type == 0 ? 1138 : 1137);
                    j_json.put("gf_service_id", mci_temp.gf_service_id);
                    // ret_product_id is added only when a return parameter was chosen, for example
                    // by the selection in getMallRefundDetail.
                    if (mci_temp.getRefund_param() != null) {
                        j_json.put("ret_product_id", mci_temp.getRefund_param().ret_product_id);
                    }

                    j_array.put(j_json);
                }
            }

            // With no selected entries the request is skipped and the failure message is posted.
            if (j_array.length() > 0) {
                String temp = TextHelper.encodeBase64Bytes(j_array.toString().getBytes());

                SecureRequestParams i_params = new SecureRequestParams();
                i_params.putString("action", "apply_for_order_return");
                i_params.putInt("gfid", AppState.userId);
                i_params.putString("order_num", order_num);
                i_params.putString("return_json", temp);
                i_params.putString("return_fee", fee);
                i_params.putInt("refund_type", type);

                // Sent to the order-info URL, like getPostFee and deleteOrder.
                JSONObject json = ApiRequester.requestJson(ApiUrls.getOrderInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

                if (json != null) {

                    msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
                    // Error 0 becomes 10 and anything else becomes 1, matching uploadShelfParam.
                    msg.arg1 = msg.arg1 == 0 ? 10 : 1;
                    msg.obj = JsonBeanUtil.getString(json, "msg");// 返回字符串;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.sendMessage(msg);
    }

    /**
     * Turns grouped cart entries into Base64 text of a JSON array of car_id and buy_count pairs;
     * list must hold MallCarInfo.MallCarClub objects. Type 0 with hasOwn drops clubs and goods
     * marked delete. Type 1 with hasOwn drops selected clubs and goods. Type 1 without hasOwn
     * keeps only selected goods. Every other combination keeps everything.
     */
    public static String buildCarJson(ArrayList list, int type, boolean hasOwn)        // 拼接购物车JSON
    {
        JSONArray j_array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            ArrayList<MallCarInfo.MallCarBean> ma_array = ((MallCarInfo.MallCarClub) list.get(i)).goods;
            // A whole club is skipped before its goods are looked at, so its goods are dropped
            // whatever their own flags are.
            if (type == 0 && hasOwn && ((MallCarInfo.MallCarClub) list.get(i)).delete)
                continue;
            if (type == 1 && hasOwn && ((MallCarInfo.MallCarClub) list.get(i)).select)
                continue;
            for (int j = 0; j < ma_array.size(); j++) {
                MallCarInfo.MallCarBean mcb = ma_array.get(j);
                if (type == 0 && hasOwn && mcb.delete)
                    continue;
                if (type == 1 && hasOwn && mcb.sel)
                    continue;
                // For example, under type 1, a club with goods marked sel true and false keeps the
                // second good when hasOwn is true and the first when hasOwn is false.
                if (type == 1 && !hasOwn && !mcb.sel)
                    continue;
                JSONObject j_json = new JSONObject();
                JsonBeanUtil.putString(j_json, "car_id", mcb.car_id);
                JsonBeanUtil.putString(j_json, "buy_count", String.valueOf(mcb.num));
                j_array.put(j_json);
            }
        }
        return TextHelper.encodeBase64String(j_array.toString());
    }

    /**
     * Runs a product search from the filters held in search, rebuilds search's filter list from
     * the reply, and appends the results to search's list. Filters with negative ids are fixed
     * ones (-1 price, -2 type, -3 project, -4 brand, -5 area), each sent under its own key.
     * Non-negative ids are dynamic attributes gathered into mall_attr_json. It posts okWhat with
     * arg1 set to the page, arg2 set to the error (1 with no reply), and obj set to this page's
     * items on success.
     */
    public static void searchProduct(String sale_show, MallSearchInfo search, int search_type
            , int page, int pagesize, Handler handler, int okWhat) {
        // arg1 holds the page, and it is checked for 1 later to decide whether search's list is
        // cleared.
        Message msg = handler.obtainMessage(okWhat, page, + 1);

        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "search_product");
        i_params.putInt("gfid", AppState.userId);
        i_params.putString("sale_show", sale_show);
        i_params.putInt("search_type", search_type);// 搜索类型
        i_params.putString("key", search.getKey());// 搜索关键字
        i_params.putInt("price_area", search.getPrice_area());// 价格区间
        i_params.putInt("type_id", search.getType_id());// 商品分类
        i_params.putInt("project_id", search.getProject_id());
        i_params.putInt("brand_id", search.getBrand_id());// 品牌ID
        JSONArray j_array = new JSONArray();
        // The filters are read before the request and then rebuilt from the reply, so the
        // selections made here survive into the new filter list.
        int tempSize = search.getMall_attr().size();

        for (int i = 0; i < tempSize; i++) {
            int type_id = search.getMall_attr().get(i).getId();
            String sel = search.getMall_attr().get(i).string_id;
            if (type_id < 0) {
                // Every fixed filter is also sent under its own type key with its selected string
                // id, on top of the handling below.
                i_params.putString(search.getMall_attr().get(i).getType_key(), sel);

                switch (type_id) {
                    case -2:
                        search.setType_id(FormatUtils.parseInt(sel));
                        break;
                    case -3:
                        search.setProject_id(FormatUtils.parseInt(sel));
                        break;
                    case -4:
                        search.setBrand_id(FormatUtils.parseInt(sel));
                        break;
                    case -5:
                        search.region = search.getMall_attr().get(i).getTitle();
                        search.region_str = search.getMall_attr().get(i).getImg();
                        // The region title is split on the localized separator. The first part is
                        // sent as the province and the second, if there is one, as the city. A
                        // title with one part sends only the province.
                        ArrayList<String> area = TextHelper.splitToList(search.region, DateTimeUtils.getCurrentContext().getString(R.string.split_separate), true);
                        if (area.size() > 0)
                            i_params.putString("area_province", area.get(0));
                        if (area.size() > 1)
                            i_params.putString("area_city", area.get(1));
                        break;

                    case -1:
                        int price_min = search.getMall_attr().get(i).getMin();
                        int price_max = search.getMall_attr().get(i).getMax();
                        // A negative min or max means no bound and is not sent, but it is still
                        // stored in search so the rebuilt price filter shows it.
                        if (price_min >= 0)
                            i_params.putInt("min_price", price_min);// 最低价格
                        if (price_max >= 0)
                            i_params.putInt("max_price", price_max);// 最高价格
                        search.setMin_price(price_min);
                        search.setMax_price(price_max);
                        search.setPrice_area(FormatUtils.parseInt(sel));
                        break;
                }
            } else {
                // Attribute selections are stored in search even when empty, so the rebuilt
                // filters can select them again; only non-empty ones are sent.
                search.setSel_array(type_id, search.getMall_attr().get(i).string_id);
                if (!search.getMall_attr().get(i).string_id.equals("")) {
                    JSONObject j_json = new JSONObject();
                    try {
                        j_json.put("attr_id", type_id);
                        j_json.put("attr_value", search.getMall_attr().get(i).string_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    j_array.put(j_json);
                }
            }

        }

        // When no attribute is set, an empty string is stored instead of an empty array.
        search.setMall_attr_json(j_array.length() > 0 ? j_array.toString() : "");

        i_params.putString("type_key", search.getType_key());// 筛选类别ID

        i_params.putString("mall_attr_json", search.getMall_attr_json());// 动态参数
        i_params.putInt("in_stock", search.getIn_stock());
        i_params.putString("lable_id", search.getLable_id());// 标签id
        i_params.putInt("page", page);
        i_params.putInt("pageSize", pagesize);

        ArrayList<ItemNews> list = new ArrayList<>();

        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            // Here arg2, not arg1, carries the error code, because arg1 already holds the page.
            msg.arg2 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            JsonBeanUtil.getString(json, "msg");
            if (msg.arg2 == 0) {
                search.setTotal(FormatUtils.parseInt(JsonBeanUtil.getString(json, "totalCount")));
                // Only on success, the filter list is cleared and rebuilt from the reply in a
                // fixed order: price, type, project, brand, area, then the dynamic attributes.
                search.getMall_attr().clear();

                ArrayList<BaseTypeInforBean> filter = search.getMall_attr();
                BaseTypeInforBean price_filter = new BaseTypeInforBean();
                price_filter.setState(24);
                price_filter.setId(-1);
                price_filter.setType_key("price_area");
                price_filter.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_price_title));
                price_filter.setOptional(0);// 可选0
                price_filter.setMin(search.getMin_price());
                price_filter.setMax(search.getMax_price());

                JSONArray j_array_temp = null;
                JSONObject j_json_sub_temp = null;
                j_array_temp = JsonBeanUtil.getJsonArray(json, "price_range_datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    j_json_sub_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, i);
                    BaseTypeBean price_type = new BaseTypeBean();
                    price_type.setId(JsonBeanUtil.getInt(j_json_sub_temp, "id"));
                    price_type.setTitle(JsonBeanUtil.getString(j_json_sub_temp, "name"));
                    price_filter.getType_list().add(price_type);
                    // An entry is selected when its id equals the current price area, or, while
                    // nothing is selected yet, when it is the first entry; && binds tighter than
                    // ||. For example, ids 5 and 7 with area 7 select index 0 and then index 1.
                    // The string id is always set to the saved price area, even when the
                    // first-entry fallback is used.
                    if (price_type.getId() == search.getPrice_area() || price_filter.getType_sel() == -1 && i == 0) {
                        price_filter.setType_sel(i);
                        price_filter.setString_id(String.valueOf(search.getPrice_area()));
                        price_filter.setTitle(price_type.getTitle());
                    }
                }
                filter.add(price_filter);

                BaseTypeInforBean type_filter = new BaseTypeInforBean();
                type_filter.setState(25);
                type_filter.setId(-2);
                type_filter.setType_key("type_id");
                type_filter.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_type_title));
                type_filter.setOptional(1);

                j_array_temp = JsonBeanUtil.getJsonArray(json, "product_type_datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    j_json_sub_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, i);
                    BaseTypeBean type = new BaseTypeBean();
                    type.setId(JsonBeanUtil.getInt(j_json_sub_temp, "id"));
                    type.setTitle(JsonBeanUtil.getString(j_json_sub_temp, "sn_name"));
                    type.setString_id(JsonBeanUtil.getString(j_json_sub_temp, "tn_code"));
                    type_filter.getType_list().add(type);
                    // Type, brand and dynamic-attribute filters select an option only on an exact
                    // match and stay unselected otherwise.
                    if (type.getId() == search.getType_id()) {
                        type_filter.setType_sel(i);
                        type_filter.setString_id(String.valueOf(search.getType_id()));
                        type_filter.setTitle(type.getTitle());
                    }
                }
                filter.add(type_filter);

                // The project filter comes ready-made from ProjectDb with id -3.
                filter.add(ProjectDb.getProjectFilter(search.getProject_id(), "project_id", -3));

                BaseTypeInforBean brand_filter = new BaseTypeInforBean();
                brand_filter.setState(25);
                brand_filter.setId(-4);
                brand_filter.setType_key("brand_id");
                brand_filter.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_brand_title));
                brand_filter.setOptional(0);// 可选0
                brand_filter.setType_sel(-1);
                brand_filter.setString_id("");
                brand_filter.setTitle("");
                j_array_temp = JsonBeanUtil.getJsonArray(json, "brand_datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    j_json_sub_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, i);
                    BaseTypeBean brand = new BaseTypeBean();
                    brand.setId(JsonBeanUtil.getInt(j_json_sub_temp, "id"));
                    brand.setTitle(JsonBeanUtil.getString(j_json_sub_temp, "name"));
                    brand_filter.getType_list().add(brand);
                    if (brand.getId() == search.getBrand_id()) {
                        brand_filter.setType_sel(i);
                        brand_filter.setString_id(String.valueOf(search.getBrand_id()));
                        brand_filter.setTitle(brand.getTitle());
                    }
                }

                filter.add(brand_filter);

                BaseTypeInforBean area_filter = new BaseTypeInforBean();
                area_filter.setState(26);
                area_filter.setId(-5);
                area_filter.setType_key("area");
                area_filter.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_area_title));
                area_filter.setOptional(0);// 可选0
                area_filter.setType_sel(-1);
                area_filter.setString_id("");
                // The area filter has no option list; it carries back the region title and string
                // saved when the query was built.
                area_filter.setTitle(search.region);
                area_filter.setImg(search.region_str);
                filter.add(area_filter);

                j_array_temp = JsonBeanUtil.getJsonArray(json, "mall_attr");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    j_json_sub_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, i);
                    BaseTypeInforBean type_mall = new BaseTypeInforBean();
                    type_mall.setState(25);
                    type_mall.setId(JsonBeanUtil.getInt(j_json_sub_temp, "attr_id"));
                    type_mall.setType_title(JsonBeanUtil.getString(j_json_sub_temp, "attr_name"));
                    type_mall.setOptional(1);// 可选1

                    JSONArray j_array_sub_temp = JsonBeanUtil.getJsonArray(j_json_sub_temp, "attr_values");

                    for (int k = 0; k < j_array_sub_temp.length(); k++) {

                        String temp = JsonBeanUtil.getStringAt(j_array_sub_temp, k);
                        BaseTypeBean bean = new BaseTypeBean();
                        // Dynamic attribute options use their position as id and match the saved
                        // selection by title text.
                        bean.setId(k);
                        bean.setTitle(temp);
                        type_mall.getType_list().add(bean);
                        if (bean.getTitle().equals(search.getSel_array(type_mall.getId()))) {
                            type_mall.setType_sel(k);
                            type_mall.setString_id(bean.getTitle());
                            type_mall.setTitle(bean.getTitle());
                        }
                    }
                    filter.add(type_mall);
                }

                // type_datas is replaced completely on each successful search.
                search.getType_datas().clear();
                j_array_temp = JsonBeanUtil.getJsonArray(json, "type_datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    String temp = JsonBeanUtil.getStringAt(j_array_temp, i);
                    search.getType_datas().add(temp);
                }

                j_array_temp = JsonBeanUtil.getJsonArray(json, "datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    j_json_sub_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, i);
                    ItemNews hot_product = new ItemNews();
                    hot_product.setId(JsonBeanUtil.getString(j_json_sub_temp, "id"));
                    hot_product.setProduct_adviertisemen(JsonBeanUtil.getString(j_json_sub_temp, "product_ICO"));
                    // Unlike getSameTypeProduct, sale_price is read here with no 0.00 default.
                    hot_product.setSale_price(JsonBeanUtil.getString(j_json_sub_temp, "sale_price"));
                    hot_product.setName(JsonBeanUtil.getString(j_json_sub_temp, "name"));
                    hot_product.setSaled(JsonBeanUtil.getString(j_json_sub_temp, "sale_count"));
                    hot_product.setPraise(JsonBeanUtil.getString(j_json_sub_temp, "achi_h_ratio"));
                    hot_product.setLevel(JsonBeanUtil.getInt(j_json_sub_temp, "level"));
                    hot_product.setLevel_price(JsonBeanUtil.getString(j_json_sub_temp, "shopping_price"));
                    hot_product.setLevel_bean(JsonBeanUtil.getString(j_json_sub_temp, "shopping_beans"));
                    hot_product.setLevel_name(JsonBeanUtil.getString(j_json_sub_temp, "level_name"));
                    list.add(hot_product);
                }
                msg.obj = list;
                // Page 1 replaces the stored results; later pages add to them.
                if (msg.arg1 == 1) {
                    search.getList().clear();
                }
                search.getList().addAll(list);
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * A search for MallVIPSearchInfo. It sends the filters held in search_temp, rebuilds the
     * price, type, project and brand filters on success, and returns the parsed
     * VipDragonDetailBean list. Every filter is sent under its type key, the type id is text
     * matched against tn_code, and there is no area or dynamic-attribute filter. Whenever a reply
     * arrives it posts what 0 with arg1 set to totalCount; it returns null with no reply or on an
     * error.
     */
    public static ArrayList searchShelvesProduct(MallVIPSearchInfo search_temp, String key, int page, int pageSize, Handler handler) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "search_shelves_product");
        i_params.putInt("gfid", AppState.userId);
        i_params.putString("key", search_temp.getKey());

        // The key argument goes out as search_type, and the search text comes from search_temp.
        i_params.putString("search_type", key);
        i_params.putInt("project_id", search_temp.getProject_id());
        i_params.putString("type_id", search_temp.getType_id());
        i_params.putInt("aviliable", search_temp.getIn_stock());
        i_params.putString("type_key", search_temp.getType_key());

        i_params.putInt("page", page);
        i_params.putInt("pageSize", pageSize);

        int tempSize = search_temp.getMall_attr().size();

        for (int i = 0; i < tempSize; i++) {
            int type_id = search_temp.getMall_attr().get(i).getId();
            String sel = search_temp.getMall_attr().get(i).string_id;
            // Unlike searchProduct, every filter is sent under its type key, including ones with
            // non-negative ids.
            i_params.putString(search_temp.getMall_attr().get(i).getType_key(), sel);
            switch (type_id) {
                case -2:
                    search_temp.setType_id(sel);
                    break;
                case -3:
                    search_temp.setProject_id(FormatUtils.parseInt(sel));
                    break;
                case -4:
                    search_temp.setBrand_id(FormatUtils.parseInt(sel));
                    break;
                case -1:
                    int price_min = search_temp.getMall_attr().get(i).getMin();
                    int price_max = search_temp.getMall_attr().get(i).getMax();
                    if (price_min >= 0)
                        i_params.putInt("min_price", price_min);// 最低价格
                    if (price_max >= 0)
                        i_params.putInt("max_price", price_max);// 最高价格
                    search_temp.setMin_price(price_min);
                    search_temp.setMax_price(price_max);
                    search_temp.setPrice_area(FormatUtils.parseInt(sel));
                    break;
            }
        }

        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        ArrayList<VipDragonDetailBean> list = null;
        if (json != null) {

            String msg = JsonBeanUtil.getString(json, "msg");
            int total_count = JsonBeanUtil.getInt(json, "totalCount");
            int nRet = JsonBeanUtil.getIntOrDefault(json, "error", 1);// 返回0成功
            Message message = handler.obtainMessage();
            if (nRet == 0) {
                search_temp.setTotal(total_count);
                search_temp.getMall_attr().clear();

                ArrayList<BaseTypeInforBean> filter = search_temp.getMall_attr();
                BaseTypeInforBean price_filter = new BaseTypeInforBean();
                price_filter.setState(24);
                price_filter.setId(-1);
                price_filter.setType_key("price_area");
                price_filter.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_price_title));
                price_filter.setOptional(0);// 可选0
                price_filter.setMin(search_temp.getMin_price());
                price_filter.setMax(search_temp.getMax_price());

                JSONArray j_array_temp = null;
                JSONObject j_json_sub_temp = null;
                j_array_temp = JsonBeanUtil.getJsonArray(json, "price_range_datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    j_json_sub_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, i);
                    BaseTypeBean price_type = new BaseTypeBean();
                    price_type.setId(JsonBeanUtil.getInt(j_json_sub_temp, "id"));
                    price_type.setTitle(JsonBeanUtil.getString(j_json_sub_temp, "name"));
                    price_filter.getType_list().add(price_type);
                    if (price_type.getId() == search_temp.getPrice_area() || price_filter.getType_sel() == -1 && i == 0) {
                        price_filter.setType_sel(i);
                        price_filter.setString_id(String.valueOf(search_temp.getPrice_area()));
                        price_filter.setTitle(price_type.getTitle());
                    }
                }
                filter.add(price_filter);

                BaseTypeInforBean type_filter = new BaseTypeInforBean();
                type_filter.setState(25);
                type_filter.setId(-2);
                type_filter.setType_key("type_id");
                type_filter.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_type_title));
                type_filter.setOptional(1);

                j_array_temp = JsonBeanUtil.getJsonArray(json, "product_type_datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    j_json_sub_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, i);
                    BaseTypeBean type = new BaseTypeBean();
                    type.setId(JsonBeanUtil.getInt(j_json_sub_temp, "id"));
                    type.setTitle(JsonBeanUtil.getString(j_json_sub_temp, "sn_name"));
                    type.setString_id(JsonBeanUtil.getString(j_json_sub_temp, "tn_code"));
                    type_filter.getType_list().add(type);
                    // Type matching compares tn_code text with the saved type id, not numeric ids.
                    if (type.getString_id().equals(search_temp.getType_id())) {
                        type_filter.setType_sel(i);
                        type_filter.setString_id(search_temp.getType_id());
                        type_filter.setTitle(type.getTitle());
                    }
                }
                filter.add(type_filter);

                // Here the project filter comes from AppState.realNameInfo rather than ProjectDb.
                filter.add(AppState.realNameInfo.getProjectBean(search_temp.getProject_id(), "project_id", -3));
                BaseTypeInforBean brand_filter = new BaseTypeInforBean();
                brand_filter.setState(25);
                brand_filter.setId(-4);
                brand_filter.setType_key("brand_id");
                brand_filter.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_brand_title));
                brand_filter.setOptional(0);// 可选0
                brand_filter.setType_sel(-1);
                brand_filter.setString_id("");
                brand_filter.setTitle("");
                j_array_temp = JsonBeanUtil.getJsonArray(json, "brand_datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    j_json_sub_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, i);
                    BaseTypeBean brand = new BaseTypeBean();
                    brand.setId(JsonBeanUtil.getInt(j_json_sub_temp, "id"));
                    brand.setTitle(JsonBeanUtil.getString(j_json_sub_temp, "name"));
                    brand_filter.getType_list().add(brand);
                    if (brand.getId() == search_temp.getBrand_id()) {
                        brand_filter.setType_sel(i);
                        brand_filter.setString_id(String.valueOf(search_temp.getBrand_id()));
                        brand_filter.setTitle(brand.getTitle());
                    }
                }

                filter.add(brand_filter);

                search_temp.getType_datas().clear();
                j_array_temp = JsonBeanUtil.getJsonArray(json, "type_datas");

                for (int i = 0; i < j_array_temp.length(); i++) {
                    String temp = JsonBeanUtil.getStringAt(j_array_temp, i);
                    search_temp.getType_datas().add(temp);
                }

                j_array_temp = JsonBeanUtil.getJsonArray(json, "datas");
                // The list is created only on success, which is why error replies return null.
                list = new ArrayList<>();
                for (int j = 0; j < j_array_temp.length(); j++) {
                    JSONObject info_temp = JsonBeanUtil.getJsonObjectAt(j_array_temp, j);

                    VipDragonDetailBean item = new VipDragonDetailBean();
                    item.setId(JsonBeanUtil.getString(info_temp, "id"));
                    item.setMax_profit(JsonBeanUtil.getString(info_temp, "max_profit"));
                    item.setMin_profit(JsonBeanUtil.getString(info_temp, "min_profit"));
                    item.setName(JsonBeanUtil.getString(info_temp, "name"));
                    item.setPic(JsonBeanUtil.getString(info_temp, "pic"));
                    item.setSale_bean(JsonBeanUtil.getString(info_temp, "sale_bean"));
                    item.setSale_count(JsonBeanUtil.getString(info_temp, "sale_count"));
                    item.setSale_price(JsonBeanUtil.getString(info_temp, "sale_price"));
                    item.setTotal_count(JsonBeanUtil.getString(info_temp, "total_count"));
                    list.add(item);
                }
            }
            // what 0 is fixed and posted whether or not error was 0.
            message.what = 0;
            message.arg1 = total_count;
            handler.sendMessage(message);
        }
        return list;
    }

    /**
     * Loads one resale product: its buy types, main fields, scrolling pictures, attributes, and
     * per-spec prices keyed by buy type. Any reply posts an empty what 0, and no reply posts what
     * 1 with an empty string. The bean is returned only on error 0; otherwise the result is null.
     */
    public static SydeNexBean getShelvesProductDetail(String key, int type, Handler handler) {
        SecureRequestParams i_params = new SecureRequestParams();
        i_params.putString("action", "shelves_product_detail");
        i_params.putInt("gfid", AppState.userId);
        i_params.putString("product_id", key);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), i_params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        SydeNexBean item = null;
        if (json != null) {
            String res = JsonBeanUtil.getString(json, "msg");
            int result = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (result == 0) {
                item = new SydeNexBean();
                // Buy types are read first because the price lookup for each spec below goes
                // through their ids.
                JSONArray j_array = JsonBeanUtil.getJsonArray(json, "buy_type");

                int nDataSize = j_array.length();
                for (int j = 0; j < nDataSize; j++) {
                    JSONObject info_temp = JsonBeanUtil.getJsonObjectAt(j_array, j);

                    MallTypeInfo typeinfo = new MallTypeInfo();
                    typeinfo.setId(JsonBeanUtil.getString(info_temp, "id"));
                    typeinfo.setName(JsonBeanUtil.getString(info_temp, "name"));

                    item.getBuy_array().add(typeinfo);
                }

                JSONObject j_json = JsonBeanUtil.getJsonObject(json, "datas");
                item.setId(JsonBeanUtil.getString(j_json, "id"));
                item.setSale_beans(JsonBeanUtil.getString(j_json, "sale_beans"));
                item.setName(JsonBeanUtil.getString(j_json, "name"));
                item.setCode(JsonBeanUtil.getString(j_json, "code"));
                // product_scroll is a comma list. split keeps empty parts in the middle but drops
                // trailing ones, so "a,,b," gives a, an empty string, and b.
                String[] pic = JsonBeanUtil.getString(j_json, "product_scroll").split(",");
                ArrayList<String> pics = new ArrayList<>();

                for (int i = 0; i < pic.length; i++) {
                    pics.add(pic[i]);
                }

                item.setProduct_scroll(pics);
                item.setProject_id(JsonBeanUtil.getString(j_json, "project_id"));
                item.setProject_name(JsonBeanUtil.getString(j_json, "project_name"));
                item.setChat_id(JsonBeanUtil.getString(j_json, "chat_id"));
                item.setClub_id(JsonBeanUtil.getString(j_json, "club_id"));
                item.setClub_name(JsonBeanUtil.getString(j_json, "club_name"));
                item.setProduct_ICO(JsonBeanUtil.getString(j_json, "product_ICO"));
                item.setDescription(JsonBeanUtil.getString(j_json, "description"));
                item.setIs_favorites(JsonBeanUtil.getInt(j_json, "is_favorites"));
                item.setCollect_num(JsonBeanUtil.getInt(j_json, "collect_num"));
                item.setSupplier(JsonBeanUtil.getString(j_json, "supplier"));
                item.setUnit(JsonBeanUtil.getString(j_json, "unit"));
                item.setMin_profit(JsonBeanUtil.getString(j_json, "min_profit"));
                item.setMax_profit(JsonBeanUtil.getString(j_json, "max_profit"));
                item.setMin_sale_price(JsonBeanUtil.getString(j_json, "min_sale_price"));
                item.setMax_sale_price(JsonBeanUtil.getString(j_json, "max_sale_price"));
                item.setLevel(JsonBeanUtil.getInt(j_json, "level"));
                item.setLevel_name(JsonBeanUtil.getString(j_json, "level_name"));
                item.setBeans(JsonBeanUtil.getInt(j_json, "beans"));

                j_array = JsonBeanUtil.getJsonArray(j_json, "attr_datas");

                nDataSize = j_array.length();
                for (int i = 0; i < nDataSize; i++) {
                    JSONObject info = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    SimpleParam bean = new SimpleParam();
                    bean.value = JsonBeanUtil.getString(info, "attr_value");
                    bean.name = JsonBeanUtil.getString(info, "attr_name");

                    item.getAttr_array().add(bean);
                }

                j_array = JsonBeanUtil.getJsonArray(j_json, "json_attr");
                ArrayList<SydeNexParamBean> param_array = new ArrayList<>();
                nDataSize = j_array.length();
                for (int i = 0; i < nDataSize; i++) {
                    JSONObject info_temp = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    SydeNexParamBean mall_info = new SydeNexParamBean();
                    JsonBeanUtil.populateFromJsonObject(info_temp, mall_info);

                    JSONObject buy_type = JsonBeanUtil.getJsonObject(info_temp, "buy_datas");
                    // Prices are looked up for each buy type id read earlier. Ids missing from
                    // buy_datas are skipped, and the map key is the id parsed to int.
                    int size = item.getBuy_array().size();
                    for (int k = 0; k < size; k++) {
                        String type_id = item.getBuy_array().get(k).getId();
                        if (!buy_type.isNull(type_id)) {
                            JSONObject array = JsonBeanUtil.getJsonObject(buy_type, type_id);
                            MallBuyPrice price_temp = new MallBuyPrice();
                            // A missing price becomes 0.00; the other price fields are copied as
                            // read.
                            price_temp.setPrice(JsonBeanUtil.getStringOrDefault(array, "price", "0.00"));
                            price_temp.setBean(JsonBeanUtil.getString(array, "bean"));
                            price_temp.setInventory(JsonBeanUtil.getInt(array, "count"));
                            price_temp.setLevel_id(JsonBeanUtil.getString(array, "level_id"));
                            price_temp.setProfit(JsonBeanUtil.getString(array, "profit"));
                            price_temp.setShelves_count(JsonBeanUtil.getString(array, "shelves_count"));
                            price_temp.setRe_saled_count(JsonBeanUtil.getString(array, "re_saled_count"));
                            mall_info.getBuy_price().put(FormatUtils.parseInt(type_id), price_temp);
                        }
                    }

                    JSONArray price_array = JsonBeanUtil.getJsonArray(info_temp, "price_data");

                    // When price_data has entries, a blank SydeNexPriceBean goes in first, so the
                    // list is one longer than the array. For example, 2 server entries give 3
                    // items, and index 0 is the blank one.
                    SydeNexPriceBean price_temp = new SydeNexPriceBean();
                    if (price_array.length() > 0) {
                        mall_info.getPrice_data().add(price_temp);
                    }

                    int len_temp = price_array.length();
                    for (int k = 0; k < len_temp; k++) {
                        JSONObject array = JsonBeanUtil.getJsonObjectAt(price_array, k);
                        price_temp = new SydeNexPriceBean();
                        JsonBeanUtil.populateFromJsonObject(array, price_temp);
                        mall_info.getPrice_data().add(price_temp);
                    }

                    param_array.add(mall_info);
                }
                item.setJson_attr(param_array);
            }
            // This message only signals that a reply arrived; the caller must check the returned
            // bean for null to know whether it succeeded.
            handler.sendEmptyMessage(0);
        } else
            handler.sendMessage(handler.obtainMessage(1, ""));
        return item;
    }

    /**
     * Parses advertisement reply text into AdInfo objects, posts okWhat, and returns the list,
     * which is empty on failure. arg1 holds the error code and stays 1 when no JSON object comes
     * out of the text. When saveData is true, a successful reply is stored Base64-encoded under
     * club_id, temp and the get_advertisements_mall tag, which is the key loadAdvertisements
     * reads.
     */
    private static ArrayList parseAdvertisements(String ad_info,
                                                 String club_id,
                                                 String temp, boolean saveData,
                                                 Handler handler, int okWhat)
    {
        Message msg = handler.obtainMessage(okWhat, 1, + 1);
        JSONObject json = JsonBeanUtil.parseJsonObject(ad_info);

        ArrayList<AdInfo> advers = new ArrayList<>();
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // Needs both error 0 and a non-null advertisements field; otherwise obj stays null,
            // though an empty list is still returned.
            if (msg.arg1 == 0 && !json.isNull("advertisements")) {
                // The whole reply is encoded, not just the ads, so reading it back from the cache
                // goes through this same parser.
                String adver_info = TextHelper.encodeBase64Bytes(json.toString().getBytes());
                if (saveData)
                    ChatDao.saveJsonData(FormatUtils.parseInt(club_id), temp, "get_advertisements_mall", adver_info);
                JSONArray j_array = JsonBeanUtil.getJsonArray(json, "advertisements");
                int tempLength = j_array.length();
                for (int i = 0; i < tempLength; i++) {
                    JSONObject temp_json = JsonBeanUtil.getJsonObjectAt(j_array, i);
                    AdInfo temp_adv = new AdInfo();
                    // The raw JSON of each ad is kept alongside the parsed fields.
                    temp_adv.json_str = temp_json.toString();
                    temp_adv.setId(FormatUtils.parseInt(JsonBeanUtil.getString(temp_json, "id")));
                    temp_adv.setADVER_URL(JsonBeanUtil.getString(temp_json, "adver_url"));
                    // The ad's link type is the parsed adver_url_id.
                    temp_adv.setType(FormatUtils.parseInt(JsonBeanUtil.getString(temp_json, "adver_url_id")));
                    temp_adv.setPic(JsonBeanUtil.getString(temp_json, "advertisement_pic"));
                    temp_adv.setAdv_num(JsonBeanUtil.getString(temp_json, "advertisement_number"));
                    temp_adv.setTitle(JsonBeanUtil.getString(temp_json, "adver_title"));
                    temp_adv.setDatas(JsonBeanUtil.getJsonArray(temp_json, "datas"));
                    advers.add(temp_adv);
                }
                msg.obj = advers;
            }
        }

        handler.sendMessage(msg);
        return advers;
    }

    /**
     * A raw Comparator used by the refund-list sorts. compare casts both arguments, so only lists
     * of RefundInfo can be sorted with it.
     */
    public static class RefundReturnComparator implements Comparator {
        /**
         * Items whose if_return is 0 sort after the others. Items on the same side compare equal.
         * This only matters for sorting refund lists that have been parsed.
         */
        public int compareReturnPriority(RefundInfo ri_left, RefundInfo ri_right) {
            // For example, if_return values 0, 2, 1 sort to 2, 1, 0 under a stable sort, because 2
            // and 1 compare equal and keep their order.
            int int_left = ri_left.getIf_return();
            int int_right = ri_right.getIf_return();
            if (int_left == 0 && int_right != 0) {
                return 1;        //小于
            }
            if (int_left != 0 && int_right == 0) {
                return -1;            //大于
            }
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareReturnPriority((RefundInfo) o1, (RefundInfo) o2);
        }
    }
}
