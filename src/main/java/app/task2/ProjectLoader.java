/*
 * Syncs the project list from the menu API into ProjectDb on a worker thread and caches a filter
 * built from the stored list. startLoad starts at most one loader through the static thread slot.
 * run fetches using the stored version, sends the projects queried from ProjectDb to the Handler,
 * then rebuilds the static filter and frees the slot. getFilter returns the cached filter or
 * builds it from ProjectDb on first use.
 */
package app.task2;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.common.bean.ProjectFilterBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.pinyin.PinyinConverter;

//获取项目列表
public class ProjectLoader extends Thread {
    /**
     * Non-null while a loader runs; startLoad will not start another until run sets it back to
     * null.
     */
    public static Thread thread = null;//全局控制只能有一个在加载
    /**
     * Cache returned by getFilter; each completed run replaces it.
     */
    private static ProjectFilterBean filter = null;
    public static ProjectFilterBean getFilter(){
        if (filter!=null){
            return filter;
        }
        ArrayList<SimpleBean> lists= ProjectDb.getProjectList();
        StringBuffer sSQLFilter = new StringBuffer();
        String last = null;
        int count = lists.size();
        // Starts at index 1, so the first stored entry is left out. Only consecutive equal time
        // values are merged, so times x, a, a, b, a give "a,b,a".
        for (int j = 1; j < count; j++){
            SimpleBean temp = lists.get(j);
            if (last!=null&&last.equals(temp.time)) continue;
            if (sSQLFilter.length()>0){
                sSQLFilter.append(",");
            }
            sSQLFilter.append(temp.time);//选择省市
            last = temp.time;
        }
        filter = new ProjectFilterBean(lists, sSQLFilter.toString());
        return filter;
    }
    public Handler handler;
    int what;
    public ProjectLoader(Handler h,int w){
        handler = h;
        what = w;
    }

    /**
     * Fetches the list synchronously. It returns at once on the thread named main, so it must be
     * called from a worker thread.
     */
    public static void loadProjects(){
        Thread curThread = Thread.currentThread();
        String tName = curThread.getName();
        if (tName.equals("main")) return;//不能再主线程
        SecureRequestParams ps = new SecureRequestParams();
        // The stored version, or "0" when none can be read, is sent as ver.
        ps.putString("ver", getProjectVersion());
        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getMenuUrl("Get_project_list"), ps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jobj != null) {
            int error = JsonBeanUtil.getIntOrDefault(jobj, "error", 1);
            int f_defaul_id = JsonBeanUtil.getInt(jobj, "f_defaul_id");
            String f_defaul_name = JsonBeanUtil.getString(jobj, "f_defaul_name");
            JSONArray datas = JsonBeanUtil.getJsonArray(jobj, "datas");
            // The default project name and id are saved whenever a reply arrives, before the error
            // check, so this happens even when error is non-zero.
            ChatDao.saveProjectHistory(0,f_defaul_name,f_defaul_id);//先保存
            // error defaults to 1, so a reply without it leaves the stored list untouched.
            if (error==0){//只有正确的获取，才进行一次更新
                ArrayList<ClubProject> temp = new ArrayList<>();
                String ver = JsonBeanUtil.getString(jobj, "ver");
                // 遍历JSON指定字段
                int count = datas.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
                    // id arrives as a string; a missing one becomes "0" and so id 0.
                    int w_id = FormatUtils.parseInt(JsonBeanUtil.getStringOrDefault(item, "id", "0"));
                    String w_name = JsonBeanUtil.getString(item, "name");
                    String logo = JsonBeanUtil.getString(item, "project_logo");

                    String initial = JsonBeanUtil.getStringOrDefault(item, "initial", "#");
                    int show = FormatUtils.parseInt(JsonBeanUtil.getStringOrDefault(item, "display", "0"));

                    // Only a single letter is kept as the sort key; anything else becomes "#",
                    // including a missing initial or a multi-letter value. For example, "b"
                    // becomes "B", while "ab" becomes "#".
                    String sortString = initial.toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                    } else if (sortString.matches("[a-z]")) {
                    } else {
                        sortString = "#";
                    }

                    ClubProject c = new ClubProject();
                    c.setId(w_id);
                    c.setTitle(w_name);
                    c.logo = logo;
                    c.setShow(show);
                    if (sortString.length() == 0) {
                        String convert = PinyinConverter.toPinyin(c.getTitle());
                        if (convert.length() >= 1) {
                            String s = convert.substring(0, 1);
                            String sort = s.toUpperCase();
                            sortString = sort;
                            if (sort.matches("[A-Z]")) {
                            } else {
                                sort = "#";
                            }
                            c.setSortLetters(sort.toUpperCase());
                        } else {
                            sortString = "A";
                            c.setSortLetters("A");
                        }
                    }
                    c.setSortLetters(sortString);
                    temp.add(c);
                }
                // An empty result is not saved, so the previous list and version stay in
                // ProjectDb.
                if (temp.size()>0){
                    ProjectDb.saveProjects(ver,temp);
                }
            }
        }
    }

    /**
     * Reads the stored version tag and Base64-decodes it. Any failure, including bad Base64,
     * yields "0".
     */
    private static String getProjectVersion(){
        try {
            try {//获取项目版本
                return TextHelper.decodeBase64(ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "0", "get_project"));
            }catch (IllegalArgumentException iae){
                iae.printStackTrace();
            }
        }catch (Throwable t){

        }
        return "0";
    }

    /**
     * A call made while a loader runs is dropped, so its Handler gets no message.
     */
    public static void startLoad(Handler h,int w){
        if (thread==null){
            thread = new ProjectLoader(h,w);
            thread.start();
        }
    }

    @Override
    public void run() {
        // Runs on this worker thread, so the main-thread guard inside passes. The Handler then
        // gets the list read back from ProjectDb (arg1 0, arg2 1), whether or not the sync
        // succeeded.
        loadProjects();//同步项目
        if (handler!=null){
            ArrayList<ClubProject> temp = ProjectDb.queryProjects(null, false, true);
            handler.sendMessage(handler.obtainMessage(what,0,1,temp));
        }
        // Rebuilds the filter exactly as getFilter does, so it reflects the list just saved.
        ArrayList<SimpleBean> lists= ProjectDb.getProjectList();
        StringBuffer sSQLFilter = new StringBuffer();
        String last = null;
        int count = lists.size();
        for (int j = 1; j < count; j++){
            SimpleBean temp = lists.get(j);
            if (last!=null&&last.equals(temp.time))continue;
            if (sSQLFilter.length()>0){
                sSQLFilter.append(",");
            }
            sSQLFilter.append(temp.time);//选择省市
            last = temp.time;
        }
        filter = new ProjectFilterBean(lists, sSQLFilter.toString());//更新过滤器
        // The slot is cleared last, so the next startLoad can begin only after the filter is
        // replaced.
        thread = null;
    }
}
