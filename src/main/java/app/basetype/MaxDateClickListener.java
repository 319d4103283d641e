/*
 * Opens the end-date picker for a date-range row. It hides the soft keyboard, dismisses any picker
 * held in the adapter's shared popupWindow, then shows a new one through ChannelFactory and stores
 * it back there. The picker starts at the bean's max_date, or at defaultDate when that is null or
 * empty, receives the button's hint text, which must therefore be set, and reports the choice to a
 * MaxDateCallback.
 */
package app.basetype;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

class MaxDateClickListener implements View.OnClickListener
{
    final BaseTypeFormAdapter adapter;
    final BaseTypeViewHolder holder;
    final BaseTypeInforBean  bean;
    final String  defaultDate;

    MaxDateClickListener( BaseTypeFormAdapter adapter,  BaseTypeViewHolder holder,  BaseTypeInforBean bean,  String defaultDate )
    {
        this.adapter = adapter;
        this.holder = holder;
        this.bean = bean;
        this.defaultDate = defaultDate;
    }

    @Override
    public void onClick( View view )
    {
        InputMethodManager imm = (InputMethodManager) adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(holder.maxButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (adapter.popupWindow != null)
            adapter.popupWindow.dismiss();
        adapter.popupWindow = ChannelFactory.showDatePicker(adapter.context, holder.maxButton.getHint().toString(), false,
                bean.max_date == null || bean.max_date.length() == 0 ?  defaultDate : bean.max_date, 2200,new MaxDateCallback( this) );
    }
}
