/*
 * Wraps personal-account server actions (invoices, avatar upload, follows, funds, trade and resale
 * records, password help, pay-password checks) as static calls that each wait for a JSON reply
 * from ApiRequester. Each method fills a SecureRequestParams with an action name and fields,
 * mostly the current AppState.userId. Most requests are signed with AppState.loginSignId and
 * loginSignKey; addBankCard, getGTicket and getMyFund use requestJsonNoRetry without them. Replies
 * follow one convention: "error" 0 means success, a missing "error" counts as 1, and a null reply
 * means no answer. Results go back to the caller as a Message posted to its Handler, as a returned
 * bean or list, or both.
 */
package app.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.ConcernListDateInfo;
import cn.pelranor.zsyl.qmdd.bean.IntegralRecordInfo;
import cn.pelranor.zsyl.qmdd.bean.PersonGoodsShelvesInfo;
import cn.pelranor.zsyl.qmdd.bean.PersonGoodsShelvesRecordInfo;
import cn.pelranor.zsyl.qmdd.bean.PersonTransactionDetailsInfo;
import cn.pelranor.zsyl.qmdd.bean.PersonTransactionRecordsinfo;
import cn.pelranor.zsyl.qmdd.bean.PersonalDigitalInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.personal.bean.AskBillBean;
import cn.pelranor.zsyl.qmdd.personal.bean.BillListBean;
import cn.pelranor.zsyl.qmdd.personal.bean.QualificationIntegralRecordBean;
import cn.pelranor.zsyl.qmdd.personal.bean.ReceiptStateInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.form.adapter.SelectionLists;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.MediaFileUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.ui2.Md5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract and made only of static methods, so it is never instantiated and keeps no state of its
 * own; the only shared state it touches is AppState, which supplies the user id, account and
 * signing keys, and which changeIcon also writes.
 */
public abstract class PersonalApi {
    /**
     * 提交开票申请
     * @param orderNum        订单号
     * @param invoiceCategory 发票类别
     * @param type            0: 公司, 1: 个人
     * @param hashMap         其余提交字段
     * @param handler         网络上下文
     * @param what            消息的what值
     */
    public static void commitInvoice(String orderNum, int invoiceCategory, int type, HashMap<String, String> hashMap, Handler handler, int what) {
        // The fields are sent to the order-info endpoint together with the caller's extra fields
        // from hashMap.
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "commit_invoice");
        params.putInt("gfid", AppState.userId);
        params.putString("order_num", orderNum);
        params.putInt("invoice_category", invoiceCategory);
        // invoice_content is always sent as the fixed value 714, whatever the caller passes.
        params.putInt("invoice_content", 714);
        // Maps the caller's 0/1 choice onto the server's codes: 0 is sent as 403 and 1 as 404. Any
        // other value is sent unchanged, so type 2 goes out as 2.
        if (type == 0) {
            type = 403;
        } else if (type == 1) {
            type = 404;
        }
        params.putInt("company_personer", type);

        // hashMap must be non-null. Its entries are added after the fixed fields, in HashMap
        // iteration order, which is unspecified.
        for (String next : hashMap.keySet()) {
            params.putString(next, hashMap.get(next));
        }

        JSONObject result = ApiRequester.requestJson(ApiUrls.getOrderInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Starts out as a failure (arg1 1, arg2 1, obj null), so the handler still gets that
        // message when no reply arrives.
        Message message = handler.obtainMessage(what, 1, 1);
        if (result != null) {
            // With a reply, obj carries the server text and arg1 the server error code, which is 0
            // only on success.
            message.obj = JsonBeanUtil.getString(result, "msg");
            int error = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            message.arg1 = error;
        }
        handler.sendMessage(message);
    }

    /**
     * 修改用户头像
     * @param filePath 头像文件路径
     * @param handler  用于反馈结果的Handler
     * @param what     handler用于区分的what
     */
    public static void changeIcon(String filePath, Handler handler, int what) {
        String ret;
        // 需要在返回结果中附加error,msg字段
        Message message = handler.obtainMessage(what, 1, 1);
        // The upload result is expected to be a comma-separated pair, a prefix and a file part,
        // which are joined again further down.
        ret = FileUploadHelper.uploadFileWithFlag(filePath, "60", "252", false);
        ArrayList<String> after_upload = TextHelper.splitToList(ret, ",", true);
        // This test and the one below are exact opposites, so each call sends exactly one message:
        // here for a failed upload, or below after the icon change request.
        if (ret.length() == 0 || after_upload.size() != 2) {
            // 传输错误
            handler.sendMessage(message);
        }
        if (ret.length() != 0 && after_upload.size() == 2) {
            SecureRequestParams params = new SecureRequestParams();
            // Only the second part of the upload result (the file part) is sent to the server as
            // the new icon.
            params.putString("gf_icon", after_upload.get(1));
            JSONObject result = ApiRequester.requestJson(ApiUrls.getGfimUrl("Change_icon"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (result != null) {
                // The server's error code replaces the preset failure; any value other than 0
                // leaves AppState and the local files untouched.
                message.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
                message.obj = JsonBeanUtil.getString(result, "msg");
                if (message.arg1 == 0) {
                    // The full icon path is the two parts joined back together, e.g. parts "p/"
                    // and "a.jpg" give "p/a.jpg". The same value is then written to the chat
                    // database so stored chat rows show the new icon.
                    AppState.userIcon = after_upload.get(0) + after_upload.get(1);
                    ChatDao.updateUserIcon(AppState.userId, AppState.userIcon);
                    // The cache file name is built from the new icon URL, so the cached copy
                    // matches AppState.userIcon.
                    MediaFileUtils.copyFileToDir(filePath, MediaFileUtils.buildFileName(AppState.userIcon), AppState.icCachePath);
                    // The source file is removed only after it has been copied into the cache and
                    // only on success, so a caller must not reuse filePath after a successful
                    // change. On failure the file stays where it was.
                    MediaFileUtils.deleteFile(filePath);
                }
            }
            handler.sendMessage(message);
        }
    }

    /**
     * 获取可开票订单列表
     * @param lists    SelectionLists
     * @param page     页码, 从1开始
     * @param pageSize 每页条目数
     * @param handler  网络上下文
     * @param what     消息的what值
     */
    public static ArrayList<AskBillBean> getInvoiceNotIssuedList(SelectionLists lists, int page, int pageSize, Handler handler, int what) {
        // page and pageSize go out as strings here, while getInvoiceIssuedList sends them as ints.
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "invoice_not_issued_list");
        params.putString("gfid", String.valueOf(AppState.userId));
        params.putString("page", String.valueOf(page));
        params.putString("pageSize", String.valueOf(pageSize));

        JSONObject jsonResult = ApiRequester.requestJson(ApiUrls.getOrderInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // With no reply the method returns null and posts no message, so the caller must treat
        // null as failure itself.
        if (jsonResult == null) {
            return null;
        } else {
            // 开票抬头、类型
            JsonBeanUtil.getString(jsonResult, "msg");
            // total falls back to 0 and error to 1 when the keys are missing.
            int total = JsonBeanUtil.getIntOrDefault(jsonResult, "total", 0);
            int error = JsonBeanUtil.getIntOrDefault(jsonResult, "error", 1);
            // The three lookup lists in the shared SelectionLists are cleared and rebuilt only on
            // page 1: items from company_type, extras from invoice_content_datas, selected from
            // invoice_type. Later pages leave them as they were, so page 1 has to be loaded first.
            // They are rebuilt even when error is non-zero.
            if (page == 1) {
                lists.items.clear();
                lists.extras.clear();
                lists.selected.clear();
                JSONArray arrType = JsonBeanUtil.getJsonArray(jsonResult, "company_type");
                int companyCount = arrType.length();
                for (int i = 0; i < companyCount; i++) {
                    JSONObject jsonItem = JsonBeanUtil.getJsonObjectAt(arrType, i);
                    SimpleBean dataBean = new SimpleBean();
                    JsonBeanUtil.populateFromJsonObject(jsonItem, dataBean);
                    lists.items.add(dataBean);
                }

                JSONArray arrChoice = JsonBeanUtil.getJsonArray(jsonResult, "invoice_content_datas");
                int extraCount = arrChoice.length();
                for (int i = 0; i < extraCount; i++) {
                    JSONObject jsonItem = JsonBeanUtil.getJsonObjectAt(arrChoice, i);
                    SimpleBean dataBean = new SimpleBean();
                    JsonBeanUtil.populateFromJsonObject(jsonItem, dataBean);
                    lists.extras.add(dataBean);
                }


                JSONArray arrItems = JsonBeanUtil.getJsonArray(jsonResult, "invoice_type");
                int itemCount = arrItems.length();
                for (int i = 0; i < itemCount; i++) {
                    JSONObject jsonItem = JsonBeanUtil.getJsonObjectAt(arrItems, i);
                    SimpleBean dataBean = new SimpleBean();
                    JsonBeanUtil.populateFromJsonObject(jsonItem, dataBean);
                    lists.selected.add(dataBean);
                }
            }

            // Orders are read from the last array element to the first, so a reply of [A, B, C]
            // gives a list [C, B, A]. Each item starts unselected (if_choose false).
            JSONArray arr = JsonBeanUtil.getJsonArray(jsonResult, "datas");
            int count = arr.length();
            ArrayList<AskBillBean> list = new ArrayList<>();
            for (int i = count - 1; i >= 0; i--) {
                JSONObject jsonItem = JsonBeanUtil.getJsonObjectAt(arr, i);
                AskBillBean dataBean = new AskBillBean();
                dataBean.setIf_choose(false);
                dataBean.setOrder_num(JsonBeanUtil.getString(jsonItem, "order_num"));
                dataBean.setOrder_type(JsonBeanUtil.getString(jsonItem, "order_type"));
                dataBean.setOrder_type_name(JsonBeanUtil.getString(jsonItem, "order_type_name"));
                dataBean.setTotal_money(JsonBeanUtil.getString(jsonItem, "money"));
                dataBean.setTime(JsonBeanUtil.getString(jsonItem, "time"));
                list.add(dataBean);
            }

            // arg1 carries the server total on success and -1 on failure; obj is left null. The
            // message is queued before the list is returned, so a handler on another thread may
            // see the count before the caller holds the list.
            Message msg = handler.obtainMessage();
            msg.what = what;
            if (error == 0) {
                msg.arg1 = total;
            } else {
                msg.arg1 = -1;
            }
            handler.sendMessage(msg);
            return list;
        }
    }

    /**
     * 根据交易id查询开票内容
     */
    public static void getInvoiceDetail(String id, Handler handler, int what) {
        // The default obj is the localized link-timeout text with arg1 1, which is what the
        // handler sees when no reply arrives.
        Message message = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_invoice_detail");
        params.putString("id", id);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getOrderInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            // obj changes type with the result: the server message text when arg1 is non-zero, or
            // a ReceiptStateInfo filled from the "datas" object when arg1 is 0. Handlers must
            // check arg1 before casting obj.
            message.obj = JsonBeanUtil.getString(result, "msg");
            message.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            if (message.arg1 == 0) {
                ReceiptStateInfo data = new ReceiptStateInfo();
                JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(result, "datas"), data);
                message.obj = data;
            }
        }
        handler.sendMessage(message);
    }


    /**
     * 同意找回密码
     * @param apply_id 申请的id
     * @param handler  获取数据的handler
     */
    public static boolean helpFriendGetPassword(String apply_id, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "help_friend_get_password");
        // The helping user is identified by AppState.userAccount, not userId, together with the id
        // of the friend's request.
        params.putInt("account", AppState.userAccount);
        params.putString("apply_id", apply_id);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getUserInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        String msg = null;
        boolean flag = false;
        // flag becomes true only when a reply arrived and its error is 0.
        if (result != null) {
            int state = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            msg = JsonBeanUtil.getString(result, "msg");
            if (state == 0) {
                flag = true;
            }
        }
        // A message is posted only on failure, always with what 2 and arg1 1, whatever the caller
        // uses elsewhere. On success nothing is posted and the caller reads the returned boolean.
        // obj falls back to the localized "agree failed, retry" text when the server text is null
        // or empty.
        if (!flag) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = 1;
            if (msg == null || msg.equals("")) {
                message.obj = DateTimeUtils.getCurrentContext().getString(R.string.agree_failure_retry);
            } else {
                message.obj = msg;
            }
            handler.sendMessage(message);
        }
        return flag;
    }

    /**
     * 获取已开票订单列表
     * @param page     页码, 从1开始
     * @param pageSize 每页条目数
     * @param handler  网络上下文
     * @param what     消息的what值
     */
    public static ArrayList<BillListBean> getInvoiceIssuedList(int page, int pageSize, Handler handler, int what) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "invoice_issued_list");
        params.putString("gfid", String.valueOf(AppState.userId));
        // page and pageSize are sent as ints here, unlike in getInvoiceNotIssuedList.
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);

        JSONObject jsonResult = ApiRequester.requestJson(ApiUrls.getOrderInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // No reply: the method returns null and posts no message.
        if (jsonResult == null) {
            return null;
        }
        JsonBeanUtil.getString(jsonResult, "msg");
        // The total comes from "datas_count" here, not "total" as in the not-issued list; it
        // defaults to 0.
        int total = JsonBeanUtil.getIntOrDefault(jsonResult, "datas_count", 0);
        int error = JsonBeanUtil.getIntOrDefault(jsonResult, "error", 1);
        JSONArray arr = JsonBeanUtil.getJsonArray(jsonResult, "datas");
        int count = arr.length();
        ArrayList<BillListBean> list = new ArrayList<>();
        // Items keep server order, and each is filled by populateFromJsonObject instead of
        // field-by-field setters.
        for (int i = 0; i < count; i++) {
            JSONObject jsonItem = JsonBeanUtil.getJsonObjectAt(arr, i);
            BillListBean dataBean = new BillListBean();
            JsonBeanUtil.populateFromJsonObject(jsonItem, dataBean);
            list.add(dataBean);
        }

        // Same reporting as the not-issued list: arg1 holds the total on success or -1 on failure,
        // and obj stays null.
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (error == 0) {
            msg.arg1 = total;
        } else {
            msg.arg1 = -1;
        }
        handler.sendMessage(msg);
        return list;
    }


    /**
     * 用户添加绑定银行卡
     * @param bank       银行名称
     * @param bank_num   银行卡号
     * @param id_card    身份证号
     * @param phone      开通验证短信的手机号
     * @param verify_way 验证方式
     */
    public static boolean addBankCard(String bank, String bank_num, String id_card, String phone, int verify_way, Handler handler) {
        // The endpoint is picked by a string resource id. The request carries no login credentials
        // and is sent once, without retry.
        String url = ApiUrls.getGfUserUrl(R.string.java_http_GFUser_AddBankCard);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("gf_id", AppState.userId);
        params.putString("bank", bank);
        params.putString("bank_num", bank_num);
        params.putString("id_card", id_card);
        params.putString("phone", phone);
        params.putInt("verify_way", verify_way);
        JSONObject json = ApiRequester.requestJsonNoRetry(url, params);
        if (json != null) {
            JsonBeanUtil.getString(json, "msg");
            // true only when a reply arrived with error 0; a null reply and any non-zero error
            // both give false.
            int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (error == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关注列表
     * @param page    页码
     * @param perPage 每页大小
     */
    public static ArrayList<ConcernListDateInfo> getConcernList(int concernType,int page, int perPage, Handler handler) {
        String url = ApiUrls.getPublicInfoUrl();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_concern_list");
        params.putInt("gfid", AppState.userId);
        params.putInt("type", concernType);
        params.putInt("page", page);
        params.putInt("pageSize", perPage);
        // The follow list is requested from the public-info endpoint by follow type and page.
        JSONObject jsonResult = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = 1;
        int total = 0;
        ArrayList<ConcernListDateInfo> list = null;
        // Whenever a reply is present the list is built, even when error is non-zero; only a null
        // reply leaves it null.
        if (jsonResult != null) {
            JsonBeanUtil.getString(jsonResult, "msg");
            error = JsonBeanUtil.getIntOrDefault(jsonResult, "error", 1);
            total = JsonBeanUtil.getInt(jsonResult, "total");

            JSONArray arr = JsonBeanUtil.getJsonArray(jsonResult, "datas");
            int dataLength = arr.length();
            list = new ArrayList<>();
            // Entries are read from last to first, so the returned list reverses server order.
            for (int i = dataLength - 1; i >= 0; i--) {
                JSONObject jsonData = JsonBeanUtil.getJsonObjectAt(arr, i);
                ConcernListDateInfo dataBean = new ConcernListDateInfo();
                dataBean.setGF_ID(JsonBeanUtil.getInt(jsonData, "GF_ID"));
                dataBean.setGF_ACCOUNT(JsonBeanUtil.getString(jsonData, "GF_ACCOUNT"));
                dataBean.setGF_NAME(JsonBeanUtil.getString(jsonData, "GF_NAME"));
                dataBean.setSEX(JsonBeanUtil.getInt(jsonData, "SEX"));
                dataBean.setFensNum(JsonBeanUtil.getInt(jsonData, "fensNum"));
                dataBean.setUrl(JsonBeanUtil.getString(jsonData, "url"));
                list.add(dataBean);
            }
        }
        // Uses the fixed what 60 and puts the count in obj as a boxed Integer, not in arg1: the
        // total on success, -1 on failure or no reply.
        Message message = handler.obtainMessage();
        message.what = 60;
        if (error == 0) {
            message.obj = total;
        } else {//获取失败，返回-1
            message.obj = -1;
        }
        handler.sendMessage(message);
        return list;
    }

    /**
     * 获取G券记录
     * @param kind     记录类型
     * @param page     页码
     * @param pageSize 每页大小
     */
    public static void getGTicket(int kind, int page, int pageSize) {
        // Sends gfid, type (from kind), page and pageSize to the resource-selected endpoint
        // without login credentials or retry.
        String url = ApiUrls.getGfUserUrl(R.string.java_http_GFUser_GetGTicket);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("gfid", AppState.userId);
        params.putInt("type", kind);
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);
        ApiRequester.requestJsonNoRetry(url, params);
    }


    /**
     * 获取我的米粒、G券、贡献分
     * @return String[];0：wallet 1：GTicket  2：beans
     */
    public static String[] getMyFund(Handler handler) {
        String url = ApiUrls.getGfUserUrl(R.string.java_http_GFUser_GetMyFund);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("gfid", AppState.userId);
        // Requested without login credentials and without retry.
        JSONObject json = ApiRequester.requestJsonNoRetry(url, params);
        int error;
        String[] getData = null;
        if (json != null) {
            error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // The array is always in the order wallet, GTicket, beans, and it is filled whenever a
            // reply exists, even when error is non-zero.
            getData = new String[]{
                    JsonBeanUtil.getString(json, "wallet"),
                    JsonBeanUtil.getString(json, "GTicket"),
                    JsonBeanUtil.getString(json, "beans"),
            };

            // Uses the fixed what 40 and its own codes: arg1 1 for success and 2 for failure,
            // unlike the 0-for-success rule elsewhere. With no reply the method returns null and
            // posts no message.
            Message message = handler.obtainMessage();
            message.what = 40;
            if (error == 0) {
                message.arg1 = 1;
            } else {
                message.arg1 = 2;
            }
            handler.sendMessage(message);
        }
        return getData;
    }

    /**
     * 获取交易列表
     * @param time      时间
     * @param type      交易类型
     * @param state     筛选状态
     * @param page      页码
     * @param perPage   每页大小
     */
    public static PersonTransactionRecordsinfo getTradeList(String time, int type, int state, int page, int perPage, Handler handler) {
        String url = ApiUrls.getPersonInfoUrl();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_trade_list");
        params.putInt("gfid", AppState.userId);
        params.putString("time", time);
        params.putInt("type", type);
        params.putInt("state", state);
        params.putInt("page", page);
        params.putInt("pageSize", perPage);
        JSONObject jsonResult = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        int error = 1;
        // Stays -1 unless the server reports success, so the handler's obj is -1 for both a
        // missing reply and a server error.
        int total_count = -1;
        PersonTransactionRecordsinfo mInfo = null;
        if (jsonResult != null) {
            JsonBeanUtil.getString(jsonResult, "msg");
            error = JsonBeanUtil.getIntOrDefault(jsonResult, "error", 1);
            // The result object is built only on success, so any failure returns null.
            if (error == 0) {
                total_count = JsonBeanUtil.getInt(jsonResult, "total_count");
                mInfo = new PersonTransactionRecordsinfo();
                mInfo.setTotal_count(total_count);

                // The state and type lookup tables are parsed before the records because each
                // record's display names are resolved from them by id.
                JSONArray state_datas_arr = JsonBeanUtil.getJsonArray(jsonResult, "state_datas");
                ArrayList<PersonTransactionRecordsinfo.StateDatasBean> state_datas = new ArrayList<>();
                for (int i = 0; i < state_datas_arr.length(); i++) {
                    JSONObject jsonData = JsonBeanUtil.getJsonObjectAt(state_datas_arr, i);
                    PersonTransactionRecordsinfo.StateDatasBean stateDatasBean = new PersonTransactionRecordsinfo.StateDatasBean();
                    stateDatasBean.setName(JsonBeanUtil.getString(jsonData, "name"));
                    stateDatasBean.setId(JsonBeanUtil.getInt(jsonData, "id"));
                    state_datas.add(stateDatasBean);
                }
                mInfo.setState_datas(state_datas);

                JSONArray type_datas_arr = JsonBeanUtil.getJsonArray(jsonResult, "type_datas");
                ArrayList<PersonTransactionRecordsinfo.TypeDatasBean> type_datas = new ArrayList<>();
                for (int i = 0; i < type_datas_arr.length(); i++) {
                    JSONObject jsonData = JsonBeanUtil.getJsonObjectAt(type_datas_arr, i);
                    PersonTransactionRecordsinfo.TypeDatasBean typeDatasBean = new PersonTransactionRecordsinfo.TypeDatasBean();
                    typeDatasBean.setName(JsonBeanUtil.getString(jsonData, "name"));
                    typeDatasBean.setId(JsonBeanUtil.getInt(jsonData, "id"));
                    type_datas.add(typeDatasBean);
                }
                mInfo.setType_datas(type_datas);

                ArrayList<PersonTransactionRecordsinfo.DatasBean> datas = new ArrayList<>();

                JSONArray arr = JsonBeanUtil.getJsonArray(jsonResult, "datas");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonData = JsonBeanUtil.getJsonObjectAt(arr, i);
                    PersonTransactionRecordsinfo.DatasBean personTransactionRecordDatasInfo = new PersonTransactionRecordsinfo.DatasBean();
                    personTransactionRecordDatasInfo.setPay_time(JsonBeanUtil.getString(jsonData, "pay_time"));
                    personTransactionRecordDatasInfo.setDescription(JsonBeanUtil.getString(jsonData, "description"));
                    personTransactionRecordDatasInfo.setPrice(JsonBeanUtil.getString(jsonData, "price"));
                    personTransactionRecordDatasInfo.setOrder_state(JsonBeanUtil.getInt(jsonData, "order_state"));
                    personTransactionRecordDatasInfo.setOrder_type(JsonBeanUtil.getInt(jsonData, "order_type"));
                    // Linear search with no break, so if two lookup entries share an id the later
                    // one's name wins. A record with no matching id keeps its name unset. Example:
                    // state_datas [{id:1,name:"Paid"}] and a record with order_state 1 gives
                    // order_state_name "Paid".
                    for (int a = 0; a < mInfo.getState_datas().size(); a++) {
                        if (mInfo.getState_datas().get(a).getId() == personTransactionRecordDatasInfo.getOrder_state()) {
                            personTransactionRecordDatasInfo.setOrder_state_name(mInfo.getState_datas().get(a).getName());
                        }
                    }
                    for (int b = 0; b < mInfo.getType_datas().size(); b++) {
                        if (mInfo.getType_datas().get(b).getId() == personTransactionRecordDatasInfo.getOrder_type()) {
                            personTransactionRecordDatasInfo.setOrder_type_name(mInfo.getType_datas().get(b).getName());
                        }
                    }
                    personTransactionRecordDatasInfo.setIf_add(JsonBeanUtil.getInt(jsonData, "if_add"));
                    datas.add(personTransactionRecordDatasInfo);
                }
                mInfo.setDatas(datas);
            }
        }
        // Uses the fixed what 40 with the boxed total_count, or -1, in obj.
        Message message = handler.obtainMessage();
        message.what = 40;
        if (error == 0) {
            message.obj = total_count;
        } else {//获取失败，返回-1
            message.obj = -1;
        }
        handler.sendMessage(message);
        return mInfo;
    }

    /**
     * 获取市场转售已售出货品
     * @param page     页码
     * @param per_page 每页数
     */
    public static ArrayList<PersonGoodsShelvesInfo> getReshelvesProducts(int page, int per_page, Handler handler) {
        String url = ApiUrls.getMallInfoUrl();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_my_reshelves_products");
        params.putInt("gfid", AppState.userId);
        // show_type is always sent as 1.
        params.putInt("show_type", 1);
        params.putInt("page", page);
        params.putInt("pageSize", per_page);

        JSONObject jsonResult = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        int error = 1;
        // Starts as a failure: what 4 with the localized "list failed, check network" text in obj.
        // Success switches what to 1, so handlers must branch on what; obj keeps that default text
        // even on success.
        Message msg = handler.obtainMessage(4);
        msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.get_list_fail_checknetwork);

        ArrayList<PersonGoodsShelvesInfo> personGoodsShelvesInfos = null;
        if (jsonResult != null) {
            String msgStr = JsonBeanUtil.getString(jsonResult, "msg");
            error = JsonBeanUtil.getIntOrDefault(jsonResult, "error", 1);
            if (error == 0) {
                // On success arg1 holds total_count, and the Bundle carries the three revenue
                // strings under "all", "stay" and "finish".
                int total_count = JsonBeanUtil.getInt(jsonResult, "total_count");
                msg.what = 1;
                msg.arg1 = total_count;
                Bundle bundle = new Bundle();
                bundle.putString("all", JsonBeanUtil.getString(jsonResult, "total_revenue"));
                bundle.putString("stay", JsonBeanUtil.getString(jsonResult, "stay_revenue"));
                bundle.putString("finish", JsonBeanUtil.getString(jsonResult, "finish_revenue"));
                msg.setData(bundle);


                JSONArray arr = JsonBeanUtil.getJsonArray(jsonResult, "datas");
                int dataLength = arr.length();
                personGoodsShelvesInfos = new ArrayList<>();
                for (int i = 0; i < dataLength; i++) {
                    JSONObject jsonData = JsonBeanUtil.getJsonObjectAt(arr, i);
                    PersonGoodsShelvesInfo personGoodsShelvesInfo = new PersonGoodsShelvesInfo();
                    // Server keys map onto differently named setters, e.g. max_price to maxprice,
                    // reshelves_sell_num to salecount and all_num to totalcount.
                    personGoodsShelvesInfo.setMaxprice(JsonBeanUtil.getString(jsonData, "max_price"));
                    personGoodsShelvesInfo.setMinprice(JsonBeanUtil.getString(jsonData, "min_price"));
                    personGoodsShelvesInfo.setMaxprofit(JsonBeanUtil.getString(jsonData, "max_profit"));
                    personGoodsShelvesInfo.setMinprofit(JsonBeanUtil.getString(jsonData, "min_profit"));
                    personGoodsShelvesInfo.setSalecount(JsonBeanUtil.getString(jsonData, "reshelves_sell_num"));
                    personGoodsShelvesInfo.setUnsalecount(JsonBeanUtil.getString(jsonData, "reshelves_sell_none_num"));
                    personGoodsShelvesInfo.setName(JsonBeanUtil.getString(jsonData, "product_title"));
                    personGoodsShelvesInfo.setParams(JsonBeanUtil.getString(jsonData, "json_attr"));
                    personGoodsShelvesInfo.setPic(JsonBeanUtil.getString(jsonData, "small_pic"));
                    personGoodsShelvesInfo.setProduct_id(JsonBeanUtil.getString(jsonData, "id"));
                    personGoodsShelvesInfo.setProduct_data_id(JsonBeanUtil.getString(jsonData, "product_data_id"));
                    personGoodsShelvesInfo.setTotalcount(JsonBeanUtil.getString(jsonData, "all_num"));
                    personGoodsShelvesInfos.add(personGoodsShelvesInfo);
                }
            } else {
                // A non-empty server message replaces the default text; an empty one keeps the
                // localized default.
                if (!msgStr.equals("")) {
                    msg.obj = msgStr;
                }
            }
        }
        handler.sendMessage(msg);
        return personGoodsShelvesInfos;
    }

    /**
     * 获取当前用户某个转售中单独货品的转售记录
     * @param product_id      商品id
     * @param product_data_id 货品id
     * @param stateId         筛选状态
     * @param page            页数
     * @param per_page        每页数
     * @param msgWhat         消息标志
     */
    public static ArrayList<PersonTransactionDetailsInfo> getReshelvesSalesRecord(String product_id, String product_data_id, int stateId, int page, int per_page, int msgWhat, Handler handler) {
        String url = ApiUrls.getMallInfoUrl();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_reshelves_sales_record");
        params.putInt("gfid", AppState.userId);
        params.putInt("page", page);
        params.putInt("pageSize", per_page);
        params.putString("product_id", product_id);
        params.putString("product_data_id", product_data_id);
        params.putInt("state", stateId);
        // show_product is always 1; the product_detail block read below comes from this reply.
        params.putInt("show_product", 1);


        JSONObject jsonResult = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        int error = 1;
        // Uses the caller's msgWhat. arg1 starts at 0 and obj at the localized failure text, so a
        // failure can share arg1 0 with an empty success; handlers tell them apart by obj's type.
        Message msg = handler.obtainMessage(msgWhat);
        msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.get_selllist_fail_checknetwork);
        ArrayList<PersonTransactionDetailsInfo> personTransactionDetailsInfos = null;
        if (jsonResult != null) {
            error = JsonBeanUtil.getIntOrDefault(jsonResult, "error", 1);
            if (error == 0) {
                int total_count = JsonBeanUtil.getInt(jsonResult, "total_count");
                // On success obj becomes a PersonGoodsShelvesInfo built from product_detail with
                // the same mapping as getReshelvesProducts, plus product_code, and arg1 becomes
                // total_count.
                JSONObject product_detail = JsonBeanUtil.getJsonObject(jsonResult, "product_detail");
                PersonGoodsShelvesInfo personGoodsShelvesInfo = new PersonGoodsShelvesInfo();
                personGoodsShelvesInfo.setMaxprice(JsonBeanUtil.getString(product_detail, "max_price"));
                personGoodsShelvesInfo.setMinprice(JsonBeanUtil.getString(product_detail, "min_price"));
                personGoodsShelvesInfo.setMaxprofit(JsonBeanUtil.getString(product_detail, "max_profit"));
                personGoodsShelvesInfo.setMinprofit(JsonBeanUtil.getString(product_detail, "min_profit"));
                personGoodsShelvesInfo.setSalecount(JsonBeanUtil.getString(product_detail, "reshelves_sell_num"));
                personGoodsShelvesInfo.setUnsalecount(JsonBeanUtil.getString(product_detail, "reshelves_sell_none_num"));
                personGoodsShelvesInfo.setName(JsonBeanUtil.getString(product_detail, "product_title"));
                personGoodsShelvesInfo.setParams(JsonBeanUtil.getString(product_detail, "json_attr"));
                personGoodsShelvesInfo.setPic(JsonBeanUtil.getString(product_detail, "small_pic"));
                personGoodsShelvesInfo.setProduct_id(JsonBeanUtil.getString(product_detail, "id"));
                personGoodsShelvesInfo.setProduct_data_id(JsonBeanUtil.getString(product_detail, "product_data_id"));
                personGoodsShelvesInfo.setTotalcount(JsonBeanUtil.getString(product_detail, "all_num"));
                personGoodsShelvesInfo.setCode(JsonBeanUtil.getString(product_detail, "product_code"));
                msg.obj = personGoodsShelvesInfo;
                msg.arg1 = total_count;

                JSONArray arr = JsonBeanUtil.getJsonArray(jsonResult, "datas");
                int dataLength = arr.length();
                personTransactionDetailsInfos = new ArrayList<>();
                for (int i = 0; i < dataLength; i++) {
                    JSONObject jsonData = JsonBeanUtil.getJsonObjectAt(arr, i);
                    PersonTransactionDetailsInfo personGoodsShelvesRecord = new PersonTransactionDetailsInfo();
                    // Each record maps order_id, shelves_state and its name, buy_count as num and
                    // time as udate, in server order.
                    personGoodsShelvesRecord.setOrder_id(JsonBeanUtil.getString(jsonData, "order_id"));
                    personGoodsShelvesRecord.setState_name(JsonBeanUtil.getString(jsonData, "shelves_state_name"));
                    personGoodsShelvesRecord.setState(JsonBeanUtil.getInt(jsonData, "shelves_state"));
                    personGoodsShelvesRecord.setNum(JsonBeanUtil.getInt(jsonData, "buy_count"));
                    personGoodsShelvesRecord.setUdate(JsonBeanUtil.getString(jsonData, "time"));
                    personTransactionDetailsInfos.add(personGoodsShelvesRecord);
                }
            } else {
                // An empty server message falls back to the same localized failure text, so obj is
                // never an empty string.
                String msgStr = JsonBeanUtil.getString(jsonResult, "msg");
                msg.obj = msgStr;
                if (msgStr.equals("")) {
                    msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.get_selllist_fail_checknetwork);
                }
            }
        }
        handler.sendMessage(msg);
        return personTransactionDetailsInfos;

    }


    /**
     * 获取当前用户某个转售中单独货品的某条转售记录详情
     * @param order_id 订单id
     */
    public static ArrayList<PersonGoodsShelvesRecordInfo> getShelvesSaleDetail(String order_id) {
        String url = ApiUrls.getMallInfoUrl();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_shelves_sale_detail");
        params.putString("order_id", order_id);

        JSONObject jsonResult = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // Returns null when no reply arrives or error is non-zero, and the records in server order
        // otherwise; no handler is involved.
        ArrayList<PersonGoodsShelvesRecordInfo> datas = null;
        if (jsonResult != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonResult, "error", 1);
            if (error == 0) {
                JSONArray arr = JsonBeanUtil.getJsonArray(jsonResult, "datas");
                int dataLength = arr.length();
                datas = new ArrayList<>();
                for (int i = 0; i < dataLength; i++) {
                    JSONObject jsonData = JsonBeanUtil.getJsonObjectAt(arr, i);
                    PersonGoodsShelvesRecordInfo personGoodsShelvesRecordInfo = new PersonGoodsShelvesRecordInfo();
                    personGoodsShelvesRecordInfo.setTime(JsonBeanUtil.getString(jsonData, "time"));
                    personGoodsShelvesRecordInfo.setShelves_state(JsonBeanUtil.getInt(jsonData, "shelves_state"));
                    personGoodsShelvesRecordInfo.setShelves_state_name(JsonBeanUtil.getString(jsonData, "shelves_state_name"));
                    personGoodsShelvesRecordInfo.setNew_order_num(JsonBeanUtil.getString(jsonData, "new_order_num"));
                    personGoodsShelvesRecordInfo.setBuy_count(JsonBeanUtil.getInt(jsonData, "buy_count"));
                    personGoodsShelvesRecordInfo.setBuy_price(JsonBeanUtil.getString(jsonData, "buy_price"));
                    // buy_bean and buy_beans are separate reply keys read into separate setters.
                    personGoodsShelvesRecordInfo.setBuy_bean(JsonBeanUtil.getInt(jsonData, "buy_bean"));
                    personGoodsShelvesRecordInfo.setPay_type(JsonBeanUtil.getInt(jsonData, "pay_type"));
                    personGoodsShelvesRecordInfo.setPay_type_name(JsonBeanUtil.getString(jsonData, "pay_type_name"));
                    personGoodsShelvesRecordInfo.setBuy_amount(JsonBeanUtil.getString(jsonData, "buy_amount"));
                    personGoodsShelvesRecordInfo.setBuy_beans(JsonBeanUtil.getInt(jsonData, "buy_beans"));
                    personGoodsShelvesRecordInfo.setProfit(JsonBeanUtil.getString(jsonData, "profit"));
                    datas.add(personGoodsShelvesRecordInfo);
                }
            }
        }
        return datas;
    }

    /**
     * 用户通过好友获取密码
     * @param account         密码用户的账号
     * @param mob_code        密码用户的国际区号
     * @param mob             密码用户的手机号
     * @param email           密码用户的邮箱
     * @param country         国
     * @param province        省
     * @param city            市
     * @param district        区
     * @param details_address 详细地址
     * @param friend_account  找回密码的好友账号
     */
    public static void getPasswordByFriend(String account, String mob_code, String mob, String email, String country, String province, String city, String district, String details_address, String friend_account, Handler handler) {
        // The message uses the fixed what 0, whatever the screen. arg1 and obj are filled only
        // when a reply arrives.
        Message message = handler.obtainMessage(0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_password_by_friend");
        params.putString("account", account);
        params.putString("mob_code", mob_code);
        params.putString("mob", mob);
        params.putString("email", email);
        params.putString("country", country);
        params.putString("province", province);
        params.putString("city", city);
        params.putString("district", district);
        params.putString("details_address", details_address);
        params.putString("friend_account", friend_account);
        // All address and contact fields go to the user-info endpoint together with the friend's
        // account, signed with the current credentials.
        JSONObject result = ApiRequester.requestJson(ApiUrls.getUserInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            message.obj = JsonBeanUtil.getString(result, "msg");
        }
        handler.sendMessage(message);
    }

    /**
     * 获取技工积分记录列表
     */
    public static void getServantIntegralList(QualificationIntegralRecordBean bean, Handler handler, int what) {

        // bean is both input and output: id, date, page and per_page go out, and score,
        // total_count and datas come back in the same object.
        Message message = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("servant_id", bean.id);
        params.putString("year_month", bean.date);
        params.putInt("page", bean.page);
        params.putInt("pageSize", bean.per_page);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_integral_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            message.obj = JsonBeanUtil.getString(result, "msg");
            message.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            // These fields are written whenever a reply arrives, even when error is non-zero;
            // total_integral defaults to 0.
            bean.score = JsonBeanUtil.getIntOrDefault(result, "total_integral", 0);
            bean.total_count = JsonBeanUtil.getInt(result, "total_count");
            JSONArray arr = JsonBeanUtil.getJsonArray(result, "datas");
            // New records are appended to bean.datas, never cleared, and each page's records go in
            // reverse order: a page [r1, r2] appends r2 then r1. bean.datas must be non-null, and
            // a caller reloading from the first page has to clear it first.
            for (int i = arr.length() - 1; i >= 0; i--) {
                JSONObject jsonItem = JsonBeanUtil.getJsonObjectAt(arr, i);
                IntegralRecordInfo dataBean = new IntegralRecordInfo();
                JsonBeanUtil.populateFromJsonObject(jsonItem, dataBean);
                bean.datas.add(dataBean);
            }
        }
        handler.sendMessage(message);
    }

    /**
     * 获取我的数字商品列表
     * @param page     页码
     * @param per_page 每页条目数
     * @param ctype    类型
     */
    public static void getMyDigitalList(int page, int per_page, int ctype, Handler handler, int what) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "my_digital_list");
        params.putInt("gfid", AppState.userId);
        params.putInt("page", page);
        params.putInt("pageSize", per_page);
        params.putInt("type_id", ctype);
        // arg2 carries the requested page, so the handler can tell a first page from a later one.
        // arg1 starts at 1 for the case where no reply arrives.
        Message message = handler.obtainMessage(what, 1, page);
        List<PersonalDigitalInfo> digitalInfos = new ArrayList<>();
        JSONObject result = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(),params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            message.obj = JsonBeanUtil.getString(result, "msg");
            // On success obj is replaced by the parsed list, which may be empty; otherwise it
            // stays the server text.
            if (message.arg1 == 0) {
                JSONArray arr = JsonBeanUtil.getJsonArray(result, "datas");
                for (int i = 0; i < arr.length(); i++) {
                    PersonalDigitalInfo info = new PersonalDigitalInfo();
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(arr, i);
                    info.setId(JsonBeanUtil.getString(item, "id"));
                    info.setImageurl(JsonBeanUtil.getString(item, "small_pic"));
                    info.setTitle(JsonBeanUtil.getString(item, "name"));
                    // isDeleted 1 marks the item deleted; a missing key defaults to 0, which means
                    // not deleted.
                    info.setDelete(JsonBeanUtil.getIntOrDefault(item, "isDeleted", 0) == 1);
                    info.setPrice(JsonBeanUtil.getString(item, "price"));
                    digitalInfos.add(info);
                }
                message.obj = digitalInfos;
            }
        }
        handler.sendMessage(message);
    }

    /**
     * 检查用户输入的支付密码是否正确
     * @param pass 用户输入的支付密码
     */
    public static void checkPayPass(String pass, Handler handler, int what) {
        // arg1 is the server error code, or 1 when no reply arrives; obj is the server text or
        // null.
        Message message = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "isPayPass");
        params.putInt("gfid", AppState.userId);
        params.putString("pass", pass);
        // The entered password is sent as the "pass" field of a credential-signed request to the
        // person-info endpoint.
        JSONObject result = ApiRequester.requestJson(ApiUrls.getPersonInfoUrl(),params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            message.obj = JsonBeanUtil.getString(result, "msg");
            message.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
        }
        handler.sendMessage(message);
    }

    /**
     * 检查用户是否已经设置支付密码
     */
    public static void checkSetPayPass(Handler handler, int what) {
        // Same reporting as checkPayPass: arg1 is the server error code, or 1 when no reply
        // arrives, and obj is the server text.
        Message message = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "isSetPayPass");
        params.putInt("gfid", AppState.userId);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getPersonInfoUrl(),params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            message.obj = JsonBeanUtil.getString(result, "msg");
            message.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
        }
        handler.sendMessage(message);
    }

    /**
     * 关注
     * @param type  关注类型
     */
    public static Boolean setConcern(String userId, int type){
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "set_concern");
        params.putInt("gfid", AppState.userId);
        params.putInt("type", type);
        // The followed target is the userId argument, sent as concernedId, while gfid is always
        // the signed-in user.
        params.putString("concernedId", userId);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getPublicInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error;
        // A missing reply is treated as error 1, so the result is Boolean.TRUE only for a reply
        // with error 0.
        if (result != null){
            error=JsonBeanUtil.getIntOrDefault(result,"error",1);
        }else {
            error = 1;
        }
        if (error == 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 校验身份证
     *
     * @param card_id 身份证（自己填写）
     */
    public static boolean checkIdCard(String card_id, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "check_id_card");
        params.putInt("gfid", AppState.userId);
        // The card number itself is not sent as a field; only an MD5 digest of the user id, a
        // fixed label and the card number goes out. For example, user id 7 and card "X" are hashed
        // as "7", then the label, then "X".
        params.putString("sign", Md5Util.md5(AppState.userId + "证件号" + card_id));
        JSONObject result = ApiRequester.requestJson(ApiUrls.getPersonInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        JsonBeanUtil.getString(result, "msg");
        int error = JsonBeanUtil.getIntOrDefault(result, "error", 1);
        // true only when the server reports error 0.
        if (error == 0) {
            return true;
        }
        return false;
    }
}
