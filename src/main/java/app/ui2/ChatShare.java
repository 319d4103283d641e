/*
 * Turns a loosely typed HashMap describing shared content into what a chat message needs: a JSON
 * of whitelisted keys, an encoded share URL and a web_link JSON, then opens ChatActivity with
 * them. The startChat variants meet in startChatWithOption, which calls fillWebLink (writing
 * linkurl via encodeQuery, and web_link, back into the map) and then buildCustomJson, which reads
 * that same map. Both encoders change the caller's map: they set from_gfid, fill an empty
 * project_id and a missing name. parseJsonMap reads a share URL back through parseShareCode,
 * Base64Codec.decode and a query-string split.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.download.PageNavigator;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.TextHelper;

/**
 * 聊天分享工具
 * 构建分享数据与分享链接，并跳转聊天页面
 */
public abstract class ChatShare {

    /**
     * 构建/过滤自定义分享数据
     * 从 HashMap 中过滤出允许的键字段，设置默认 from_gfid / project_id
     */
    public static String buildCustomJson(HashMap map) {
        // Overwrites any from_gfid the caller supplied with the logged-in user's id; the caller's
        // map itself is changed.
        map.put("from_gfid", String.valueOf(AppState.userId));
        // Only a present but empty project_id gets the user's default; a missing key stays
        // missing. Values under these keys must be Strings, since each is cast.
        if(map.get("project_id") != null && ((String)map.get("project_id")).length() == 0) {
            map.put("project_id", ChatDao.getDefaultProjectId(AppState.userId));
        }

        // When name is absent, title is copied in; if title is also absent, name becomes a null
        // entry.
        if(map.get("name") == null) {
            map.put("name", (String) map.get("title"));
        }
        // Keys are copied into a list first so the loop works on a snapshot; HashMap order means
        // the output key order is not fixed.
        List listKey = new ArrayList(map.keySet());
        HashMap listChat = new HashMap();
        for(int i=0,len = listKey.size();i<len;i++) {
            String key = (String) listKey.get(i);
            // A whitelist of 15 keys; anything else, such as title, pic, linkurl or web_link, is
            // dropped.
            if (!key.equals("type_id") && !key.equals("id") && !key.equals("type") && !key.equals("project_id") && !key.equals("from_gfid") && !key.equals("club_id") && !key.equals("name")
                    && !key.equals("url") && !key.equals("club_type") && !key.equals("class_id") && !key.equals("img") && !key.equals("live_program_id") && !key.equals("game_id")
                    && !key.equals("series_id") && !key.equals("program_id")) {
                continue;
            }

            // Unlike encodeQuery, a null value is not skipped here and reaches mapToJsonString.
            listChat.put(key,(String) map.get(key));
        }
        listKey.clear();
        String json = JsonBeanUtil.mapToJsonString(listChat);
        listChat.clear();
        return json;
    }

    /**
     * 解析分享链接 → Map
     * 解析URL中的分享码 → 解码 → 解析查询串
     */
    public static HashMap parseJsonMap(String url) {
        String erm = ApiUrls.parseShareCode(url);
        // An empty share code gives null rather than an empty map, so callers check for null.
        if(erm.length() == 0) return null;
        String param = Base64Codec.decode(erm);
        HashMap map = TextHelper.parseQueryString(param);

        return map;
    }

    /**
     * 构建基本分享查询串（type_id + id + name + img）→ 经encodeQuery编码
     */
    public static String buildShareQuery(String type_id, String id, String name, String img) {
        // A fresh map, so only these keys plus from_gfid can reach the query; a null argument is
        // left out.
        HashMap map = new HashMap();
        map.put("type_id",type_id);
        map.put("id",id);
        map.put("name",name);
        map.put("img",img);

        return encodeQuery(map);
    }

    /**
     * 构建扩展分享查询串（含create_gfid）→ 经encodeQuery编码
     */
    public static String buildShareQueryWithCreator(String type_id, String id, String name, String img, String create_gfid) {
        HashMap map = new HashMap();
        map.put("type_id",type_id);
        map.put("id",id);
        map.put("name",name);
        map.put("img",img);
        map.put("create_gfid",create_gfid);

        return encodeQuery(map);
    }

    /**
     * 编码分享查询串 → 分享URL
     * 流程: 过滤key → 拼接querystring → 编码 → getShareUrl包装
     */
    public static String encodeQuery(HashMap map) {
        map.put("from_gfid", String.valueOf(AppState.userId));
        if (map.get("project_id") != null && ((String) map.get("project_id")).length() == 0) {
            map.put("project_id", ChatDao.getDefaultProjectId(AppState.userId));
        }


        StringBuffer sb = new StringBuffer();
        if (map.get("name") == null) {
            map.put("name", (String) map.get("title"));
        }
        List listKey = new ArrayList(map.keySet());
        // Each whitelisted key with a non-null value becomes key=value, joined by &, values
        // URL-encoded; e.g. type_id "1", id "42", from_gfid "7" gives type_id=1&id=42&from_gfid=7,
        // in HashMap order.
        for (int i = 0, len = listKey.size(); i < len; i++) {
            String key = (String) listKey.get(i);
            if (!key.equals("type_id") && !key.equals("id") && !key.equals("type") && !key.equals("project_id") && !key.equals("from_gfid") && !key.equals("club_id") && !key.equals("name")
                    && !key.equals("url") && !key.equals("club_type") && !key.equals("class_id") && !key.equals("img") && !key.equals("live_program_id") && !key.equals("game_id")
                    && !key.equals("series_id")&& !key.equals("program_id")) {
                continue;
            }
            String value = (String)map.get(key);
            if(value == null) continue;
            if (sb.length() > 0) sb.append("&");
            sb.append(key);
            sb.append("=");
            sb.append(URLEncoder.encode(value));
        }
        listKey.clear();

        // The whole query string is encoded with Base64Codec and only then wrapped into a URL by
        // ApiUrls.getShareUrl.
        String param = Base64Codec.encode(sb.toString());

        String url = ApiUrls.getShareUrl(param);

        return url;
    }

    /**
     * 填充linkurl和web_link到Map
     * 根据type_id分类 → 生成shareType/gfType → 构建JSON → 存入map.web_link
     */
    public static void fillWebLink(HashMap map) {
        if(map != null) {
            String link = null;
            int type_id = FormatUtils.parseInt((String)map.get("type_id"));
            // Any type_id that parseInt turns into zero or less returns here, so neither linkurl
            // nor web_link is written.
            if(type_id <= 0) return;
            // type_id 5 gets no generated linkurl; its web_link carries a linkurl only if the
            // caller put one in the map.
            if(type_id != 5) {
                String url = encodeQuery(map);
                map.put("linkurl",url);
            }

            int typeInfo = FormatUtils.parseInt((String)map.get("type"));
            try
            {

                int share_type = 0;
                int gf_type = 0;

                // Mapping: type_id 17 gives share 0 and gf equal to type when type is 1 or 2, else
                // 0; 7 gives share 1, gf 0; 8 gives share 1, gf 5; 1 gives share 2 with gf 6 for
                // type 1, 0 for type 2, 1 otherwise; 18 gives share 3, gf 0; others stay 0/0. E.g.
                // type_id "1", type "3" yields share 2, gf 1.
                if( type_id == 17 ) {
                    share_type = 0;
                    gf_type = 0;
                    // type 0/1/2 直接作为gf_type
                    if( typeInfo == 1 || typeInfo == 2 ) {
                        gf_type = typeInfo;
                    }
                }
                else if(type_id == 7 || type_id == 8 ) {
                    share_type = 1;
                    if(type_id == 8) gf_type = 5;
                }
                else if( type_id == 1 ) {
                    if( typeInfo == 1 ) {
                        gf_type = 6;
                    }
                    else if (typeInfo != 2 ) {
                        gf_type = 1;
                    }
                    share_type =2 ;
                }
                else if( type_id == 18 ) {
                    share_type = 3;
                }


                // from_gfid and share_gfid are numbers here, while buildCustomJson stores
                // from_gfid as a string.
                JSONObject js = new JSONObject();
                js.put("from_gfid",AppState.userId);
                js.put("share_gfid",AppState.userId);

                Object is_invite = map.get("is_invite");
                if(is_invite != null) {
                    js.put("is_invite", is_invite);
                }

                js.put("type_id", FormatUtils.parseInt((String)map.get("type_id")));
                js.put("type",  FormatUtils.parseInt((String)map.get("type")));
                js.put("linkurl", FormatUtils.nullToEmpty((String)map.get("linkurl")));
                // pic goes out under imgurl and time under info_time.
                js.put("imgurl",  FormatUtils.nullToEmpty((String)map.get("pic")));
                js.put("title",  FormatUtils.nullToEmpty((String)map.get("title")));
                js.put("content", FormatUtils.nullToEmpty((String)map.get("content")));
                js.put("share_type", share_type);
                js.put("gf_type", gf_type);
                js.put("client", 5);
                // id is put as the raw object; org.json's put removes the key when the value is
                // null.
                js.put("id", map.get("id"));
                js.put("info_time", FormatUtils.nullToEmpty((String)map.get("time")));

                Object serve_code = map.get("serve_code");
                if(serve_code != null) {
                    js.put("serve_code", serve_code);
                }

                Object club_id = map.get("club_id");
                if(club_id != null) {
                    js.put("club_id", club_id);
                }


                Object fee = map.get("fee");
                if(fee!=null) {
                    js.put("price", FormatUtils.nullToEmpty((String)map.get("fee")));
                }

                Object live_pro = map.get("live_pro");
                if(live_pro!=null) {
                    js.put("price", FormatUtils.nullToEmpty((String)map.get("fee")));
                }


                Object series_id = map.get("series_id");
                if(series_id!=null) {
                    js.put("series_id", FormatUtils.nullToEmpty((String) map.get("series_id")));
                }

                Object program_id = map.get("program_id");
                if(program_id!=null) {
                    js.put("program_id", FormatUtils.nullToEmpty((String) map.get("program_id")));
                }



                link = js.toString();
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                // On a JSONException web_link is stored as an empty string rather than left
                // absent.
                link="";
            }

            // Written for every type_id that passed the check above; startChatWithOption reads it
            // back from the map.
            map.put("web_link",link);
        }
    }

    /**
     * 跳转聊天页面（不经UniMP）
     */
    public static void startChat(final Activity activity, final int account, final int gfid, final String name, final int project_id, final String project_name, final HashMap map) {
        startChatWithOption(activity, account, gfid, name, project_id, project_name, map, false);
    }

    /**
     * 跳转聊天页面，gfid为0时不跳转
     * use_uni为true时通过UniMP打开
     */
    public static void startChatWithOption(Activity activity, final int account, final int gfid, final String name, final int project_id, final String project_name, final HashMap map, boolean use_uni) {
        // gfid 0 returns before the map is touched; for any other gfid the map must be non-null.
        if(gfid == 0) return;

        int is_mall = 0;
        // is_mall becomes 1 whenever the key exists, whatever its value.
        if(map.get("is_mall") != null) is_mall = 1;
        // Runs before building the intent so web_link exists when read below; the linkurl and
        // web_link it adds fall outside the whitelist, so buildCustomJson drops them.
        fillWebLink(map);
        Intent intent = new Intent();
        intent.putExtra("group", 5);
        intent.putExtra("is_mall", is_mall);
        intent.putExtra("name", name);
        intent.putExtra("account",account);
        intent.putExtra("grqm","");
        intent.putExtra("tTX","");
        intent.putExtra("gfid",gfid);
        intent.putExtra("project_id",project_id);
        intent.putExtra("project_name",project_name);
        String json = buildCustomJson(map);
        intent.putExtra("custome_type_json",json);
        intent.putExtra("web_link",(String)map.get("web_link"));
        intent.setClass(activity, ChatActivity.class);
        if(use_uni){
            // The same intent is started through the UniMP SDK with its fixed app id and the
            // none_to animation on both sides, instead of activity.startActivity.
            DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID", intent, R.anim.none_to, R.anim.none_to);
        }else{
            activity.startActivity(intent);
        }
    }

    /**
     * 直接跳转聊天页面（不带分享数据）
     */
    public static void startChatDirect(Activity activity, int gfid, String name, int isMall) {
        // Sets the same eleven extras as startChatWithOption with zero or empty values, and does
        // not reject gfid 0.
        Intent intent = new Intent();
        intent.putExtra("group", 5);
        intent.putExtra("is_mall", isMall);
        intent.putExtra("name", name);
        intent.putExtra("account",0);
        intent.putExtra("grqm","");
        intent.putExtra("tTX","");
        intent.putExtra("gfid",gfid);
        intent.putExtra("project_id",0);
        intent.putExtra("project_name","");
        intent.putExtra("custome_type_json","");
        intent.putExtra("web_link","");
        intent.setClass(activity, ChatActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 带类型检查的跳转
     * typeOrUrl 解析为大于0的数字时走openWebChat，否则跳转聊天页面
     */
    public static void startChatChecked(Activity activity, String typeOrUrl, int account,
                                        int gfid, String name, int project_id, String project_name,
                                        HashMap map) {
        int isNumber = FormatUtils.parseInt(typeOrUrl);
        // A positive number sends the original string to openWebChat; otherwise the normal chat
        // path runs, with its gfid 0 check.
        if (isNumber > 0) {
            PageNavigator.openWebChat(activity, typeOrUrl);
        } else {
            startChatWithOption(activity, account, gfid, name, project_id, project_name, map, false);
        }
    }

    /**
     * 填充web_link后创建分享弹窗（不做type_id检查）
     */
    public static SharePopup newShareTask(Activity activity, HashMap map) {
        // The map gets linkurl and web_link before the popup sees it; a type_id of zero or less
        // leaves them unset, yet the popup is still built.
        fillWebLink(map);
        return new SharePopup(activity,map,null);
    }
}
