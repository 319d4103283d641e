/*
 * Static helpers that each build an explicit Intent for one screen, attach the extras that screen
 * reads, and start it from the given Activity or Context. Some launch for a result, so the request
 * code comes back to the caller's onActivityResult. The two main-tab entries also write static
 * fields in AppState and ChannelFactory just before starting TabBar. The two detail openers copy
 * every extra from an incoming Intent.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club.ClubInformationActivity;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.MyLiveActivity;
import cn.pelranor.zsyl.qmdd.live.MyNormeRioActivity;
import cn.pelranor.zsyl.qmdd.live.PuchaseRecordActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.member.MineBandMemberActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.MineDalriZoServantActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;

import java.util.regex.Pattern;

import app.download.PageNavigator;

/**
 * 页面跳转工具
 */
public abstract class ActivityNav {

    /** 拨打电话（需拨号权限） */
    public static void callPhone(final Activity activity, final String phone){

        // Returns without dialing whenever the permission check reports false; the string resource
        // is passed along as that check's message.
        if(!PermissionUtil.checkPermission(activity, new String[]{"android.permission.CALL_PHONE"}, activity.getString(R.string.set_permission_call_phone))) {
            return;
        }
        // Drops every character that is not an ASCII digit, so "+86 (10) 123-45" becomes
        // "861012345"; a leading plus sign is lost too.
        Pattern pattern = Pattern.compile("[^0-9]");
        String p = pattern.matcher(phone).replaceAll("").toString();
        Intent intent = new Intent();
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is checked first.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + p));
        activity.startActivity(intent);
    }

    /** 跳转到俱乐部资料页 */
    public static void openClubInformation(Activity activity, int club_id, String club_name, int project_id, String project_name, int request_code){
        Intent intent_group = new Intent(activity,ClubInformationActivity.class);
        intent_group.putExtra("club_id", club_id);
        intent_group.putExtra("club_name", club_name);
        intent_group.putExtra("project_id", project_id);
        intent_group.putExtra("project_name", project_name);
        // club_id goes out as an int extra here but as a String extra in openClubDetail; the
        // result comes back to this activity under request_code.
        activity.startActivityForResult(intent_group,request_code);
    }

    /** 跳转到俱乐部详情页 */
    public static void openClubDetail(Context context , String club_id){
        Intent itn = new Intent(context, ClubDetailActivity.class);
        itn.putExtra("club_id", club_id);
        itn.putExtra("service_id", "3");
        context.startActivity(itn);
    }

    /** 跳转到直播下载列表页 */
    public static void openNormeRio(Context context , String title){
        Intent intentItem = new Intent(context, MyNormeRioActivity.class);
        intentItem.putExtra("title", title);
        context.startActivity(intentItem);
    }

    /** 跳转到主界面Tab */
    public static void openMainTab(Context context, Intent intent, int tab_index) {
        // A null intent is replaced by an empty one; a passed intent keeps its extras and flags,
        // and only its target class is overwritten.
        if( intent == null )
            intent = new Intent();
        intent.setClass(context, TabBar.class);
        AppState.currentTabType = 122;
        // These statics are set before startActivity and stay set afterwards; openMainTabAlt
        // writes the same fields and differs only in jumpType "6" instead of "5".
        ChannelFactory.jumpType = "5";
        ChannelFactory.tabIndex = tab_index;
        context.startActivity(intent);
    }

    /** 跳转到直播详情from datas */
    public static void openLiveDetail(Context context,Intent intent, int codeR) {
        Intent actIntent = new Intent(context,LiveDetailActivity.class);
        // intent must be non-null; getExtras() is null when it carries no extras, hence the check
        // before copying.
        if(intent.getExtras()!=null) actIntent.putExtras(intent.getExtras());
        // A positive codeR launches for a result and then requires context to be an Activity, or
        // the cast throws; zero or less starts normally.
        if (codeR>0) {
            Activity activity = (Activity)context;
            activity.startActivityForResult(actIntent, codeR);
        }else{
            context.startActivity(actIntent);
        }
    }


    /** 跳转到 直播购买记录*/
    public static void openPurchaseRecord(Context context,String id,int is_close) {
        Intent itn = new Intent(context, PuchaseRecordActivity.class);
        // is_close travels under the key interact_type as an int, and id under live_program_id as
        // a String.
        itn.putExtra("interact_type", is_close);
        itn.putExtra("live_program_id", id);
        context.startActivity(itn);
    }


    /** 打开我的直播*/
    public static void openMyLive(final Context context,String angnets){
        Intent intent_to_detail  = new Intent(context, MyLiveActivity.class);
        context.startActivity(intent_to_detail);
    }


    public static void openLogin(Activity activity, int code,String type){
        PageNavigator.openClubSettle(activity);
    }


    /** 跳转到会员页面 */
    public static void openBandMember(Activity activity,String title){
        Intent itn = new Intent(activity, MineBandMemberActivity.class);
        itn.putExtra("title", title);
        // Request code 1018 is the same one openServantPage uses, so onActivityResult cannot tell
        // these two screens apart by code alone.
        activity.startActivityForResult(itn,1018);
    }

    /** 跳转到入驻服务页面 */
    public static void openServantPage(Activity activity,String title){
        Intent itn = new Intent(activity, MineDalriZoServantActivity.class);
        itn.putExtra("title", title);
        activity.startActivityForResult(itn, 1018);

    }

    /** 跳转到主界面Tab（另一入口） */
    public static void openMainTabAlt(Context context, Intent intent, int tab_index) {
        if( intent == null )
            intent = new Intent();
        intent.setClass(context, TabBar.class);
        AppState.currentTabType = 122;
        ChannelFactory.jumpType = "6";
        ChannelFactory.tabIndex = tab_index;
        context.startActivity(intent);
    }

    /** 跳转到详情 from datas */
    public static void openVideoDetail(Context context,Intent intent, int codeR) {
        // Same rules as openLiveDetail: every extra is copied, and a positive codeR needs an
        // Activity context.
        Intent actIntent = new Intent(context,VideoDetailActivity.class);
        if(intent.getExtras()!=null) actIntent.putExtras(intent.getExtras());
        if (codeR>0){
            Activity activity = (Activity)context;
            activity.startActivityForResult(actIntent, codeR);
        }else{
            context.startActivity(actIntent);
        }
    }

}
