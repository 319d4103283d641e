package cn.pelranor.zsyl.qmdd.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one tab in a horizontal tab strip: its title and the underline that marks the
 * selected tab.
 */
public class TabViewHolder {
    public TextView titleView;
    public ImageView lineView;
}
