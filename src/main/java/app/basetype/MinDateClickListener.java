/*
 * Opens the start-date picker for a date-range row. It hides the soft keyboard, dismisses any
 * picker held in the adapter's shared popupWindow, then shows a new one through ChannelFactory
 * with the button's hint text and the year given at construction, storing it back on the adapter.
 * It starts at min_date, or at defaultDate when min_date is empty, so min_date must not be null.
 * After showing, the picker's check_view is hidden, and the choice goes to a MinDateCallback.
 */
package app.basetype;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

class MinDateClickListener implements View.OnClickListener
{
    final BaseTypeFormAdapter adapter;
    final BaseTypeViewHolder holder;
    final BaseTypeInforBean  bean;
    final String  defaultDate;
    final int year;

    MinDateClickListener( BaseTypeFormAdapter adapter,  BaseTypeViewHolder holder,  BaseTypeInforBean bean,  String defaultDate,  int year )
    {
        this.adapter = adapter;
        this.holder = holder;
        this.bean = bean;
        this.defaultDate = defaultDate;
        this.year = year;
    }

    @Override
    public void onClick( View view )
    {
        InputMethodManager imm = (InputMethodManager) adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(holder.minButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (adapter.popupWindow != null)
            adapter.popupWindow.dismiss();
        adapter.popupWindow = ChannelFactory.showDatePicker(adapter.context, holder.minButton.getHint().toString(), false,
                bean.min_date.length() == 0 ?  defaultDate : bean.min_date, year, new MinDateCallback( this) );
        (adapter.popupWindow.getContentView().findViewById(R.id.check_view)).setVisibility(View.GONE);
    }
}
