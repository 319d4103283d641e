/*
 * Shows a full-screen, focusable popup that holds a selectable type list and a separate no-limit
 * button, and reports the chosen position to an ItemClickListener. The constructor inflates the
 * layout, places the list by padding, hands the list to a TypeListAdapter and shows the window at
 * once. The first list entry also labels the no-limit button. Clicks go through onClick: the
 * backdrop closes the popup, the no-limit button clears the adapter's selection, and OK reports
 * adapter.selectedPos before closing.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class TypeListPopup2 implements View.OnClickListener {
    public View popupView;
    public PopupWindow popupWindow;
    private ListView listView;
    private TypeListAdapter adapter;
    Button noLimitButton;
    ItemClickListener listener;

    public TypeListPopup2(Context context, ArrayList<SimpleBean> list, int type, String typeID, ItemClickListener listener, int x, int y,int hight,int deviation_height) {

        this.listener = listener;

        // Width grows with hight and is clamped between 120 scaled units and the screen width. For
        // example, scale 2 and hight 100 give 170, which is raised to the minimum of 240.
        int width = (int) (AppState.screenScale * 35) + hight;
        int minWidth = (int) (AppState.screenScale * 120);
        width = width < minWidth ? minWidth : width;
        width = width > AppState.screenWidth ? AppState.screenWidth : width;
        // Moves x left so the list's right edge stays on screen, then floors it at 0. With
        // screenWidth 1080, width 240 and x 1000, x becomes 840.
        x = x + width > AppState.screenWidth ? AppState.screenWidth - width : x;

        x = x < 0 ? 0 : x;

        if (popupWindow == null) {
            popupView = View.inflate(context, R.layout.pop_type_list, null);
            // The window fills the screen, so the list is positioned by padding the backdrop view.
            // The top offset is y minus the status bar height, plus deviation_height.
            popupView.findViewById(R.id.popview).setPadding(x, y-AppState.statusBarHeight+deviation_height, 0, 0);
            noLimitButton = (Button) popupView.findViewById(R.id.no_limit);

            listView = (ListView) popupView.findViewById(R.id.normal_listview);
            adapter = new TypeListAdapter(context, noLimitButton, type, typeID);
            adapter.setItems(list, false);
            listView.setAdapter(adapter);

            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        if (adapter != null) adapter.notifyDataSetChanged();

        // The list must not be empty, because entry 0 supplies the no-limit label. That button is
        // highlighted when type is 0 or when typeID equals the entry's id.
        SimpleBean no_limit = list.get(0);
        noLimitButton.setText(no_limit.name);
        if (type == 0 || (typeID != null && typeID.equals(no_limit.id))) {
            noLimitButton.setTextColor(adapter.selectedColor);
        } else {
            noLimitButton.setTextColor(adapter.normalColor);
        }

        noLimitButton.setOnClickListener(this::onClick);
        popupView.findViewById(R.id.ok_btn).setOnClickListener(this::onClick);
        popupView.findViewById(R.id.popview).setOnClickListener(this::onClick);
        popupView.findViewById(R.id.popview_top).setOnClickListener(this::onClick);

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);

        popupWindow.update();
    }

    /**
     * 关闭选择列表
     */
    public void dismiss(){
        // Setting the field to null makes any later call do nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popview:
                dismiss();
                break;
            case R.id.no_limit: {
                if (adapter != null) {
                    // Highlights the no-limit button and tells the adapter to clear its list
                    // selection.
                    noLimitButton.setTextColor(adapter.selectedColor);
                    adapter.resetSelection();
                }
            }break;
            case R.id.ok_btn:
                if (listener != null && adapter != null) {
                    // The same selectedPos is passed as both arguments, and the listener runs
                    // before the window closes.
                    listener.onItemClick(adapter.selectedPos, adapter.selectedPos);
                }
                dismiss();
                break;
        }
    }
}
