/*
 * One selectable project of an activity, with age, gender, headcount, fee and time fields. It
 * builds a multi-line summary whose fee is shown in orange. The summary is built once and cached,
 * so field changes made after the first call are not shown.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;

import app.dateutil.DateUtil;

public class EventEnterItem {

    public String id;
    public String activity_club_name;
    public String max_age;
    public String min_age;
    public int join_num;
    public int max_num;
    public String activity_sex;
    public String activity_sex_name;
    public String activity_content;
    public String activity_money;
    public String project_id;
    public String project_name;
    public String activity_time;
    public String activity_time_end;
    public String cant_sign;
    public String sign_order_num;
    public String show_fee;
    public String show_time;
    public int if_join;
    public int is_join=1;
    public int join_state=3;

    /**
     * Appends show_time, then the age condition with both birth dates and their ages from
     * DateUtil.getAge using yyyy.MM.dd, then gender, then max_num and join_num, each followed by a
     * newline. show_fee comes last.
     */
    public SpannableString getShow_content() {
        if (show_content!=null && show_content.length()>0){
            return show_content;
        }
        StringBuffer buffer=new StringBuffer();
        buffer.append(show_time);
        buffer.append("\n");
        buffer.append(QmddApplication.context.getString(R.string.event_project_condition_born,max_age,min_age,
                DateUtil.getAge(min_age,"yyyy.MM.dd"),DateUtil.getAge(max_age,"yyyy.MM.dd")));
        buffer.append("\n");
        buffer.append(QmddApplication.context.getString(R.string.event_project_condition_gender,activity_sex_name));
        buffer.append("\n");
        buffer.append(QmddApplication.context.getString(R.string.event_project_joined_num,max_num,join_num));
        buffer.append("\n");
        // len is taken before the fee is appended, so the span covers only the fee. With a
        // 40-character prefix and fee "50.00", the span runs from 40 to 45.
        int len=buffer.length();
        buffer.append(show_fee);
        show_content=new SpannableString(buffer.toString());
        show_content.setSpan(orangeSpan,len,buffer.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return show_content;
    }

    /**
     * Created when the object is constructed, so QmddApplication.context must already be set.
     */
    ForegroundColorSpan orangeSpan=new ForegroundColorSpan(QmddApplication.context.getResources().getColor(R.color.orange_ff7e00));

    private SpannableString show_content;
}
