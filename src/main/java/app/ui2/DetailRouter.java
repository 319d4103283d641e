/*
 * Routes a content item to its detail screen by a string type code. openDetail forwards to
 * openDetailByType with an empty series id, an empty video url, duration -1 and type 0.
 * openDetailByType matches the code against a fixed chain of values. Each match either starts an
 * activity for a result, hands off to PageNavigator or ActivityNav, or, when nothing matches,
 * shows a toast. The video and live branches also copy the current user's account and name from
 * AppState into the intent.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.download.PageNavigator;

public abstract class DetailRouter {
    public static String lastUrl;
    public static int lastType = -1;

    /**
     * The placeholders passed here (empty strings, duration -1) reach the "6" and "5" branches
     * unchanged, so callers that open videos or live items through this method send no series or
     * url.
     */
    public static void openDetail(Activity activity, String cctype, String id, String title, String pic_url) {
        openDetailByType(activity, cctype, id, title, pic_url, "", "", -1, 0);
    }

    /**
     * cctype must be non-null because equals is called on it, and id must be non-null for code
     * "11" because startsWith is called on it. The match is exact string equality, so a code such
     * as "09" is unmatched and gets the toast.
     */
    public static void openDetailByType(Activity activity,
                                        String cctype, String id, String title, String pic_url, String series_id, String vurl, int duration, int type) {
        Intent intent = new Intent();
        //按cctype打开对应的详情页
        if (cctype.equals("9")) {
            intent.setClass(activity, ClubDetailActivity.class);
            intent.putExtra("club_id", id);
            activity.startActivityForResult(intent, 1039);
        } else if (cctype.equals("11")) {
            // Ids starting with "S" are shop ids ("S" + club id) rather than goods ids.
            if (id.startsWith("S"))
                PageNavigator.openShopIndex(activity, id.substring(1));
            else
                PageNavigator.openMallItem(activity, id);
        } else if (cctype.equals("1")) {
            // Code "1" calls openInformationDetailFrom with a trailing 0, while code "8" below
            // uses openInformationDetail with the id alone.
            PageNavigator.openInformationDetailFrom(activity, id, 0);
        } else if (cctype.equals("4")) {
            intent.setClass(activity, CourseDetailActivity.class);
            intent.putExtra("id", id);
            activity.startActivityForResult(intent, 1039);
        } else if (cctype.equals("10")) {
            //不处理
        } else if (cctype.equals("6")) {
            // Code "6" sends type 0 and the series id under "series_id". Code "5" sends type 1,
            // adds AppState.projectId, puts the same series id under "program_id" and sets
            // "from_latest" to 1. Both branches use request code 1050.
            intent.putExtra("weltetec", AppState.userAccount);
            intent.putExtra("gfname", AppState.userName);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("pic_url", pic_url);
            intent.putExtra("type", 0);
            intent.putExtra("from_package", activity.getPackageName());
            intent.putExtra("series_id", series_id);
            intent.putExtra("vurl", vurl);
            intent.putExtra("duration", duration);
            ActivityNav.openVideoDetail(activity, intent, 1050);
        } else if (cctype.equals("5")) {
            intent.putExtra("weltetec", AppState.userAccount);
            intent.putExtra("gfname", AppState.userName);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("pic_url", pic_url);
            intent.putExtra("type", 1);
            intent.putExtra("project", AppState.projectId);
            intent.putExtra("from_package", activity.getPackageName());
            intent.putExtra("program_id", series_id);
            intent.putExtra("vurl", vurl);
            intent.putExtra("duration", duration);
            intent.putExtra("from_latest", 1);

            ActivityNav.openLiveDetail(activity, intent, 1050);
        } else if (cctype.equals("7")) {
            intent.setClass(activity, DdyDetailActivity.class);
            intent.putExtra("service_code", id);
            activity.startActivityForResult(intent, 1039);
        } else if (cctype.equals("8")) {
            PageNavigator.openInformationDetail(activity, id);
        } else {
            // Reached for any unmatched non-null code. Code "10" is matched above and so shows no
            // toast.
            DateTimeUtils.showToastResource(activity, R.string.no_open);
        }
    }
}
