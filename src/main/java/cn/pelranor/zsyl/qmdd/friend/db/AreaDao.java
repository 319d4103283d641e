/*
 * Reads and writes a local table hierarchy of countries (area_country), provinces or regions
 * (area_province) and cities (area_province_city) through DatabaseManager, and turns the query
 * rows into AreaInfo, ClubProject, SimpleBean and CityCodeInfo lists for pickers. Several readers
 * query first and, when no row comes back, call a RegionSyncTask method and query again, so a
 * first call for an unseen country or province may fetch data before it returns. The save methods
 * insert when no matching row exists and update otherwise. findAreaCode and resolveAreaPath map
 * names back to ids, trying city, then province, then country.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import app.pinyin.PinyinConverter;
import app.task2.RegionSyncTask;
import app.text.FormatUtils;
import app.ui2.SimpleBeanTimeComparator;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.CityCodeInfo;
import cn.pelranor.zsyl.qmdd.common.bean.AreaInfo;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Declared abstract and holding only static members, so it acts as a namespace and is not
 * instantiated directly.
 */
public abstract class AreaDao {

    // 单引号加倍，以便把值放进 SQL 的引号字面量中
    private static String escapeSql(String value) {
        // A null value returns null, and string concatenation then writes the four letters null
        // inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    // 省下的城市，全部放在一个分组里
    public static synchronized ArrayList getCityAreaGroup(String country, String province) {
        // The result always holds exactly one element, a header with an empty name whose data list
        // collects every kept city of the province.
        ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
        AreaInfo group = new AreaInfo();
        group.setArea_name("");
        group.setParent_code(province);
        list.add(group);
        String sql = "select * from area_province_city where province='" + escapeSql(province) + "'";
        Log.e("ReadAreaCity", sql);
        ArrayList<HashMap<String, Object>> cursor = DatabaseManager.rawQueryList(null, sql);
        // When the province has no cached cities, loadRegions is called and the same query runs
        // again; if it is still empty, the header comes back with an empty data list.
        if (cursor.size() == 0) {
            RegionSyncTask.loadRegions(QmddApplication.context, country, province);
            cursor = DatabaseManager.rawQueryList(null, sql);
        }
        for (int i = 0, size = cursor.size(); i < size; i++) {
            AreaInfo info = new AreaInfo();
            info.setArea_name((String) cursor.get(i).get("city"));
            info.setCode((String) cursor.get(i).get("city_id"));
            String city_code = (String) cursor.get(i).get("city_code");
            // The region code drops the first character of city_code, so a value like "X0101"
            // becomes "0101", and an empty code stays empty.
            info.setRegion_code(city_code.length() > 0 ? city_code.substring(1) : "");
            info.setCount((String) cursor.get(i).get("child_num"));
            info.setParent_code(province);

            // Rows with an empty name or with the select_normal_notify placeholder text are read
            // but not added to the header.
            if (info.getArea_name().length() != 0
                    && !info.getArea_name().equals(
                    QmddApplication.context.getString(R.string.select_normal_notify))) {
                list.get(0).data.add(info);
            }
        }

        return list;
    }

    // 如果国家下面没有地区，说明，从来没有加载过，需要加载地区信息
    public static synchronized boolean hasProvince(Context context, String country) {
        StringBuilder where = new StringBuilder();
        where.append("country = '0' and province_id='").append(escapeSql(country)).append("'");
        int num = DatabaseManager.countRows("area_province", where.toString(), "*");
        return num > 0;
    }

    public static synchronized ArrayList getProvinceBeans() {
        ArrayList list = new ArrayList();
        // Rows come back in en_name order, but the final order is set by the comparator sort
        // below.
        String sql = "select * from area_province where country ='" + "41" + "' order by en_name";
        ArrayList<HashMap<String, Object>> data = DatabaseManager.rawQueryList(null, sql);
        if (data.size() == 0) {
            RegionSyncTask.syncRegions(null, "41");
            data = DatabaseManager.rawQueryList(null, sql);
        }
        for (int i = 0, size = data.size(); i < size; i++) {
            SimpleBean bean = new SimpleBean();
            bean.name = (String) data.get(i).get("province");
            // Rows with an empty province name are skipped before any other column is read.
            if (bean.name.length() == 0) {
                continue;
            }
            // The id is the province name itself, not province_id.
            bean.id = (String) data.get(i).get("province");
            bean.logo = (String) data.get(i).get("en_name");
            String code = (String) data.get(i).get("province_code");

            // 把地区前缀去掉
            if (code.toUpperCase().indexOf("C") == 0) {
                bean.name = bean.name.replace(QmddApplication.context.getString(R.string.area_region_c_str), "");
            } else if (code.toUpperCase().indexOf("A") == 0) {
                bean.name = bean.name.replace(QmddApplication.context.getString(R.string.area_region_a_str), "");
            } else if (code.toUpperCase().indexOf("B") == 0) {
                int offset = 2;
                if (bean.name.indexOf("内蒙古") == 0) {
                    offset = 3;
                }
                bean.name = bean.name.substring(0, offset);
            } else if (code.toUpperCase().indexOf("D") == 0) {
                bean.name = bean.name.replace(QmddApplication.context.getString(R.string.area_region_d), "");
            }

            // Without an English name, the pinyin of the shortened name becomes the logo, and its
            // first letter becomes the index letter. A non A–Z letter becomes "#", and an empty
            // pinyin falls back to "A". With an English name, its first character is used
            // uppercased, with no "#" fallback.
            if (bean.logo.length() == 0) {
                bean.logo = PinyinConverter.toPinyin(bean.name);
                String time = "A";
                if (bean.logo.length() >= 1) {
                    time = bean.logo.substring(0, 1).toUpperCase();
                }

                if (time.matches("[A-Z]")) {
                    bean.time = time.toUpperCase();
                } else {
                    bean.time = "#";
                }
            } else {
                bean.time = bean.logo.substring(0, 1).toUpperCase();
            }
            list.add(bean);
        }

        // The beans are sorted by SimpleBeanTimeComparator, and the time field filled above is the
        // index letter each bean carries into it.
        Collections.sort(list, new SimpleBeanTimeComparator());

        // The set_area entry is inserted at index 0 after sorting, so the sort cannot move it from
        // the top.
        list.add(0, new SimpleBean("0", DateTimeUtils.getCurrentContext().getString(R.string.set_area), ""));
        return list;
    }

    /**
     * Same query, retry and filtering as getCityAreaGroup, but it returns the cities as a flat
     * list and always loads with country "41".
     */
    public static synchronized ArrayList getCityAreas(String province) {
        ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
        String sql = "select * from area_province_city where province='" + escapeSql(province) + "'";
        // An empty result triggers loadRegions for the fixed country "41" and one re-query; any
        // rows still missing stay missing.
        ArrayList<HashMap<String, Object>> cursor = DatabaseManager.rawQueryList(null, sql);
        if (cursor.size() == 0) {
            RegionSyncTask.loadRegions(QmddApplication.context,
                    "41", province);
            cursor = DatabaseManager.rawQueryList(null, sql);
        }
        for (int i = 0, size = cursor.size(); i < size; i++) {
            AreaInfo info = new AreaInfo();
            info.setArea_name((String) cursor.get(i).get("city"));
            info.setCode((String) cursor.get(i).get("city_id"));
            String city_code = (String) cursor.get(i).get("city_code");
            info.setRegion_code(city_code.length() > 0 ? city_code.substring(1) : "");
            info.setCount((String) cursor.get(i).get("child_num"));
            info.setParent_code(province);

            if (info.getArea_name().length() != 0
                    && !info.getArea_name().equals(
                    QmddApplication.context.getString(R.string.select_normal_notify))) {
                list.add(info);
            }
        }

        return list;
    }

    /**
     * The cities of getCityAreas as ClubProject items (id, title), like getProvinces; show_all
     * puts a no_limit entry with id 0 first.
     */
    public static synchronized ArrayList getCities(String province, boolean show_all) {
        ArrayList<ClubProject> list = new ArrayList<ClubProject>();
        for (Object item : getCityAreas(province)) {
            AreaInfo area = (AreaInfo) item;
            ClubProject project = new ClubProject();
            project.setTitle(area.getArea_name());
            // The city id is parsed with FormatUtils.parseInt, and a ClubProject keeps only the
            // title and this numeric id.
            project.setId(FormatUtils.parseInt(area.getCode()));
            list.add(project);
        }
        if (show_all) {
            ClubProject project0 = new ClubProject();
            project0.setId(0);
            project0.setTitle(QmddApplication.context.getString(R.string.no_limit));
            list.add(0, project0);
        }
        return list;
    }

    public static synchronized ArrayList getProvinces(Context context, String country, boolean show_all) {
        String sql = "";
        // hasProvince looks for a marker row with country '0' and province_id equal to this
        // country; when it is absent, syncCountries(true) runs before the provinces are read.
        if (!hasProvince(context, country)) {
            RegionSyncTask.syncCountries(true);
        }

        ArrayList<ClubProject> list = new ArrayList<ClubProject>();
        // 直接调用数据库检查
        sql = "select * from area_province where country ='" + escapeSql(country) + "'";
        ArrayList<HashMap<String, Object>> data = DatabaseManager.rawQueryList(null, sql);
        // When no province rows exist for the country, the list is taken directly from loadRegions
        // with province "0" instead of from the table.
        if (data.size() == 0) {
            list = RegionSyncTask.loadRegions(context, country, "0");
        } else {
            for (int i = 0, size = data.size(); i < size; i++) {
                ClubProject project = new ClubProject();
                project.setTitle((String) data.get(i).get("province"));
                project.setId(FormatUtils.parseInt((String) data.get(i).get("province_id")));
                project.setTn_code((String) data.get(i).get("province_code"));

                // The select_normal_notify placeholder row is left out. Only the title, the
                // numeric province_id and province_code are kept.
                if (!project.getTitle().equals(
                        QmddApplication.context.getString(R.string.select_normal_notify))) {
                    list.add(project);
                }
            }
        }
        // The no_limit entry with id 0 is prepended after either branch, so it heads the list even
        // when loadRegions supplied it.
        if (show_all) {
            ClubProject project0 = new ClubProject();
            project0.setId(0);
            project0.setTitle(QmddApplication.context.getString(R.string.no_limit));
            list.add(0, project0);
        }
        return list;
    }

    public static synchronized ArrayList getMainlandProvinces() {
        ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
        // Adding 0 makes SQLite compare province_id as a number, so "10" sorts after "9" rather
        // than between "1" and "2".
        String sql = "select * from area_province where country ='" + "41" + "' order by province_id+0";
        ArrayList<HashMap<String, Object>> data = DatabaseManager.rawQueryList(null, sql);
        if (data.isEmpty()) {
            RegionSyncTask.syncRegions(null, "41");
            data = DatabaseManager.rawQueryList(null, sql);
        }

        for (int i = 0, size = data.size(); i < size; i++) {
            AreaInfo info = new AreaInfo();
            info.setArea_name((String) data.get(i).get("province"));
            // Provinces with an empty name are dropped. The others keep only the name and the
            // province_id as code.
            if (!info.getArea_name().isEmpty()) {
                info.setCode((String) data.get(i).get("province_id"));
                Log.e("area", info.getCode() + " " + info.getArea_name());
                list.add(info);
            }
        }

        return list;
    }

    public static synchronized ArrayList getRegionAreas(String id) {
        // A null or empty id falls back to country "41".
        if (id == null || id.length() == 0) {
            id = "41";
        }
        ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        ArrayList<HashMap<String, Object>> cursor = DatabaseManager.rawQueryList(null,
                "select * from area_province where country ='" + escapeSql(id) + "'");
        // Only the retry query adds order by province_id. A first query that finds rows returns
        // them in the table's own order.
        if (cursor.size() == 0) {
            RegionSyncTask.syncRegions(null, id);
            cursor = DatabaseManager.rawQueryList(null,
                    "select * from area_province where country ='" + escapeSql(id) + "' order by province_id");
        }
        for (int i = 0, size = cursor.size(); i < size; i++) {
            AreaInfo info = new AreaInfo();
            info.setArea_name((String) cursor.get(i).get("province"));
            info.setCode((String) cursor.get(i).get("province_id"));
            // The type column is stored in the count field, and type_name is derived separately
            // from the code prefix below.
            info.setCount((String) cursor.get(i).get("type"));
            info.setParent_code(id);
            String code = (String) cursor.get(i).get("province_code");
            info.setRegion_code(code.length() > 0 ? code.substring(1) : "");

            // The first letter of province_code chooses the group title. A code starting with any
            // other letter leaves type_name as AreaInfo already had it.
            if (code.toUpperCase().indexOf("C") == 0) {
                info.type_name = QmddApplication.context.getString(R.string.area_region_c);
            } else if (code.toUpperCase().indexOf("A") == 0) {
                info.type_name = QmddApplication.context.getString(R.string.area_region_a);
            } else if (code.toUpperCase().indexOf("B") == 0) {
                info.type_name = QmddApplication.context.getString(R.string.area_region_b);
            } else if (code.toUpperCase().indexOf("D") == 0) {
                info.type_name = QmddApplication.context.getString(R.string.area_region_d);
            }

            // The map records the list index of each group's header. The first row of a new
            // type_name adds a header coded with the prefix letter, and later rows of that type
            // join its data list. For example, codes A1, C2, A3 give [A header {A1, A3}, C header
            // {C2}].
            if (map.get(info.type_name) == null) {
                map.put(info.type_name, list.size());
                AreaInfo index_info = new AreaInfo();
                index_info.setCode(code.length() == 0 ? "" : code.substring(0, 1));
                index_info.setArea_name(info.type_name);
                index_info.setParent_code(id);
                list.add(index_info);
            }

            // A placeholder row can still create its group header above, but it is never added to
            // the header's data.
            if (!info.getArea_name().equals(
                    QmddApplication.context.getString(R.string.select_normal_notify))) {
                list.get(map.get(info.type_name)).data.add(info);
            }
        }

        return list;
    }

    public static synchronized ArrayList getCountryProjects(boolean show_all, String noLimit) {
        ArrayList<ClubProject> list = new ArrayList<ClubProject>();
        StringBuffer sql = new StringBuffer();
        // id>0 leaves out the row with id '0', which getCountryVersion reads the countries version
        // from.
        sql.append("select * from area_country where id>0");

        // Without show_all, only rows with is_show=1 are listed. No sync is attempted, so an empty
        // table gives an empty list apart from the noLimit entry.
        if (!show_all) {
            sql.append(" and is_show=1");
        }

        ArrayList<HashMap<String, Object>> cursor = DatabaseManager.rawQueryList(null, sql.toString());

        for (int i = 0, size = cursor.size(); i < size; i++) {
            ClubProject project = new ClubProject();
            project.setTitle((String) cursor.get(i).get("cn_name"));
            project.setId(FormatUtils.parseInt((String) cursor.get(i).get("id")));
            project.setTn_code((String) cursor.get(i).get("code"));
            if (!project.getTitle().equals(QmddApplication.context.getString(R.string.select_normal_notify))) {
                list.add(project);
            }
        }

        // A non-null noLimit text becomes an entry with id 0 at the head of the list, and null
        // adds nothing.
        if (noLimit != null) {
            ClubProject project0 = new ClubProject();
            project0.setId(0);
            project0.setTitle(noLimit);
            list.add(0, project0);
        }

        return list;
    }

    public static synchronized ArrayList getCountryList(boolean show_all) {
        ArrayList<CityCodeInfo> list = new ArrayList<CityCodeInfo>();
        StringBuffer sql = new StringBuffer();
        sql.append("select * from area_country where id>0 ");

        if (!show_all) {
            sql.append(" and is_show=1");
        }
        // Sorted by country_hzcode so that the initial letters derived below come out grouped.
        sql.append(" order by country_hzcode");

        ArrayList<HashMap<String, Object>> cursor = DatabaseManager.rawQueryList(null, sql.toString());

        for (int i = 0, size = cursor.size(); i < size; i++) {
            CityCodeInfo info = new CityCodeInfo();
            info.setCountry_cn((String) cursor.get(i).get("cn_name"));
            info.setCountry_code((String) cursor.get(i).get("sms_code"));
            info.setCountry_hzcode((String) cursor.get(i).get("country_hzcode"));
            info.phone_length_min = FormatUtils.parseInt((String) cursor.get(i).get("phone_length_min"));
            info.phone_length_max = FormatUtils.parseInt((String) cursor.get(i).get("phone_length_max"));
            // The initial is the uppercased first character of country_hzcode, or "#" when that is
            // not A–Z. An empty code gives "A".
            String time = "A";
            if (info.getCountry_hzcode().length() >= 1) {
                time = info.getCountry_hzcode().substring(0, 1).toUpperCase();
            }

            if (time.matches("[A-Z]")) {
                info.setInitial(time.toUpperCase());
            } else {
                info.setInitial("#");
            }
            list.add(info);
        }

        return list;
    }

    public static synchronized ArrayList getAreas(int is_show) {
        ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
        // As in getCityAreaGroup, the result is a single header with an empty name and parent, and
        // the countries go into its data list.
        AreaInfo group = new AreaInfo();
        group.setArea_name("");
        group.setParent_code("");
        list.add(group);
        // 加载国家地区
        String sql = "select * from area_country where id>0 and is_show=" + is_show;
        ArrayList<HashMap<String, Object>> cursor = DatabaseManager.rawQueryList(null, sql);
        // The sync and the re-query run only while RegionSyncTask.thread is null; otherwise the
        // empty result is returned as it is.
        if (cursor.size() == 0 && RegionSyncTask.thread == null) {
            RegionSyncTask.syncCountries(false);
            cursor = DatabaseManager.rawQueryList(null, sql);
        }

        for (int i = 0, size = cursor.size(); i < size; i++) {
            AreaInfo info = new AreaInfo();
            info.setArea_name((String) cursor.get(i).get("cn_name"));
            info.setCode((String) cursor.get(i).get("id"));
            String code = (String) cursor.get(i).get("code");
            info.setRegion_code(code.length() > 0 ? code.substring(1) : "");

            // Countries are given parent code -1, which getIdByName and findAreaCode exclude when
            // they search area_province.
            info.setParent_code("-1");// 地区父级id，国家为-1;
            if (info.getArea_name().length() != 0
                    && !info.getArea_name().equals(QmddApplication.context.getString(R.string.select_normal_notify))) {
                //获取国家下的子地区
                info.setCount(String.valueOf(DatabaseManager.countRows("area_province", "country ='" + escapeSql(info.getCode()) + "'", "province_id")));
                list.get(0).data.add(info);
            }
        }

        return list;
    }

    // province_mode 0 查询国家 1 查询省 其他 查询市
    public static synchronized String getIdByName(int province_mode, String code) {
        String sql = "";
        String value = "id";
        switch (province_mode) {
            case 0: // 国家
                sql = "select id from area_country where cn_name= '" + escapeSql(code) + "' or en_name= '"
                        + escapeSql(code) + "'";
                value = "id";
                break;
            case 1: // 省或地区
                // Rows whose country is '0' or '-1' are excluded, and the prefix LIKE also matches
                // longer names, so 广东 finds 广东省.
                sql = "select province_id from area_province where country <>'0' and country <>'-1' and (province= '"
                        + escapeSql(code) + "' or province like '" + escapeSql(code) + "%')";
                value = "province_id";
                break;
            case 2: // 市或县
            // Mode 2 and every other mode value search cities by exact name.
            default:
                sql = "select city_id from area_province_city where city = '" + escapeSql(code) + "'";
                value = "city_id";
                break;
        }
        String result = "";
        ArrayList<HashMap<String, Object>> data = DatabaseManager.rawQueryList(null, sql);
        // Only the first matching row is used, and when nothing matches the result is the empty
        // string.
        if (data.size() > 0) {
            result = (String) data.get(0).get(value);
        }
        return result;
    }

    public static synchronized void saveCity(Context context, String country_code, String province, String city, String city_id, String code,
                                             int child_num, String ver) {
        // A city row is identified by country, province and city_id together. The name and code
        // may change on update, but these three cannot.
        StringBuilder where = new StringBuilder();
        where.append("country = '").append(escapeSql(country_code)).append("' and ")
                .append("province='").append(escapeSql(province)).append("'")
                .append(" and city_id='").append(escapeSql(city_id)).append("'");

        ArrayList<HashMap<String, Object>> data = DatabaseManager.rawQueryList(context,
                "select * from area_province_city where " + where.toString());
        // A new row gets an empty en_name. The update branch changes city, city_code, child_num
        // and ver only.
        if (data.size() == 0) {
            DatabaseManager.execSql("insert into area_province_city('country','province','city','city_id','city_code','child_num','en_name','ver')"
                    + "values('" + escapeSql(country_code) + "','" + escapeSql(province)
                    + "','" + escapeSql(city) + "','" + escapeSql(city_id) + "','" + escapeSql(code) + "'," + child_num
                    + ",'','" + escapeSql(ver) + "')");
        } else {// 有相同的地区
            StringBuilder sql = new StringBuilder();
            sql.append("update area_province_city")
                    .append(" set ")
                    .append("city='").append(escapeSql(city)).append("',")
                    .append("city_code='").append(escapeSql(code)).append("',")
                    .append("child_num=").append(child_num)
                    .append(",ver='").append(escapeSql(ver)).append("'")
                    .append(" where ").append(where.toString());
            DatabaseManager.execSql(sql.toString());
        }
    }

    public static synchronized void insertOrUpdateCountry(String id, String code, String cn_name, String en_name, String hz_code, String sms_code, int length_min, int length_max, int is_show, int child_num, String ver) {
        StringBuilder where = new StringBuilder();
        where.append("id = '").append(escapeSql(id)).append("'");

        // The row count for this id chooses between insertRow and updateRows. The update writes
        // every column, id included, with the new values.
        int rows_count = DatabaseManager.countRows("area_country", where.toString(), "id");

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("code", code);
        values.put("cn_name", cn_name);
        values.put("en_name", en_name);
        values.put("country_hzcode", hz_code);
        values.put("sms_code", sms_code);
        values.put("phone_length_min", length_min);
        values.put("phone_length_max", length_max);
        values.put("is_show", is_show);
        values.put("child_num", child_num);
        values.put("ver", ver);

        if (rows_count == 0) {
            DatabaseManager.insertRow("area_country", values);
        } else {
            DatabaseManager.updateRows("area_country", values, where.toString(), null);
        }
    }

    public static synchronized void saveCountry(String id, String code, String cn_name, String en_name, String sms_code, int is_show, int child_num, String ver) {
        // Countries saved this way get an empty country_hzcode and phone lengths of 0. An empty
        // country_hzcode on the row with sms_code '86' makes getCountryVersion return an empty
        // version.
        insertOrUpdateCountry(id, code, cn_name, en_name, "", sms_code, 0, 0, is_show, child_num, ver);
    }

    public static synchronized void saveProvince(String country, String province_id, String province_code, String province, String en_name, int type, String ver) {
        // Provinces are matched by country plus name, so an update can replace province_id and
        // province_code while the name stays the key.
        StringBuilder where = new StringBuilder();
        where.append("country = '").append(escapeSql(country)).append("' and ")
                .append("province='").append(escapeSql(province)).append("'");

        int result = DatabaseManager.countRows("area_province", where.toString(), "id");

        StringBuilder sql = new StringBuilder();
        if (result == 0) {
            sql.append("insert into area_province('country','province','type','province_id','province_code','en_name','ver')")
                    .append("values('").append(escapeSql(country)).append("','").append(escapeSql(province)).append("',")
                    .append(type).append(",'").append(escapeSql(province_id)).append("','")
                    .append(escapeSql(province_code)).append("','")
                    .append(escapeSql(en_name)).append("','").append(escapeSql(ver)).append("')");
        } else {
            sql.append("update area_province")
                    .append(" set ")
                    .append("'type'='").append(type).append("'")
                    .append(",'province_id'='").append(escapeSql(province_id)).append("'")
                    .append(",'province_code'='").append(escapeSql(province_code)).append("'")
                    .append(",'en_name'='").append(escapeSql(en_name)).append("'")
                    .append(",'ver'='").append(escapeSql(ver)).append("'")
                    .append(" where ").append(where.toString());
        }

        DatabaseManager.execSql(sql.toString());
    }

    public static synchronized HashMap findAreaCode(String code) {
        // City names are tried first, then provinces, then countries. The first hit wins, so a
        // name used by both a city and a province resolves to the city.
        String sql = "select city_id as code,2 as type from area_province_city where city = '" + escapeSql(code) + "'";
        ArrayList<HashMap<String, Object>> data = DatabaseManager.rawQueryList(null, sql);
        if (data.size() > 0) {
            // Each returned map has a code and a type, 2 for city, 1 for province and 0 for
            // country. Province matches also carry their country column.
            HashMap<String, Object> map = data.get(0);
            map.put("code", (String) map.get("code"));
            return map;
        }
        // The province lookup uses the same filter and prefix match as getIdByName mode 1.
        sql = "select province_id as code,1 as type,country from area_province where country <>'0' and country <>'-1' and (province= '"
                + escapeSql(code) + "' or province like '" + escapeSql(code) + "%')";
        data = DatabaseManager.rawQueryList(null, sql);
        if (data.size() > 0) {
            HashMap<String, Object> map = data.get(0);
            map.put("code", (String) map.get("code"));
            return map;
        }
        sql = "select id as code,0 as type from area_country where cn_name= '" + escapeSql(code) + "' or en_name= '"
                + escapeSql(code) + "'";
        data = DatabaseManager.rawQueryList(null, sql);
        if (data.size() > 0) {
            HashMap<String, Object> map = data.get(0);
            map.put("code", (String) map.get("code"));
            return map;
        }
        // null means the name matched nothing at any level.
        return null;
    }

    /**
     * codes is cleared and refilled in the order of area_path. Each name goes through
     * findAreaCode, which is synchronized, while this method is not.
     */
    public static void resolveAreaPath(ArrayList<String> area_path, ArrayList<String> codes, int type) {
        HashMap map = null;
        boolean is_found = false;// 确定就直接是第一个的id
        String country_id = "41";
        codes.clear();
        for (String name : area_path) {
            map = AreaDao.findAreaCode(name);
            // Resolution stops at the first unknown name, so codes can end up shorter than
            // area_path.
            if (map == null) {
                break;
            }
            codes.add((String) map.get("code"));
            // The type is compared as text, "0" for a country and "1" for a province. Each
            // province match overwrites country_id with its country column, so the last one wins.
            if (((String) map.get("type")).equals("0")) {
                is_found = true;
            }
            if (((String) map.get("type")).equals("1")) {
                country_id = (String) map.get("country");
            }
        }

        // When no country name was in the path and type is 0, the country is prepended to both
        // lists so that they start at country level. For example, [广东, 广州] gains that province's
        // country name and id in front.
        if (!is_found && type == 0) {
            area_path.add(0, AreaDao.getCountryName(country_id));
            codes.add(0, country_id);
        }
    }

    public static synchronized String getCountryName(String id) {
        // Looks up the Chinese name by country id and returns the empty string when no row
        // matches.
        String sql = "select cn_name from area_country where id= '" + escapeSql(id) + "'";

        ArrayList<HashMap<String, Object>> cursor = DatabaseManager.rawQueryList(null, sql);
        String country = "";
        if (cursor.size() > 0) {
            country = (String) cursor.get(0).get("cn_name");
        }
        return country;
    }

    public static synchronized CityCodeInfo findCountryBySmsCode(String id) {
        // The parameter is compared with sms_code, not id. When several countries share a code,
        // ordering by is_show descending puts a shown one first, and only that first row is used.
        String sql = "select * from area_country where id>0 and sms_code='" + escapeSql(id) + "' order by is_show desc";

        ArrayList<HashMap<String, Object>> cursor = DatabaseManager.rawQueryList(null, sql);
        // null is returned when no country has this code.
        CityCodeInfo info = null;
        if (cursor.size() > 0) {
            info = new CityCodeInfo();
            info.setCountry_cn((String) cursor.get(0).get("cn_name"));
            info.setCountry_code((String) cursor.get(0).get("sms_code"));
            info.setCountry_hzcode((String) cursor.get(0).get("country_hzcode"));
            info.phone_length_min = FormatUtils.parseInt((String) cursor.get(0).get("phone_length_min"));
            info.phone_length_max = FormatUtils.parseInt((String) cursor.get(0).get("phone_length_max"));
        }
        return info;
    }

    public static String getCountryVersion() {
        // 获取国家信息
        String country_version = DatabaseManager.queryString(QmddApplication.context,
                "select country_hzcode from area_country where sms_code='86'",
                "country_hzcode", "");
        // Only when the row with sms_code '86' has a non-empty country_hzcode is the stored
        // version trusted. It is then read from the row with id '0', and any other case returns
        // the empty version.
        if (country_version != null && !country_version.isEmpty()) {
            // 获取国家新的版本号
            country_version = DatabaseManager.queryString(QmddApplication.context,
                    "select ver from area_country where id='0'",
                    "ver", "");
        } else {
            // 默认重新获取国家信息
            country_version = "";
        }
        return country_version;
    }

    public static String getProvinceVersion(String country_id, String province_id) {
        // The second argument is matched against the province column, which holds the name that
        // saveProvince keys rows on, not the province_id column.
        String sql = ("select ver from area_province where country='" + escapeSql(country_id)
                + "' and province='" + escapeSql(province_id) + "'");

        // The empty string comes back when no row matches.
        String province_version = DatabaseManager.queryString(QmddApplication.context, sql,
                "ver", "");
        return province_version;
    }

}
