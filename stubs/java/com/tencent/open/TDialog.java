// Stand-in for the QQ Connect SDK (com.tencent.open.TDialog), which no registry serves: the
// dialog the SDK may show over a share; the app only dismisses it.
package com.tencent.open;

import android.app.Dialog;
import android.content.Context;

public class TDialog extends Dialog {

    public TDialog(Context context) {
        super(context);
    }
}
