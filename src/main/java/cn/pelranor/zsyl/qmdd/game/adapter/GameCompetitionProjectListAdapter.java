/*
 * Shows competition projects as a list of single-line titles, reusing one holder per row view.
 * Each row shows the bean's title, and a null title is shown as empty text.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameCompetitionProjectBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

import app.text.FormatUtils;

/**
 * 赛事项目列表
 */
public class GameCompetitionProjectListAdapter extends BaseListAdapter {

    private LayoutInflater inflater;
    private Context context;

    public GameCompetitionProjectListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProjectViewHolder holder;

        // The holder is set up before the range check, so a position past the list still returns a
        // usable row, left as it was.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_basetype_no_img_show, null);

            holder = new ProjectViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.type_title);

            convertView.setTag(holder);
        } else {
            holder = (ProjectViewHolder) convertView.getTag();
        }
        if (position >= items.size()) {
            return convertView;
        }
        GameCompetitionProjectBean bean = (GameCompetitionProjectBean) items.get(position);
        // nullToEmpty turns a missing title into empty text before it reaches setText.
        String title = FormatUtils.nullToEmpty(bean.getTitle());
        holder.titleView.setText(title);
        return convertView;
    }

    public class ProjectViewHolder {
        TextView titleView;
    }

}
