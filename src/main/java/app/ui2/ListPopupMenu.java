/*
 * Shows a dropdown list in a PopupWindow that opens just below an anchor view, with rows drawn by
 * a QualificationSelectorAdapter. The constructor works out the list's width and left margin from
 * the anchor's position on screen, builds the content view, and shows the popup straight away. Row
 * taps go to the caller's listener. A tap on the content view around the list, or a call to
 * dismiss(), closes the window and clears the field.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.basetype.QualificationSelectorAdapter;

import java.util.ArrayList;

public class ListPopupMenu {
    public PopupWindow popupWindow;
    public View contentView;
    private ListView listView;
    private QualificationSelectorAdapter adapter;

    /**
     * @param list                   数据列表
     * @param normalColor            列表背景色
     * @param textSize               文字大小
     * @param itemClickListener      点击监听
     * @param publicContentLayoutTop 弹出位置参照的控件
     */
    public ListPopupMenu(Context context, View scrollView, ArrayList list, final int selItem,
                         final int normalColor, final int selColor, final int itemHeight, final int normalLoc,
                         final int textColor, final float textSize,
                         final AdapterView.OnItemClickListener itemClickListener, View publicContentLayoutTop) {
        // An anchor that has not been laid out yet reports width 0, so half the screen width is
        // used instead.
        int tempWidth = publicContentLayoutTop.getWidth();
        if (tempWidth == 0) {
            tempWidth = AppState.screenWidth / 2;
        }
        int[] point = DateTimeUtils.getViewLocation(publicContentLayoutTop);//获取控件在屏幕上的位置
        int first = point[0];//获取控件左侧X值
        // Despite its name, this holds the anchor's bottom edge on screen (top Y plus height). It
        // serves as the popup's Y offset and sets its height.
        final int left = point[1] + publicContentLayoutTop.getHeight();//获取当前选中控件的Y值 + 控件高度（即控件底部）
        // Pulls the list left so it stays on screen. With screen width 1080, list width 540 and
        // anchor X 700, the left margin becomes 540.
        if (tempWidth + first > AppState.screenWidth) {
            first = AppState.screenWidth - tempWidth;
        }
        // A newly built instance has popupWindow null, so this block always runs from the
        // constructor.
        if (popupWindow == null) {
            //获取视图并获取控件
            contentView = View.inflate(context, R.layout.more_menuview_top, null);
            listView = (ListView) contentView.findViewById(R.id.normal_listview);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tempWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(first, 0, 0, 0);
            listView.setBackgroundColor(normalColor); //设置背景色
            listView.setLayoutParams(layoutParams);
            listView.setDividerHeight(0);//设置listview分隔线高度
            adapter = new QualificationSelectorAdapter(context, selItem, normalColor, selColor, scrollView.getHeight(),
                    itemHeight, normalLoc, textColor, textSize);
            listView.setAdapter(adapter);
            adapter.setList(list, false);
            listView.setOnItemClickListener(itemClickListener);
            // The window spans the full width and runs from the anchor's bottom to the screen's
            // bottom. The empty area around the list therefore belongs to the content view, whose
            // click listener closes the menu.
            popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT, AppState.screenHeight - left, true);//整个屏幕可点击

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        popupWindow.setFocusable(true);//设置可获取焦点
        popupWindow.setTouchable(true);// 设置popupwindow可点击
        popupWindow.setOutsideTouchable(true);// 设置popupwindow外部可点击
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.translucent_dark)));// 设置背景
        // X is 0 because the list's left margin, set above, already aligns it with the anchor.
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, left);
        popupWindow.update();
    }

    /**
     * 关闭popup视图
     */
    public void dismiss() {
        // Clearing the field after dismissing makes a second call do nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
