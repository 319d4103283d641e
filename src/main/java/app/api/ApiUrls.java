/*
 * Builds the request URLs the app uses from one shared UrlConfig held in the static config field.
 * loadUrlConfig fills that field once from a stored, decoded JSON string, and in the same step
 * builds menuList and sets the image loader's base URL and user agent. Until that succeeds, most
 * getters return an empty string. There are two URL forms: buildIoUrl appends an "r=io/action"
 * route to the config's base, while buildInfoUrl and the rule and page getters put c, a and other
 * keys into a SecureRequestParams and pass it to buildGatewayUrl.
 */
package app.api;

import android.content.Context;
import android.content.res.Resources;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseBean;
import cn.pelranor.zsyl.qmdd.common.bean.UrlConfig;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.imageload.ImageRequest2;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiUrls {
  /**
   * Shared configuration, null until loadUrlConfig finds a non-empty stored string; nearly every
   * getter checks it and falls back to "" (or a default) while it is null.
   */
  public static UrlConfig config;
  /**
   * Menu entries built by loadMenu, each holding a url in f_id and a key in f_name, and searched
   * by getUrlById.
   */
  public static ArrayList<BaseBean> menuList = new ArrayList<BaseBean>();

  public static String getConfigByLevel(Context ctx, int level) {
    // Levels below 2 (negatives included) pick config0, 2 and 3 pick config1, and 4 or more pick
    // config2; for example level 3 gives config1.
    return ctx.getString(level < 2 ? R.string.config0 : level < 4 ? R.string.config1 : R.string.config2);
  }

  private static String buildIoUrl(String io, String action) {
    // Example: qmdd_url "A", new_io "B", io "io_user" and action "login" give
    // "AB?r=io_user/login"; with no config the result is "", so callers get an empty URL rather
    // than an exception.
    return (config == null) ? "" : config.qmdd_url + config.new_io + "?r=" + io + "/" + action;
  }

  /**
   * Puts the container under "c" and the category under "a", then hands off to buildGatewayUrl, so
   * these URLs use the gateway base rather than qmdd_url.
   */
  private static String buildInfoUrl(String container, String category) {
    SecureRequestParams request = new SecureRequestParams();
    request.putString("c", container);
    request.putString("a", category);
    return buildGatewayUrl(request);
  }

  public static UrlConfig loadUrlConfig() {
    String cont = "";
    UrlConfig urlConfig = config;

    // A config that is already cached is returned at once; only the first successful call does the
    // loading work.
    if (urlConfig == null) {
      Context ctx = DateTimeUtils.getCurrentContext();
      urlConfig = new UrlConfig();

      cont = ChatDao.loadJsonBaseByTag(ctx, 0, "", "get_url_config");
      cont = TextHelper.decodeBase64(cont);
      // When the decoded text is empty, the fresh UrlConfig is returned without being cached, so
      // config stays null and the next call tries the stored string again.
      if (FormatUtils.nullToEmpty(cont).length() > 0) {
        JsonBeanUtil.populateFromJsonString(cont, urlConfig);
        // Assigned before the menu and image setup so that any code those calls reach already sees
        // a non-null config.
        ApiUrls.config = urlConfig;

        // The menu JSON array is carried in the config's ip_url field.
        ApiUrls.loadMenu(urlConfig.ip_url);
        ImageRequest2.setBaseUrl(urlConfig.file_path_url);
        ImageRequest2.setUserAgent(urlConfig.file_url + ctx.getString(R.string.java_compress_img_http));
      }
    }

    return urlConfig;
  }

  public static String getIoUrl() {
    return buildInfoUrl("io", "io");
  }

  public static String getPublicInfoUrl() {
    return buildInfoUrl("io", "io_public");
  }

  public static String getGfimInfoUrl() {
    return buildInfoUrl("io", "io_gfim");
  }

  public static String getClubServiceUrl() {
    return buildInfoUrl("io", "io_club");
  }

  public static String getPersonInfoUrl() {
    return buildInfoUrl("io", "io_person");
  }

  public static String getUserInfoUrl() {
    return buildInfoUrl("io", "io_user");
  }

  public static String getServantInfoUrl() {
    return buildInfoUrl("io", "io_servant");
  }

  public static String getPhoneInfoUrl() {
    return buildInfoUrl("io", "io_phone");
  }

  public static String getOrderInfoUrl() {
    return buildInfoUrl("io", "io_order");
  }

  public static String getGameInfoUrl() {
    return buildInfoUrl("io", "io_game");
  }

  public static String getMallInfoUrl() {
    return buildInfoUrl("io", "io_mall");
  }

  public static String getVideoInfoUrl() {
    // The only info getter here that uses "video" as the container instead of "io".
    return buildInfoUrl("video", "io_video");
  }

  public static String getCustomerServiceInfoUrl() {
    return buildInfoUrl("io", "io_customer_service");
  }

  public static String getPayUrl() {
    return buildInfoUrl("pay", "pay_io");
  }

  public static String getGfBaseUrl() {return (config == null) ? "" : config.java_url + config.gf_war;}
  public static String getClubNewsUrl(String action) {return buildIoUrl("io_club_news", action);}

  public static String getShareUrl(String sharePath) {
    // Produces the "share-views?Code=" form that parseShareCode reads back.
    return (config == null) ? "" : getGfBaseUrl() + "share-views?Code=" + sharePath;
  }

  public static String getQrUrl(String key) {
    return (config == null) ? "" : getGfBaseUrl() + "qr?k=" + key;
  }

  public static String getImBaseUrl() {
    return (config == null) ? "" : config.java_url + config.im_war;
  }

  public static String getPublicUrl(String action) {return buildIoUrl("io_public", action);}
  public static String getGfimUrl(String action) {return buildIoUrl("io_gfim", action);}

  public static String getFileUrl(String fileString) {
    return (config == null) ? "" : config.file_url + fileString;
  }

  public static String getFileResourceUrl(int resourceId) {
    // The integer is a string resource id, resolved through the current context and appended to
    // file_url.
    return (config == null) ? "" :
            config.file_url + DateTimeUtils.getCurrentContext().getString(resourceId);
  }

  public static String getGfResourceUrl(int resourceId) {
    return (config == null) ? "" :
            getGfBaseUrl() + DateTimeUtils.getCurrentContext().getString(resourceId);
  }

  public static String getGfUserUrl(int id) {
    return (config == null) ? "" :
            getGfBaseUrl() + DateTimeUtils.getCurrentContext().getString(R.string.java_http_GFUser) + "/" + DateTimeUtils.getCurrentContext().getString(id);
  }

  public static String getGameUrl(String action) {return buildIoUrl("io_game", action);}
  public static String getUserUrl(String action) {return buildIoUrl("io_user", action);}
  public static String getMallUrl(String action) {return buildIoUrl("io_mall", action);}
  public static String getOrderUrl(String action) {return buildIoUrl("io_order", action);}
  public static String getServantUrl(String action) {return buildIoUrl("io_servant", action);}
  public static String getPhoneUrl(String action) {return buildIoUrl("io_phone", action);}
  public static String getReadedSingleMessageUrl() {return getGfimUrl("Readed_single_message");}
  public static String getCommonUrl(String action) {return buildIoUrl("io_common", action);}
  public static String getActivityUrl(String action) {return buildIoUrl("io_activity", action);}
  public static String getEventUrl(String action) {return buildIoUrl("io_event", action);}
  public static String getClubUrl(String action) {return buildIoUrl("io_club", action);}
  public static String getCertificateUrl(String action) {return buildIoUrl("io_certificate", action);}
  public static String getV3ServantUrl(String action) {return buildIoUrl("io_v3_servant", action);}
  public static String getV3ClubUrl(String action) {return buildIoUrl("io_v3_club", action);}
  public static String getV3ClubMemberUrl(String action) {return buildIoUrl("io_v3_club_member", action);}
  public static String getV3ClubStudentUrl(String action) {return buildIoUrl("io_v3_club_student", action);}
  public static String getCloseAccountApplyUrl() {return (config == null) ? "" : config.close_account_apply_url;}
  public static String getUnimpUrl(String action) {return buildIoUrl("io_unimp", action);}
  public static String getVideoUrl(String action) {return buildIoUrl("io_video", action);}
  public static String getLiveUrl(String action) {return buildIoUrl("io_live", action);}
  public static String getRankUrl(String action) {return buildIoUrl("io_rank", action);}
  public static String getReportUrl(String action) {return buildIoUrl("io_report", action);}
  public static String getCourseUrl(String action) {return buildIoUrl("io_course", action);}
  public static String getMqttIp() {return (config == null) ? "" : config.mqtt_ip;}
  public static String getMqttPort() {return (config == null) ? "" : config.mqtt_port;}
  /**
   * The value is multiplied by 1000; with no config the default 600 becomes 600000.
   */
  public static int getMqttRecallTime() {return ((config == null) ? 600 : config.mqtt_recall_time) * 1000;}
  public static String getThirdUrl(String action) {return buildIoUrl("io_third", action);}
  public static String getTrainUrl(String action) {return buildIoUrl("io_train", action);}
  public static String getServiceUrl(String action) {return buildIoUrl("io_service", action);}
  public static String getDdyUrl(String action) {return buildIoUrl("io_ddy", action);}
  public static String getNewsUrl(String action) {return buildIoUrl("io_news", action);}

  public static void loadMenu(String json) {
    // When the JSON does not parse into an array, the method returns before clearing, so the
    // previous menuList is kept.
    JSONArray data = JsonBeanUtil.parseJsonArray(json);

    if (data == null) {
      return;
    }

    BaseBean p;
    JSONObject o;
    String url, key;

    // Cleared before refilling, so entries from an earlier config never mix with the new ones.
    menuList.clear();
    int count = data.length();

    for (int i = 0; i < count; i = i + 1) {
      o = JsonBeanUtil.getJsonObjectAt(data, i);
      p = new BaseBean();
      url = JsonBeanUtil.getString(o, "url");
      key = JsonBeanUtil.getString(o, "key");
      p.f_id = url;
      p.f_name = key;
      menuList.add(p);
    }
  }

  public static String getMenuUrl(String action) {return buildIoUrl("io_menu", action);}
  public static String getXqUrl(String action) {return buildIoUrl("io_xq", action);}
  public static String getCommentUrl() {return buildInfoUrl("io", "io_comment");}
  /**
   * Resolves the string resource to a page name and builds the same gateway rule URL as
   * getPhpRuleUrl.
   */
  public static String getRuleUrl(int pageRes) {return getPhpRuleUrl(DateTimeUtils.getCurrentContext().getString(pageRes));}

  /** The url of the menu entry whose key is given (see loadMenu), or "". */
  public static String getUrlById(String key) {
    for (BaseBean p : menuList) {
      // The first entry whose key matches wins, so duplicate keys resolve to the earliest entry;
      // no match gives "".
      if (p.f_name.equals(key)) return p.f_id;
    }
    return "";
  }

  /**
   * Builds a gateway URL with c=info, a=page_switch, category=project and the given page.
   */
  public static String getPageSwitchUrl(String page) {
    SecureRequestParams request = new SecureRequestParams();
    request.putString("c", "info");
    request.putString("a", "page_switch");
    request.putString("category", "project");
    request.putString("page", page);

    return buildGatewayUrl(request);
  }

  public static String getProjectRuleUrl(int typeId) {
    // The numeric type is turned into the page string by DateTimeUtils.formatValue before the rule
    // URL is built.
    String type = DateTimeUtils.formatValue(typeId);
    return getPhpRuleUrl(type);
  }

  public static String getPhpRuleUrl(String page) {
    SecureRequestParams request = new SecureRequestParams();
    // c, a and category come from string resources rather than literals; only the page varies
    // between calls.
    request.putString("c", DateTimeUtils.getCurrentContext().getString(R.string.php_http_info_c));
    request.putString("a", DateTimeUtils.getCurrentContext().getString(R.string.php_http_info_a));
    request.putString("category", DateTimeUtils.getCurrentContext().getString(R.string.php_http_info_category_rule));
    request.putString("page", page);

    return buildGatewayUrl(request);
  }

  public static String getAuthenticationUrl() {
    return buildInfoUrl("io", "authentication");
  }

  public static String syncRefererUrl() {
    // loadUrlConfig may return an uncached UrlConfig, in which case config is still null below and
    // the chosen value is not stored anywhere.
    String url = FormatUtils.nullToEmpty(loadUrlConfig().referer_url);
    String rrurl = "";

    // An empty or null referer_url in the config falls back to the referer_url string resource.
    if (url.length() == 0) {
      rrurl = DateTimeUtils.getCurrentContext().getString(R.string.referer_url);
    } else {
      rrurl = url;
    }
    if (config != null) {
      config.referer_url = rrurl;
    }

    // The result is always ""; the work is the side effect of writing config.referer_url.
    return "";
  }

  public static String buildGatewayUrl(SecureRequestParams request) {
    String base = "";

    // 加入device_type
    request.putInt("device_type", 5);

    if (config != null && FormatUtils.nullToEmpty(config.gw_url).isEmpty() == false) {
      base = config.gw_url;
    } else {
      // Used when there is no config or its gw_url is null or empty; this is the same resource
      // getConfigByLevel picks for levels below 2.
      base = DateTimeUtils.getCurrentContext().getString(R.string.config0);
    }

    return appendParams(base, request);
  }

  public static String appendParams(String url, SecureRequestParams requestParams) {
    // A "?" is always inserted, so the url passed in must not already carry a query string.
    return url + "?" + requestParams.toSortedQuery();
  }

  public static String readRawText(int resId) {
    String conts = "";

    // try-with-resources closes the stream on success and on every caught exception.
    try (InputStream inputStream = DateTimeUtils.getCurrentContext().getResources().openRawResource(resId)) {
      byte[] read = new byte[inputStream.available()];
      inputStream.read(read);
      conts = new String(read, "utf-8");
      // If building the string fails, conts stays ""; if only the decode step throws, conts keeps
      // the undecoded text.
      conts = TextHelper.decodeBase64(conts);
    } catch (Resources.NotFoundException nfe) {
      nfe.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }


    return conts;
  }


  public static String readRawTextAlt(int resId) {
    String conts = "";

    try (InputStream inputStream = DateTimeUtils.getCurrentContext().getResources().openRawResource(resId)) {
      byte[] read = new byte[inputStream.available()];
      inputStream.read(read);
      conts = new String(read, "utf-8");
      // Same reading as readRawText, but the text goes through Base64Codec.encodeBase64String
      // instead of TextHelper.decodeBase64.
      conts = Base64Codec.encodeBase64String(conts);
    } catch (Resources.NotFoundException nfe) {
      nfe.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }


    return conts;
  }

  public static String parseShareCode(String url) {
    if (url == null) {
      return "";
    }

    int index = url.indexOf("share-views?Code=");
    String share = "";

    if (index != -1) {
      // 17 is the length of "share-views?Code=", so for "x/share-views?Code=ab12" the result is
      // "ab12"; everything after the marker is kept, including any later parameters.
      share = url.substring(index + 17);
    }

    return share;
  }
}
