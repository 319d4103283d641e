package cn.pelranor.zsyl.qmdd.train.bean;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

import app.dateutil.DateUtil;

/**
 * Holds the sign-up choices of one training: its buy-start and buy-end times, notice text, join
 * parameters and the list of enterable projects. Nothing is selected at first: sel_project_pos is
 * 0 and sel_project and sel_project_name are null. The constructor creates join_param,
 * train_project and project_array, so none of them is null on a new instance. Each TrainEnterItem
 * builds a styled summary of one project.
 */
public class TrainProjectInfo {

    public String train_id;
    public String train_title;
    public String club_id = "";
    public String join_notify_title;
    public String join_notify_content;
    public String real_info_json;
    public String real_sex;
    public String born;
    public String train_buy_start;
    public String train_buy_end;

    public HashMap<String, String> join_param;
    public int sel_project_pos = 0;
    public String sel_project = null;
    public String sel_project_name = null;

    public ArrayList<SimpleBean> project_array;
    public ArrayList<TrainEnterItem> train_project;

    public String apply_data_json;
    public TrainProjectInfo() {
        join_param = new HashMap<>();
        train_project = new ArrayList<>();
        project_array = new ArrayList<>();
    }

    public static class TrainEnterItem {
        public String project_id;
        public String project_name;
        public String train_club_name;
        public String train_identity;                   // 参赛类型
        public String id;
        public int if_join;
        public String max_age;
        public String min_age;
        public String train_sex;
        public String train_sex_name;
        public String train_time;
        public String train_time_end;
        public String train_content;
        public String train_money;
        public String show_fee;
        public String show_time;
        public String cant_sign;
        public int max_num;
        public int join_num;
        public String sign_order_num;

        /**
         * Defaults are is_join 1 and join_state 3 until a parsed value replaces them.
         */
        public int is_join =1;
        public int join_state = 3;
        private SpannableString show_content;
        /**
         * Built when each item is constructed, so QmddApplication.context must already be set by
         * then; the same span object is reused each time the summary is rebuilt.
         */
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(QmddApplication.context.getResources().getColor(R.color.orange_ff7e00));

        /**
         * Builds the summary once and returns it from cache while it is non-null and non-empty. It
         * has five parts: show_time, then the age condition (max_age, min_age, then the ages
         * DateUtil.getAge computes from min_age and max_age in the "yyyy.MM.dd" pattern), then the
         * gender condition, then max_num and join_num, each on its own line, and last show_fee.
         * Only the fee is colored orange.
         */
        public SpannableString getShow_content() {
            if(show_content != null && show_content.length()>0)return show_content;
            StringBuffer sb = new StringBuffer();
            sb.append(show_time);
            sb.append("\n");
            sb.append(QmddApplication.context.getString(R.string.train_project_condition_born,max_age,min_age,DateUtil.getAge(min_age, "yyyy.MM.dd"),DateUtil.getAge(max_age,"yyyy.MM.dd")));
            sb.append("\n");
            sb.append(QmddApplication.context.getString(R.string.train_project_condition_gender,train_sex_name));
            sb.append("\n");
            sb.append(QmddApplication.context.getString(R.string.train_project_joined_num, max_num, join_num));
            sb.append("\n");
            // The fee span starts where the text before it ends, so 40 characters of earlier text
            // and a 6-character fee give a span from 40 to 46.
            int start = sb.length();
            sb.append(show_fee);
            show_content = new SpannableString(sb.toString());
            show_content.setSpan(orangeSpan,start,sb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return show_content;
        }
    }
}
