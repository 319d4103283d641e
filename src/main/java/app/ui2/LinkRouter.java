/*
 * Turns share links, ad payloads and chat web-link JSON into a numeric type, a project id and a
 * one-element JSON array, then sends them through launchWithLogin to the matching screen. The
 * entry methods differ only in how they get the parameters: openQueryLink and openLinkFromUrl
 * decode a query string with Base64Codec, openLink parses a map and otherwise hands the url to the
 * system, openAdvert reads ad fields, and openWebLink rewrites the link JSON under the keys the
 * dispatcher reads. For most types launchWithLogin takes id, name, image and other fields from the
 * first array element. It then builds an Intent with the extras each screen expects, and either
 * starts it or leaves navigation to a helper. Some paths also write static state in PayState,
 * AppState and DetailRouter.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.WebLinkInfo;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseVideoDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdyMineOrderDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventMineApplyDetailActivity;
import cn.pelranor.zsyl.qmdd.fwpt.VideoPlaying;
import cn.pelranor.zsyl.qmdd.mall.MallBrandProductActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallSearchActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.vip.VipDragonMall;
import cn.pelranor.zsyl.qmdd.rank.MyRankActivity;
import cn.pelranor.zsyl.qmdd.rank.RankActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantDetailsActivity;
import cn.pelranor.zsyl.qmdd.sj.GroupInformation;
import cn.pelranor.zsyl.qmdd.train.MyTrainApplyDetailActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.video.VideoPublishActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.contacts.UserInfoLauncher;
import app.download.PageNavigator;
import app.pay.PayState;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.TextHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用链接跳转入口。
 *
 * <p>按链接类型派发到对应页面的跳转实现。
 */
public abstract class LinkRouter {
    /**
     * 解析分享链接中的查询参数并跳转
     * @param url 以分享地址开头的完整 url
     */
    public static boolean openQueryLink(Context context, String url) {
        // The share prefix is cut off by length only, so url must begin with what getShareUrl("")
        // returns; the rest is decoded and parsed as a query string.
        String shareUrl = ApiUrls.getShareUrl("");
        String query = url.substring(shareUrl.length(), url.length());
        query = Base64Codec.decode(query);
        HashMap<String, String> param = TextHelper.parseQueryString(query);
        // type_id selects the switch case in launchWithLogin; project_id is passed through
        // unchanged as project_id.
        int type = FormatUtils.parseInt(param.get("type_id"));
        int project = FormatUtils.parseInt(param.get("project_id"));

        // The whole parameter map becomes the single element of data, so launchWithLogin reads id,
        // name, img and the other keys from it; a non-empty array also lets any type reach the
        // switch.
        JSONArray data = new JSONArray();
        JSONObject json = JsonBeanUtil.mapToJsonObject(param);
        JsonBeanUtil.appendJsonObject(data, json);
        return launch(context, type, "", "", "", data, project);
    }

    /**
     * 能解析出 type_id 的链接做页面跳转，否则交给系统打开
     */
    public static void openLink(Context context, String url) {
        // Only a map that has a type_id key is routed; a null map or one without the key sends the
        // raw url to whatever app handles ACTION_VIEW.
        HashMap<String, String> param = ChatShare.parseJsonMap(url);
        if (param != null && param.containsKey("type_id")) {
            int type = FormatUtils.parseInt(param.get("type_id"));
            int project = FormatUtils.parseInt(param.get("project_id"));

            JSONArray data = new JSONArray();
            JSONObject json = JsonBeanUtil.mapToJsonObject(param);
            JsonBeanUtil.appendJsonObject(data, json);
            // launch's result is ignored, so a link with an unhandled type_id opens nothing and
            // does not fall back to the system viewer.
            launch(context, type, "", "", "", data, project);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * Accepts either a bare encoded parameter string or a url that ends in one.
     */
    public static void openLinkFromUrl(Context context, String param) {
    	int offset = param.indexOf("?");
    	if (offset == -1)
    		offset = param.lastIndexOf("/");
    	if (offset != -1)
    		param = param.substring(offset + 1, param.length());
    	
    	// Set on every call, before decoding and whatever type the link carries.
    	PayState.payInProgress = true;
        HashMap<String, String> map = TextHelper.parseQueryString(Base64Codec.decode(param));

        int type = FormatUtils.parseInt(map.get("type_id"));
        int project = FormatUtils.parseInt(map.get("project_id"));
        JSONArray data = new JSONArray();
        JSONObject json = JsonBeanUtil.mapToJsonObject(map);
        JsonBeanUtil.appendJsonObject(data, json);
        launch(context, type, "", "", "", data, project);
    }

    /**
     * Same as launchWithLogin with needLogin false, so show_login is false on the intent and on
     * the type 21 user-info intent.
     */
    public static boolean launch(Context context, final int type, String id, String url, String content,
                                 JSONArray data, int project_id) {
        return launchWithLogin(context, type, id, url, content, data, project_id, false);
    }

    /**
     * Returns true once a known type is handled, even when no page opens (types 3 and 22, type 9
     * with an unlisted subtype, type 23 with an unlisted order_type). Returns false for types
     * without a case, for type 15 with an empty url, and when data is empty and the type is not
     * one of those always let through.
     */
    public static boolean launchWithLogin(Context context, final int type, String id, String url, String content,
                                          JSONArray data, int project_id, boolean needLogin) {
        // Types 3, 5, 15, 37 and 40 are routed even with an empty data array; every other type
        // needs at least one element.
        if (type == 5 || type == 15 || type == 37 || type == 3 || type == 40 || data.length() > 0) {
            // Saved before id is overwritten from data, so type 39 still gets the caller's id;
            // e.g. launch(ctx, 39, "42", ...) with element id "7" opens with "42".
            final String originalId = id;
            boolean hideHead = false;
            JSONObject json = null;
            int groupId = 0;
            int subType = 0;
            int club_type = 0;
            String club_id = "";
            String classId = "";
            String orderNum = "";
            String programId = "";
            // For every other type the first data element replaces the id, content and url
            // arguments, so for url it is the element's img value that is used.
            if ( type != 5 && type != 15 && type != 37 &&  data != null && data.length() > 0) {
                json = JsonBeanUtil.getJsonObjectAt(data, 0);

                // from_gfid is used unless it is 0, in which case share_gfid is used; the result
                // goes on every intent as the from_gfid extra.
                groupId = JsonBeanUtil.getInt(json, "from_gfid");
                if (groupId == 0)
                    groupId = JsonBeanUtil.getInt(json, "share_gfid");
                id = JsonBeanUtil.getString(json, "id");
                content = JsonBeanUtil.getString(json, "name");
                url = JsonBeanUtil.getString(json, "img");
                subType = FormatUtils.parseInt(JsonBeanUtil.getString(json, "type"));
                club_id = JsonBeanUtil.getString(json, "club_id");
                club_type = FormatUtils.parseInt(JsonBeanUtil.getString(json, "club_type"));
                classId = JsonBeanUtil.getString(json, "class_id");
                // Passed through nullToEmpty because case 31 calls isEmpty on it; cases 23, 26 and
                // 27 also use it.
                orderNum = FormatUtils.nullToEmpty(JsonBeanUtil.getString(json, "order_num"));
                programId = JsonBeanUtil.getString(json, "program_id");
                // live_program_id is the fallback when program_id is empty; only case 10 reads
                // programId.
                if (programId.length() <= 0) {
                    programId = JsonBeanUtil.getString(json, "live_program_id");
                }
            } else if ((type == 5 || type == 15 || type == 37) && (data.length() > 0)) {
                json = JsonBeanUtil.getJsonObjectAt(data, 0);
                if (JsonBeanUtil.getString(json, "id").equals("1"))
                    hideHead = true;
            }

            Intent intent = new Intent();
            // These two extras are on every intent the switch builds, except for type 21, which
            // swaps in a new intent.
            intent.putExtra("show_login", needLogin);
            intent.putExtra("from_gfid", groupId);
            // 已自行跳转或无需跳转的分支把 intent 置空
            switch (type) {
                case 1:
                    intent.putExtra("id", id);
                    intent.putExtra("gfmall", subType);
                    intent.putExtra("club_id", club_id);
                    intent.putExtra("project_id", project_id);
                    // subType comes from the element's type field. A value of 1 opens
                    // VipDragonMall with gfmall forced to 3; any other value opens the mall item
                    // page through PageNavigator and drops the prepared extras.
                    if (subType == 1) {
                        intent.putExtra("gfmall", 3);
                        intent.setClass(context, VipDragonMall.class);
                    } else {
                        PageNavigator.openMallItemDetails(context, id, groupId);
                        intent = null;
                    }
                    break;
                case 2:
                    intent.putExtra("search", content);
                    intent.setClass(context, MallSearchActivity.class);
                    break;
                case 3:
                    intent = null;
                    break;
                case 4:
                    intent.putExtra("brand_id", id);
                    intent.putExtra("brand_name", content);
                    intent.setClass(context, MallBrandProductActivity.class);
                    break;
                case 5:
                    intent.setClass(context, EventWebview.class);
                    intent.putExtra("title", content);
                    intent.putExtra("url", url);
                    intent.putExtra("hideHead", hideHead);
                    intent.putExtra("share", true);
                    break;
                case 6:
                    intent.putExtra("club_id", id);
                    intent.putExtra("club_name", content);
                    // Project id and name come from AppState, not from the project_id argument;
                    // case 13 repeats these extras and adds institution 2.
                    intent.putExtra("project_id", AppState.projectId);
                    intent.putExtra("project_name", AppState.projectName);
                    intent.putExtra("logo", url);
                    intent.setClass(context, ClubDetailActivity.class);
                    break;
                case 7: // 活动详情
                	PageNavigator.openActivityDetails(context, id, 0);
                	intent = null;
                    break;
                case 8:
                    intent.putExtra("id", id);
                    intent.setClass(context, TrainDetailActivity.class);
                    break;
                case 9:
	                // Subtypes 0 to 2 hand off to a navigator helper. Every subtype ends with a
	                // null intent, so the shared start after the switch never fires for type 9.
	                if(subType == 0) {
	                	ActivityNav.openMainTab(context, intent, FormatUtils.parseInt(id));
	                } else if(subType == 1) {
	                	ActivityNav.openClubDetail(context, id);
                	} else if(subType == 2) {
                		PageNavigator.openActivityDetails(context, id, 0);
                	} else if(subType == 3) {
                		
                	} else {
                		// 其他子类型不启动任何页面
                		intent = null;
                		break;
                	}
                	intent = null;
                	break;
                case 10:
                    intent.putExtra("id", id);
                    intent.putExtra("program_id", programId);
                    intent.putExtra("title", content);
                    intent.putExtra("pic_url", url);
                    intent.putExtra("type", 1);
                    intent.putExtra("project", AppState.projectId);
                    intent.putExtra("from_gfid", groupId);
                    intent.putExtra("from_package", context.getPackageName());
                    // The filled intent is handed to ActivityNav rather than started here, so it
                    // is cleared afterwards. Case 12 does the same for video detail, with type 0
                    // and series_id read straight from the element.
                    ActivityNav.openLiveDetail(context, intent, 0);
                    intent = null;
                    break;
                case 11:
                    ActivityNav.openMainTabAlt(context, intent, FormatUtils.parseInt(id));
                    intent = null;
                    break;
                case 12:
                    intent.putExtra("id", id);
                    intent.putExtra("title", content);
                    intent.putExtra("pic_url", url);
                    intent.putExtra("type", 0);
                    intent.putExtra("project", AppState.projectId);
                    intent.putExtra("class_id", classId);
                    intent.putExtra("series_id",JsonBeanUtil.getString(json, "series_id"));
                    intent.putExtra("from_gfid", groupId);
                    intent.putExtra("from_package", context.getPackageName());
                    ActivityNav.openVideoDetail(context, intent, 0);
                    intent = null;
                    break;
                case 13:
                    intent.putExtra("club_id", id);
                    intent.putExtra("club_name", content);
                    intent.putExtra("project_id", AppState.projectId);
                    intent.putExtra("project_name", AppState.projectName);
                    intent.putExtra("logo", url);
                    intent.putExtra("institution", 2);
                    intent.setClass(context, ClubDetailActivity.class);
                    break;
                case 14:
                	// club_type 0 opens ClubDetailActivity with service_id "6"; any other value
                	// opens RankActivity with subType as type_id. Both start at once, and the
                	// intent is then cleared so it is not started a second time.
                	if(club_type == 0) {
                    	intent.setClass(context, ClubDetailActivity.class);
                    	intent.putExtra("club_id", id);
                    	intent.putExtra("service_id", "6");
                    	intent.putExtra("from_package", context.getPackageName());
                    	context.startActivity(intent);
                	} else {
                    	intent.setClass(context, RankActivity.class);
                    	intent.putExtra("club_id", id);
                        intent.putExtra("type_id", subType);
                        intent.putExtra("from_package", context.getPackageName());
                        context.startActivity(intent);
                	}
                    intent = null;
                    break;
                case 15:
                	// An empty url returns false before anything starts. Otherwise this differs
                	// from case 5 by always hiding the head and adding show_img.
                	if(url.length() == 0)
                		return false;
            		intent.setClass(context, EventWebview.class);
                    intent.putExtra("title", content);
                    intent.putExtra("url", url);
                    intent.putExtra("hideHead", true);
                    intent.putExtra("share", true);
                    intent.putExtra("show_img", true);
                    break;
                case 16:
                    PageNavigator.openMallItemDetails(context, id, groupId);
                    intent = null;
                    break;
                case 17:
                    PageNavigator.openInformationDetail(context, id);
                    intent = null;
                    break;
                case 18:
                    intent.putExtra("reload", 1);
                    intent.putExtra("service_code", id);
                    intent.putExtra("t_typeid", subType);
                    intent.setClass(context, DdyDetailActivity.class);
                    break;
                case 19:
                    intent.putExtra("id", id);
                    intent.putExtra("title", content);
                    intent.setClass(context, ServantDetailsActivity.class);
                    break;
                case 20:
                    intent.putExtra("crowd_id", FormatUtils.parseInt(id));
                    intent.setClass(context, GroupInformation.class);
                    break;
                // The builder's intent replaces the prepared one, so show_login and from_gfid set
                // above are not carried over; needLogin is passed to the builder instead.
                case 21:
                    // 用户信息
                    intent = UserInfoLauncher.buildUserInfoIntent(context, FormatUtils.parseInt(id), 4, 0, needLogin);
                    break;
                case 22:
                    intent = null;
                    break;
                case 23:
                    // A missing order_type gives 0, which falls to the inner default. Each screen
                    // reads the order number under its own extra key (order_num, car_num,
                    // service_order_num), and an unmatched order_type opens nothing but still
                    // returns true.
                    int order_type = JsonBeanUtil.getIntOrDefault(json, "order_type", 0);
                    switch (order_type) {
                        case 354:
                            intent.setClass(context, EventMineApplyDetailActivity.class);
                            intent.putExtra("order_num", orderNum);
                            break;
                        case 352:
                            intent.setClass(context, MyTrainApplyDetailActivity.class);
                            intent.putExtra("car_num", orderNum);
                            break;
                        case 353:
                        case 1580:
                            intent.setClass(context, DdyMineOrderDetailActivity.class);
                            intent.putExtra("service_order_num", orderNum);
                            break;
                        case 351:
                            PageNavigator.openActivityDetail(context, orderNum);
                            intent = null;
                            break;
                        default:
                            intent = null;
                            break;
                    }
                    break;
                case 24:
                    intent.putExtra("id", id);
                    intent.setClass(context, ServantDetailsActivity.class);
                    break;
                case 25:
                    PageNavigator.openActivityDetails(context, id, 0);
                    intent = null;
                    break;
                case 26:
                // Both types open by the order number, not by id.
                case 27:
                    PageNavigator.openActivityDetail(context, orderNum);
                    intent = null;
                    break;
                case 29:
                    intent.setClass(context, EventDetailActivity.class);
                    intent.putExtra("id", id);
                    break;
                case 31:
                    int orderType = JsonBeanUtil.getInt(json, "order_type");
                    // The return number comes from return_num, or from r_order_num when that is
                    // empty.
                    String returnNum = JsonBeanUtil.getString(json, "return_num");
                    if (returnNum.isEmpty()) {
                        returnNum = JsonBeanUtil.getString(json, "r_order_num");
                    }
                    // For order_type 361 the order page opens only when there is no return number
                    // and there is an order number; otherwise the after-sale page opens, even with
                    // an empty return number. Other order types open the refund screen whenever a
                    // return number exists, passing it under the order_num key.
                    if (orderType == 361) {
                        if (returnNum.isEmpty() && !orderNum.isEmpty()) {
                            PageNavigator.openOrderDetail(context, orderNum);
                        } else {
                            PageNavigator.openAfterSaleDetail(context, returnNum);
                        }
                        intent = null;
                    } else {
                        if (returnNum.isEmpty()) {
                            intent.setClass(context, OrderDetailActivity.class);
                            intent.putExtra("order_num", orderNum);
                        } else {
                            intent.setClass(context, MallRefundDetailActivity.class);
                            intent.putExtra("order_num", returnNum);
                        }
                    }
                    break;
                case 32:
                    intent.setClass(context, TrainDetailActivity.class);
                    intent.putExtra("id", id);
                    break;
                case 33:
                    // A positive series_id opens the series video page with that number as a
                    // string; 0 or less opens the course page with the element's id.
                    int seriesId = JsonBeanUtil.getInt(json,"series_id");
                    if (seriesId > 0) {
                        intent.setClass(context, CourseVideoDetailActivity.class);
                        intent.putExtra("id", String.valueOf(seriesId));
                    } else {
                        intent.setClass(context, CourseDetailActivity.class);
                        intent.putExtra("id", id);
                    }
                    break;
                case 34:
                    intent.setClass(context, MyRankActivity.class);
                    intent.putExtra("gfid", FormatUtils.parseInt(id));
                    break;
                // Cases 35 and 36 both open TabBar with adv 1 and set the same AppState tab type;
                // they differ only in the value written to DetailRouter.lastUrl.
                case 35:
                    intent.setClass(context, TabBar.class);
                    intent.putExtra("adv", 1);
                    AppState.currentTabType = 122;
                    DetailRouter.lastUrl = "11";
                    break;
                case 36:
                    intent.setClass(context, TabBar.class);
                    intent.putExtra("adv", 1);
                    AppState.currentTabType = 122;
                    DetailRouter.lastUrl = "7";
                    break;
                case 37:
                    intent.setClass(context, VideoPlaying.class);
                    intent.putExtra("title", content);
                    intent.putExtra("url", url);
                    break;
                case 38:
                    intent.setClass(context, VideoPublishActivity.class);
                    intent.putExtra("id", id);
                    break;
                case 39:
                	PageNavigator.openRecommendSettle(context, originalId);
                	intent = null;
                    break;
                case 40:
                	PageNavigator.openActivityReview(context);
                	intent = null;
                    break;
                // Types without a case, such as 28 or 30, start nothing and report false.
                default:
                    return false;
            }
            // The only start point for cases that set a class and break; cases that navigate
            // themselves leave intent null.
            if (intent != null) {
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * The argument is parsed as a JSON object of ad fields: adver_url_id is the type, and id,
     * adver_url and adver_title fill id, url and title. Its datas array becomes data, the context
     * comes from DateTimeUtils.getCurrentContext(), and the project is always AppState.projectId.
     */
    public static void openAdvert(String errormessage) {
        JSONObject infoData = JsonBeanUtil.parseJsonObject(errormessage);
        Context context = DateTimeUtils.getCurrentContext();
        int type = JsonBeanUtil.getInt(infoData, "adver_url_id");
        String id = JsonBeanUtil.getString(infoData, "id");
        String url = JsonBeanUtil.getString(infoData, "adver_url");
        String title = JsonBeanUtil.getString(infoData, "adver_title");
        JSONArray data = JsonBeanUtil.getJsonArray(infoData, "datas");
        int project_id = AppState.projectId;
        launch(context, type, id, url, title, data, project_id);
    }


    /**
     * The same json is parsed twice: once into WebLinkInfo for the launch arguments, and once as a
     * raw object that becomes the single data element.
     */
    public static void openWebLink(Context context, String json) {
        WebLinkInfo webLinkInfo = ImServerApi.parseWebLinkInfo(json);
        if (webLinkInfo == null) {
            return;
        }
        JSONArray data = new JSONArray();
        JSONObject linkJson = JsonBeanUtil.parseJsonObject(json);
        if (linkJson != null) {
            try {
                // An id of "0" is replaced by the id entry parsed from linkurl, when that entry
                // exists.
                if (webLinkInfo.getId().equals("0")) {
                    if (webLinkInfo.linkurl.length() > 0) {
                        HashMap<String, String> param = ChatShare.parseJsonMap(webLinkInfo.linkurl);
                        if (param != null && param.get("id") != null)
                            webLinkInfo.setId(param.get("id"));
                    }

                }
                // These puts write the values under the names launchWithLogin reads (id,
                // from_gfid, name, img, type, club_id). from_gfid falls back to share_gfid when it
                // is 0.
                linkJson.put("id", webLinkInfo.getId());

                linkJson.put("from_gfid", webLinkInfo.from_gfid == 0 ? webLinkInfo.share_gfid : webLinkInfo.from_gfid);
                linkJson.put("name", webLinkInfo.getTitle());
                linkJson.put("img", webLinkInfo.getImgurl());
                linkJson.put("type", webLinkInfo.getGf_type());
                linkJson.put("club_id", webLinkInfo.getClub_id());
                data.put(linkJson);
            } catch (JSONException e) {
                // A failed put skips data.put, so data stays empty and launch then routes only
                // types 3, 5, 15, 37 and 40.
                e.printStackTrace();
            }
        }
        // share_type is the dispatch type. linkurl is used as the url only by types 5, 15 and 37,
        // because the other types replace it with the element's img.
        launch(context, webLinkInfo.getShare_type(), webLinkInfo.getId(), webLinkInfo.getLinkurl(), webLinkInfo.getTitle(), data, webLinkInfo.getProject_id());
    }
}
