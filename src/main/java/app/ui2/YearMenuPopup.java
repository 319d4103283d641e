/*
 * Shows a year-picking grid in a full-screen popup and passes taps to the caller's listener. The
 * grid sits at a clamped horizontal offset and a given vertical offset, and NumberRangeAdapter
 * fills it from the min, max and selected years. Tapping anywhere outside the grid dismisses the
 * popup.
 */
package app.ui2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.basetype.NumberRangeAdapter;

public class YearMenuPopup {
    private GridView gridView;
    private NumberRangeAdapter adapter;
    public PopupWindow popupWindow;
    public View contentView;

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public YearMenuPopup(Context context, int minYear, int maxYear, int selectYear,
                         AdapterView.OnItemClickListener listener, int x, int y, int mtop) {
        // 防止出屏
        int w = (int)(230 * AppState.screenScale);
        if(x+w>AppState.screenWidth)
            x = AppState.screenWidth - w;
        if(x<0) x = 0;

        if (popupWindow == null) {
            contentView = View.inflate(context, R.layout.pop_down_year, null);
            // Top padding is y less the status bar height, and mtop adds a further margin above
            // the grid.
            contentView.setPadding(0,y-AppState.statusBarHeight,0,0);
            gridView = (GridView) contentView.findViewById(R.id.normal_grid);
            LinearLayout.MarginLayoutParams param = new LinearLayout.LayoutParams(w,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(x, mtop, 0, 0);
            gridView.setLayoutParams(param);
            adapter = new NumberRangeAdapter(context,minYear,maxYear,selectYear);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(listener);
            popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.FILL_PARENT,
                    ActionBar.LayoutParams.FILL_PARENT, true);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });
        } else {
            // An existing window only gets the new range and selection.
            adapter.setRangeAndSelect(minYear,maxYear,selectYear);
        }

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();

    }

}
