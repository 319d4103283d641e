package list;

import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * Row holder of the mall lists: the picture, the title and the price line of one goods item.
 */
public class ListTouchHelper {
	public MyImageView logo;
	public TextView title;
	public TextView content;
}
