package app.basetype;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * Views of one row of the project picker.
 */
public class TagHolder {
    public TextView titleView;
    public TextView symbolView;
    public TextView noticeView;
    public MyImageView logoView;
    public ImageView selectView;
    public Button introduceButton;
}
