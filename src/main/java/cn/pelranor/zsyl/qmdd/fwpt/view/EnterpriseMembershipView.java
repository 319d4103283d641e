package cn.pelranor.zsyl.qmdd.fwpt.view;

import android.app.Activity;
import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;

/**
 * A unit's member application to one project of a club: the person's form, sent with
 * entry_type 1 (a hidden field) so the club takes the unit in.
 */
public class EnterpriseMembershipView extends PersonalMembershipView {

    public EnterpriseMembershipView(Activity activity, int layoutRes, String tag, ArrayList<String> items, Handler handler,
                                    String pageKey, String draft) {
        super(activity, layoutRes, tag, items, handler, pageKey, draft);
    }

    @Override
    protected void fillForm() {
        super.fillForm();
        BaseTypeInforBean entryType = new BaseTypeInforBean();
        entryType.setType_key("entry_type");
        entryType.setState(BaseTypeBean.Type_input_simple);
        entryType.setTitle("1");
        entryType.setHide_set(true);
        info.array.add(0, entryType);
    }
}
