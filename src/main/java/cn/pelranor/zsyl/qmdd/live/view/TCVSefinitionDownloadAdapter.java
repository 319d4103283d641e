package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * The definitions offered for download, one row each. A definition that can still be chosen
 * (state -1) is shown in dark text; one already downloaded or downloading is greyed.
 */
public class TCVSefinitionDownloadAdapter extends RecycledViewAdapter {
    private final Context context;

    public TCVSefinitionDownloadAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView instanceof TextView) {
            text = (TextView) convertView;
        } else {
            text = new TextView(context);
            text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (AppState.screenScale * 44)));
            text.setGravity(Gravity.CENTER);
        }
        TCVDefinitionBean bean = (TCVDefinitionBean) items.get(position);
        text.setText(bean.name);
        text.setTextColor(bean.state == -1 ? Color.rgb(0x1A, 0x1A, 0x1A) : Color.GRAY);
        return text;
    }
}
