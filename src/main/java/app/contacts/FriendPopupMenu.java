/*
 * Shows a menu list in a full-screen popup just below an anchor view. The constructor builds the
 * list and shows it at once. Tapping an item sends it to HomeMenuNavigator.handleMenuClick and
 * closes the popup, and tapping the empty padded area closes it too.
 */
package app.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.sj.adapter.SJPopViewAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.ThrottledItemClickListener;
import app.ui2.HomeMenuNavigator;

import java.util.ArrayList;

public class FriendPopupMenu {
    public View contentView;
    public PopupWindow popupWindow;
    private ListView listView;
    private SJPopViewAdapter adapter;

    public FriendPopupMenu(Context context, ArrayList bean, View view) {
        // The top padding is the anchor's Y (from DateTimeUtils.getViewY) plus its height, minus
        // the status bar. For example, Y 200, height 100 and status bar 60 give 240 px.
        int margintop = DateTimeUtils.getViewY(view) + view.getHeight() - AppState.statusBarHeight;
        // A new instance still has popupWindow null, so this block runs on every construction.
        if (popupWindow == null) {
            contentView = View.inflate(context, R.layout.sj_menu_popview, null);
            contentView.setPadding(0, margintop, 0, 0);

            listView = (ListView) contentView.findViewById(R.id.normal_listview);
            adapter = new SJPopViewAdapter(context);
            adapter.setList(bean, false);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ThrottledItemClickListener() {

                @Override
                public void onThrottledItemClick(AdapterView parent, View view, int position, long id) {
                    // The context passed to the constructor must be an Activity, or this cast
                    // throws.
                    HomeMenuNavigator.handleMenuClick((Activity) context, adapter.cacheKeys, (HomeMenuBean) adapter.items.get(position), null, null);
                    dismiss();
                }
            });

            // The window is focusable and fills the screen, so the padded transparent area above
            // the list gets the taps that dismiss it.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

        popupWindow.setOutsideTouchable(true);
        // Outside touches are enabled with a background drawable set, so a touch outside the
        // window also closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

    /**
     * Setting the field to null makes later calls do nothing.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
