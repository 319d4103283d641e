/*
 * Lists SimpleBean entries by name, one TextView row per entry inflated from
 * club_member_join_item. The row's TextView is stored as the view tag on first inflation and
 * reused when the list recycles that row. A position past the end of items returns the row without
 * setting its text.
 */
package cn.pelranor.zsyl.qmdd.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class ClubMemberJoinAdapter extends BaseListAdapter<SimpleBean> {
    private Context context;
    private LayoutInflater inflater;

    public ClubMemberJoinAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.club_member_join_item, null);
            view = (TextView) convertView.findViewById(R.id.option_name);
            convertView.setTag(view);
        }
        else
            view = (TextView) convertView.getTag();
        if(position >= items.size()) {
            return convertView;
        }
        SimpleBean bean = (SimpleBean) items.get(position);
        view.setText(bean.name);
        return convertView;
    }
}
