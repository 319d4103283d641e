package app.holder;

import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * The views of a list row kept for reuse: picture, title, content and divider line.
 */
public class ViewHolderBase {
    public MyImageView logo;
    public TextView title;
    public TextView content;
    public View line;
}
