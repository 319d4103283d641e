package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Account field of the login pages: its drop-down of saved accounts opens on touch, even while
 * the field is still empty.
 */
public class NAutoCompleteTextView extends AutoCompleteTextView {

    public NAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
