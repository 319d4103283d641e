/*
 * Holds a user-qualification result: filter values, a total, and three lists of nested records for
 * qualification entries, type options and project options. Only DatasBean has logic, frozen(),
 * which combines its if_del code with the lock-date window through DateTimeUtils.
 */
package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

public class UserQualificationInfo {
    /**
     * The int filter values below start at -1 rather than 0, so a fresh instance differs from one
     * whose filters were set to 0.
     */
    public int if_screen = 0;
    public int type = -1;
    public int project_id = -1;
    public int total = -1;

    public ArrayList<DatasBean> datas = new ArrayList<>();
    public ArrayList<TypeDatasBean> type_datas = new ArrayList<>();
    public ArrayList<ProjectDatasBean> project_datas = new ArrayList<>();

    public static class DatasBean {
        public int id;
        public String club_id;
        public String qualification_level_name;
        public String qualification_project_name;
        public int qualification_credit;
        public String qualification_type;
        public String qualification_gf_code;
        public String qualification_company_name;
        public String qualification_term;
        public int qualification_level;
        public int if_del;
        public int if_review;
        public int unit_state;
        public String lock_date_start;
        public String lock_date_end;

        /**
         * Because && binds tighter than ||, this returns true whenever if_del is 507, whatever the
         * dates are, and otherwise only when if_del is 1283 or 1282 and the current time falls
         * between lock_date_start and lock_date_end. For example, if_del 1282 with the current
         * time after lock_date_end gives false.
         */
        public boolean frozen(){
            return if_del == 507 || (if_del == 1283 || if_del == 1282 )
                    && DateTimeUtils.isNowBetween(lock_date_start,lock_date_end);
        }

    }

    public static class TypeDatasBean {
        public String base_code_id;
        public String f_name;
        public String if_project;
        public int f_id;
    }

    public static class ProjectDatasBean {
        public int project_id;
        public String project_name;
    }
}
