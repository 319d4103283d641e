/*
 * Holds a training's detail, its list of sessions (datas) and the sign-up form data, all kept as
 * public fields. Join and online sign-up status are derived from the sessions' is_join values
 * together with issignonline and the buy-start and buy-end times. Display strings are built with
 * DateUtil using date patterns from the app's string resources, read through
 * QmddApplication.context. The constructor creates every list field, so a fresh instance never has
 * a null list.
 */
package cn.pelranor.zsyl.qmdd.train.bean;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

import app.text.FormatUtils;
import app.text.TextHelper;

import app.dateutil.DateUtil;

public class TrainDetailInfo extends DetailBottomBean {
    public String train_title;
    public String train_logo;
    public int train_state;
    public String train_state_name;
    public int train_type;
    public int train_type1_id;
    public String join_notify_title;
    public String train_date;
    public String train_buy_start;
    public String train_buy_end;
    public String train_start;
    public String train_end;
    public String train_address;
    /**
     * Coordinates default to the string "0" rather than null.
     */
    public String lat = "0";
    public String lng = "0";
    public String train_clubid;
    public String train_club_name;
    public String train_phone;
    public String club_logo_pic;
    public int is_book_club;
    public int club_type;
    /**
     * With no custom account set, custom_gfid and custom_weltetec are 0 and custom_nick is empty.
     */
    public int custom_gfid = 0;
    public int custom_weltetec = 0;
    public String custom_nick = "";
    public String train_men;
    public int project_id;
    public String project_name;
    public String train_point;
    public String train_pic;
    public String train_physical_examination;
    public String effective_time;
    public String introduce_html_base64;
    public String join_notify_html_base64;
    public int issignonline;// 是否支持线上报名
    public String join_car_num;
    public int join_order_state;
    public String join_order_num;
    public String id;
    public String order_state_notify;
    public String train_data_id;

    public ArrayList<BaseTypeInforBean> enter_attr;     // 报名需要的字段特征
    public ArrayList<BaseTypeBean> sex_datas;           // 性别数据集
    public ArrayList<SimpleBean> organizational;             // 组织关系
    public ArrayList<SimpleBean> rule;                       // 规则

    public int tab_pos;
    public ArrayList<SimpleBean> menu_datas;
    public ArrayList<TrainDetailBean> datas;
    public int train_data_pos;
    public int data_pos;
    public int data_level_pos;
    public int data_type_pos;
    public int data_sign_name_pos;
    public int data_sign_sex_pos;
    public int data_sign_cardid_pos;

    public TrainDetailInfo() {
        enter_attr = new ArrayList();
        sex_datas = new ArrayList<>();
        menu_datas = new ArrayList<>();
        datas = new ArrayList<>();
        organizational = new ArrayList<>();
        rule = new ArrayList<>();
    }

    /**
     * True as soon as any session has is_join == 1; an empty datas list gives false.
     */
    public boolean getIsJoin() {
        for (TrainDetailBean item : datas) {
            if (item.is_join == 1) return true;
        }
        return false;
    }

    /**
     * Any joined session rules out online sign-up; otherwise issignonline must be 1 and the
     * current time must fall between train_buy_start and train_buy_end.
     */
    public boolean getIsSignOnline() {
        for (TrainDetailBean item : datas) {
            if (item.is_join == 1) return false;
        }
        return issignonline == 1 && DateUtil.isNowBetween(train_buy_start, train_buy_end);
    }

    /**
     * Formats both buy times with the date_ymdhm_point pattern and joins them as "start-end"; the
     * empty initial value is always overwritten.
     */
    public String getShowEnterTime() {
        String result = "";
        String pattern = QmddApplication.context.getString(R.string.date_ymdhm_point);
        String start = DateUtil.formatWithZone(train_buy_start, pattern);
        String end = DateUtil.formatWithZone(train_buy_end, pattern);
        result = start + "-" + end;

        return result;
    }

    /**
     * Returns train_date unformatted.
     */
    public String getShowTime() {
        return train_date;
    }

    public static class TrainDetailBean {
        public String id;                                            // 培训项目id
        public String train_identity_type;                           // 参赛类型
        public String train_identity_type_name;                      // 参赛类型名称
        public String train_identity_rank;                           // 参赛等级列表
        public String train_identity_rank_name;                      // 参赛等级列表名称
        public String show_name;
        public String train_start;
        public String train_end;
        public String train_content;
        public String train_money;
        public int is_join;
        public int join_num;
        public int max_num;
        public String project_id;
        public String project_name;
        public String type_id;        //培训类型id
        public String min_age;        //最小年龄
        public String max_age;        //最大年龄
        public String age_limit;
        public String period;         //培训周期
        public String type_name;

        /**
         * Filled lazily by getLevel and kept for later calls.
         */
        ArrayList<BaseTypeBean> type_level = new ArrayList();

        /**
         * On first use, splits train_identity_rank and train_identity_rank_name on commas and
         * pairs them by index, so "3,5" with "A,B" gives levels (3, A) and (5, B). The result is
         * cached; an empty rank string leaves the list empty, so it is parsed again on the next
         * call. The names list must have at least as many entries as the keys list.
         */
        public ArrayList<BaseTypeBean> getLevel() {
            if (type_level.size() == 0 && FormatUtils.nullToEmpty(train_identity_rank).length() > 0) {
                ArrayList keys = TextHelper.splitToList(train_identity_rank, ",", false);
                ArrayList names = TextHelper.splitToList(train_identity_rank_name, ",", false);
                int length = keys.size();
                for (int i = 0; i < length; i++) {
                    BaseTypeBean typeBean = new BaseTypeBean();
                    typeBean.setId(FormatUtils.parseInt((String) keys.get(i)));
                    typeBean.setTitle((String) names.get(i));
                    type_level.add(typeBean);
                }
            }
            return type_level;
        }

        /**
         * Builds "start-end" in the date_md_cn pattern followed by four spaces, then "project/",
         * then train_content, so formatted dates S and E, project P and content C give "S-E
         * P/C". The end date is added only when the start date is non-empty, and an empty start
         * and project leave just C. train_start, train_end and project_name must be non-null,
         * since length() is called on each of them.
         */
        public String getShowTitle() {
            StringBuffer sb = new StringBuffer();
            if (train_start.length() > 0) {
                String pattern = QmddApplication.context.getString(R.string.date_md_cn);
                sb.append(DateUtil.formatWithZone(train_start, pattern));
                if (train_end.length() > 0) {
                    sb.append("-");
                    sb.append(DateUtil.formatWithZone(train_end, pattern));
                }
                sb.append("    ");
            }
            if (project_name.length() > 0) {
                sb.append(project_name);
                sb.append("/");
            }
            sb.append(train_content);
            return sb.toString();
        }
    }
}
