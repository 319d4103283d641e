/*
 * Builds and immediately shows a full-screen, transparent PopupWindow whose ListView sits at given
 * screen coordinates, usually just below an anchor view. The anchor constructors turn the anchor
 * into x = its screen X and y = its screen Y plus its height; every constructor ends in the full
 * one. That one clamps width and x to the screen, inflates one of two layouts, fills a
 * TypePopupAdapter and shows the window. A tap on the content around the list dismisses it, and
 * dismiss releases the adapter and drops the window.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.basetype.TypePopupAdapter;

/**
 * 下拉列表弹框公共类
 * 封装下拉弹窗逻辑。
 */
public class DropDownPopup {
    private ListView listView;
    private TypePopupAdapter adapter;
    public PopupWindow popupWindow;
    public View contentView;

    /**
     * 在anchor下方弹出
     * @param extraWidth 列表宽度附加值
     * @param marginTop  列表上边距
     */
    public DropDownPopup(Context context, ArrayList data, int columnCount, String select_str,
                         AdapterView.OnItemClickListener onItemClickListener, View anchor,
                         int extraWidth, int marginTop) {
        // Reads the anchor's position and height now, so the anchor should already be laid out; an
        // unmeasured view has height 0.
        this(context, data, columnCount, select_str, onItemClickListener,
                DateTimeUtils.getViewX(anchor), DateTimeUtils.getViewY(anchor) + anchor.getHeight(),
                extraWidth, marginTop);
    }

    /**
     * 在anchor下方弹出，无选中文本
     * @param extraWidth 列表宽度附加值
     * @param marginTop  列表上边距
     */
    public DropDownPopup(Context context, ArrayList data, int columnCount, AdapterView.OnItemClickListener onItemClickListener,
                         View anchor, int extraWidth, int marginTop) {
        this(context, data, columnCount, null, onItemClickListener, anchor, extraWidth, marginTop);
    }

    /**
     * 在anchor下方弹出，带确认按钮回调
     * @param rowLayout 行布局资源id（0=使用默认布局）
     */
    public DropDownPopup(Context context, ArrayList data, int columnCount, SelectCallback callback,
                         View anchor, int extraWidth, int marginTop, int rowLayout) {
        // No item-click listener is passed; with a callback, the choice is reported through the
        // confirm button instead.
        this(context, data, columnCount, null, null,
                DateTimeUtils.getViewX(anchor), DateTimeUtils.getViewY(anchor) + anchor.getHeight(),
                extraWidth, marginTop, rowLayout, callback);
    }

    /**
     * 在anchor下方弹出，指定行布局
     * @param rowLayout 行布局资源id（0=使用默认布局）
     */
    public DropDownPopup(Context context, ArrayList data, int columnCount, AdapterView.OnItemClickListener onItemClickListener,
                         View anchor, int extraWidth, int marginTop, int rowLayout) {
        this(context, data, columnCount, null, onItemClickListener,
                DateTimeUtils.getViewX(anchor), DateTimeUtils.getViewY(anchor) + anchor.getHeight(),
                extraWidth, marginTop, rowLayout, null);
    }

    /**
     * 在指定坐标弹出
     */
    public DropDownPopup(Context context, ArrayList data, int columnCount,
                         String select_str, AdapterView.OnItemClickListener onItemClickListener,
                         int x, int y, int extraWidth, int marginTop) {
        this(context, data, columnCount, select_str, onItemClickListener, x, y, extraWidth, marginTop, 0, null);
    }

    /**
     * 完整版构造函数
     * @param rowLayout 行布局资源id（0=使用默认布局）
     * @param callback  非空时使用带确认按钮的布局
     */
    public DropDownPopup(Context context, ArrayList data, int columnCount,
                         String select_str, AdapterView.OnItemClickListener onItemClickListener,
                         int x, int y, int extraWidth, int marginTop, int rowLayout, SelectCallback callback) {

        float scale = AppState.screenScale;
        // Width is extraWidth plus 35 scaled units, at least 120 scaled units and at most the
        // screen width. E.g. scale 2, extraWidth 100: 170 is raised to 240; on a 1080 screen an x
        // of 950 becomes 1080 - 240 = 840.
        int width = extraWidth + (int)(35 * scale);
        int minWidth = (int)(120 * scale);
        if (width < minWidth) {
            width = minWidth;
        }
        if (width > AppState.screenWidth) {
            width = AppState.screenWidth;
        }
        if (width + x > AppState.screenWidth) {
            x = AppState.screenWidth - width;
        }
        // Since width is already capped at the screen width, x is negative here only if it came in
        // negative.
        if (x < 0) {
            x = 0;
        }
        if (popupWindow == null) {
            // The callback variant inflates pop_down_listview2 for bt_ok; confirm is dereferenced
            // only when callback is set.
            contentView = View.inflate(context, callback != null ? R.layout.pop_down_listview2 : R.layout.pop_down_listview, null);
            // The status bar height is subtracted from the screen y so the list lands at the
            // anchor's bottom edge inside this full-screen window.
            contentView.setPadding(0, y - AppState.statusBarHeight, 0, 0);
            View confirm = contentView.findViewById(R.id.bt_ok);
            listView = (ListView) contentView.findViewById(R.id.normal_listview);
            LinearLayout.LayoutParams lvParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Horizontal placement is a left margin of x; marginTop adds extra space below y.
            lvParams.setMargins(x, marginTop, 0, 0);
            listView.setLayoutParams(lvParams);
            adapter = new TypePopupAdapter(context, columnCount,select_str == null ? null : select_str);
            // A rowLayout of zero or less keeps the adapter's default row layout.
            if (rowLayout > 0) {
                adapter.popupItemLayout = rowLayout;
            }
            adapter.setData(data, false);
            listView.setAdapter(adapter);
            if (onItemClickListener != null) {
                listView.setOnItemClickListener(onItemClickListener);
            }
            if (callback != null) {
                adapter.selectable = true;
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports adapter.selectedPosition at the moment of the tap; the popup
                        // stays open afterwards.
                        callback.onIndexSelected(adapter.selectedPosition);
                    }
                });
            }
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Taps on list rows go to the list; a tap on the surrounding content view closes the
            // popup.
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
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        // Shown at 0,0 with no gravity; all placement comes from the padding and margins set
        // above.
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

    public void dismiss() {
        if (popupWindow != null) {
            // adapter is set whenever popupWindow is, and nulling the window makes a second
            // dismiss do nothing.
            adapter.release();
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
