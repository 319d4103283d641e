package app.basetype;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.SListView;

/**
 * Views of one form row built from a BaseTypeInforBean (title, text, edit boxes, pictures,
 * check box, date buttons, child list).
 */
public class BaseTypeViewHolder {
    public TextView title;
    public TextView content;
    public View contentView;
    public EditText editText;
    public EditText maxEditText;
    public Button minButton;
    public Button maxButton;
    public MyImageView logo;
    public MyImageView backImage;
    public CheckBox checkBox;
    public SGridView gridView;
    public SListView listView;
}
