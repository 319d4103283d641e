/*
 * Shows competition rounds as a list of single-line titles, reusing one holder per row view. Each
 * row shows the bean's rounds_name, and a null name is shown as empty text.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameCompetitionRoundBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

import app.text.FormatUtils;

/**
 * 赛事轮次列表
 */
public class GameCompetitionRoundListAdapter extends BaseListAdapter {

    private LayoutInflater inflater;
    private Context context;

    public GameCompetitionRoundListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoundViewHolder holder;

        // The holder is set up before the range check, so a position past the list still returns a
        // usable row, left unchanged.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_basetype_no_img_show, null);

            holder = new RoundViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.type_title);

            convertView.setTag(holder);
        } else {
            holder = (RoundViewHolder) convertView.getTag();
        }
        if (position >= items.size()) {
            return convertView;
        }
        GameCompetitionRoundBean bean = (GameCompetitionRoundBean) items.get(position);
        // nullToEmpty turns a missing round name into empty text before it reaches setText.
        String title = FormatUtils.nullToEmpty(bean.getRounds_name());
        holder.titleView.setText(title);
        return convertView;
    }

    public class RoundViewHolder {
        TextView titleView;
    }
}
