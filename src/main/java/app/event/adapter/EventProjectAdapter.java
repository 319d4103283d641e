/*
 * Binds the sign-up projects of an event to list rows, each showing an EventEnterItem's content
 * and an enter button. The button's label, colour and click action come from the item's if_join,
 * join_state, join_num and max_num, together with show_type, which DateTimeUtils.compareWithNow
 * derives from the project's sign-up start and end dates. A click either opens the applicant's
 * order detail, opens the registration form with event and item data as extras, or hands the row
 * to the ItemClickListener. Both screens are started with request code 1021 on the context cast to
 * Activity, so the adapter needs an Activity context, and the host receives their results.
 */
package app.event.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.event.EventMineApplyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventRegistrationInformationActivity;
import cn.pelranor.zsyl.qmdd.event.bean.EventEnterItem;
import cn.pelranor.zsyl.qmdd.event.bean.EventProjectInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class EventProjectAdapter extends RecycledViewAdapter {
    private  LayoutInflater inflater;
    Context context;
    EventProjectInfo projectInfo;
    ItemClickListener listener;

    int whiteColor, grayLightColor, grayColor, greenColor, orangeColor;

    public EventProjectAdapter(Context c, EventProjectInfo info, ItemClickListener l){
        context = c;
        projectInfo = info;
        listener = l;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        whiteColor = c.getResources().getColor(R.color.white);
        grayLightColor = c.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.gray_fafafa);
        grayColor = c.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.gray_909090);
        greenColor = c.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.green_00c25e);
        orangeColor = c.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.orange_ff7e00);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A position past the item list returns the recycled view unchanged, which is null when
        // none was given.
        if (position >= this.items.size())
            return convertView;
        ProjectViewHolder holder = null;

        if(convertView == null) {
            convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.event_project_show_item, null);

            // 加入组合可以减少viewcreated的次数
            holder = new ProjectViewHolder();
            holder.titleView = convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_project);
            holder.contentView = convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_content);
            holder.enterButton = convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.btn_enter);

            // The holder is kept on the row's tag so that a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ProjectViewHolder) convertView.getTag();
        }

        final EventEnterItem enterItem = (EventEnterItem) this.items.get(position);
        holder.titleView.setText(enterItem.activity_content);
        holder.contentView.setText(enterItem.getShow_content());

        // Only show_type 1 lets a row be signed up; show_type 2 selects the over label below.
        int show_type = DateTimeUtils.compareWithNow(projectInfo.sign_up_date, projectInfo.sign_up_date_end);

        // The checks run in order, so an item with if_join 0 always shows its own cant_sign text,
        // and join_state 2 wins over the date checks. Example: join_state 1, show_type 1, join_num
        // 30 and max_num 30 fail the third check and fall to the else branch, which shows the full
        // label.
        if(enterItem.if_join == 0){
            holder.enterButton.setText(enterItem.cant_sign);
            holder.enterButton.setTextColor(grayColor);
        }
        else if(enterItem.join_state == 2){
            holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_alread);
            holder.enterButton.setTextColor(greenColor);
        }else if(enterItem.join_state == 1 && show_type == 1 && enterItem.join_num < enterItem.max_num){
            holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_btn);
            holder.enterButton.setTextColor(orangeColor);
        }else{
            holder.enterButton.setTextColor(grayColor);
            if(show_type == 2){
                holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_over_btn);
            }else if(show_type == 1 && enterItem.join_num >= enterItem.max_num){
                holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_full_btn);
            }else{
                holder.enterButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_without_conditions);
            }
        }

        holder.enterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // 不能报名
                if(enterItem.if_join == 0){
                    return;
                }
                // Recomputed at click time, so a row bound while sign-up was open is checked
                // against the current time before the form opens.
                int show_type = DateTimeUtils.compareWithNow(projectInfo.sign_up_date, projectInfo.sign_up_date_end);

                // 有单号，去单号详情
                if(enterItem.join_state == 2){
                    Intent intent = new Intent(context, EventMineApplyDetailActivity.class);
                    intent.putExtra("order_num", enterItem.sign_order_num);
                    ((Activity) context).startActivityForResult(intent, 1021);
                }
                // 可以报名
                else if(enterItem.join_state == 1 && enterItem.join_num < enterItem.max_num && show_type == 1){
                    Intent intent = new Intent(context,EventRegistrationInformationActivity.class);
                    String show_event;
                    // A non-empty project_name selects the format that includes it; otherwise the
                    // format without the project name is used.
                    if (enterItem.project_name.length() > 0) {
                        show_event = context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.event_registration_infor_show, projectInfo.event_title, enterItem.project_name, enterItem.activity_content, enterItem.show_fee);
                    }else {
                        show_event = context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.event_registration_infor_show1, projectInfo.event_title, enterItem.activity_content, enterItem.show_fee);
                    }
                    intent.putExtra("show_event", show_event);
                    intent.putExtra("event_id", projectInfo.event_id);
                    intent.putExtra("event_data_id", enterItem.id);
                    intent.putExtra("show_fee", enterItem.activity_money);
                    intent.putExtra("apply_data_json", projectInfo.apply_data_json);
                    intent.putExtra("real_info_json", projectInfo.real_info_json);
                    ((Activity) context).startActivityForResult(intent, 1021);
                }else if(show_type != 2 && (show_type != 1 || enterItem.join_num < enterItem.max_num)
                        && enterItem.join_state == 3){
                    // The row position is passed as both arguments.
                    listener.onItemClick(position, position);
                }

            }
        });
        return convertView;
    }

    public class ProjectViewHolder{
        TextView titleView;
        TextView contentView;
        Button enterButton;
    }
}
