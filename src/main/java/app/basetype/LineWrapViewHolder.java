package app.basetype;

import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;

/**
 * Views of a single-choice form row: its title and the wrapping line of options, with the builder
 * that fills the options.
 */
public class LineWrapViewHolder {
    public TextView title;
    public LineWrapLayout lineView;
    public BaseTypeCheckBuilder builder;
}
