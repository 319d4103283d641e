/*
 * Shows a drop-down month picker as a full-width popup below a point: an "all" entry, then months
 * counting back from the current one, with another batch appended each time the list is scrolled
 * to its end. The year and month fields act as a shared cursor that both the initial fill and the
 * scroll listener decrement, so each batch continues where the last one stopped. Item clicks go to
 * the caller's listener, which can map a position back to its entry through getItem.
 */
package app.ui2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.basetype.TypePopupAdapter;
import app.dateutil.DateUtil;

import java.util.ArrayList;

public class DateMenuPopup {

    private ListView listView;
    private TypePopupAdapter adapter;
    public PopupWindow popupWindow;
    public View contentView;

    /**
     * Cursor for the next month to add; it starts at the current month and only moves backward.
     */
    int year = DateUtil.getCurrentYear();
    int month = DateUtil.getCurrentMonth();

    public DateMenuPopup(Context context,String checkValue, AdapterView.OnItemClickListener listener, View view, int w, int h) {
        // Anchors the popup at the view's left edge, just under its bottom edge.
        this(context,checkValue,listener, DateTimeUtils.getViewX(view), DateTimeUtils.getViewY(view)+view.getHeight(), w, h);
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Position indexes the adapter's list, where index 0 is the "all" entry.
     */
    public SimpleBean getItem(int position) {
        return (SimpleBean) adapter.items.get(position);
    }

    public DateMenuPopup(Context context, String checkValue, AdapterView.OnItemClickListener listener, int x, int y, int w, int h) {
        // 防止出屏
        if (x + w > AppState.screenWidth) {
            x = AppState.screenWidth - w;
        }

        if (popupWindow == null) {
            contentView = View.inflate(context, R.layout.more_menuview_top, null);
            // Top padding h pushes the list down; the bottom padding leaves a quarter of the
            // screen height empty below it.
            contentView.setPadding(0, h, 0, AppState.screenHeight/4);

            listView = (ListView) contentView.findViewById(R.id.normal_listview);
            LinearLayout.MarginLayoutParams param = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(x, 0, 0, 0);
            listView.setBackgroundResource(R.drawable.rounded_lb_rb_white_7dp);
            listView.setLayoutParams(param);
            listView.setDividerHeight((int) (0.7 * AppState.screenScale));
            listView.setDivider(context.getResources().getDrawable(R.color.gray_f3f3f3));

            adapter = new TypePopupAdapter(context, -1, checkValue);

            final ArrayList<SimpleBean> items = new ArrayList<>();
            // An empty value marks the "all" choice.
            items.add(new SimpleBean("",context.getString(R.string.all_btn),""));
            int len = 12;
            // Adds 11 months (i runs 1 to 11), starting with the current month.
            for(int i = 1; i<len; i++) {
                // Months below 10 get a leading zero, so month 7 yields a value ending in "-07".
                String value = year+"-"+ (month<10?"0":"")+ month;
                items.add(new SimpleBean(value,
                        DateUtil.reformatDate(value,context.getString(R.string.date_ym),context.getString(R.string.date_ym_cn)),""));
                month--;
                // Stepping back from month 1 wraps to month 12 of the previous year.
                if(month<=0) {
                    month = 12;
                    year--;
                }
            }
            adapter.addData(items);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Whenever the scroll state changes while the last row is visible, the next 11
                    // earlier months are appended to the same list.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        int len = 12;
                        for(int i = 1; i<len; i++) {
                            String value = year+"-"+ (month<10?"0":"")+ month;
                            items.add(new SimpleBean(value,DateUtil.reformatDate(value,context.getString(R.string.date_ym),
                                    context.getString(R.string.date_ym_cn)),""));
                            month--;
                            if(month<=0) {
                                month = 12;
                                year--;
                            }
                        }
                        adapter.setData(items);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            listView.setOnItemClickListener(listener);
            // A height of screenHeight - y, shown at y, makes the window fill from y to the screen
            // bottom.
            popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.FILL_PARENT, AppState.screenHeight - y,
                    true);
            // Taps on the padding around the list reach the content view and close the popup.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup();
                }
            });
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.translucent_dark_90)));
        // x is 0 because the horizontal placement comes from the list's left margin.
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, y);
        popupWindow.update();

    }

}
