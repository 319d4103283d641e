/*
 * Full-screen popup that shows a selectable list of SimpleBean entries beside a letter side bar,
 * with the panel placed by padding it to the requested spot. SelectableSectionAdapter holds the
 * selection. The reset row selects the first entry, and the OK button reports the adapter's
 * selectedPosition to the listener before closing. Dismissing drops the PopupWindow and clears the
 * adapter's cache.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.TextHelper;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class AreaProvincePopup implements View.OnClickListener {
    public View contentView;
    public PopupWindow popupWindow;
    TextView noLimitText;
    ItemClickListener listener;
    private ListView listView;
    private SelectableSectionAdapter adapter;

    public AreaProvincePopup(Context context, ArrayList list, String index, int firstIndex, ItemClickListener mlistener, int startX, int yy, int width, int offsetX) {
        listener = mlistener;
        // Width grows by 35 scaled units and is clamped between 120 scaled units and the screen
        // width. It then serves only to pull startX left so the panel fits. For example, scale 2,
        // screen 1080, width 200 and startX 900 give width 270 and startX 810.
        width = ((int) (35 * AppState.screenScale)) + width;
        if (width < ((int) (120 * AppState.screenScale))) {
            width = ((int) (120 * AppState.screenScale));
        }
        if (width > AppState.screenWidth) {
            width = AppState.screenWidth;
        }
        if (startX + width > AppState.screenWidth) {
            startX = AppState.screenWidth - width;
        }
        if (startX < 0) {
            startX = 0;
        }
        if (popupWindow == null) {
            contentView = View.inflate(context, R.layout.pop_area_province_list, null);
            View popup_layout = contentView.findViewById(R.id.popview);
            // The status bar height is taken off yy because the window is shown at (0, 0) and
            // fills the screen; offsetX is added to the top padding.
            popup_layout.setPadding(startX, yy - AppState.statusBarHeight + offsetX, 0, 0);
            noLimitText = (TextView) contentView.findViewById(R.id.no_limit);
            listView = (ListView) contentView.findViewById(R.id.normal_listview);
            // list must hold a SimpleBean at firstIndex; its id is handed to the adapter along
            // with firstIndex, and an index outside the list throws here.
            adapter = new SelectableSectionAdapter(context, noLimitText, firstIndex, ((SimpleBean) list.get(firstIndex)).id);
            adapter.setItems(list, false);
            listView.setAdapter(adapter);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        SideBar sidrbar = (SideBar) contentView.findViewById(R.id.sidrbar);
        // Side-bar letters come from the comma-separated index string. Touching a letter scrolls
        // the list to that letter's section, and a negative position, meaning no such section,
        // leaves the list where it is.
        sidrbar.setLetters(TextHelper.splitToList(index, ",", true));
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        });
        // The no-limit label is highlighted only when the first entry is the starting selection.
        if (firstIndex == 0) {
            noLimitText.setTextColor(adapter.selectedColor);
        } else {
            noLimitText.setTextColor(adapter.normalColor);
        }
        contentView.findViewById(R.id.no_limit_view).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.ok_btn).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.popview).setOnClickListener(this::onClick);
        // popview_top has a listener but no case in onClick, so taps there are consumed and do
        // nothing.
        contentView.findViewById(R.id.popview_top).setOnClickListener(this::onClick);
        popupWindow.setFocusable(true);                     //获得焦点
        popupWindow.setTouchable(true);                     // 触摸popupwindow内部
        popupWindow.setOutsideTouchable(true);              //点击幕布关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            // Nulling the field makes later calls skip the window, while the adapter cache is
            // still cleared on every call.
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            //关闭
            case R.id.popview:
                dismissPopup();
                break;
            //重置
            case R.id.no_limit_view:
                if (adapter != null) {
                    adapter.selectFirst();
                }
                break;
            //确定
            case R.id.ok_btn:
                if (listener != null && adapter != null) {
                    // The same position is passed as both arguments.
                    int i = adapter.selectedPosition;
                    listener.onItemClick(i, i);
                }
                dismissPopup();
                break;
        }
    }
}
