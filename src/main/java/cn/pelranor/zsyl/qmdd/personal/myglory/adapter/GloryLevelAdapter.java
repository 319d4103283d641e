/*
 * Lists the glory levels of one project. Each row's background, colors and state text come from
 * comparing the current level id and score with the row's level_id and score. Tapping a row opens
 * GloryLevelDetailActivity for result with code 1021. setLevelInfo stores the project and current
 * values and redraws only when the level or the score changes. All four colors are resolved once
 * in the constructor.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryLevelDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryInfo;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;


public class GloryLevelAdapter extends BaseListAdapter {
    //项目ID和名称
    public int projectId;
    public String projectName;
    //权限ID和积分
    public int currentLevelId;
    public int currentScore;
    //颜色值
    int blackColor;
    int grayColor;
    int orangeColor;
    int greenColor;
    //全局变量
    private LayoutInflater inflater;
    private Context context;

    public GloryLevelAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        blackColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        grayColor = context.getResources().getColor(R.color.gray_909090);
        orangeColor = context.getResources().getColor(R.color.orange_ff7e00);
        greenColor = context.getResources().getColor(R.color.green_00c25e);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttrViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.glory_level_item, null);

            // 减少findViewById的次数，利用系统已有的viewHolder机制完成.
            viewHolder = new AttrViewHolder();
            viewHolder.text1 = convertView.findViewById(R.id.level_name);
            viewHolder.text2 = convertView.findViewById(R.id.level_score);
            viewHolder.text3 = convertView.findViewById(R.id.level_state);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttrViewHolder) convertView.getTag();
        }
        // A position past the end of items returns the row without binding any bean to it.
        if (position >= items.size())
            return convertView;
        final GloryInfo.GloryBean bean = (GloryInfo.GloryBean) items.get(position);
        int state = 0;
        int stateColor = grayColor;
        int nameColor = blackColor;
        int stateId = R.string.glory_state3;
        int bgId = R.drawable.glory_1;
        // Reached (state 2) when currentLevelId >= level_id; otherwise may apply (state 1) when
        // currentScore >= score; else not reached (state 0). E.g. with level 3 and score 500:
        // level 2 gives 2, level 4 needing 400 gives 1, level 5 needing 800 gives 0.
        if (currentLevelId >= bean.level_id) {
            //已达到此权限
            state = 2;
            stateId = R.string.glory_state1;
            bgId = R.drawable.glory_3;
            stateColor = orangeColor;
            nameColor = orangeColor;
        } else
            //未达到此权限
            if (currentScore >= bean.score) {
                //可申请
                state = 1;
                stateId = R.string.glory_state2;
                bgId = R.drawable.glory_2;
                stateColor = greenColor;
            }
        //背景
        viewHolder.text1.setBackgroundResource(bgId);
        //显示权限名称
        viewHolder.text1.setText(bean.level_name);
        viewHolder.text1.setTextColor(nameColor);
        //显示所需积分
        viewHolder.text2.setText(context.getString(R.string.glory_score_show, bean.score));
        //显示状态
        viewHolder.text3.setText(stateId);
        viewHolder.text3.setTextColor(stateColor);
        //定义常量
        final int stateExtra = state;
        // The listener is replaced on every bind, so a recycled row opens its current bean and not
        // an old one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GloryLevelDetailActivity.class);
                intent.putExtra("level_id", bean.level_id);
                intent.putExtra("level_name", bean.level_name);
                // projectId and projectName are fields, so they are read when the row is tapped,
                // not when it is bound.
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_name", projectName);
                intent.putExtra("score", bean.score);
                intent.putExtra("state", stateExtra);
                ((Activity) context).startActivityForResult(intent, 1021);
            }
        });
        return convertView;
    }

    public void setLevelInfo(int projectId, String projectName, int currentLevelId, int score) {
        this.projectId = projectId;
        this.projectName = projectName;
        // The project id and name are always stored, but changing only them does not redraw rows
        // already shown.
        if (this.currentLevelId != currentLevelId || currentScore != score) {
            this.currentLevelId = currentLevelId;
            currentScore = score;
            notifyDataSetChanged();
        }
    }

    /** Views of one row, kept in the row's tag. */
    static class AttrViewHolder {
        TextView text1, text2, text3;
    }
}
