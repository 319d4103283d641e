/*
 * Shows the normal_textview layout as a page through BaseLayoutHelper and ignores every handler
 * message.
 */
package app.ui;

import android.app.Activity;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;

/**
 * Page that shows a single text view.
 */
public class MessageTextPage extends BaseLayoutHelper {
    /**
     * Own copy of the activity passed to the base constructor.
     */
    Activity activity;

    public MessageTextPage(Activity act) {
        super(act, R.layout.normal_textview);
        this.activity = act;
    }

    @Override
    public void onMessage(Message m) {

    }
}
