/*
 * Full-screen popup that drops an option list below an anchor view, centred horizontally at a
 * fixed width, with an arrow image pointing at the anchor. Item picks go from OptionListAdapter3
 * straight to the caller's listener. The popup itself handles only taps on its background, which
 * close it.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class TypeListPopup implements View.OnClickListener {
    public View contentView;
    public PopupWindow popupWindow;
    ItemClickListener listener;
    private ListView listView;
    private OptionListAdapter3 adapter;

    public TypeListPopup(Context context, ArrayList list, int firstIndex, String firstOptionName, ItemClickListener mlistener, View view, int popWidth, int offsetX) {
        int xx = DateTimeUtils.getViewX(view);
        // yy is the anchor's bottom edge: its getViewY plus its height.
        int yy = DateTimeUtils.getViewY(view) + view.getHeight();
        listener = mlistener;
        // Equal side padding of (screenWidth - popWidth) / 2 centres a panel popWidth wide; for
        // example 1080 and 600 leave 240 on each side.
        int startX = (AppState.screenWidth - popWidth) / 2;
        // offsetX is added to the vertical offset, and the status bar height is removed because
        // the window is shown at (0, 0).
        int startY = yy - AppState.statusBarHeight + offsetX;
        if (popupWindow == null) {
            contentView = View.inflate(context, R.layout.pop_type_list2, null);
            contentView.setPadding(0, startY, 0, 0);
            View popup_layout = contentView.findViewById(R.id.popview);
            popup_layout.setPadding(startX, 0, startX, 0);
            ImageView logo = (ImageView) popup_layout.findViewById(R.id.pop_logo);
            FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // point the arrow at the horizontal center of the anchor view
            para.leftMargin = xx - startX + view.getWidth() / 2 - ((int) (5 * AppState.screenScale));
            logo.setLayoutParams(para);
            listView = (ListView) contentView.findViewById(R.id.normal_listview);
            // mlistener goes to the adapter, so selections reach the caller without passing
            // through this class.
            adapter = new OptionListAdapter3(context, firstIndex, firstOptionName, mlistener);
            adapter.setItems(list, false);
            listView.setAdapter(adapter);
            popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Taps on the outer layout or on popview both close the popup.
        contentView.findViewById(R.id.pop_type_list2).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.popview).setOnClickListener(this::onClick);
        popupWindow.setFocusable(true);                     //获得焦点
        popupWindow.setTouchable(true);                     // 触摸popupwindow内部
        popupWindow.setOutsideTouchable(true);              //点击幕布关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulling the field makes repeated dismiss calls skip the window.
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.pop_type_list2:
            case R.id.popview:
                dismissPopup();
                break;
        }
    }
}
