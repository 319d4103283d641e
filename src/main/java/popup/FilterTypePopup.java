/*
 * Full-screen popup listing the filter options of a shared FilterInfo from firstIndex onward, each
 * as a titled row of choices drawn by a ParamFilterView. An option can depend on an earlier
 * option's selection through param_sel, and a change in one option refreshes the dependent options
 * from it onward. Adapters are stored on the options themselves, so they persist between popups.
 * Dismissing empties them, and the OK button signals the listener before closing.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.ui2.ItemClickListener;

public class FilterTypePopup implements View.OnClickListener {
    public View contentView;
    public PopupWindow popupWindow;
    LayoutInflater inflater;
    FilterInfo filterInfo;
    int firstIndex;
    ItemClickListener listener;
    LinearLayout typeContainer;

    public FilterTypePopup(Context context, FilterInfo fInfo, int mIndex, ItemClickListener mlistener, int startX, int yy, int width, int offsetX) {
        filterInfo = fInfo;
        firstIndex = mIndex;
        listener = mlistener;
        // Width and startX are adjusted as in AreaProvincePopup: width is widened by 35 scaled
        // units, clamped between 120 scaled units and the screen width, and used only to shift
        // startX left so the panel fits.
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
        contentView = View.inflate(context, R.layout.pop_type_view, null);
        View popup_layout = contentView.findViewById(R.id.popview);
        // offsetX moves the panel down, and the status bar height is removed because the window is
        // shown at (0, 0).
        popup_layout.setPadding(startX, yy - AppState.statusBarHeight + offsetX, 0, 0);
        typeContainer = (LinearLayout) contentView.findViewById(R.id.type_linear);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fillTypeViews(context);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        contentView.findViewById(R.id.ok_btn).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.popview).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.popview_top).setOnClickListener(this::onClick);
        popupWindow.setFocusable(true);                     //获得焦点
        popupWindow.setTouchable(true);                     // 触摸popupwindow内部
        popupWindow.setOutsideTouchable(true);              //点击幕布关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

    private void fillTypeViews(Context context) {
        // Old rows are removed first so that a refill does not stack duplicate rows.
        if (typeContainer.getChildCount() > 0) {
            typeContainer.removeAllViews();
        }
        final int allNum = filterInfo.filter.size();
        for (int i = firstIndex; i < allNum; i++) {
            FilterOptionInfo option = filterInfo.filter.get(i);
            // options depending on another filter take the choices for that filter's selection
            if (option.param_sel >= 0 && option.param_sel < filterInfo.filter.size()) {
                // The sel_id of the option named by param_sel picks the choice list; a param_sel
                // out of range, such as -1, leaves type_array as it was.
                option.type_array = option.type_map.get(filterInfo.filter.get(option.param_sel).sel_id);
            }
            View param_view = inflater.inflate(R.layout.pop_type_view_param, null);
            TextView param_title = (TextView) param_view.findViewById(R.id.param_title);
            LineWrapLayout param_options = (LineWrapLayout) param_view.findViewById(R.id.param_line_view);
            // The title drops the text of the all_btn string wherever it appears in the option
            // name.
            param_title.setText(option.name.replace(context.getString(R.string.all_btn), ""));
            // Adapters live on the option and outlive the popup. A later popup points the
            // existing one at its new row and refreshes it instead of building a new one.
            if (option.adapter == null) {
                option.adapter = new ParamFilterView(i, param_options, context, filterInfo, new ItemClickListener() {
                    @Override
                    public void onItemClick(int position, int id) {
                        // id is used as an option index. Every option from it to the end with a
                        // param_sel other than -1 is refreshed, including the option at id itself,
                        // while a change in the last option refreshes nothing.
                        if (id < allNum - 1) {
                            for (int i = id; i < allNum; i++) {
                                FilterOptionInfo option = filterInfo.filter.get(i);
                                if (option.param_sel != -1) {
                                    option.adapter.refresh();
                                }
                            }
                        }
                    }
                });
            } else {
                // The reused adapter is pointed at the newly inflated row before refreshing, since
                // its previous row views were removed.
                option.adapter.container = param_options;
                option.adapter.refresh();
            }
            typeContainer.addView(param_view);

        }
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (typeContainer != null) {
            typeContainer.removeAllViews();
        }
        // filterInfo is read unconditionally here, so it must be non-null. Adapters are kept and
        // only emptied, ready for the next popup's refresh.
        int allNum = filterInfo.filter.size();
        for (int i = firstIndex; i < allNum; i++) {
            FilterOptionInfo option = filterInfo.filter.get(i);
            if (option.adapter != null) {
                option.adapter.clearItems();
            }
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
            //确定
            case R.id.ok_btn:
                if (listener != null) {
                    // The fixed 0, 0 arguments carry no selection, so any chosen values reach the
                    // caller only through the shared filterInfo.
                    listener.onItemClick(0, 0);
                }
                dismissPopup();
                break;
        }
    }
}
