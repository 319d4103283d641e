/*
 * Data entry for menus and chat lists holding text fields, counters and state flags; getLabel
 * formats labelResId as a time string through DateUtil and caches it.
 */
package model;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import app.dateutil.DateUtil;

public class MenuEntry {

    // Core properties
    public String tag;
    public String kind;
    public String target;
    public String action;
    public String labelResId;
    public String subtitle;
    public String summary;
    public String iconUrl;
    public int count;
    public int position;

    // State flags
    public boolean enabled = true;
    public boolean visible = true;
    public boolean checked = false;
    public boolean pressed = false;

    public int selectedIndex = -1;
    public int level = 0;

    // Cached resolved label
    String cachedLabel;

    /**
     * Caches the label on the first call, so later changes to labelResId do not change the label.
     */
    public String getLabel() {
        String lb = cachedLabel;
        if (lb == null) {
            lb = DateUtil.formatSmartTimeString(QmddApplication.context, labelResId);
        }
        cachedLabel = lb;
        return lb;
    }

}
