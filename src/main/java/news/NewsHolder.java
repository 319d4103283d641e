package news;

import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * Views of one news row: title, time, click count and, in rows with a picture, the logo.
 */
public class NewsHolder {
    public TextView titleView;
    public TextView timeView;
    public TextView clicksView;
    public MyImageView logoView;
}
