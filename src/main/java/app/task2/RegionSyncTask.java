/*
 * Syncs the country, region and city tables in AreaDao from the menu API, then reports the
 * requested level to a Handler. run picks the level from country and province as AreaInfoLoader
 * does: syncCountries for the top, syncRegions for one country, loadRegions for one province. Each
 * level sends its stored version and writes every returned row. The sync methods start extra
 * threads for lower levels, so a full sync fans out into region and city requests that may still
 * be running after run has replied. The static thread slot lets startLoad run one top-level sync
 * at a time.
 */
package app.task2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.common.bean.AreaInfo;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

//获取地区列表
public class RegionSyncTask extends Thread {
    /**
     * Set by startLoad and cleared at the end of run only while it still points to that task.
     */
    public static Thread thread = null;
    Handler handler;
    int what;
    String country;//国家
    String province;//省份

    public RegionSyncTask(Handler handler, int what,String country,String province){
        this.handler=handler;
        this.what=what;
        this.country=country;
        this.province=province;
    }

    /**
     * With isCont true, each country that reports sub-areas also gets its own syncRegions thread;
     * with false, only the country table is updated.
     */
    public static void syncCountries(boolean isCont){//获取国家列表，下一级是省或州，或是城市
        Thread curThread = Thread.currentThread();
        String tName = curThread.getName();
        // The request below blocks, so nothing is done on the thread named main.
        if (tName.equals("main")) return;//不能再主线程
        SecureRequestParams ps = new SecureRequestParams();
        // localVer is sent to the server and compared with the returned ver after the loop.
        String localVer = AreaDao.getCountryVersion();
        ps.putString("ver", localVer);
        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getMenuUrl("Get_country_list"), ps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jobj!=null){
            int error = JsonBeanUtil.getIntOrDefault(jobj, "error", 1);
            if (error==0){//只有正确的获取，才进行一次更新
                JSONArray datas = JsonBeanUtil.getJsonArray(jobj,"datas");
                String ver = JsonBeanUtil.getString(jobj, "ver");
                // 遍历JSON指定字段
                int count = datas.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item=JsonBeanUtil.getJsonObjectAt(datas,i);
                    String code = JsonBeanUtil.getString(item, "country_cn");
                    String name = JsonBeanUtil.getString(item, "country_en");
                    String id = JsonBeanUtil.getString(item, "id");
                    String py = JsonBeanUtil.getString(item, "code");
                    String py_hz = JsonBeanUtil.getString(item, "country_hzcode");
                    String sms_code = JsonBeanUtil.getString(item, "sms_code");
                    // total_count is the number of sub-areas; above 0 it starts a region sync when
                    // isCont is set.
                    int subAreaCount = JsonBeanUtil.getInt(item, "total_count");
                    int show_id = JsonBeanUtil.getInt(item, "is_show");//是否启用
                    int min_length = JsonBeanUtil.getInt(item, "phone_length_min");//最小长度
                    int max_length = JsonBeanUtil.getInt(item, "phone_length_max");//最大长度

                    String pre_id = id;
                    AreaDao.insertOrUpdateCountry(id,py,code,name,py_hz,sms_code,min_length,max_length,show_id,subAreaCount,ver);
                    // One new thread per qualifying country, started and never joined. A list with
                    // 50 such countries starts 50 concurrent region syncs.
                    if (subAreaCount>0&&isCont){//多一级，多获取一次
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RegionSyncTask.syncRegions(null,pre_id);//同步省份
                            }
                        }).start();
                    }
                }
                // If the version changed, a summary row with id "0" stores the country count and
                // the new ver. If it is unchanged and isCont is set, every stored country with
                // sub-areas is synced again to fill in its regions.
                if (!localVer.equals(ver)){
                    AreaDao.saveCountry("0" ,"","","","",0,datas.length(),ver);
                }else if (isCont){//当前信息没有更新以前，要尝试完善所有省份信息
                    ArrayList<AreaInfo> lists = AreaDao.getAreas(1);
                    for (AreaInfo ai:lists){
                        // getCount is a string; a country whose count does not parse above 0 is
                        // skipped.
                        if (FormatUtils.parseInt(ai.getCount())>0) {
                            final AreaInfo ai1 =ai;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("getallarea",localVer+"=="+ver+" c="+ai1.getCode()+" n="+ai1.getArea_name());
                                    RegionSyncTask.syncRegions(null,ai1.getCode());//同步省份
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }

    //获取某个国家的省、州、或城市
    public static void syncRegions(Context context,String countryId){
        Thread curThread = Thread.currentThread();
        String tName = curThread.getName();
        if (tName.equals("main")) return;//不能再主线程
        SecureRequestParams ps = new SecureRequestParams();
        ps.putString("country_id", countryId);
        // Sends the version stored for this country with an empty parent code.
        ps.putString("ver", AreaDao.getProvinceVersion(countryId,""));
        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getMenuUrl("Get_region_list"), ps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Any non-null reply is stored here; this level does not read the error field.
        if (jobj!=null){
            JSONArray datas = JsonBeanUtil.getJsonArray(jobj,"datas");
            String ver = JsonBeanUtil.getString(jobj, "ver");
            // 遍历JSON指定字段
            int count = datas.length();
            for (int i = 0; i < count; i++) {
                JSONObject item=JsonBeanUtil.getJsonObjectAt(datas,i);
                String name = JsonBeanUtil.getString(item, "region_name_c");
                String englishName = JsonBeanUtil.getString(item, "region_name_e");
                String id = JsonBeanUtil.getString(item, "code");
                String py = JsonBeanUtil.getString(item, "region_code");//为代码
                // A missing total_count counts as 1 here, while loadRegions defaults it to 0.
                int subAreaCount = JsonBeanUtil.getIntOrDefault(item, "total_count", 1);
                AreaDao.saveProvince(countryId,id,py,name,englishName,subAreaCount,ver);
                final String id2 = id;
                // Every region starts its own city-sync thread regardless of its count.
                // loadRegions then returns early for a code that parses to 0.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RegionSyncTask.loadRegions(context,countryId,id2);//同步城市
                    }
                }).start();
            }
            // A summary row with id "0" records how many regions came back, together with their
            // ver.
            AreaDao.saveProvince(countryId,"0","","","",datas.length(),ver);
        }
    }

    /**
     * Returns the cities of one region as ClubProject items carrying only id and title, and saves
     * each through AreaDao. The list is empty on the main thread, when parentId parses to 0, or
     * when the reply is null or has a non-zero error.
     */
    public static ArrayList loadRegions(Context context,String countryId,String parentId){
        ArrayList<ClubProject> temp = new ArrayList<>();
        Thread curThread = Thread.currentThread();
        String tName = curThread.getName();
        if (tName.equals("main")) return temp;//不能再主线程
        if (FormatUtils.parseInt(parentId)==0) return temp;
        SecureRequestParams ps = new SecureRequestParams();
        ps.putString("country_id", countryId);
        ps.putString("parent_code", parentId);
        ps.putString("ver", AreaDao.getProvinceVersion(countryId,parentId));
        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getMenuUrl("Get_region_list"), ps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jobj!=null){
            int error = JsonBeanUtil.getIntOrDefault(jobj, "error", 1);
            if (error==0){//只有正确的获取，才进行一次更新
                JSONArray datas = JsonBeanUtil.getJsonArray(jobj,"datas");
                String ver = JsonBeanUtil.getString(jobj, "ver");
                // 遍历JSON指定字段
                int count = datas.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item=JsonBeanUtil.getJsonObjectAt(datas,i);
                    ClubProject ui = new ClubProject();
                    String name = JsonBeanUtil.getString(item, "region_name_c");

                    String id = JsonBeanUtil.getString(item, "code");
                    String py = JsonBeanUtil.getString(item, "region_code");
                    int subAreaCount = JsonBeanUtil.getIntOrDefault(item, "total_count", 0);
                    ui.setId(FormatUtils.parseInt(id));
                    ui.setTitle(name);
                    // run and syncRegions pass null as context, so saveCity receives null from
                    // those paths.
                    AreaDao.saveCity(context,countryId,parentId,name,id,py,subAreaCount,ver);
                    temp.add(ui);
                }
                // Records the city count and ver under the region's own code, even when the count
                // is 0.
                AreaDao.saveProvince(countryId,parentId,"","","",datas.length(),ver);//没有下级或有下级的时候
            }
        }
        return temp;
    }

    /**
     * Starts a top-level sync with empty country and province, but only when no task is
     * registered; a second call made meanwhile is dropped.
     */
    public static void startLoad(Handler handler,int what){
        if (thread==null){
            thread = new RegionSyncTask(handler,what,"","");
            thread.start();
        }
    }

    @Override
    public void run() {
        // When both parse to 0, the country sync runs with isCont, which also starts region syncs.
        if (FormatUtils.parseInt(country)==0&&FormatUtils.parseInt(province)==0) {//国家列表
            syncCountries(true);//同时获取二级城市信息
        }else if (FormatUtils.parseInt(province)==0){//下级
            syncRegions(null,country);
        }else{//更里层从网络上取
            loadRegions(null,country,province);
        }
        // The reply is read back from AreaDao after the sync. It holds the rows written on this
        // thread, but not necessarily those from threads that are still running.
        if (handler!=null){
            Message msg = handler.obtainMessage(what);
            if (FormatUtils.parseInt(country)==0&&FormatUtils.parseInt(province)==0){
                msg.obj= AreaDao.getAreas(1);
            }else if (FormatUtils.parseInt(province)==0){
                msg.obj= AreaDao.getRegionAreas(country);
            }else{
                msg.obj= AreaDao.getCityAreaGroup(country,province);
            }
            Bundle bundle = new Bundle();
            bundle.putString("province",province);
            bundle.putString("country",country);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        // Only the registered task clears the slot, so a task started directly never removes
        // another task's registration.
        if (thread==this) thread = null;
    }
}
