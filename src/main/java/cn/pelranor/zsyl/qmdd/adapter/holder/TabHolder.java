package cn.pelranor.zsyl.qmdd.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one tab: its title and the line under it that marks the selected tab.
 */
public class TabHolder {
    public TextView titleView;
    public ImageView lineView;
}
