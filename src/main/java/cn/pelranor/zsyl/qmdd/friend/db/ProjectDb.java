package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.text.FormatUtils;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * The sports projects that ProjectLoader syncs from Get_project_list, kept in the table "project"
 * (xm_id, xm_name, initial, display, logo) ordered by their index letter, with the list version in
 * jsondb (tag "0", getjson "get_project", read back by ProjectLoader.getProjectVersion).
 */
public abstract class ProjectDb {

    /** Replaces the stored projects and their version. */
    public static synchronized void saveProjects(String ver, ArrayList<ClubProject> projects) {
        DatabaseManager.execSql("delete from project");
        for (ClubProject project : projects) {
            ContentValues cv = new ContentValues();
            cv.put("xm_id", project.getId());
            cv.put("xm_name", FormatUtils.nullToEmpty(project.getTitle()));
            cv.put("initial", FormatUtils.nullToEmpty(project.getSortLetters()));
            cv.put("display", project.getShow());
            cv.put("logo", FormatUtils.nullToEmpty(project.logo));
            DatabaseManager.insertRow("project", cv);
        }
        ChatDao.saveJsonData(0, "0", "get_project", TextHelper.encodeBase64String(FormatUtils.nullToEmpty(ver)));
    }

    /** Rows ordered by index letter; only displayed ones (display 1) unless showAll. */
    private static ArrayList<HashMap> rows(Context context, boolean showAll) {
        String sql = "select * from project" + (showAll ? "" : " where display=1") + " order by initial, xm_id";
        return DatabaseManager.rawQueryList(context, sql);
    }

    /**
     * The stored projects; with withAll a first entry of id 0 stands for all projects.
     */
    public static synchronized ArrayList<ClubProject> queryProjects(Context context, boolean showAll, boolean withAll) {
        ArrayList<ClubProject> list = new ArrayList<>();
        if (withAll) {
            ClubProject all = new ClubProject();
            all.setId(0);
            all.setTitle(DateTimeUtils.getCurrentContext().getString(R.string.project_all));
            all.setSortLetters("");
            list.add(all);
        }
        for (HashMap row : rows(context, showAll)) {
            ClubProject project = new ClubProject();
            project.setId(FormatUtils.parseInt((String) row.get("xm_id")));
            project.setTitle((String) row.get("xm_name"));
            project.setSortLetters((String) row.get("initial"));
            project.setShow(FormatUtils.parseInt((String) row.get("display")));
            project.logo = (String) row.get("logo");
            list.add(project);
        }
        return list;
    }

    /** The displayed projects as filter options, led by the all-projects entry (id "0"). */
    public static ArrayList<SimpleBean> getProjectList() {
        return getProjectList(true);
    }

    /**
     * The displayed projects as options: id, name (also content) and logo, with the index letter in
     * time; with withAll led by the all-projects entry (id "0").
     */
    public static synchronized ArrayList<SimpleBean> getProjectList(boolean withAll) {
        ArrayList<SimpleBean> list = new ArrayList<>();
        for (ClubProject project : queryProjects(null, false, withAll)) {
            SimpleBean bean = new SimpleBean(String.valueOf(project.getId()), project.getTitle(), FormatUtils.nullToEmpty(project.logo));
            bean.content = project.getTitle();
            bean.time = FormatUtils.nullToEmpty(project.getSortLetters());
            list.add(bean);
        }
        return list;
    }

    /** The displayed projects as form options (id, title, string_id), without the "all" entry. */
    public static ArrayList<BaseTypeBean> getProjects() {
        ArrayList<BaseTypeBean> list = new ArrayList<>();
        for (ClubProject project : queryProjects(null, false, false)) {
            BaseTypeBean option = new BaseTypeBean();
            option.setId(project.getId());
            option.setTitle(project.getTitle());
            option.setString_id(String.valueOf(project.getId()));
            list.add(option);
        }
        return list;
    }

    /**
     * The project filter of a search form: one option a project after "all", the one with
     * projectId selected.
     */
    public static BaseTypeInforBean getProjectFilter(int projectId, String typeKey, int id) {
        BaseTypeInforBean filter = new BaseTypeInforBean();
        filter.setState(25);
        filter.setId(id);
        filter.setType_key(typeKey);
        filter.setType_title(DateTimeUtils.getCurrentContext().getString(R.string.search_filter_project_title));
        filter.setOptional(1);
        ArrayList<ClubProject> projects = queryProjects(null, false, true);
        for (int i = 0; i < projects.size(); i++) {
            ClubProject project = projects.get(i);
            BaseTypeBean option = new BaseTypeBean();
            option.setId(project.getId());
            option.setTitle(project.getTitle());
            option.setString_id(String.valueOf(project.getId()));
            filter.getType_list().add(option);
            if (project.getId() == projectId) {
                filter.setType_sel(i);
                filter.setString_id(String.valueOf(projectId));
                filter.setTitle(project.getTitle());
            }
        }
        return filter;
    }
}
